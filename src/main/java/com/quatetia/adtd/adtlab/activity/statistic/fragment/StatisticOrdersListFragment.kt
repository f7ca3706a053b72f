/*
 * Shows a paged list of orders for the statistics screen. It reloads the list whenever the shared
 * view model publishes a new selection, and appends further pages when the user scrolls to the
 * bottom. Rows enter listItems only through the loader callback, and each change to that list is
 * followed by an adapter notification. A selection that arrives during a load is parked in
 * pendingSelection and replayed once that load returns, and the returned rows are dropped. The
 * fragment must be attached to a StatisticActivity before onCreateView, because the view model is
 * obtained from that activity.
 */
package com.quatetia.adtd.adtlab.activity.statistic.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.activity.details.data.OrdersByDoctorsListRVAdapter
import com.quatetia.adtd.adtlab.activity.statistic.StatisticActivity
import com.quatetia.adtd.adtlab.activity.statistic.StatisticViewModel
import com.quatetia.adtd.adtlab.activity.statistic.fragment.data.StatisticSelection
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.decorators.model.MainOrdersItemDecoration
import com.quatetia.adtd.adtlab.appCore.models.Detail
import com.quatetia.adtd.adtlab.appCore.models.Doctor
import com.quatetia.adtd.adtlab.appCore.models.items.ListItem
import com.quatetia.adtd.adtlab.appCore.models.items.LoadingItem
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersByDoctorsLoader
import com.quatetia.adtd.adtlab.appCore.utils.view.LinearLayoutManagerWrapper
import com.quatetia.adtd.adtlab.databinding.FragmentStatisticOrdersListBinding

class StatisticOrdersListFragment : Fragment() {

    companion object {
        private const val TAG = "StatisticOrdersListFrag"
        private const val TAG_DEBUG = ".activity.statistic.fragment.StatisticTypesProsthesisListFragment"
        private const val STATE_ACTIVATED_POSITION = "$TAG_DEBUG" + "_position"
    }

    /**
     * Read back from the saved state in onActivityCreated to scroll the list, and written out
     * again in onSaveInstanceState.
     */
    private var mActivatedPosition = 0
    /**
     * Set by the scroll listener just before loadNextPage, so onLoadingStarted adds a footer row
     * only for page loads and not for fresh selection loads.
     */
    private var loadingNextPage = false
    /**
     * Holds only the latest selection received while the loader was busy; a newer one overwrites
     * an older one that has not run yet.
     */
    private var pendingSelection: StatisticSelection? = null
    var backPressed = false
    private var rvStatisticOrdersList: RecyclerView? = null
    private var linearLayoutManager: LinearLayoutManager? = null
    private var progressLoading: View? = null
    var targetActivity: StatisticActivity? = null
    var viewModel: StatisticViewModel? = null
    var ordersListRVAdapter: OrdersByDoctorsListRVAdapter? = null
    /**
     * Filled in onPause with the first visible position; -1 means no position was kept.
     */
    var index = -1
    /**
     * Pixel offset of the first visible child's top edge below the list padding, captured with
     * index.
     */
    var top = -1
    /**
     * Handed to the adapter in setupRV; the methods below add and remove rows here and then notify
     * the adapter.
     */
    private val listItems = mutableListOf<ListItem>()
    val dataLoader = OrdersByDoctorsLoader(object : OrdersByDoctorsLoader.OrdersLoadingCallback {
        override fun onOrdersLoaded(list: List<ListItem>) {
            Log.v(TAG, "onOrdersLoaded list.size = " + list.size)
            loadingNextPage = false
            val pending = pendingSelection
            if (pending != null) {
                // A newer selection is waiting; these rows belong to the old one.
                pendingSelection = null
                if (isAdded) {
                    // Posted rather than called directly, so loadData runs after this callback has
                    // returned.
                    Handler().post { loadData(pending) }
                }
                return
            }
            if (isAdded) {
                removeLoading()
                if (list.isNotEmpty()) {
                    // Points at the second new row, or at the only one when a single row arrives.
                    // Example: with 10 rows left after removeLoading and 5 arriving, position is 9
                    // + 2 = 11. With an empty list and 3 arriving, it is -1 + 2 = 1.
                    val position = listItems.size - 1 + if (list.size > 1) 2 else 1
                    listItems.addAll(list)
                    ordersListRVAdapter?.notifyDataSetChanged()
                    Handler().postDelayed({ rvStatisticOrdersList?.smoothScrollToPosition(position) }, 100)
                }
                progressLoading?.visibility = View.GONE
            } else {
                Log.v(TAG, "Fragment is Not Added")
            }
        }

        override fun onLoadingStarted() {
            // The flag is cleared here so one scroll to the bottom adds at most one footer, even
            // if the loader reports a start again.
            if (loadingNextPage) {
                loadingNextPage = false
                addLoadingItem()
            }
        }
    })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(inflater, R.layout.fragment_statistic_orders_list, container, false) as FragmentStatisticOrdersListBinding
        // Throws if onAttach did not receive a StatisticActivity, since targetActivity is set only
        // there.
        viewModel = ViewModelProvider(targetActivity!!).get(StatisticViewModel::class.java)
        binding.statisticViewModel = viewModel
        binding.handler = viewModel
        val rootView = binding.root
        rvStatisticOrdersList = rootView.findViewById(R.id.rvStatisticOrdersList)
        progressLoading = rootView.findViewById(com.quatetia.adtd.online.R.id.progressLoading)
        setupRV()
        observeViewModel(viewModel!!)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (view != null) {
            // Falls back to 0 when there is no saved bundle or the key is missing.
            mActivatedPosition = if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)
            ) savedInstanceState.getInt(
                STATE_ACTIVATED_POSITION
            ) else 0
            if (rvStatisticOrdersList != null) {
                rvStatisticOrdersList!!.layoutManager?.scrollToPosition(mActivatedPosition)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is StatisticActivity) {
            targetActivity = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        viewModel = null
        targetActivity = null
    }

    override fun onPause() {
        super.onPause()
        // Both branches clear backPressed. A back press therefore discards the saved position only
        // for this one pause.
        if (!backPressed) {
            // Needs setupRV to have run, because the manager is created there.
            index = linearLayoutManager!!.findFirstVisibleItemPosition()
            val view = rvStatisticOrdersList!!.getChildAt(0)
            // Example: child top 40 with padding 16 gives top = 24; with no children it is 0.
            top = if (view == null) 0 else view.top - rvStatisticOrdersList!!.paddingTop
            backPressed = false
        } else {
            index = -1
            backPressed = false
        }
    }

    private fun observeViewModel(mViewModel: StatisticViewModel) {
        // Bound to the view lifecycle, so selections are delivered only while the view exists, and
        // each one starts a reload.
        mViewModel.selection.observe(viewLifecycleOwner) { statisticSelection: StatisticSelection ->
            loadData(
                statisticSelection
            )
        }
    }

    private fun loadData(statisticSelection: StatisticSelection) {
        // A selection change that arrives while the loader is busy is kept and loaded once the
        // current load finishes.
        if (!dataLoader.loadingState) {
            progressLoading?.setVisibility(View.VISIBLE)
            // The old rows are cleared before the request so that the new selection's rows start
            // from an empty list.
            listItems.clear()
            ordersListRVAdapter?.notifyDataSetChanged()
            dataLoader.loadStatisticList(statisticSelection)
        } else {
            pendingSelection = statisticSelection
        }
    }

    private fun setupRV() {
        linearLayoutManager = LinearLayoutManagerWrapper(AppDTLab.context)
        rvStatisticOrdersList?.layoutManager = linearLayoutManager
        // With setHasFixedSize(true), changes to the adapter's content do not change the
        // RecyclerView's own size.
        rvStatisticOrdersList?.setHasFixedSize(true)
        rvStatisticOrdersList?.itemAnimator = DefaultItemAnimator()
        ordersListRVAdapter = OrdersByDoctorsListRVAdapter(listItems)
        rvStatisticOrdersList?.adapter = ordersListRVAdapter
        rvStatisticOrdersList?.addItemDecoration(
            MainOrdersItemDecoration(
                ordersListRVAdapter,
                ContextCompat.getDrawable(AppDTLab.context, R.drawable.abc_list_divider_mtrl_alpha_gray)
            )
        )
        ordersListRVAdapter?.setDetailsDoctorsListRVAdapterListener(object :
            OrdersByDoctorsListRVAdapter.OnItemClickListener {
            override fun onDoctorItemClicked(doctor: Doctor) {
                viewModel?.onDoctorItemClicked(doctor)
            }

            override fun onDoctorItemLongClicked(doctor: Doctor) {
                viewModel?.onDoctorLongClicked(doctor)
            }

            override fun onDetailItemClicked(detail: Detail) {
                viewModel?.onOrderItemClicked(detail)
            }

            override fun onDetailItemChecked(position: Int) {}
            override fun onDetailItemLongClicked(position: Int) {}
        })
        // Load the next page once the list can no longer scroll down
        rvStatisticOrdersList?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // canScrollVertically(1) is false at the bottom, and also when the list is too
                // short to scroll. Each scroll-state change there requests another page.
                if (!recyclerView.canScrollVertically(1)) {
                    loadingNextPage = true
                    dataLoader.loadNextPage()
                }
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
    }

    fun addLoadingItem() {
        // Adds a footer only to a non-empty list that does not already end in one, so footers
        // never stack and a fresh empty list gets none.
        if (listItems.isNotEmpty() && listItems.last() !is LoadingItem) {
            listItems.add(LoadingItem())
            ordersListRVAdapter?.notifyItemInserted(listItems.size - 1)
            rvStatisticOrdersList?.scrollToPosition(listItems.size - 1)
        }
    }

    fun removeLoading() {
        // Removes only a trailing LoadingItem; rows of other types are left in place.
        if (listItems.isNotEmpty() && listItems.last() is LoadingItem) {
            val index = listItems.size - 1
            listItems.removeAt(index)
            ordersListRVAdapter?.notifyItemRemoved(index)
        }
    }

    fun setOrdersList(ordersList: List<ListItem>) {
        // Passes the rows straight to the adapter and does not change listItems.
        ordersListRVAdapter?.setListItems(ordersList)
    }
}
