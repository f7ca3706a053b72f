/*
 * Shows a technician's orders for settling up as a selectable list and keeps a running total of
 * what the selected orders pay the technician. Orders come from OrdersRepo, are turned into Order
 * rows on a background dispatcher and are handed to MultPaymentRVAdapter. The raw Detail list is
 * kept in listAllDetails with the same indices as the adapter rows, and all selection code relies
 * on that match. Tapping a row, the check-all button and the paid-orders switch each update
 * listSelectedDetails, totalSum and the total label together. In payment mode the floating button
 * passes the selection to the hosting activity through OnFragmentInteractionListener.
 */
package com.quatetia.adtd.adtlab.activity.accountMoney.fragment

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.activity.accountMoney.fragment.data.MultPaymentRVAdapter
import com.quatetia.adtd.adtlab.activity.technicians.TechnicianDetailActivity
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.decorators.MultPaymentDecoration
import com.quatetia.adtd.adtlab.appCore.decorators.model.Order
import com.quatetia.adtd.adtlab.appCore.models.Detail
import com.quatetia.adtd.adtlab.appCore.repositories.doctor.DoctorRepo
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo
import com.quatetia.adtd.adtlab.appCore.utils.FormattingUtil
import com.quatetia.adtd.adtlab.appCore.utils.OrderVisualiser
import com.quatetia.adtd.adtlab.ui.base.BaseContentFragment
import com.quatetia.adtd.adtlab.ui.base.UiLifecycleScope

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MultTechnicianPaymentFragment : BaseContentFragment() {

    /**
     * Coroutine scope started in onViewCreated and destroyed in onDestroyView; the conversion of
     * loaded orders runs in it.
     */
    private val uiScope = UiLifecycleScope()

    /**
     * Set only from the arguments in onCreate, and newInstance always supplies it; reading it
     * while unset throws.
     */
    private lateinit var technicianId: String
    /**
     * When false, the floating button is hidden and no payment can be started from this screen.
     */
    private var needPaymentMode = false

    private var rv: RecyclerView? = null
    var progressBar: ProgressBar? = null
    private var detailsListRVAdapter: MultPaymentRVAdapter? = null
    private var fab: FloatingActionButton? = null
    private var checkBlock: View? = null
    private var btnCheckAll: TextView? = null
    private var btnCheckDoneOrders: SwitchCompat? = null
    private var tvTotalPrice: TextView? = null

    /**
     * Raw details in load order. Index i matches adapter row i because processOrdersList makes
     * exactly one Order per Detail in the same order.
     */
    private var listAllDetails: List<Detail> = ArrayList()
    /**
     * Selected details keyed by _id and sent to the listener on payment. markItems rebuilds it,
     * and selectItem edits one entry at a time.
     */
    var listSelectedDetails: HashMap<String, Detail> = hashMapOf()

    /**
     * Sum of endPriceForTechnician over the selected details, shown through onSumChanged.
     */
    private var totalSum: Double = 0.0

    private var mListener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            needPaymentMode = it.getBoolean(ARG_NEED_PAYMENT_MODE)
            // The !! throws if the bundle holds no technician id.
            technicianId = it.getString(ARG_TECHNICIAN_ID)!!
        }
    }

    /**
     * Set the screen title of the hosting activity
     */
    override fun onResume() {
        super.onResume()
        (activity as? TechnicianDetailActivity)?.resetScreenTitle()
    }

    /**
     * Setup view elements
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.mult_technician_payment_fragment, container, false)
        checkBlock = v.findViewById(R.id.checkBlock)
        btnCheckAll = v.findViewById(R.id.btnCheckAll)
        btnCheckDoneOrders = v.findViewById(R.id.btnCheckDoneOrders)
        tvTotalPrice = v.findViewById(
                R.id.mult_technician_payment_list_fragment_sum_price)
        // A recreated view reloads orders unselected, so the kept selection and sum are cleared.
        listSelectedDetails.clear()
        totalSum = 0.0
        onSumChanged(totalSum)
        rv = v.findViewById(R.id.mult_technician_payment_list_fragment_rv)
        progressBar = v.findViewById(R.id.mult_technician_payment_list_fragment_progressBar)
        btnCheckAll?.setOnClickListener {
            // The button's current text is its state. While it shows the check-all label, the next
            // tap selects every row and switches the label to unselect-all.
            val needSelect = (btnCheckAll?.text.toString() == getString(R.string.check_all_orders))
            btnCheckAll?.text = if (needSelect) {
                getString(R.string.unselect_all)
            } else {
                getString(R.string.check_all_orders)
            }
            markItems(needSelect)
        }
        // Only user presses count here. selectItem sets isChecked to false in code, and isPressed
        // is false at that moment, so that change does not re-mark the list.
        btnCheckDoneOrders!!.setOnCheckedChangeListener { btn, isChecked ->
            if (btn.isPressed) {
                // Reset the check-all button and mark orders by the switch state
                btnCheckAll?.text = (getString(R.string.check_all_orders))
                markItems(isChecked, true)
            }
        }
        // The list stays hidden behind the progress bar until setOrders fills it.
        rv!!.visibility = View.GONE
        fab = v.findViewById(R.id.mult_technician_payment_list_fragment_fab)
        if (needPaymentMode) {
            fab?.setOnClickListener {
                // An empty selection is reported to the listener as null rather than as an empty
                // map.
                if (listSelectedDetails.isNotEmpty()) {
                    mListener?.onPayment(listSelectedDetails)
                } else {
                    mListener?.onPayment(null)
                    Log.d(TAG, "listSelectedDetails.isEmpty()")
                }
            }
            setOnScrollRVListener()
        } else {
            fab?.hide()
        }
        loadOrders()

        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        uiScope.onCreate()
    }

    override fun getScreenTitle(): String = getString(R.string.technician_orders_counting)

    override fun setupView(view: View) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        uiScope.destroy()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            mListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * Listener for RecyclerView for show and hide fab
     */
    private fun setOnScrollRVListener() {
        rv!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Because && binds tighter than ||, any downward scroll hides the button, while an
                // upward scroll hides it only if it is shown. It comes back in
                // onScrollStateChanged once scrolling stops.
                if (dy > 0 || dy < 0 && fab!!.isShown)
                    fab!!.hide()
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    fab!!.show()
                }
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
    }

    /**
     * Load and show orders list
     */
    private fun loadOrders() {
        progressBar?.visibility = View.VISIBLE
        OrdersRepo.getInstance().loadOrdersByCurrentTechnicianForSettleUp(technicianId, true) {
            // Stored before conversion so that the selection code can index it by row position.
            listAllDetails = it
            uiScope.launch {
                val ordersList: List<Order> = processOrdersList(it)

                // The load may finish after the fragment has been removed, and setOrders needs an
                // attached context for the divider drawable.
                if (isAdded) {
                    setOrders(ordersList)
                }
            }
        }
    }

    /**
     * Convert details to orders in Default coroutine
     */
    private suspend fun processOrdersList(details: List<Detail>): List<Order> {
        // Runs off the main thread because every detail needs a doctor lookup and text building.
        return withContext(Dispatchers.Default) {
            val mutableListOrder = mutableListOf<Order>()

            details.forEach { detail ->
                val doctor = DoctorRepo.getInstance().getDoctorById(detail.doctor)
                val textForDoctor = AppDTLab.getContext().getString(R.string.details_add_doctor).plus(
                        ": " + doctor.soname + " " + doctor.name + " " + doctor.patronymic)
                val teethText: String = OrderVisualiser.generateTeethText(detail)
                val timeOrCourierText: String
                val date: Date
                val groupDetailTextDate: String
                val firstDate: Long = java.lang.Long.valueOf(detail.firstDate)
                // The first date is shown only within 10 hours after it
                val isFirst = firstDate + 36000000 > System.currentTimeMillis() && detail.isFirstDate == 1
                var checkPayment = false
                // isFirst already requires isFirstDate == 1, so checkPayment always ends up true
                // in this branch.
                if (isFirst) {
                    date = Date(firstDate)
                    timeOrCourierText = AppDTLab.getResString(R.string.details_firstDateTextSmall)
                    if (detail.isFirstDate == 1) {
                        checkPayment = true
                    }
                } else {
                    val secondDate = detail.secondDate
                    date = Date(secondDate.toLong())
                    timeOrCourierText = AppDTLab.getResString(R.string.details_secondDateTextSmall)
                    if (detail.isSecondDate == 1) {
                        checkPayment = true
                    }
                }

                // MMM gives the short month name of the default locale.
                groupDetailTextDate = SimpleDateFormat("dd.MMM.yy HH:mm").format(date)

                // One Order per detail, in input order, which keeps row positions aligned with
                // listAllDetails.
                mutableListOrder.add(
                        Order(
                                teethText,
                                textForDoctor,
                                timeOrCourierText,
                                groupDetailTextDate,
                                checkPayment,
                                false,
                                detail
                        )
                )
            }
            mutableListOrder
        }
    }

    /**
     * Setup recyclerView adapter with orders list
     */
    private fun setOrders(listOrder: List<Order>) {
        // An empty result shows a toast and leaves the check block hidden, but the empty list is
        // still attached below.
        if (listOrder.isEmpty()) {
            Toast.makeText(AppDTLab.getContext(), R.string.no_orders, Toast.LENGTH_LONG).show()
        } else {
            checkBlock?.visibility = View.VISIBLE
        }
        (rv?.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        val linearLayoutManager = LinearLayoutManager(AppDTLab.getContext())
        linearLayoutManager.setMeasurementCacheEnabled(true)
        rv?.layoutManager = linearLayoutManager
        rv?.setHasFixedSize(true)
        detailsListRVAdapter = MultPaymentRVAdapter(listOrder)
        rv?.adapter = detailsListRVAdapter
        // The decoration receives the adapter so it can draw dividers against the current rows.
        rv?.addItemDecoration(MultPaymentDecoration(detailsListRVAdapter,
                ContextCompat.getDrawable(this.context!!,
                        R.drawable.abc_list_divider_mtrl_alpha_gray)))
        // Row taps reach selectItem through this listener only after the adapter exists.
        detailsListRVAdapter!!.setOnItemClickListener(onItemClickListener)
        val itemAnimator = DefaultItemAnimator()
        rv?.itemAnimator = itemAnimator
        progressBar?.visibility = View.GONE
        rv?.visibility = View.VISIBLE
    }

    /**
     * ClickListener for RecyclerView element. Means for select item.
     */
    private val onItemClickListener =
            MultPaymentRVAdapter.OnItemClickListener { _, position ->
                Log.d(TAG, "position =$position")
                val curOrder: Order = detailsListRVAdapter!!.orders[position]
                selectItem(curOrder, position)
            }

    /**
     * Select (mark) or unselect (unmark)item in recycle view
     */
    private fun selectItem(order: Order, position: Int) {
        // The price and id come from listAllDetails at the same position, which relies on the row
        // alignment built in processOrdersList.
        val curDetail =
                listAllDetails[position]
        // For example, with rows priced 100 and 250 both selected, the total is 350. Tapping the
        // 250 row subtracts it, removes its id, and the label shows 100.
        if (order.isSelected) {
            totalSum -= curDetail.endPriceForTechnician
            listSelectedDetails -= curDetail._id
            order.isSelected = false
            // After any deselection not every row is selected, so the button goes back to offering
            // check-all.
            btnCheckAll?.text = getString(R.string.check_all_orders)
            // A paid row losing its mark means the paid-orders switch no longer holds, so the
            // switch is unchecked. isPressed is false here, so the switch's listener ignores the
            // change.
            if (order.isPayed) {
                btnCheckDoneOrders?.isChecked = false

            }
        } else {
            totalSum += curDetail.endPriceForTechnician
            listSelectedDetails[curDetail._id] = curDetail
            order.isSelected = true
        }

        onSumChanged(totalSum)
        detailsListRVAdapter?.notifyItemChanged(position)
    }

    /**
     * Select (mark) or unselect (unmark) all orders
     *
     * @param isSelected true to select, false to unselect
     * @param onlyMadeOrders select only made orders
     */
    private fun markItems(isSelected: Boolean, onlyMadeOrders: Boolean = false) {
        // Does nothing until setOrders has created the adapter. The selection and the total are
        // rebuilt from scratch using each row's final isSelected.
        detailsListRVAdapter?.let { adapter ->
            listSelectedDetails.clear()
            totalSum = 0.0

            val orders = adapter.orders
            orders.forEachIndexed { i, order ->
                if (onlyMadeOrders) {
                    if (order.isPayed) {
                        order.isSelected = isSelected
                    } else {
                        if (isSelected) order.isSelected = false
                    }
                } else {
                    order.isSelected = isSelected
                }

                if (order.isSelected) {
                    listAllDetails[i].let {
                        listSelectedDetails[it._id] = it
                        totalSum += it.endPriceForTechnician
                    }
                }
            }

            onSumChanged(totalSum)
            // Any row may have changed, so the whole list is redrawn.
            detailsListRVAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Update total price sum
     */
    private fun onSumChanged(totalSum: Double) {
        // Formats the amount with the currency so the label always reflects the value just
        // computed.
        tvTotalPrice?.text =
                FormattingUtil.formatPriceWithCurrency(totalSum, AppDTLab.getContext())
    }

    /**
     Interface for interaction between this [Fragment] and hosting [Activity].
     */
    interface OnFragmentInteractionListener {
        /**
         * Receives the selected details keyed by _id, or null when nothing is selected.
         */
        fun onPayment(selectedDetails: HashMap<String, Detail>?)
    }

    companion object {

        const val TAG = "MultTechPaymentFragment"

        const val ARG_TECHNICIAN_ID = "technician_id"
        const val ARG_NEED_PAYMENT_MODE = "need_payment_mode"

        /**
         * Payment mode is on unless the caller passes false. Both values travel in the arguments
         * bundle that onCreate reads.
         */
        fun newInstance(technicianId: String, needPaymentMode: Boolean = true): MultTechnicianPaymentFragment {
            val fragment = MultTechnicianPaymentFragment()
            val args = Bundle()

            args.putString(ARG_TECHNICIAN_ID, technicianId)
            args.putBoolean(ARG_NEED_PAYMENT_MODE, needPaymentMode)

            fragment.arguments = args
            return fragment
        }
    }
}
