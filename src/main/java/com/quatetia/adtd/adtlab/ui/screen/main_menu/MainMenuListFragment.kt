/*
 * Shows the app's main menu as a vertical list whose entries depend on the session's user roles,
 * and sends each tap to an activity, a fragment replacement or a statistic-mode dialog. The host
 * activity must implement MainMenuCallback. onAttach stores it as the listener and onDetach swaps
 * in a no-op listener, so later lifecycle calls never reach a detached activity. setupView starts
 * the presenter, wires the loader and the list, then asks the presenter for data. A broadcast
 * receiver that is active only between onResume and onPause hides the loader, and the first
 * visible list row is saved and restored across recreation.
 */
package com.quatetia.adtd.adtlab.ui.screen.main_menu

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.activity.accountMoney.AccountMoneyMainActivity
import com.quatetia.adtd.adtlab.activity.clients.ClientsListActivity
import com.quatetia.adtd.adtlab.activity.details.DetailTabsActivity
import com.quatetia.adtd.adtlab.activity.links.LinksActivity
import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuParentActivity
import com.quatetia.adtd.adtlab.activity.main_menu.fragment.data.ListMenuItemsRVAdapter
import com.quatetia.adtd.adtlab.activity.settings.SettingsActivity
import com.quatetia.adtd.adtlab.activity.statistic.StatisticActivity
import com.quatetia.adtd.adtlab.activity.synchronization.SyncSettingsListActivity
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.customViews.divider.VerticalSpaceItemDecoration
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.items.ListMenuItem
import com.quatetia.adtd.adtlab.appCore.utils.NeedSyncChecker
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper
import com.quatetia.adtd.adtlab.appCore.utils.view.LoaderView
import com.quatetia.adtd.adtlab.session.SessionProvider
import com.quatetia.adtd.adtlab.ui.base.BaseFragment
import com.quatetia.adtd.adtlab.ui.base.UiLifecycleScope
import com.quatetia.adtd.adtlab.ui.screen.staff.StaffFragment

import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

/**
 * Works with a presenter injected by Koin and reports menu visibility, logout and help actions to
 * the host through MainMenuCallback.
 */
class MainMenuListFragment : BaseFragment(), MainMenuContract.View {
    companion object {
        /**
         * Takes no arguments, because all state comes from the host activity, the session and
         * shared preferences at runtime.
         */
        fun newInstance() = MainMenuListFragment()

        private const val TAG_DEBUG = "MainMenuListFragment"
        /**
         * Bundle key for the saved scroll row, prefixed with the tag so it keeps apart from other
         * keys in the same bundle.
         */
        private const val STATE_ACTIVATED_POSITION = TAG_DEBUG + "_position"
        /**
         * These ids are passed to ListMenuItem in getMenuItems and come back through
         * onItemClicked, so each value must match a branch there; an unmatched id throws.
         */
        private const val ITEM_MAIN_MENU_MY_WORK: Int = 1
        private const val ITEM_MAIN_MENU_CALENDAR: Int = 2
        private const val ITEM_MAIN_MENU_NOTES: Int = 3
        private const val ITEM_MAIN_MENU_DOCTORS: Int = 4
        private const val ITEM_MAIN_MENU_STAFF: Int = 5
        private const val ITEM_MAIN_MENU_MONEY: Int = 6
        private const val ITEM_MAIN_MENU_STATISTIC: Int = 7
        private const val ITEM_MAIN_MENU_SETTINGS: Int = 8
        private const val ITEM_MAIN_MENU_LINKS: Int = 9

        /**
         * No-op callback used before attach and after detach, so calls like
         * listener.onMainMenuShown() never need a null check.
         */
        private val systemDummyListener = object : MainMenuCallback {
            override fun onLogoutClicked() {
            }

            override fun onHelpClicked() {
            }

            override fun onFacebookClicked() {
            }

            override fun onFeedbackClicked() {
            }

            override fun onMainMenuShown() {
            }

            override fun onMainMenuHidden() {
            }
        }
    }

    /**
     * parametersOf(this) hands this fragment to the presenter factory as its view; the presenter
     * is created lazily on first access.
     */
    override val presenter: MainMenuContract.Presenter
            by inject { parametersOf(this) }

    /**
     * Set only when the attaching context is a MainMenuParentActivity, otherwise left null;
     * onDetach clears it.
     */
    internal var targetActivity: MainMenuParentActivity? = null
    /**
     * Row index used for scrolling: 0 by default, read from the saved bundle on restore and
     * refreshed from the first visible row when state is saved.
     */
    private var mActivatedPosition: Int = 0
    private var progressLoading: LoaderView? = null
    private var listener: MainMenuCallback = systemDummyListener
    /**
     * Passed to presenter.start in setupView so the presenter's work is tied to this UI's
     * lifecycle.
     */
    private val uiScope = UiLifecycleScope()


    interface MainMenuCallback {
        fun onMainMenuShown()

        fun onLogoutClicked()

        fun onMainMenuHidden()

        fun onHelpClicked()

        fun onFacebookClicked()

        fun onFeedbackClicked()
    }

    /**
     * Hides the loader when the broadcast registered in onResume arrives; isAdded avoids touching
     * views after the fragment has left its activity.
     */
    private val dataReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            if (isAdded) {
                hideLoading()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this call onCreateOptionsMenu is never invoked, and the sync, help and exit
        // items would not appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.v2_main_menu_list_fragment, container, false)

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val activity = activity

        // Fails fast at attach time, before any callback is used, when the host cannot receive
        // menu events.
        if (activity !is MainMenuCallback) {
            throw IllegalStateException("Activity must implement fragment's onMenuItemClicked(String id).")
        }
        if (context is MainMenuParentActivity) {
            targetActivity = context
        }

        // The smart cast from the check above makes the activity usable as MainMenuCallback here.
        listener = activity
    }

    override fun onResume() {
        super.onResume()
        // Paired with onMainMenuHidden in onStop, so the host sees shown/hidden once per visible
        // period.
        listener.onMainMenuShown()
        getBaseActivity()?.title = getString(R.string.app_name)
        getBaseActivity()?.supportActionBar?.setDisplayHomeAsUpEnabled(false)
        getBaseActivity()?.supportActionBar?.setDisplayShowHomeEnabled(false)

        // Listens for this action string only while resumed; whatever sends it must use exactly
        // the same text.
        val intentFilter = IntentFilter("com.quatetia.adtd.adtlab.activity.details.fragment.CurrentOrdersListFragment")
        context?.registerReceiver(dataReceiver, intentFilter)
    }

    override fun onPause() {
        super.onPause()
        // Must mirror the registerReceiver call in onResume; pause and resume always come in
        // pairs, so the receiver is never registered twice.
        context?.unregisterReceiver(dataReceiver)
    }

    override fun onStop() {
        super.onStop()
        listener.onMainMenuHidden()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Keeps the default of 0 unless the bundle actually holds the key; for example, a bundle
        // saved with row 4 restores 4.
        mActivatedPosition = if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            savedInstanceState.getInt(STATE_ACTIVATED_POSITION)
        } else {
            0
        }
        // setUpList scrolled before the saved position was read here, so scroll again on restore.
        if (savedInstanceState != null) (view?.findViewById<RecyclerView>(R.id.v2_main_menu_list_fragment_rv)?.layoutManager as? LinearLayoutManager)?.scrollToPosition(mActivatedPosition)
    }

    override fun onDetach() {
        super.onDetach()
        // Restoring the no-op listener means a late onResume or onStop call cannot reach the old
        // activity.
        listener = systemDummyListener
        targetActivity = null
    }

    override fun setupView(view: View) {
        // The presenter is started before loadData, which is called last in this method, so it
        // already has its scope when data is requested.
        presenter.start(uiScope)

        progressLoading = view.findViewById(com.quatetia.adtd.online.R.id.progressLoading)
        // Shows the loader right away if a cash-order update is already running; the broadcast
        // receiver hides it later.
        if (AppDTLab.isUpdateCashOrderRunning())
            showLoading(getString(R.string.loading_text))

        setUpList(view)
        presenter.loadData()
    }

    override fun showLoading(text: String) {
        progressLoading?.show(text)
    }

    override fun hideLoading() {
        progressLoading?.hide()
    }

    /**
     * Uses a fixed-size vertical list with 10-unit spacing between rows, and the adapter is built
     * from the role-filtered items.
     */
    private fun setUpList(view: View) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.v2_main_menu_list_fragment_rv)
        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.setHasFixedSize(true)

        val adapter = ListMenuItemsRVAdapter(getMenuItems())
        // Every row tap is routed to onItemClickListener, which maps the item id to a destination.
        adapter.setItemClickListener(onItemClickListener)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.addItemDecoration(VerticalSpaceItemDecoration(10))
        recyclerView.adapter = adapter
        (recyclerView.layoutManager as LinearLayoutManager).scrollToPosition(mActivatedPosition)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Reads the first visible row at save time; NO_POSITION, such as when the list has no
        // rows, keeps the previous value rather than storing -1.
        val first = (view?.findViewById<RecyclerView>(R.id.v2_main_menu_list_fragment_rv)?.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()
        if (first != null && first != RecyclerView.NO_POSITION) mActivatedPosition = first
        outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.main_menu, menu)

        val item = menu.findItem(R.id.menu_sync)

        // Both flags are read again on each menu creation, so the sync item's visibility reflects
        // the current settings.
        val hasSMSSyncPossibility = SharedPreferenceHelper.hasSMSSyncPossibility(AppDTLab.getContext())
        val isNearbySyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled()

        val isFirebaseEnabled = SessionProvider.getInstance().isFirebaseEnabled
        var isMenuVisible = true

        // Sync item is shown only when SMS sync can be offered or nearby sync has pending changes
        if (!isFirebaseEnabled) {
            // Example with Firebase off: SMS possible and nearby off makes it visible; nearby on
            // but needSync false hides it. With Firebase on it is always hidden.
            if (!((hasSMSSyncPossibility && !isNearbySyncEnabled) || (isNearbySyncEnabled && NeedSyncChecker.needSync()))) {
                isMenuVisible = false
            }
        } else {
            isMenuVisible = false
        }

        item.isVisible = isMenuVisible
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // While the loader is visible no item is handled and true is returned, so every option tap
        // is consumed and ignored.
        if (progressLoading!!.visibility == View.GONE) {
            when (item.itemId) {
                // Logout falls through to the final return true, just like the sync branch.
                R.id.menu_exit -> listener.onLogoutClicked()
                R.id.menu_help -> {
                    listener.onHelpClicked()
                    return true
                }
                R.id.menu_group_facebook -> {
                    listener.onFacebookClicked()
                    return true
                }
                R.id.menu_support_feedback -> {
                    listener.onFeedbackClicked()
                    return true
                }
                R.id.menu_sync -> {
                    val hasSMSSyncPossibility = SharedPreferenceHelper.hasSMSSyncPossibility(AppDTLab.getContext())
                    val isNearbySyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled()

                    // This uses the same SMS condition as the visibility check: offer SMS sync
                    // settings first, otherwise show the host's need-sync dialog.
                    if (hasSMSSyncPossibility && !isNearbySyncEnabled) {
                        context?.let { showMsgHaveSyncPossibilityDialog(it) }
                    } else {
                        getBaseActivity()?.showMsgNeedSyncDialog()
                    }
                }
                else -> return super.onOptionsItemSelected(item)
            }
        }

        return true
    }

    private val onItemClickListener = object : ListMenuItemsRVAdapter.OnItemClickListener {
        override fun onItemClicked(itemId: Int) {
            Log.d(TAG_DEBUG, "click itemId=$itemId")
            // The tap is dropped if the fragment has no base activity, for example when it is no
            // longer attached.
            val context = getBaseActivity() ?: return

            when (itemId) {
                ITEM_MAIN_MENU_MY_WORK -> {
                    val intent = Intent(context, DetailTabsActivity::class.java)
                    intent.putExtra("page", "Orders")
                    startActivity(intent)
                }
                ITEM_MAIN_MENU_CALENDAR -> {
                    val intent = Intent(context, DetailTabsActivity::class.java)
                    intent.putExtra("page", "Calendar")
                    startActivity(intent)
                }
                ITEM_MAIN_MENU_NOTES -> {
                    val intent = Intent(context, DetailTabsActivity::class.java)
                    intent.putExtra("page", "Notes")
                    startActivity(intent)
                }
                ITEM_MAIN_MENU_DOCTORS -> startActivity(Intent(context, ClientsListActivity::class.java))
                // Replaces this fragment inside the host instead of starting an activity; the true
                // argument is passed to replaceFragment as given.
                ITEM_MAIN_MENU_STAFF -> context.replaceFragment(StaffFragment.newInstance(), true)
                ITEM_MAIN_MENU_MONEY -> startActivity(Intent(context, AccountMoneyMainActivity::class.java))
                ITEM_MAIN_MENU_STATISTIC -> showChoseStatisticModeDialog(context)
                ITEM_MAIN_MENU_SETTINGS -> startActivity(Intent(context, SettingsActivity::class.java))
                ITEM_MAIN_MENU_LINKS -> startActivity(Intent(context, LinksActivity::class.java))
                else -> throw IllegalArgumentException("Unknown id")
            }
        }
    }

    /**
     * Order sets the list order. Example: a user who is not an admin but is a moderator, with
     * isAdminOrModeratorUser true, gets My Work, Calendar, Notes, Statistic, Settings and Links,
     * which is six rows.
     */
    private fun getMenuItems(): List<ListMenuItem> {
        val items = ArrayList<ListMenuItem>()

        items.add(
                ListMenuItem(
                        ITEM_MAIN_MENU_MY_WORK,
                        getString(R.string.mainMenu_Works),
                        R.drawable.ic_assignment_black_24dp
                )
        )

        items.add(
                ListMenuItem(
                        ITEM_MAIN_MENU_CALENDAR,
                        getString(R.string.mainMenu_Calendar),
                        R.drawable.ic_calendar
                )
        )

        items.add(
                ListMenuItem(
                        ITEM_MAIN_MENU_NOTES,
                        getString(R.string.mainMenu_Notes),
                        R.drawable.ic_note_black
                )
        )

        // The Doctors and Staff rows use the same admin check, so they always appear or disappear
        // together.
        if (SessionProvider.getInstance().isAdminUser) {
            items.add(
                    ListMenuItem(
                            ITEM_MAIN_MENU_DOCTORS,
                            getString(R.string.mainMenu_Doctors),
                            R.drawable.doctor_24_24
                    )
            )
        }
        if (SessionProvider.getInstance().isAdminUser) {
            items.add(
                    ListMenuItem(
                            ITEM_MAIN_MENU_STAFF,
                            getString(R.string.staff),
                            R.drawable.ic_technicians
                    )
            )
        }
        // Money is hidden only for moderators; any other role sees it.
        if (!SessionProvider.getInstance().isModeratorUser) {
            items.add(
                    ListMenuItem(
                            ITEM_MAIN_MENU_MONEY,
                            getString(R.string.mainMenu_AccountMoney),
                            R.drawable.ic_monetization_on_black_24dp
                    )
            )
        }
        if (SessionProvider.getInstance().isAdminOrModeratorUser) {
            items.add(
                    ListMenuItem(
                            ITEM_MAIN_MENU_STATISTIC,
                            getString(R.string.mainMenu_WorkStatistic),
                            R.drawable.ic_equalizer_black_24dp
                    )
            )
        }
        items.add(
                ListMenuItem(
                        ITEM_MAIN_MENU_SETTINGS,
                        getString(R.string.mainMenu_Settings),
                        R.drawable.ic_settings_applications_black_24dp
                )
        )

        items.add(
                ListMenuItem(
                        ITEM_MAIN_MENU_LINKS,
                        getString(R.string.mainMenu_Urls),
                        R.drawable.ic_link_black_24dp
                )
        )

        return items
    }

    private fun showChoseStatisticModeDialog(context: Context) {
        val dateMode = SharedPreferenceHelper.getWorksStatisticDateMode()
        // A stored mode of -1 makes the user pick one first; any other value goes straight to the
        // statistic screen.
        if (dateMode == -1) {
            val keepStatistic =
                arrayOf(
                    AppDTLab.getResString(R.string.by_date_of_creation),
                    AppDTLab.getResString(R.string.by_due_date)
                )

            val builder = AlertDialog.Builder(context)

            builder.setTitle(AppDTLab.getResString(R.string.keep_statistics))
                .setIcon(R.mipmap.ic_launcher)
                .setItems(keepStatistic) { dialog, which ->
                    // 904: by due date, 903: by date of creation
                    SharedPreferenceHelper.setWorksStatisticDateMode(
                        if (which == 1)
                            904
                        else
                            903
                    )
                    // Navigates only after the mode is written, so the statistic screen starts
                    // with a mode already stored.
                    gotoStatisticActivity(context)
                }

            builder.create().show()
        } else {
            gotoStatisticActivity(context)
        }
    }

    /**
     * Starts the statistic screen with no extras; it depends on the date mode stored beforehand.
     */
    private fun gotoStatisticActivity(context: Context) {
        startActivity(
            Intent(
                context,
                StatisticActivity::class.java
            )
        )
    }

    private fun showMsgHaveSyncPossibilityDialog(context: Context) {
        // Not cancelable, so the user must choose Close or Continue; Continue closes the dialog
        // and opens the sync settings list.
        val builder = AlertDialog.Builder(context)
        builder.setTitle(getString(R.string.app_name))
        builder.setIcon(R.mipmap.ic_launcher)
        builder.setMessage(R.string.msg_sms_synch_possibility)
            .setCancelable(false)
            .setNegativeButton(
                getString(R.string.close),
                DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() })
            .setPositiveButton(
                getString(R.string.action_continue),
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog.cancel()
                    startActivity(
                        Intent(
                            context,
                            SyncSettingsListActivity::class.java
                        )
                    )
                })

        val alert = builder.create()
        alert.show()
    }
}
