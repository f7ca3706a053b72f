/*
 * Lists indebted orders inside `AccountMoneyTabsActivity` and adds a check-mode toolbar action on
 * top of `CurrentOrdersListFragment`. Every resume reloads the list through
 * `dataLoader.loadIndebtedList`, unless a load is already running. The check menu item either
 * toggles checkable mode or, when orders are selected, hands the action to the host through
 * `OnCheckMenuClickListener`. The host must implement that interface, because `onAttach` casts it
 * directly.
 */
package com.quatetia.adtd.adtlab.activity.accountMoney.fragment

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem

import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.activity.accountMoney.AccountMoneyTabsActivity
import com.quatetia.adtd.adtlab.activity.accountMoney.fragment.data.IndebtedOrdersRVAdapter
import com.quatetia.adtd.adtlab.activity.details.data.OrdersByDoctorsListRVAdapter
import com.quatetia.adtd.adtlab.activity.details.fragment.CurrentOrdersListFragment
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.items.ListItem
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem

class IndebtedOrdersFragment : CurrentOrdersListFragment() {

    companion object {
        private const val TAG = "IndebtedOrdersFragment"
    }

    /**
     * Kept so the icon can follow the mode. It stays null until the menu is inflated, which is why
     * it is used with `?.`.
     */
    private var checkMenuItem: MenuItem? = null
    interface OnCheckMenuClickListener {
        fun onMenuItemCheckClick()
    }

    private var checkMenuClickListener: OnCheckMenuClickListener? = null

    /**
     * The reload is unconditional; `hasChangesDebt` is only logged.
     */
    override fun onResume() {
        super.onResume()
        Log.v(TAG, "IndebtedOrdersFragment onResume hasChangesDebt = ${AppDTLab.dataChanges.hasChangesDebt}")
        Log.v(TAG, "loadIndebtedList")
        loadOrderList()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        setHasOptionsMenu(true)
        super.onCreate(savedInstanceState)
    }

     override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_check, menu)
        checkMenuItem = menu.findItem(R.id.action_check)
        super.onCreateOptionsMenu(menu, inflater)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_check -> {
                // Two cases. Outside checkable mode, or in it with no selection, the button
                // toggles the mode. In checkable mode with for example 2 orders selected, the host
                // listener is called instead.
                if (!isCheckableMode || listSelectedOrders.size <= 0) changeAppearanceMode()
                else checkMenuClickListener!!.onMenuItemCheckClick()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun changeAppearanceMode() {
        // This branch reads the mode as it stands before `super.changeAppearanceMode()` runs.
        // Leaving checkable mode restores the check icon and unselects the items.
        if (isCheckableMode) {
            checkMenuItem?.setIcon(R.drawable.ic_check_white_24dp)
            clearCheckMarks()
        } else {
            checkMenuItem?.setIcon(R.drawable.ic_done_white_24dp)
        }
        super.changeAppearanceMode()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement `OnCheckMenuClickListener` makes this cast throw a
        // `ClassCastException` at attach time.
        checkMenuClickListener = context as OnCheckMenuClickListener
    }

    override fun onDetach() {
        super.onDetach()
        // Dropped on detach so the fragment holds no reference to a host that is going away.
        checkMenuClickListener = null
    }

    override fun createRVAdapter(listItems: List<ListItem>) {
        // Supplies the indebted-order adapter in place of the base class's adapter.
        doctorsListRVAdapter = IndebtedOrdersRVAdapter(listItems)
    }

    private fun clearCheckMarks() {
        for (item in listItems) {
            // Only `OrderItem` entries carry a selection, so other `ListItem` kinds are skipped.
            if (item is OrderItem) item.apply { if (isSelected) isSelected = false }
        }
    }

    override fun onOrderLongClick(position: Int) {
        // A long click outside `AccountMoneyTabsActivity` does nothing. Inside it, mode 1 is
        // switched on and the pressed row is checked.
        if (activity is AccountMoneyTabsActivity) {
            val activity = activity as AccountMoneyTabsActivity
            activity.changeAppearanceMode(1)
            onOrderCheck(position)
        }
    }

    override fun loadOrderList() {
        Log.d(TAG, "loadOrderList()")
        // While a load is in progress, a second call neither clears the list nor starts a
        // duplicate request.
        if (!dataLoader.loadingState) {
            Log.d(TAG, "!dataLoader.loadingState()")
            listener?.showProgressBar()
            listItems.clear()
            dataLoader.loadIndebtedList()
        }
    }
}
