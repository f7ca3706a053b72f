/*
 * Shows the orders of one doctor, or else of one technician, taken from the extras, loaded from
 * OrdersRepo with a filter that shows either unpaid or all orders. Loaded rows go into ordersList,
 * which the RecyclerView adapter reads directly, so each update clears or edits that list and then
 * notifies the adapter. A long press or the check menu item flips the adapter into a checkable
 * mode. In that mode, taps toggle rows into listSelectedOrders and the floating button opens a
 * bottom sheet of actions on the selection. When the activity resumes, the flags in
 * AppDTLab.dataChanges decide whether to reload the whole list or refresh only the edited rows.
 */
package com.quatetia.adtd.adtlab.activity.details

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.activity.details.data.ActionsListAdapter
import com.quatetia.adtd.adtlab.activity.details.data.OrdersByDoctorsListRVAdapter
import com.quatetia.adtd.adtlab.activity.details.detail_utils.OrdersOpener
import com.quatetia.adtd.adtlab.activity.ordercolors.OrderColorMarkActivity
import com.quatetia.adtd.adtlab.appCore.ActionsActivity
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.decorators.model.MainOrdersItemDecoration
import com.quatetia.adtd.adtlab.appCore.interfaces.OnAddOrderClickListener
import com.quatetia.adtd.adtlab.appCore.interfaces.OnOrderClickListener
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.Detail
import com.quatetia.adtd.adtlab.appCore.models.Doctor
import com.quatetia.adtd.adtlab.appCore.models.Technician
import com.quatetia.adtd.adtlab.appCore.models.items.ActionItem
import com.quatetia.adtd.adtlab.appCore.models.items.ListItem
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo
import com.quatetia.adtd.adtlab.appCore.repositories.orders.helpers.OrderLoadingMode
import com.quatetia.adtd.adtlab.appCore.utils.OrderVisualiser
import com.quatetia.adtd.adtlab.appCore.utils.print.PrintOrdersTask
import com.quatetia.adtd.adtlab.session.SessionProvider

import kotlinx.android.synthetic.main.v2_details_activity.*

import java.util.Collections

class DetailsByDoctorListActivity : ActionsActivity(), OnOrderClickListener, OnAddOrderClickListener {

    /**
     * Built in setupRV over ordersList; its modeList also holds the checkable/normal state read by
     * isCheckableMode.
     */
    var detailsListRVAdapter: OrdersByDoctorsListRVAdapter? = null

    /**
     * Read from the launching intent; when set, it takes precedence over technician in loadData
     * and is passed on to new orders.
     */
    var doctor: Doctor? = null
    var technician: Technician? = null

    private var filterMenuItem: MenuItem? = null
    private var checkMenuItem: MenuItem? = null

    private var isAdmin = false

    /**
     * First fully visible row before a reload, used to restore the scroll position afterwards.
     */
    private var mActivatedPosition: Int = 0

    /**
     * Filter sent to every OrdersRepo load; toggled by the filter menu item between MODE_NOT_PAYED
     * and MODE_ALL.
     */
    private var mode = OrderLoadingMode.MODE_NOT_PAYED

    /**
     * Selected rows keyed by detail _id, so toggling the same order twice removes it instead of
     * adding a duplicate.
     */
    private val listSelectedOrders: MutableMap<String, OrderItem> = HashMap()

    /**
     * Backing list shared with the adapter; updateList only puts OrderItem rows in it, which the
     * casts elsewhere rely on.
     */
    internal val ordersList: ArrayList<ListItem> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.v2_details_activity)

        setSupportActionBar(v2_details_activity_toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        isAdmin = SessionProvider.instance.isAdminUser

        doctor = intent.getParcelableExtra(EXTRA_DOCTOR)
        technician = intent.getParcelableExtra(EXTRA_TECHNICIAN)

        // One button serves both modes: in checkable mode it opens the action sheet for the
        // selection, otherwise it starts a new order.
        floatingActionButton.setOnClickListener {
            if (isCheckableMode) {
                showActions()
            } else {
                onAddOrderClicked()
            }
        }

        // The adapter must exist before loadData, because the load callback notifies it.
        setupRV()
        loadData()
        android.util.Log.d(TAG_DEBUG, "onCreate")
    }

    override fun onResume() {
        super.onResume()
        // Refreshes are skipped while rows are being checked, so a reload cannot wipe the current
        // selection.
        if (!isCheckableMode) {
            when {
                // A full update or doctor-level changes reload the whole list and clear every
                // flag; order-only changes refresh just those rows, and onOrdersEdited clears the
                // order flags once all of them are done.
                AppDTLab.dataChanges.isNeedFullUpdate -> {
                    loadData()
                    AppDTLab.dataChanges.clearAll()
                }
                AppDTLab.dataChanges.existsChangesByDoctors() -> {
                    loadData()
                    AppDTLab.dataChanges.clearAll()
                }
                AppDTLab.dataChanges.existsChangesByOrders() -> {
                    onOrdersEdited(AppDTLab.dataChanges.getOrdersWithChanges())
                }
            }
        }

        if (technician != null) {
            findViewById<Toolbar>(R.id.v2_details_activity_toolbar).title = getString(R.string.technicians_details_title)
        }
    }

    private fun setupRV() {
        rvOrders.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Since && binds tighter than ||, scrolling down always hides the button, and
                // scrolling up hides it only while it is shown.
                if (dy > 0 || dy < 0 && floatingActionButton.isShown) {
                    floatingActionButton.hide()
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    floatingActionButton.show()
                }
                super.onScrollStateChanged(recyclerView, newState)
            }
        })

        val manager = LinearLayoutManager(this)
        manager.setMeasurementCacheEnabled(true)
        rvOrders.setLayoutManager(manager)
        rvOrders.setHasFixedSize(true)

        // The adapter keeps a reference to ordersList, not a copy of the rows, so later edits to
        // that list show up after a notify call.
        detailsListRVAdapter = OrdersByDoctorsListRVAdapter(ordersList)
        rvOrders.setAdapter(detailsListRVAdapter)

        val itemDecoration = MainOrdersItemDecoration(detailsListRVAdapter, ContextCompat.getDrawable(AppDTLab.context, R.drawable.abc_list_divider_mtrl_alpha_gray))
        rvOrders?.addItemDecoration(itemDecoration)

        detailsListRVAdapter?.setDetailsDoctorsListRVAdapterListener(object : OrdersByDoctorsListRVAdapter.OnItemClickListener {

            override fun onDetailItemClicked(detail: Detail) = onOrderClicked(detail)

            override fun onDetailItemChecked(position: Int) = onOrderCheck(position)

            // A long press first enters checkable mode and then checks the pressed row, so
            // selection starts with that row.
            override fun onDetailItemLongClicked(position: Int) {
                changeAppearanceMode()
                onOrderCheck(position)
            }

            override fun onDoctorItemClicked(doctor: Doctor) {

            }

            override fun onDoctorItemLongClicked(doctor: Doctor) {

            }

        })

        val animator = DefaultItemAnimator()
        rvOrders.setItemAnimator(animator)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * While rows are checkable, Back only leaves selection mode; it finishes the activity only in
     * normal mode.
     */
    override fun onBackPressed() {
        if (isCheckableMode) {
            changeAppearanceMode()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.details_by_doctor_list_activity_menu, menu)

        // Menu items are kept so the check button can be hidden in checkable mode and the filter
        // icon can change.
        checkMenuItem = menu.findItem(R.id.action_btn_check)
        checkMenuItem?.setVisible(true)

        filterMenuItem = menu.findItem(R.id.action_btn_filter)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Menu actions are ignored while the progress bar is visible, so no second load can start
        // during one.
        if (progressBar != null && progressBar.visibility == View.VISIBLE) {
            return super.onOptionsItemSelected(item)
        }
        when (item.itemId) {
            R.id.action_btn_check -> changeAppearanceMode()
            R.id.action_btn_filter -> {
                // Example: in MODE_NOT_PAYED a tap switches to MODE_ALL with the disabled icon;
                // the next tap switches back with the active icon. Either way the list reloads.
                mode = if (mode == OrderLoadingMode.MODE_NOT_PAYED) {
                    filterMenuItem?.setIcon(R.drawable.ic_filter_disabled)
                    OrderLoadingMode.MODE_ALL
                } else {
                    filterMenuItem?.setIcon(R.drawable.ic_filter_active)
                    OrderLoadingMode.MODE_NOT_PAYED
                }
                loadData()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results without data are ignored; FOR_DOCTOR is passed as the mode when the extra is absent.
        if (data == null) return
        showDialogGoToPDFFolder(data.getIntExtra("pdf_generated_mode", PrintOrdersTask.FOR_DOCTOR))
    }

    // Toggles the item and its neighbours that belong to the same combined order
    private fun markCombinedItems(position: Int) {
        val adapter = detailsListRVAdapter!!
        var orderItem = adapter.listItems[position] as OrderItem
        var index = position
        val combinedDetailId = orderItem.detail.combinedDetailId
        while (orderItem.detail.isCombined == 1 && combinedDetailId == orderItem.detail.combinedDetailId) {
            selectItem(index)
            index++
            if (adapter.listItems.size <= index) break
            if (adapter.listItems[index] !is OrderItem) break
            orderItem = adapter.listItems[index] as OrderItem? ?: break
        }
        index = position - 1
        if (index < 0) return
        if (adapter.listItems[index] !is OrderItem) return
        orderItem = adapter.listItems[index] as OrderItem? ?: return
        while (orderItem.detail.isCombined == 1 && combinedDetailId == orderItem.detail.combinedDetailId) {
            selectItem(index)
            index--
            if (index < 0) return
            if (adapter.listItems[index] !is OrderItem) return
            orderItem = adapter.listItems[index] as OrderItem? ?: return
        }
    }

    /**
     * Combined orders are toggled as a group, so their rows are always selected or cleared
     * together.
     */
    private fun onOrderCheck(position: Int) {
        val orderItem = detailsListRVAdapter!!.listItems[position] as OrderItem
        val detail = orderItem.detail
        if (detail == null || !detail.isCombined()) {
            selectItem(position)
        } else {
            markCombinedItems(position)
        }
    }

    /**
     * Toggles a single row, keeping the item's isSelected flag and the listSelectedOrders map in
     * step, then redraws only that row.
     */
    private fun selectItem(position: Int) {
        val orderItem = detailsListRVAdapter!!.listItems[position] as OrderItem
        if (orderItem.isSelected) {
            listSelectedOrders.remove(orderItem.detail._id)
            orderItem.isSelected = false
        } else {
            val id = orderItem.detail._id
            listSelectedOrders[id] = orderItem
            orderItem.isSelected = true
        }
        detailsListRVAdapter?.notifyItemChanged(position)
    }

    /**
     * Multiplying modeList by -1 flips the adapter between normal and checkable mode. Leaving
     * checkable mode drops every check mark and the selection; the button icon switches between
     * add and done.
     */
    fun changeAppearanceMode() {
        if (isCheckableMode) {
            clearCheckMarks()
            listSelectedOrders.clear()
            floatingActionButton.setImageResource(R.drawable.ic_add_white_24dp)
        } else {
            floatingActionButton.setImageResource(R.drawable.ic_done_white_24dp)
        }

        detailsListRVAdapter?.let {
            it.modeList *= -1
        }
        detailsListRVAdapter?.notifyDataSetChanged()

        // Evaluated after the flip, so the check menu item is hidden exactly while rows are
        // checkable.
        checkMenuItem?.isVisible = !isCheckableMode
    }

    // The adapter's modeList is -1 while items can be checked
    private val isCheckableMode: Boolean
        get() = detailsListRVAdapter?.modeList == OrdersByDoctorsListRVAdapter.CHECKABLE_MODE

    private fun clearCheckMarks() {
        // Only flags are cleared here; the map is emptied separately by the caller.
        ordersList.forEach {
            val orderItem = it as OrderItem
            if (orderItem.isSelected) {
                orderItem.isSelected = false
            }
        }
    }

    override fun onOrderClicked(detail: Detail) {
        OrdersOpener(this).openOrder(detail)
    }

    override fun onAddOrderClicked() {
        val intent = Intent(this, DetailAddActivity::class.java)
        // A doctor is passed along only when this list belongs to one; technician lists start the
        // new order without a preselected doctor.
        intent.putExtra("not_launcher", "launcher")
        doctor?.let {
            intent.putExtra(EXTRA_DOCTOR, it)
        }
        startActivity(intent)
    }

    /**
     * The loading indicator shown here is hidden by updateList, or by the error path when neither
     * a doctor nor a technician was passed.
     */
    private fun loadData() {
        val title = getString(R.string.data_loading)
        showLoading(title)
        if (doctor != null) {
            loadDoctorOrders()
        } else {
            loadTechnicianOrders()
        }
    }

    private fun loadTechnicianOrders() {
        if (technician != null) {
            OrdersRepo.instance.getOrdersByTechnician(technician!!._id, mode, object : OrdersRepo.OnOrdersLoadedCallback {
                override fun onOrdersLoaded(items: List<ListItem>) {
                    updateList(items)
                }
            })

        } else {
            hideLoading()
            showErrorDialog(getString(R.string.nothing_found))
        }
    }

    private fun loadDoctorOrders() {
        OrdersRepo.instance.getOrdersByDoctor(doctor!!._id, mode, object : OrdersRepo.OnOrdersLoadedCallback {
            override fun onOrdersLoaded(items: List<ListItem>) {
                updateList(items)
            }
        })
    }

    /**
     * The repo callback may arrive after the activity started finishing, so that case is dropped.
     * Non-OrderItem entries from the repo are filtered out, and the scroll position is restored
     * only when the first visible row was not 0.
     */
    private fun updateList(items: List<ListItem?>) {
        if (isFinishing) return
        val layoutManager = rvOrders.layoutManager as LinearLayoutManager?
        mActivatedPosition = layoutManager!!.findFirstCompletelyVisibleItemPosition()
        hideLoading()
        ordersList.clear()
        items.forEach {
            if (it is OrderItem) {
                ordersList.add(it)
            }
        }
        detailsListRVAdapter?.notifyDataSetChanged()
        if (mActivatedPosition != 0) {
            rvOrders?.layoutManager?.scrollToPosition(mActivatedPosition)
        }
    }

    private fun showLoading(title: String) {
        if (!isFinishing) {
            floatingActionButton.hide()
            progressLoading.show(title)
        }
    }

    override fun hideLoading() {
        // The view null checks cover calls that arrive while the layout views are unavailable.
        if (!isFinishing && progressLoading != null && floatingActionButton != null) {
            progressLoading.hide()
            floatingActionButton.show()
        }
    }

    /**
     * Called after a bulk action: leaves checkable mode, then reloads the list for the current
     * filter.
     */
    override fun onActionFinish() {
        super.onActionFinish()
        changeAppearanceMode()
        hideLoading()
        loadData()
    }

    /**
     * The list is reset and reloaded before the base class handles the generated PDF.
     */
    override fun onPDFGenerated(pdfMode: Int) {
        onActionFinish()
        super.onPDFGenerated(pdfMode)
    }

    /**
     * After a payment, only the paid orders are refreshed by id instead of reloading the whole
     * list.
     */
    override fun onPaymentDone(items: ArrayList<OrderItem>, modePayment: Int) {
        changeAppearanceMode()
        val orders: MutableList<String> = ArrayList(items.size)
        items.forEach { orders.add(it.detail._id) }
        onOrdersEdited(orders)
    }

    /**
     * onActionFinish already starts a reload; the deleted items are also removed from ordersList
     * at once, so they disappear before the reload returns.
     */
    override fun onDetailsDeleted(deletedList: ArrayList<OrderItem>) {
        onActionFinish()
        if (!isFinishing) {
            val title = getString(R.string.loading_text)
            showLoading(title)
            ordersList.removeAll(deletedList)
            detailsListRVAdapter?.notifyDataSetChanged()
            hideLoading()
        }
    }

    private fun showActions() {
        // Without any selected order the sheet is not shown at all.
        if (listSelectedOrders.isEmpty()) return
        val mBottomSheetDialog = BottomSheetDialog(this)
        val sheetView: View = layoutInflater.inflate(R.layout.layout_action_list_bottom_sheet, null)
        val cancelActionBtn: ImageView = sheetView.findViewById<ImageView>(R.id.imgCancel)

        cancelActionBtn.setOnClickListener { mBottomSheetDialog.dismiss() }
        // Payment is offered to non-moderators, credit and PDF only to admins, combining only to
        // admins or moderators and only on a doctor's list; color marks and delete are always
        // offered. Ids 1–6 are the codes handled in onActionSelected.
        val items: MutableList<ActionItem> = ArrayList()
        if (!SessionProvider.instance.isModeratorUser) {
            val title = getString(com.quatetia.adtd.adtlab.R.string.details_btn_confirmPayment)
            items.add(ActionItem(1, title, com.quatetia.adtd.adtlab.R.drawable.ic_full_payment_gray))
        }

        if (isAdmin) {
            val title = getString(com.quatetia.adtd.adtlab.R.string.details_btn_creditPayment)
            items.add(ActionItem(2, title, com.quatetia.adtd.adtlab.R.drawable.ic_debt_gray))
            val detailsTitle = getString(R.string.to_pdf)
            items.add(ActionItem(3, detailsTitle, R.drawable.ic_print))
        }

        if ((isAdmin || SessionProvider.instance.isModeratorUser) && doctor != null) {
            val title = getString(R.string.combine_orders)
            items.add(ActionItem(5, title, R.drawable.ic_combine_gray))
        }

        val colorMarksTitle = getString(R.string.mark_with_color)
        items.add(ActionItem(6, colorMarksTitle, R.drawable.ic_palette_gray))
        val deleteTitle = getString(R.string.item_delete)
        items.add(ActionItem(4, deleteTitle, com.quatetia.adtd.adtlab.R.drawable.ic_delete_gray))
        val adapter = ActionsListAdapter(items, this) { item ->
            mBottomSheetDialog.dismiss()
            onActionSelected(item)
        }
        sheetView.findViewById<RecyclerView>(R.id.recyclerViewActions).adapter = adapter
        sheetView.findViewById<RecyclerView>(R.id.recyclerViewActions).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        sheetView.findViewById<RecyclerView>(R.id.recyclerViewActions).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        mBottomSheetDialog.setContentView(sheetView)
        mBottomSheetDialog.show()
    }

    internal fun onActionSelected(item: ActionItem) {
        // Takes a snapshot of the selection, so changes to the map after this call do not affect
        // the running action.
        val orders = ArrayList(listSelectedOrders.values)
        when (item.id) {
            // Payment and color marks run at once; every other action asks for confirmation first.
            // Each conflict check passes its own code (ACTION_PAYMENT, ACTION_DEBT, ACTION_DELETE).
            1 -> if (checkDetailsIfCanBePayment(orders)) {
                showPaymentDetails(orders)
            } else {
                showMsgHaveActionConflict(ActionsActivity.ACTION_PAYMENT, orders)
            }
            6 -> moveToOrderColorMarksScreen(orders)
            else -> {
                val builder = AlertDialog.Builder(this)
                builder.setMessage(item.title)
                builder.setIcon(R.mipmap.ic_launcher)
                builder.setTitle(R.string.selected_action_message_title)
                builder.setPositiveButton(R.string.action_continue) { _: DialogInterface?, _: Int ->
                    val title = getString(R.string.loading_text)
                    showLoading(title)
                    when (item.id) {
                        4 -> if (checkDetailsIfCanDelete(orders)) {
                            deleteDetails(orders)
                        } else {
                            showMsgHaveActionConflict(ActionsActivity.ACTION_DELETE, orders)
                        }
                        2 -> if (checkDetailsIfCanOnCredit(orders)) {
                            onCredit(orders)
                        } else {
                            showMsgHaveActionConflict(ActionsActivity.ACTION_DEBT, orders)
                        }
                        3 -> showPDFModeChooseDialog(orders)
                        // Combining needs at least two orders; with fewer, only the loading
                        // indicator is removed.
                        5 -> if (orders.size > 1) combineOrders(orders, null) else hideLoading()
                    }
                }
                builder.show()
            }
        }
    }

    private fun moveToOrderColorMarksScreen(orders: ArrayList<OrderItem>) {
        // Orders are sorted by doctor before being passed as the "orders" extra, and checkable
        // mode is left before the color screen opens.
        Collections.sort(orders, OrderItem.getDoctorComparator())
        val intent = Intent(this, OrderColorMarkActivity::class.java)
        intent.putExtra("orders", orders)
        changeAppearanceMode()
        startActivity(intent)
    }

    /**
     * Each id is looked up through OrdersRepo from the disk executor. A callback whose order
     * matches a row builds a new item with OrderVisualiser and replaces that row on the main
     * thread. Callbacks are counted, so with three ids the loading indicator is hidden and the
     * order change flags are cleared only after the third callback. Ids that are missing or not in
     * the list still count toward that total.
     */
    private fun onOrdersEdited(orders: List<String>) {
        if (isFinishing) return
        val title = getString(R.string.loading_text)
        showLoading(title)
        AppDTLab.appExecutors.diskIO().execute {
            var count = 0
            orders.forEach {
                Log.v("CurrentOrdersListFrgmnt", "onOrdersEdited $it")
                OrdersRepo.instance.findOrderById(it, object : OrdersRepo.OnOrderLoadedCallback {
                    override fun onOrderLoaded(detail: Detail?) {
                        count++
                        var newOrderIndex = 1
                        var newOrderItem: OrderItem? = null
                        detail?.let { order ->
                            ordersList.forEachIndexed { index: Int, item: ListItem ->
                                if (item is OrderItem && item.detail._id == order._id) {
                                    Log.v("CurrentOrdersListFrgmnt", "item is OrderItem && item.detail._id == order._id")
                                    newOrderIndex = index
                                    newOrderItem = OrderVisualiser.makeOrderItem(order, 0L)
                                }
                            }
                        }
                        AppDTLab.appExecutors.mainThread().execute {
                            // The activity may have started finishing before the main-thread task
                            // runs; in that case the list is left untouched.
                            if (isFinishing) return@execute
                            newOrderItem?.let { item ->
                                Log.v("CurrentOrdersListFrgmnt", "newOrderItem != null")
                                ordersList[newOrderIndex] = item
                                detailsListRVAdapter?.notifyItemChanged(newOrderIndex)
                            }
                            Log.v("CurrentOrdersListFrgmnt", "count $count")
                            Log.v("CurrentOrdersListFrgmnt", "orders.size ${orders.size}")
                            if (count == orders.size) {
                                AppDTLab.dataChanges.clearOrdersChanges()
                                hideLoading()
                            }
                        }
                    }
                })
            }
        }
    }

    companion object {
        private const val TAG_DEBUG = "DetByDoctorListActivity"
        /**
         * Intent extra keys read in onCreate; EXTRA_DOCTOR is also used when starting
         * DetailAddActivity.
         */
        const val EXTRA_DOCTOR = "doctor"
        const val EXTRA_TECHNICIAN = "technician"
    }
}
