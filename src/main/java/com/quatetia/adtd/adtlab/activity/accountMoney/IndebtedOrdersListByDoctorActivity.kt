/*
 * Shows one doctor's indebted orders in a list on a separate screen. The doctor comes from the
 * "selectedDoctor" extra, and its `_id` is passed to `OrdersRepo.getIndebtedOrdersByDoctor`. When
 * the callback returns, the progress bar is hidden, the details are sorted and turned into
 * `OrderItem` rows, and the `RecyclerView` is set up with an adapter and a divider decoration. The
 * views must be bound in `onCreate` before the load starts, because `fillList` and `setUpRV` use
 * them non-null. Only a plain click does anything: it opens the order through `OrdersOpener`.
 */
package com.quatetia.adtd.adtlab.activity.accountMoney

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.activity.accountMoney.fragment.data.IndebtedOrdersByDoctorRVAdapter
import com.quatetia.adtd.adtlab.activity.details.data.OrdersListRVAdapter
import com.quatetia.adtd.adtlab.activity.details.detail_utils.OrdersOpener
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity
import com.quatetia.adtd.adtlab.appCore.decorators.OrdersByDoctorItemDecorationNew
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.Detail
import com.quatetia.adtd.adtlab.appCore.models.Doctor
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo
import com.quatetia.adtd.adtlab.appCore.utils.OrderVisualiser
import com.quatetia.adtd.adtlab.session.SessionProvider

import java.util.ArrayList

class IndebtedOrdersListByDoctorActivity : ADTD_Activity(),
    OrdersListRVAdapter.OnItemClickListener {

    companion object {
        private const val TAG_DEBUG = ".activity.accountMoney.IndebtedOrdersListByDoctorActivity"
    }

    private var progressLoading: ProgressBar? = null

    private var recyclerView: RecyclerView? = null


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_orders_layout)
        Log.d(TAG_DEBUG, "onCreate")

        // If the extra is missing, `doctor` is null, so no load starts and the progress bar stays
        // visible over an empty list.
        val doctor: Doctor? = intent.getParcelableExtra("selectedDoctor")

        val toolbar: Toolbar = findViewById(R.id.toolbar_activity_list)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(true)
        toolbar.title = getString(R.string.doctors_debts_title)
        toolbar.setTitleTextColor(ContextCompat.getColor(this,R.color.white))

        progressLoading = findViewById(R.id.progress_activity_list)
        progressLoading?.visibility = View.VISIBLE
        recyclerView = findViewById(R.id.rv_activity_list)

        // The load runs last, after `progressLoading` and `recyclerView` are assigned, because the
        // callback dereferences `recyclerView` with `!!`.
        doctor?.let {  loadDoctorDebts(it) }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun loadDoctorDebts(doctor: Doctor) {
        OrdersRepo.instance.getIndebtedOrdersByDoctor(
            doctor._id,
            object : OrdersRepo.OnDetailsLoadedCallback {
                override fun onDetailsLoaded(details: List<Detail>) {
                    // The result may arrive after the user has left the screen, so a finishing
                    // activity skips the view updates.
                    if (!isFinishing) {
                        progressLoading?.visibility = View.GONE
                        fillList(details)
                    }
                }
            }
        )
    }

    private fun setUpRV(listItems: MutableList<OrderItem>) {
        val context = this@IndebtedOrdersListByDoctorActivity
        val layoutManager = LinearLayoutManager(context)
        recyclerView!!.layoutManager = layoutManager
        recyclerView!!.setHasFixedSize(true)

        // The admin flag is read from the session once per setup and passed to the decoration,
        // which uses it together with the adapter.
        val adminUser = SessionProvider.instance.isAdminUser()
        val adapterOrders = IndebtedOrdersByDoctorRVAdapter(listItems)
        recyclerView!!.adapter = adapterOrders
        recyclerView!!.addItemDecoration(
            OrdersByDoctorItemDecorationNew(
                adapterOrders,
                ContextCompat.getDrawable(context, R.drawable.abc_list_divider_mtrl_alpha_gray),
                adminUser
            )
        )

        // The activity itself is the listener, but of its three callbacks only
        // `onOrderItemClicked` acts.
        adapterOrders.setOnClickListener(this)

        val itemAnimator = DefaultItemAnimator()
        recyclerView!!.itemAnimator = itemAnimator
    }

    override fun onOrderItemClicked(detail: Detail) {
        OrdersOpener(this@IndebtedOrdersListByDoctorActivity).openOrder(detail)
    }

    override fun onOrderItemChecked(position: Int) {
        // nothing to do
    }

    override fun onOrderItemLongClicked(detail: Detail) {
        // nothing to do
    }

    private fun fillList(details: List<Detail>) {

        val listItem: MutableList<OrderItem> = ArrayList()
        // The details are ordered by `sortCombinedOrdersById` first. `sortBy` then sorts that
        // mutable result in place by `sortId`, and because it is stable, rows with equal `sortId`
        // keep the earlier order.
        val sortedOrders = OrderVisualiser.sortCombinedOrdersById(details)
        sortedOrders.sortBy { it.sortId }
        for (detail in sortedOrders) {
            // Each sorted detail becomes exactly one row, so the row order matches `sortedOrders`.
            listItem.add(OrderVisualiser.makeOrderItem(detail, 0L))
        }

        setUpRV(listItem)
    }
}
