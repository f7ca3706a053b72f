/*
 * Builds the settings menu as a vertical list whose entries depend on the current session's role
 * and the app's flavor flags, and forwards taps to the hosting activity. onAttach requires the
 * activity to implement OnSettingsClickListener and stores it. onActivityCreated then sets up the
 * RecyclerView with a SettingsRVAdapter over getListItems() and hooks in onItemClickListener,
 * which maps a clicked item id to one listener method. The first visible position is written out
 * in onSaveInstanceState and read back in onActivityCreated to scroll the list, with
 * mActivatedPosition carrying the value between them.
 */
package com.quatetia.adtd.adtlab.activity.settings.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.activity.settings.fragment.data.SettingsRVAdapter
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.customViews.divider.VerticalSpaceItemDecoration
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.items.ListMenuItem
import com.quatetia.adtd.adtlab.appCore.utils.optional.isFullApp
import com.quatetia.adtd.adtlab.appCore.utils.optional.isOnlineApp
import com.quatetia.adtd.adtlab.session.SessionProvider

class SettingsListFragment : Fragment() {

    companion object {
        private const val TAG_DEBUG = ".activity.settings.fragment.SettingsListFragment"
        /**
         * Bundle key under which the scroll position is saved and restored.
         */
        private const val STATE_ACTIVATED_POSITION = ".activity.settings.fragment.SettingsListFragment_position"

        /**
         * Item ids serve both as ListMenuItem ids and as the keys matched in onItemClicked, so
         * each must stay distinct.
         */
        const val ITEM_SETTINGS_Casts = 102
        const val ITEM_SETTINGS_ElementsProsthesis = 103
        const val ITEM_SETTINGS_RiseElements = 104
        const val ITEM_SETTINGS_TypesProsthesis = 105
        const val ITEM_SETTINGS_SECURITY = 106
        const val ITEM_SETTINGS_DB = 107
        const val ITEM_SETTINGS_SYNC = 108
        const val ITEM_SETTINGS_CURRENCY = 109
        const val ITEM_SETTINGS_THEME = 110
        const val ITEM_SETTINGS_PRINT = 111
        const val ITEM_SETTINGS_LOGS = 112
        const val ITEM_SETTINGS_FIREBASE_MIGRATION = 113
        const val ITEM_SETTINGS_CHANGE_SUBSCRIPTION = 114
        const val ITEM_SETTINGS_DEBUG_ITEM = 115
    }

    interface OnSettingsClickListener {
        fun onCastersClicked()
        fun onElementProsthesesClicked()
        fun onCadCamsClicked()
        fun onRiseElementsClicked()
        fun onTypeProsthesesClicked()

        fun onSecurityClicked()
        fun onDBClicked()
        fun onSyncClicked()
        fun onPrintClicked()
        fun onLogsClicked()
        fun onThemeClicked()
        fun onCurrencyClicked()
        fun onOnlineAppVersionClick()
        fun onChangeSubscriptionClicked()
    }

    /**
     * Index of the list row to scroll to. It starts at 0, the top of the list, and is updated only
     * by onSaveInstanceState or a restored bundle.
     */
    private var mActivatedPosition: Int = 0
    /**
     * Set in onAttach. Until then, null makes every click a no-op through the safe calls.
     */
    private var listener: OnSettingsClickListener? = null

    //region RV
    private val onItemClickListener = object : SettingsRVAdapter.OnItemClickListener {
        // Ids with no branch here fall through the when and do nothing.
        override fun onItemClicked(id: Int) {
            Log.d(TAG_DEBUG, "click id=" + id)
            when (id) {
                ITEM_SETTINGS_Casts -> listener?.onCastersClicked()
                ITEM_SETTINGS_ElementsProsthesis -> listener?.onElementProsthesesClicked()
                ITEM_SETTINGS_RiseElements -> listener?.onRiseElementsClicked()
                ITEM_SETTINGS_TypesProsthesis -> listener?.onTypeProsthesesClicked()
                ITEM_SETTINGS_SECURITY -> listener?.onSecurityClicked()
                ITEM_SETTINGS_DB -> listener?.onDBClicked()
                ITEM_SETTINGS_SYNC -> listener?.onSyncClicked()
                ITEM_SETTINGS_CURRENCY -> listener?.onCurrencyClicked()
                ITEM_SETTINGS_THEME -> listener?.onThemeClicked()
                ITEM_SETTINGS_PRINT -> listener?.onPrintClicked()
                ITEM_SETTINGS_LOGS -> listener?.onLogsClicked()
                ITEM_SETTINGS_FIREBASE_MIGRATION -> listener?.onOnlineAppVersionClick()
                ITEM_SETTINGS_CHANGE_SUBSCRIPTION -> listener?.onChangeSubscriptionClicked()
            }
        }
    }
    //endregion

    private fun getListItems(): List<ListMenuItem> {
        // Entries are shown in the order they are added here.
        val menuItems: MutableList<ListMenuItem> = ArrayList()
        // Example: an admin in a full, non-online build with Firebase disabled gets 11 rows: three
        // management entries, Security, DB, Sync, online version, Currency, Theme, Print and Logs.
        // A user who is neither admin nor moderator gets only Security.
        if (SessionProvider.getInstance().isAdminUser) {
            menuItems.add(ListMenuItem(ITEM_SETTINGS_ElementsProsthesis,
                                       AppDTLab.getResString(R.string.managing_elements_prothesis)))
            menuItems.add(ListMenuItem(ITEM_SETTINGS_RiseElements,
                                       AppDTLab.getResString(R.string.managing_rises)))
            menuItems.add(ListMenuItem(ITEM_SETTINGS_TypesProsthesis,
                                       AppDTLab.getResString(R.string.managing_types_prothesis)))
        }

        menuItems.add(ListMenuItem(ITEM_SETTINGS_SECURITY,
                                   AppDTLab.getResString(R.string.security)))

        if (SessionProvider.getInstance().isAdminUser) {
            // Database management and sync entries appear only while Firebase is not enabled for
            // the session.
            if (!SessionProvider.getInstance().isFirebaseEnabled) {
                menuItems.add(ListMenuItem(ITEM_SETTINGS_DB,
                                           AppDTLab.getResString(R.string.managing_db)))
                menuItems.add(ListMenuItem(ITEM_SETTINGS_SYNC,
                                           AppDTLab.getResString(R.string.synchronization)))
                // The online-version entry additionally requires the full app flavor.
                if (isFullApp) {
                    menuItems.add(
                        ListMenuItem(
                            ITEM_SETTINGS_FIREBASE_MIGRATION,
                            AppDTLab.getResString(R.string.online_version_title)
                        )
                    )
                }
            }
            // Offered to admins in the online flavor whether or not Firebase is enabled.
            if (isOnlineApp) {
                menuItems.add(
                    ListMenuItem(
                        ITEM_SETTINGS_CHANGE_SUBSCRIPTION,
                        AppDTLab.getResString(R.string.change_subscription)
                    )
                )
            }
            menuItems.add(ListMenuItem(ITEM_SETTINGS_CURRENCY,
                                       AppDTLab.getResString(R.string.currency)))
        }

        // Theme uses the broader admin-or-moderator check, unlike the other restricted entries.
        if (SessionProvider.getInstance().isAdminOrModeratorUser) {
            menuItems.add(ListMenuItem(ITEM_SETTINGS_THEME, AppDTLab.getResString(R.string.theme)))
        }

        if (SessionProvider.getInstance().isAdminUser) {
            menuItems.add(ListMenuItem(ITEM_SETTINGS_PRINT, AppDTLab.getResString(R.string.print)))
            menuItems.add(ListMenuItem(ITEM_SETTINGS_LOGS, AppDTLab.getResString(R.string.logs)))
        }

        return menuItems
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View { // Inflate the layout for this fragment
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.v2_settings_list_fragment, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The check is made against the hosting activity, so a host lacking the interface fails
        // right at attach time instead of silently ignoring clicks.
        if (activity is OnSettingsClickListener) {
            listener = activity as OnSettingsClickListener
        } else {
            throw IllegalStateException("Activity must implement fragment's onSettingsClickListener.")
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Setup is skipped when no view exists.
        if (view != null) {
            val rv =
                requireView().findViewById<RecyclerView>(R.id.v2_settings_list_fragment_rv)
            val llm =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            rv.layoutManager = llm
            // Declares that adapter content changes do not alter the RecyclerView's own size.
            rv.setHasFixedSize(true)
            rv.addItemDecoration(VerticalSpaceItemDecoration(10))
            // The menu is built once here from the session state at this moment. Role or flag
            // changes show up only after the fragment is recreated.
            val adapter = SettingsRVAdapter(getListItems())
            rv.adapter = adapter
            adapter.itemClickListener = onItemClickListener
            rv.itemAnimator = DefaultItemAnimator()

            // Falls back to 0 when there is no saved state or it lacks the key, as on first
            // creation.
            mActivatedPosition =
                if (savedInstanceState != null && savedInstanceState.containsKey(
                        STATE_ACTIVATED_POSITION
                    )
                ) savedInstanceState.getInt(
                    STATE_ACTIVATED_POSITION
                ) else 0
            // Restores the saved scroll position so the list reopens where it was left.
            rv.layoutManager?.scrollToPosition(mActivatedPosition)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // mActivatedPosition is overwritten only when the layout manager reports a real row.
        // NO_POSITION, as with an empty list or a missing view, keeps the previous value.
        super.onSaveInstanceState(outState)
        (view?.findViewById<RecyclerView>(R.id.v2_settings_list_fragment_rv)?.layoutManager as? LinearLayoutManager)
            ?.findFirstVisibleItemPosition()
            ?.takeIf { it != RecyclerView.NO_POSITION }
            ?.let { mActivatedPosition = it }
        // Always written, so a restore after this call finds the key.
        outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition)
    }
}
