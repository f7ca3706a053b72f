/*
 * Supplies the staff menu's four entries and turns a clicked entry id into a call on the view that
 * opens the matching screen. It keeps the UI lifecycle scope the view passes in, calling onCreate
 * on it in start and destroying it in close.
 */
package com.quatetia.adtd.adtlab.ui.screen.staff

import android.util.Log
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.models.items.ListMenuItem
import com.quatetia.adtd.adtlab.ui.base.UiLifecycleScope

class StaffPresenter(
    private val view: StaffContract.View
): StaffContract.Presenter  {
    private lateinit var scope: UiLifecycleScope

    companion object{
        const val TAG = "StaffPresenter"
        /**
         * These are the item ids given to each ListMenuItem and matched again in onItemClicked.
         * They must stay distinct for clicks to route to the right screen.
         */
        private const val MENU_ITEM_TECHNICIANS = 0
        private const val MENU_ITEM_MODERATORS = 1
        private const val MENU_ITEM_CASTERS = 2
        private const val MENU_ITEM_CAD_CAMS = 3

    }

    override fun start(uiScope: UiLifecycleScope) {
        Log.e(TAG, "Presenter start")
        this.scope = uiScope
        scope.onCreate()
    }

    override fun close() {
        Log.e(TAG, "Presenter close")
        // If start was never called, this throws, because the lateinit scope is still unset.
        scope.destroy()
    }



    override fun initData() {
        val list: ArrayList<ListMenuItem> = ArrayList()
        list.add(ListMenuItem(MENU_ITEM_TECHNICIANS, AppDTLab.getResString(R.string.technicians_title)))
        list.add(ListMenuItem(MENU_ITEM_MODERATORS, AppDTLab.getResString(R.string.moderators_title)))
        list.add(ListMenuItem(MENU_ITEM_CASTERS, AppDTLab.getResString(R.string.casts_title)))
        list.add(ListMenuItem(MENU_ITEM_CAD_CAMS, AppDTLab.getResString(R.string.managing_cad_cams)))
        view.showStaffList(list)
    }

    override fun onItemClicked(itemId: Int) {
        // An unknown id does nothing, since the when has no else branch.
        when (itemId){
            MENU_ITEM_TECHNICIANS -> view.openTechniciansScreen()
            MENU_ITEM_MODERATORS -> view.openModeratorsScreen()
            MENU_ITEM_CASTERS -> view.openCastersScreen()
            MENU_ITEM_CAD_CAMS -> view.openCadCamsScreen()
        }
    }


}
