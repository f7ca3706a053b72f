/*
 * Shows a paged list of doctor header rows and their order rows in a RecyclerView, and lets the
 * user select orders in a checkable mode. Pages from OrdersByDoctorsLoader are appended to
 * listItems, and the same list object is handed to the adapter, so every change to listItems is
 * followed by a notify call. Search results from OrdersRepo replace the whole list through
 * fillList. Broadcasts, and pending AppDTLab.dataChanges found in onResume, either reload
 * everything or patch only the affected doctors or orders. The host activity must implement
 * OnDetailDoctorListClickListener, or onAttach throws. The receiver is registered in onResume and
 * unregistered in onPause, and onPause also saves the scroll position that the view restores when
 * it is re-created.
 */
package com.quatetia.adtd.adtlab.activity.details.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.activity.accountMoney.AccountMoneyTabsActivity
import com.quatetia.adtd.adtlab.activity.details.DetailTabsParentActivity
import com.quatetia.adtd.adtlab.activity.details.data.OrdersByDoctorsListRVAdapter
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.decorators.model.MainOrdersItemDecoration
import com.quatetia.adtd.adtlab.appCore.interfaces.OnScrollRVListener
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.Detail
import com.quatetia.adtd.adtlab.appCore.models.Doctor
import com.quatetia.adtd.adtlab.appCore.models.items.DoctorItem
import com.quatetia.adtd.adtlab.appCore.models.items.ListItem
import com.quatetia.adtd.adtlab.appCore.models.items.LoadingItem
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersByDoctorsLoader
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo
import com.quatetia.adtd.adtlab.appCore.utils.OrderVisualiser
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper
import com.quatetia.adtd.adtlab.appCore.utils.view.LinearLayoutManagerWrapper
import com.quatetia.adtd.adtlab.session.SessionProvider
import com.quatetia.adtd.adtlab.ui.base.BaseFragment

/**
 * Open, so subclasses can override createRVAdapter, loadOrderList, changeAppearanceMode and
 * onOrderLongClick.
 */
open class CurrentOrdersListFragment : BaseFragment() {

    companion object {
        const val TAG = "CurrentOrdersListFrgmnt"
        const val TAG_DEBUG = ".activity.details.fragment.CurrentOrdersListFragment"
        const val TAG_SELECT = "TAG_SELECT"
        /**
         * Action for br. Only one extra per intent is acted on, checked in this order: deleted
         * list, then combined doctor id, then edited list; with none of them present the whole
         * list is reloaded.
         */
        const val BROADCAST_ACTION = "com.quatetia.adtd.adtlab.activity.details.fragment.CurrentOrdersListFragment"
        const val ARG_BROADCAST_ORDERS_DELETED = "argument_broadcast_orders_deleted"
        const val ARG_BROADCAST_ORDERS_EDITED = "argument_broadcast_orders_edited"
        const val ARG_BROADCAST_ORDERS_COMBINED = "argument_broadcast_orders_combined"
        const val ARG_BROADCAST_ORDERS_PAYMENT_MODE = "argument_broadcast_orders_payment_mode"

        fun newInstance(): CurrentOrdersListFragment {
            return CurrentOrdersListFragment()
        }
    }

    private var mainRecyclerView: RecyclerView? = null
    private var multiCheckBox: CheckBox? = null

    /**
     * Passed to loadActiveOrdersList. It is read from preferences in onCreate and replaced by
     * switchFilter.
     */
    private var isInterimStagesNeedFilter: Boolean = false
    /**
     * Given to the adapter when it is created and again through switchOrderColors.
     */
    private var needOrderColors: Boolean = false

    private var scrollListener: OnScrollRVListener? = null
    private var linearLayoutManager: LinearLayoutManager? = null
    protected var doctorsListRVAdapter: OrdersByDoctorsListRVAdapter? = null
    protected var listener: OnDetailDoctorListClickListener? = null
    /**
     * Backing list for the adapter. Positions in it must match adapter positions, because
     * onOrderCheck reads the adapter's list and selectItem indexes this one with the same
     * position.
     */
    protected var listItems: MutableList<ListItem> = arrayListOf()

    /**
     * Its loadingState blocks loadOrderList while a load runs. onDoctorsOrdersChanged also sets
     * and clears it by hand, which keeps a full reload out during the per-doctor patching.
     */
    protected var dataLoader: OrdersByDoctorsLoader
    /**
     * Keyed by detail._id. selectItem and markAllItems keep it in step with each
     * OrderItem.isSelected, and changeAppearanceMode empties it when checkable mode ends.
     */
    var listSelectedOrders: HashMap<String, OrderItem> = hashMapOf()
    private val isFirstLoad = true

    /**
     * Pixel offset of the first visible row below the list padding, saved in onPause together with
     * index.
     */
    var top = -1
    /**
     * Adapter position of the first visible row, saved in onPause. A value of -1 means there is
     * nothing to restore in createRecyclerView or fillList.
     */
    var index = -1

    /**
     * When this is true at onPause, the saved position is discarded (index becomes -1). onPause
     * resets it to false in both branches.
     */
    var backPressed = false
    /**
     * False for exactly one checkbox change: selectItem sets it before unchecking the select-all
     * box in code, so markAllItems(false) does not wipe the other selections. The listener then
     * sets it back to true.
     */
    private var needUncheckAll = true
    /**
     * Updated when a full load starts and when search results are shown.
     */
    internal var lastTimeOrdersListLoaded: Long = System.currentTimeMillis()

    /**
     * Set when the list cannot scroll further down. onLoadingStarted consumes it, so the footer
     * LoadingItem appears only for next-page loads and not for the first load.
     */
    protected var loadingNextPage:Boolean = false

    init {
        dataLoader = OrdersByDoctorsLoader(object : OrdersByDoctorsLoader.OrdersLoadingCallback {
            // Appends rather than replaces. A full reload still works because loadOrderList clears
            // listItems before starting the loader.
            override fun onOrdersLoaded(tmpOrdersList: List<ListItem>) {
                Log.v(TAG, "onOrdersLoaded list.size = " + tmpOrdersList.size)

                loadingNextPage = false
                // The callback can arrive after the fragment is detached. In that case no view or
                // list is touched, though loadingNextPage is still reset.
                if (isAdded) {
                    // The footer goes first so the new page follows the last real row.
                    removeLoading()
                    if (!tmpOrdersList.isEmpty()) {
                        // This is the old last index plus 2 when more than one row arrived,
                        // otherwise plus 1. With 10 old rows and 5 new ones it gives 9 + 2 = 11,
                        // the second new row. With a single new row it gives 10, that row. On the
                        // first load it gives -1 + 2 = 1.
                        val findPosition =
                                listItems.size - 1 + if (tmpOrdersList.size > 1) 2 else 1
                        listItems.addAll(tmpOrdersList)
                        doctorsListRVAdapter?.notifyDataSetChanged()
                        // The scroll is posted 100 ms later instead of being run right after
                        // notifyDataSetChanged.
                        Handler().postDelayed({ mainRecyclerView?.smoothScrollToPosition(findPosition) }, 100)
                    }
                    // Runs even for an empty page, so the progress bar never stays up after a load
                    // finishes while the fragment is added.
                    listener?.hideProgressBar()
                } else {
                    Log.v(TAG, "Fragment is Not Added")
                }

            }

            // Clearing the flag here means each next-page request adds at most one footer.
            override fun onLoadingStarted() {
                if (loadingNextPage){
                    loadingNextPage = false
                    addLoadingItem()
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before onCreateView, so the first load and the first adapter use the stored values.
        isInterimStagesNeedFilter = SharedPreferenceHelper.needFilterInterimStages()
        needOrderColors = SharedPreferenceHelper.needOrderColors()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.v(TAG, "onCreateView")
        val view = inflater.inflate(R.layout.v2_details_doctor_list_fragment, container, false)
        mainRecyclerView = view.findViewById(R.id.v2_details_doctor_list_fragment_rv)
        multiCheckBox = view.findViewById(R.id.multi_checkbox)
        // The adapter must exist before loadOrderList clears the list and notifies it. The pending
        // data changes are cleared because the full load that follows covers them.
        createRecyclerView()
        AppDTLab.dataChanges.clearAll()
        loadOrderList()

        // Checking or unchecking the box selects or deselects every order, unless selectItem has
        // just unchecked it in code.
        multiCheckBox!!.setOnCheckedChangeListener { buttonView, isChecked ->
            if (needUncheckAll) {
                markAllItems(isChecked)
            }
            needUncheckAll = true
        }
        return view
    }

    override fun setupView(view: View) {

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast uses the host activity, not the passed context. A host without the listener
        // interface makes attach fail, while the scroll listener stays optional.
        if (activity is OnDetailDoctorListClickListener) {
            listener = activity as OnDetailDoctorListClickListener?
        } else {
            throw IllegalStateException("Activity must implement fragment's onStatisticTypesLoadListener.")
        }
        if (activity is OnScrollRVListener) {
            scrollListener = activity as OnScrollRVListener?
        }
    }

    override fun onResume() {
        super.onResume()
        val intentFilter = IntentFilter(BROADCAST_ACTION)
        context?.let {
            it.registerReceiver(br, intentFilter)
            // In checkable mode pending changes are left in AppDTLab.dataChanges, so the selection
            // stays intact and the changes are applied on a later resume. Otherwise a needed full
            // update takes priority, then per-doctor changes (which go on to order edits by
            // themselves), then order edits alone.
            if (!isCheckableMode) {
                if (AppDTLab.dataChanges.isNeedFullUpdate) {
                    loadOrderList()
                    AppDTLab.dataChanges.clearAll()
                } else if (AppDTLab.dataChanges.existsChangesByDoctors()) {
                    Log.v(TAG, "DataChanges.existsChangesByDoctors()")
                    onDoctorsOrdersChanged(AppDTLab.dataChanges.doctorsWithChanges)
                } else if (AppDTLab.dataChanges.existsChangesByOrders()) {
                    Log.v(TAG, "DataChanges.existsChangesByOrders()")
                    onOrdersEdited(AppDTLab.dataChanges.ordersWithChanges)
                }
            }
        }
        Log.e(TAG, "ON RESUME")
    }

    override fun onPause() {
        super.onPause()
        if (!backPressed) {
            // Needs onCreateView to have run, because both the layout manager and the RecyclerView
            // are dereferenced with !!.
            index = linearLayoutManager!!.findFirstVisibleItemPosition()
            val v = mainRecyclerView!!.getChildAt(0)
            // The offset is measured from the padded edge. A first child at top 40 with paddingTop
            // 16 stores 24, which scrollToPositionWithOffset later puts back.
            top = if (v == null) 0 else v.top - mainRecyclerView!!.paddingTop
            backPressed = false
        } else {
            index = -1
            backPressed = false
        }
        // Pairs with the registration in onResume, so the receiver is active only while the
        // fragment is resumed.
        context?.unregisterReceiver(br)
    }

    override fun onStop() {
        // Leaving checkable mode here clears the selection and hides the select-all box before the
        // fragment is stopped.
        if (isCheckableMode) {
            changeAppearanceMode()
        }
        super.onStop()
    }

    override fun onDetach() {
        super.onDetach()
        Log.e(TAG_DEBUG, "onDetach")
        // Drops the adapter's click listener, which calls back into this fragment and its host
        // listener.
        doctorsListRVAdapter?.setDetailsDoctorsListRVAdapterListener(null)
    }

    fun switchFilter(isInterimStagesNeedFilter: Boolean) {
        this.isInterimStagesNeedFilter = isInterimStagesNeedFilter
        // Reloads everything with the new filter. The reload is skipped if the loader is already
        // busy.
        loadCurrentOrders()
    }

    fun switchOrderColors(needOrderColors: Boolean) {
        this.needOrderColors = needOrderColors
        // Only redraws the rows with the new colour setting; no data is reloaded.
        doctorsListRVAdapter?.apply {
            setNeedOrderColors(needOrderColors)
            notifyDataSetChanged()
        }
    }

    internal var br: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.v(TAG, "BroadcastReceiver need Update Orders")

            val deletedOrders = intent.getParcelableArrayListExtra<OrderItem>(ARG_BROADCAST_ORDERS_DELETED)
            val editedOrdersItems = intent.getParcelableArrayListExtra<OrderItem>(ARG_BROADCAST_ORDERS_EDITED)
            val doctorWithCombineOrders = intent.getStringExtra(ARG_BROADCAST_ORDERS_COMBINED)

            if (deletedOrders != null) {
                onOrdersDeleted(deletedOrders)
            } else if (doctorWithCombineOrders != null) {
                val needUpdateDoctors = arrayListOf<String>()
                needUpdateDoctors.add(doctorWithCombineOrders)
                onDoctorsOrdersChanged(needUpdateDoctors)
            } else if (editedOrdersItems != null) {
                val editedOrders = arrayListOf<String>()
                for (orderItem in editedOrdersItems) {
                    // Only the detail ids are passed on. onOrdersEdited looks each one up again
                    // through OrdersRepo.
                    editedOrders.add(orderItem.detail._id)
                }
                onOrdersEdited(editedOrders)
            } else {
                // A full reload is skipped in checkable mode, because loadOrderList clears
                // listItems and would drop the selected rows.
                if (!isCheckableMode) {
                    loadOrderList()
                }
            }

        }
    }

    /**
     * The current mode is tested before the toggle. Leaving checkable mode clears the marks and
     * the map; entering it unchecks and shows the select-all box. The adapter's modeList is then
     * negated and every row redrawn. Without an adapter the mode is not flipped.
     */
    open fun changeAppearanceMode() {
        if (isCheckableMode) {
            clearCheckMarks()
            listSelectedOrders.clear()
            multiCheckBox?.apply {
                visibility = View.GONE
            }
        } else {
            multiCheckBox?.apply {
                isChecked = false
                visibility = View.VISIBLE
            }
        }
        doctorsListRVAdapter?.apply {
            modeList = modeList * -1
            notifyDataSetChanged()
        }
    }

    /**
     * Only the row objects are changed here. The redraw comes from the notifyDataSetChanged in
     * changeAppearanceMode.
     */
    private fun clearCheckMarks() {
        listItems.forEach { listItem ->
            if (listItem is OrderItem) {
                if (listItem.isSelected)
                    with(listItem) { isSelected = false }
            }
        }
    }

    /**
     * Reports false when there is no adapter yet.
     */
    val isCheckableMode:Boolean
        get() {
            doctorsListRVAdapter?.apply {
                if (modeList == OrdersByDoctorsListRVAdapter.CHECKABLE_MODE)
                    return true
            }
            return false
        }

    /**
     * Replaces the whole list, as is done for search results. The adapter is created and attached
     * if it does not exist yet, and a position saved in onPause is restored.
     */
    fun fillList(tmpOrdersList: List<ListItem>) {
        Log.e(TAG, "Fill List HASHCODE = " + hashCode() + " " + tmpOrdersList.size + "isFirstLoad = " + isFirstLoad)

        listItems.clear()
        listItems.addAll(tmpOrdersList)

        if (doctorsListRVAdapter != null) {
            doctorsListRVAdapter?.notifyDataSetChanged()
        } else {
            createRVAdapter(listItems)
            mainRecyclerView?.adapter = doctorsListRVAdapter
        }
        if (mainRecyclerView != null) {
            if (index != -1) {
                linearLayoutManager?.scrollToPositionWithOffset(index, top)
            }
        }
    }

    /**
     * Colours are applied right after construction, so the first bind already uses the preference.
     */
    open fun createRVAdapter(listItems: List<ListItem>) {
        doctorsListRVAdapter = OrdersByDoctorsListRVAdapter(listItems)
        doctorsListRVAdapter!!.setNeedOrderColors(needOrderColors)
    }

    private fun createRecyclerView() {
        linearLayoutManager = LinearLayoutManagerWrapper(AppDTLab.context)
        mainRecyclerView?.layoutManager = linearLayoutManager
        // setHasFixedSize is safe to use here only because list changes do not resize the
        // RecyclerView itself.
        mainRecyclerView?.setHasFixedSize(true)
        val animator = DefaultItemAnimator()
        mainRecyclerView?.itemAnimator = animator

        createRVAdapter(listItems)
        // Routes row clicks: doctor clicks go to the host along with this fragment's hashCode(),
        // detail clicks go straight to the host, long clicks and check taps run the selection
        // logic here.
        doctorsListRVAdapter?.setDetailsDoctorsListRVAdapterListener(object : OrdersByDoctorsListRVAdapter.OnItemClickListener {

            override fun onDoctorItemClicked(doctor: Doctor) {
                onDoctorClick(doctor)
            }

            override fun onDetailItemClicked(detail: Detail) {
                listener?.onDetailItemClicked(detail)
            }

            override fun onDoctorItemLongClicked(doctor: Doctor) {
                onDoctorLongClick(doctor)
            }

            override fun onDetailItemLongClicked(position: Int) {
                onOrderLongClick(position)
            }

            override fun onDetailItemChecked(position: Int) {
                onOrderCheck(position)
            }
        })

        mainRecyclerView?.adapter = doctorsListRVAdapter
        // Restores the position saved in onPause when the view is re-created.
        if (index != -1) {
            linearLayoutManager?.scrollToPositionWithOffset(index, top)
        }
        // The decoration is given the adapter together with a gray divider drawable.
        mainRecyclerView?.addItemDecoration(
                MainOrdersItemDecoration(
                        doctorsListRVAdapter,
                        ContextCompat.getDrawable(AppDTLab.context,
                                R.drawable.abc_list_divider_mtrl_alpha_gray)))
        mainRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                scrollListener?.onScrolled(recyclerView, dx, dy)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                scrollListener?.onScrollStateChanged(recyclerView, newState)
                // On every scroll-state change while the list cannot scroll further down, the next
                // page is requested and the footer flag is raised for onLoadingStarted.
                if (!recyclerView.canScrollVertically(1)) {
                    loadingNextPage = true
                    dataLoader.loadNextPage()
                }
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
    }

    private fun onDoctorClick(doctor: Doctor) {
        listener?.onDoctorItemClicked(doctor, hashCode())
    }

    private fun onDoctorLongClick(doctor: Doctor) {
        listener?.onDoctorItemLongClicked(doctor, hashCode())
    }

    open fun onOrderLongClick(position: Int) {
        // Only these two hosts can enter checkable mode from a long click: the host changes the
        // mode, then the pressed row is toggled. For any other host nothing happens.
        when (activity) {
            is DetailTabsParentActivity -> {
                (activity as DetailTabsParentActivity).changeAppearanceMode()
                onOrderCheck(position)
            }
            is AccountMoneyTabsActivity -> {
                (activity as AccountMoneyTabsActivity).changeAppearanceMode(0)
                onOrderCheck(position)
            }
        }
    }

    fun onOrderCheck(position: Int) {
        val listItem = doctorsListRVAdapter!!.listItems[position] as OrderItem
        // A combined order (isCombined == 1) toggles its whole group of neighbouring rows instead
        // of a single row.
        if (listItem.detail.isCombined != 1) {
            selectItem(position)
        } else {
            markCombinedItems(position)
        }
    }

    /**
     * Walks forward from position, then backward from position - 1. Each walk toggles consecutive
     * OrderItems with isCombined == 1 and the same combinedDetailId, and stops at the list edge,
     * at a non-order row such as a doctor header, or at a different group. Example: rows 3 to 6
     * form one group and row 5 is pressed; the forward walk toggles 5 and 6 and stops at 7, the
     * backward walk toggles 4 and 3 and stops at 2. Each row is flipped on its own, so rows that
     * differed before still differ afterwards.
     */
    private fun markCombinedItems(position: Int) {
        val adapter = doctorsListRVAdapter
        var listItem = adapter!!.listItems[position] as OrderItem

        val orderId = listItem.detail.combinedDetailId
        var localPosition = position

        while (listItem.detail.isCombined == 1 &&
                orderId == listItem.detail.combinedDetailId) {
            selectItem(localPosition)
            // The index is incremented before the bounds check, so the walk never reads past the
            // last row.
            if (adapter.listItems.size <= ++localPosition) {
                break
            } else {
                if (adapter.listItems[localPosition] is OrderItem) {
                    listItem = adapter.listItems[localPosition] as OrderItem
                } else {
                    break
                }
            }
        }

        // Row position itself was already toggled by the forward walk.
        localPosition = position - 1
        if (localPosition < 0)
            return

        if (adapter.listItems[localPosition] is OrderItem) {
            listItem = adapter.listItems[localPosition] as OrderItem
        } else {
            return
        }

        while (listItem.detail.isCombined == 1 &&
                orderId == listItem.detail.combinedDetailId) {
            selectItem(localPosition)

            if (--localPosition < 0) {
                break
            } else {
                if (adapter.listItems[localPosition] is OrderItem) {
                    listItem = adapter.listItems[localPosition] as OrderItem
                } else {
                    break
                }
            }
        }
    }

    private fun selectItem(position: Int) {
        // Indexes the fragment's list with the adapter position, which relies on both lists
        // holding the same rows.
        val orderItem = listItems[position] as OrderItem
        if (orderItem.isSelected) {
            Log.e(TAG_SELECT, "remove Detail = " + orderItem.detail._id)
            listSelectedOrders.remove(orderItem.detail._id)
            with(orderItem) { isSelected = false }
            // Unchecking one order while select-all is checked unchecks the box in code. Setting
            // needUncheckAll false keeps the other selections.
            if (multiCheckBox!!.isChecked) {
                needUncheckAll = false
                multiCheckBox!!.isChecked = false
            }
        } else {
            Log.e(TAG_SELECT, "select Detail = " + orderItem.detail._id)
            listSelectedOrders[orderItem.detail._id] = orderItem
            with(orderItem) { isSelected = true }
        }
        for (order in listSelectedOrders.values) {
            Log.e(TAG_SELECT, "Detail = ${order.detail._id}")
        }
        // The host shows its done buttons while at least one order is selected.
        listener?.onDoneButtonsVisible(!listSelectedOrders.isEmpty())
        doctorsListRVAdapter!!.notifyItemChanged(position)
    }

    /**
     * Removes the selected orders, then any doctor header left with no orders under it.
     * countSelected actually counts the unselected orders kept in the current doctor group.
     * Example: [DocA, o1*, o2*, DocB, o3] gives 0 kept under DocA when DocB is reached, so DocA is
     * removed, while DocB keeps o3. A header directly followed by another header is removed too.
     * The closing changeAppearanceMode toggles the mode, so when called in checkable mode it
     * returns to normal mode, clears the map and redraws the list.
     */
    fun removeSelectedItems() {
        // Starts at -1 so orders before the first header cannot count as an empty group;
        // lastDoctorItem is still null there anyway.
        var countSelected = -1
        var lastDoctorItem: ListItem? = null
        val mItemsToRemove = arrayListOf<ListItem>()

        val iterator = listItems.iterator()
        while (iterator.hasNext()) {
            val listItem = iterator.next()
            if (listItem is DoctorItem) {
                if (countSelected == 0 && lastDoctorItem != null) {
                    mItemsToRemove.add(lastDoctorItem)
                }
                countSelected = 0
                lastDoctorItem = listItem
                continue
            } else if (listItem !is OrderItem) {
                continue
            }
            if (listItem.isSelected) {
                iterator.remove()
            } else {
                countSelected++
            }
        }
        // The last doctor group has no header after it, so it is checked once the loop ends.
        if (countSelected == 0 && lastDoctorItem != null) {
            mItemsToRemove.add(lastDoctorItem)
        }

        // Headers are removed in a second pass because the loop can only remove the current row
        // through its iterator.
        for (itemToRemove in mItemsToRemove) {
            if (listItems.contains(itemToRemove)) {
                listItems.remove(itemToRemove)
            }
        }
        changeAppearanceMode()
    }

    private fun markAllItems(needCheck: Boolean) {
        if (doctorsListRVAdapter == null)
            return
        // The selection is rebuilt from scratch, so after a select-all the map holds exactly the
        // order rows.
        listSelectedOrders.clear()
        var item: ListItem
        for (i in 0 until listItems.size) {
            item = listItems[i]
            with(item) {
                if (this is OrderItem) {
                    isSelected = needCheck
                    if (isSelected) {
                        listSelectedOrders[this.detail._id] = this
                    }
                }
            }
        }
        listener?.onDoneButtonsVisible(!listSelectedOrders.isEmpty())
        doctorsListRVAdapter?.notifyDataSetChanged()
    }

    open fun loadOrderList() {
        Log.v(TAG, "loadOrderList()")
        // While the loader is busy the call does nothing, including the progress bar and clearing.
        // The rows arrive through onOrdersLoaded, which appends them and hides the progress bar.
        if (!dataLoader.loadingState) {
            lastTimeOrdersListLoaded = System.currentTimeMillis()
            showLoading()
            listItems.clear()
            doctorsListRVAdapter?.notifyDataSetChanged()
            dataLoader.loadActiveOrdersList(isInterimStagesNeedFilter)
        }
    }

    fun loadCurrentOrders() {
        Log.v(TAG, "loadCurrentOrders()")
        loadOrderList()
    }

    /**
     * Searches by patient. Users who are neither admin nor moderator keep only OrderItems whose
     * detail.technician equals the current technician id. Every non-order row, such as a doctor
     * header, is kept, so headers can remain without orders, and the result is then not empty
     * either. An empty result shows a toast and leaves the list unchanged. Errors are printed, and
     * the progress bar is still hidden.
     */
    fun findOrdersByPatient(patient: String) {
        showLoading()
        OrdersRepo.getInstance().findOrdersByPatient(patient, object : OrdersRepo.OnOrdersLoadedCallback {
            override fun onOrdersLoaded(list: List<ListItem>) {
                if (isAdded) {
                    try {
                        var tmpFoundItems: MutableList<ListItem> = arrayListOf()
                        tmpFoundItems.addAll(list)
                        if (!SessionProvider.instance.isAdminOrModeratorUser()) {
                            tmpFoundItems = arrayListOf()
                            val selectedTechnicianId = SessionProvider.instance.currentTechnicianId
                            val iterator = list.iterator()
                            while (iterator.hasNext()) {
                                val listItem = iterator.next()
                                if (listItem is OrderItem) {
                                    if (listItem.detail.technician == selectedTechnicianId) {
                                        tmpFoundItems.add(listItem)
                                    }
                                } else {
                                    tmpFoundItems.add(listItem)
                                }
                            }
                        }
                        if (tmpFoundItems.isEmpty()) {
                            Toast.makeText(context, AppDTLab.getResString(R.string.nothing_found), Toast.LENGTH_SHORT).show()
                        } else {
                            lastTimeOrdersListLoaded = System.currentTimeMillis()
                            fillList(tmpFoundItems)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    hideLoading()
                }
            }
        })
    }

    fun showLoading() {
        listener?.showProgressBar()
    }

    fun hideLoading() {
        listener?.hideProgressBar()
    }

    fun onOrdersDeleted(deletedOrders: ArrayList<OrderItem>) {
        if (isAdded) {
            showLoading()
            // Matched rows are removed with removeAll. Headers stay even if all their orders are
            // gone.
            listItems.removeAll(deletedOrders)
            doctorsListRVAdapter?.notifyDataSetChanged()
            hideLoading()
        }
    }

    /**
     * Handles one doctor per call. It removes the first id from the passed list, which changes the
     * caller's list, and calls itself again on the main thread until the list is empty. Then it
     * moves on to pending order edits, or clears all changes. loadingState stays true during the
     * whole chain and is reset on each exit path, including when the fragment is no longer added.
     */
    fun onDoctorsOrdersChanged(doctors: MutableList<String>) {
        if (doctors.isEmpty())
            return
        if (isAdded) {
            showLoading()
        }
        val diskIO = AppDTLab.appExecutors.diskIO()
        diskIO.execute {
            val list: MutableList<ListItem> = arrayListOf()

            val doctor = Doctor()
            doctor._id = doctors.removeAt(0)
            dataLoader.loadingState = true
            dataLoader.loadOrdersByDoctor(doctor) { tmpOrdersList ->
                Log.e(TAG, "loadOrdersByDoctor " + doctor._id)
                Log.e(TAG, "loadOrdersByDoctor tmpOrdersList.size = " + tmpOrdersList.size)

                // Old orders of the changed doctor are replaced with the freshly loaded ones
                var skipItems = false
                // Rows before the first header are kept, and so are all headers. After the
                // matching header the fresh rows are inserted, and the old rows are skipped until
                // the next header. Example: [DocA, o1, o2, DocB, o3] with DocA reloaded as [n1]
                // becomes [DocA, n1, DocB, o3]. If no header matches, the list is rebuilt
                // unchanged.
                for (item in listItems) {
                    if (!skipItems || item is DoctorItem) {
                        list.add(item)
                    }
                    if (item is DoctorItem) {
                        if (doctor._id == item.doctor._id) {
                            list.addAll(tmpOrdersList)
                            skipItems = true
                        } else {
                            skipItems = false
                        }
                    }
                }
                // The list is swapped and the next step chosen on the main thread.
                AppDTLab.appExecutors.mainThread().execute {
                    if (isAdded) {
                        listItems.clear()
                        listItems.addAll(list)
                        doctorsListRVAdapter?.notifyDataSetChanged()
                        if (!doctors.isEmpty()) {
                            onDoctorsOrdersChanged(doctors)
                        } else if (AppDTLab.dataChanges.existsChangesByOrders()) {
                            dataLoader.loadingState = false
                            onOrdersEdited(AppDTLab.dataChanges.ordersWithChanges)
                        } else {
                            AppDTLab.dataChanges.clearAll()
                            hideLoading()
                            dataLoader.loadingState = false
                        }
                    } else {
                        dataLoader.loadingState = false
                    }
                }
            }
        }
    }

    /**
     * Looks up each id through OrdersRepo. A found detail that is present in the list replaces its
     * row, at the last matching index, with a fresh OrderVisualiser row, and that single row is
     * redrawn. Every callback counts, including null or unmatched ones. When the count reaches
     * orders.size the order changes are cleared and the progress bar is hidden.
     */
    fun onOrdersEdited(orders: List<String>) {
        if (isAdded) {
            showLoading()
            val diskIO = AppDTLab.appExecutors.diskIO()
            diskIO.execute {
                var countLoadedItems = 0
                for (orderId in orders) {
                    Log.v(TAG, "onOrdersEdited $orderId")
                    OrdersRepo.getInstance().findOrderById(orderId, object : OrdersRepo.OnOrderLoadedCallback {
                        override fun onOrderLoaded(detail: Detail?) {
                            countLoadedItems++
                            var newOrderItem: OrderItem? = null
                            // Only read when newOrderItem was set, and in that case it always
                            // holds a real matching index.
                            var indexForChange = 1
                            if (detail != null) {
                                for (i in listItems.indices) {
                                    val item = listItems[i]
                                    if (item is OrderItem && item.detail._id == detail._id) {
                                        Log.v(TAG, "item is OrderItem && item.detail._id == order._id")
                                        newOrderItem = OrderVisualiser.makeOrderItem(detail, 0)
                                        indexForChange = i
                                    }
                                }
                            }
                            AppDTLab.appExecutors.mainThread().execute {
                                if (isAdded) {
                                    if (newOrderItem != null) {
                                        Log.v(TAG, "newOrderItem != null")
                                        // The row is replaced on the main thread, where the
                                        // adapter reads listItems.
                                        listItems[indexForChange] = newOrderItem!!
                                        doctorsListRVAdapter?.notifyItemChanged(indexForChange)
                                    }
                                    Log.v(TAG, "count $countLoadedItems")
                                    Log.v(TAG, "orders.size " + orders.size)

                                    if (countLoadedItems == orders.size) {
                                        AppDTLab.dataChanges.clearOrdersChanges()
                                        hideLoading()
                                    }
                                }
                            }
                        }
                    })
                }
            }
        }
    }

    fun addLoadingItem(){
        // A footer is added only to a non-empty list that does not already end in one. The list
        // then scrolls to it, so it can be seen.
        if (!listItems.isEmpty() && listItems.last() !is LoadingItem) {
            listItems.add(LoadingItem())
            doctorsListRVAdapter?.notifyItemInserted(listItems.size - 1)
            mainRecyclerView?.scrollToPosition(listItems.size - 1)
        }
    }

    fun removeLoading() {
        // Only a trailing LoadingItem is removed. Any other last row is left alone.
        if (!listItems.isEmpty() && listItems.last() is LoadingItem) {
            listItems.apply {
                val index = this.size - 1
                Log.v(TAG, "removeLoading position = $index")
                removeAt(index)
                doctorsListRVAdapter?.notifyItemRemoved(index)
            }
        }
    }

    /**
     * Contract that onAttach requires of the host activity. The progress and done-button calls
     * drive the host's UI, and the doctor callbacks carry the sending fragment's hashCode().
     */
    interface OnDetailDoctorListClickListener {
        fun onDoctorItemClicked(doctor: Doctor, hashCode: Int)
        fun onDoctorItemLongClicked(doctor: Doctor, hashCode: Int)
        fun onButtonAddDetailClicked()
        fun onDoneButtonsVisible(visible: Boolean)
        fun detailDoctorListFragmentDoctorListLoad(hashcode: Int)
        fun showProgressBar()
        fun hideProgressBar()
        fun onDetailItemClicked(detail: Detail)
    }
}
