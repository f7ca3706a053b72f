/*
 * Defines the staff menu screen's contract: the presenter builds the menu items and routes clicks
 * by item id, and the view renders the list and opens the chosen screen.
 */
package com.quatetia.adtd.adtlab.ui.screen.staff

import com.quatetia.adtd.adtlab.appCore.models.items.ListMenuItem
import com.quatetia.adtd.adtlab.ui.base.BasePresenter
import com.quatetia.adtd.adtlab.ui.base.BaseView

interface StaffContract {

    interface View : BaseView<Presenter> {

        fun showStaffList(listItems: List<ListMenuItem>)

        fun openTechniciansScreen()

        fun openModeratorsScreen()

        fun openCastersScreen()

        fun openCadCamsScreen()

    }


    interface Presenter : BasePresenter {

        fun initData()

        /**
         * itemId is the id carried by the clicked ListMenuItem.
         */
        fun onItemClicked(itemId: Int)

    }

}
