/*
 * Hosts a three-tab pager (current orders, calendar, notes) and coordinates the toolbar search,
 * the menu toggles, the floating add button and batch actions on checked orders. onCreate
 * reattaches fragments the fragment manager restored, then builds the pager and picks the starting
 * tab from the "page" extra. onCreateOptionsMenu wires search, search-mode switching and
 * role-dependent menu items. Selection ("checkable") mode lives in the orders fragment;
 * changeAppearanceMode flips it and then shows or hides the button and menu items, so it needs the
 * menu fields set first. Batch actions run through inherited ActionsActivity helpers and report
 * back through onPaymentDone, onDetailsDeleted and onActionFinish.
 */
package com.quatetia.adtd.adtlab.activity.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.calendar.fragment.CalendarViewFragment;
import com.quatetia.adtd.adtlab.activity.clients.ClientAddActivity;
import com.quatetia.adtd.adtlab.activity.combination_of_orders.ChooseDoctorActivity;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.OrdersOpener;
import com.quatetia.adtd.adtlab.activity.details.fragment.CurrentOrdersListFragment;
import com.quatetia.adtd.adtlab.activity.details.fragment.DetailsByDayListFragment;
import com.quatetia.adtd.adtlab.activity.dialogs.ChooseOrdersActionDialog;
import com.quatetia.adtd.adtlab.activity.notes.AddEditNoteActivity;
import com.quatetia.adtd.adtlab.activity.notes.NotesListFragment;
import com.quatetia.adtd.adtlab.activity.ordercolors.OrderColorMarkActivity;
import com.quatetia.adtd.adtlab.appCore.ActionsActivity;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.adapters.ViewPagerAdapter;
import com.quatetia.adtd.adtlab.appCore.interfaces.OnScrollRVListener;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.Note;
import com.quatetia.adtd.adtlab.appCore.models.items.ListMenuItem;
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem;
import com.quatetia.adtd.adtlab.appCore.repositories.doctor.DoctorRepo;
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.session.SessionProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;

public class DetailTabsParentActivity
  extends ActionsActivity
  implements CurrentOrdersListFragment.OnDetailDoctorListClickListener, OnScrollRVListener, CalendarViewFragment.CalendarFragmentListener, DetailsByDayListFragment.onDetailItemClickListener, NotesListFragment.OnNoteItemClickListener
{
  /**
   * The ID and patient search modes are exact negatives of each other, so the mode item can switch
   * between them with searchMode *= -1 (101 becomes -101 and back).
   */
  public static final int SEARCH_MODE_ID = 101;
  public static final int SEARCH_MODE_PATIENT = -101;
  /**
   * Search visibility pair, assigned directly rather than negated; onBackPressed reads it to
   * decide whether back first leaves search.
   */
  public static final int SEARCH_VISIBLE = 201;
  public static final int SEARCH_INVISIBLE = -201;

  private static final String TAG_DEBUG = "DetailTabsActivity";

  /**
   * Request code for AddEditNoteActivity; onActivityResult matches it to jump to the notes tab and
   * show the returned date.
   */
  public static final int ADD_NOTE_REQUEST_CODE = 301;

  /**
   * Created eagerly, but onCreate swaps each for the instance the fragment manager restored after
   * recreation, so these references point at the attached fragments instead of fresh, unattached
   * copies.
   */
  private CalendarViewFragment calendarViewFragment = new CalendarViewFragment();
  private CurrentOrdersListFragment currentOrdersListFragment = new CurrentOrdersListFragment();
  private NotesListFragment notesListFragment = new NotesListFragment();
  /**
   * Fragments are added to this adapter in setupViewPager; their order fixes the tab indices used
   * throughout.
   */
  private ViewPagerAdapter adapter =  new ViewPagerAdapter(getSupportFragmentManager());

  /**
   * Read from preferences in onCreate.
   */
  boolean isGSMSyncEnabled, isWifiSyncEnabled;
  private boolean isAdmin;
  /**
   * Gates the combine and filter menu items and lets search by ID open orders assigned to other
   * technicians.
   */
  private boolean isAdminOrModerator = false;
  /**
   * Starts in ID mode, which matches the numeric input type set on the search view in
   * onCreateOptionsMenu.
   */
  private int searchMode = SEARCH_MODE_ID;
  private int searchFragmentVisible = SEARCH_INVISIBLE;

  /**
   * Both toggles are loaded from preferences in onCreate and written back each time their menu
   * item flips them.
   */
  private boolean isInterimStagesNeedFilter;
  private boolean needOrderColors;

  MenuItem searchMenuItem;
  MenuItem searchModeMenuItem;
  MenuItem actionMenuItem, combineMenuItem, filterMenuItem, colorsMenuItem;
  Toolbar toolbar;
  ViewPager viewPager;
  FloatingActionButton floatingActionButton;
  SearchView searchView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must run before setupViewPager so the adapter receives the restored fragments rather than
    // the field defaults.
    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
      if (fragment instanceof CalendarViewFragment) {
        calendarViewFragment = (CalendarViewFragment) fragment;
      } else if (fragment instanceof CurrentOrdersListFragment) {
        currentOrdersListFragment = (CurrentOrdersListFragment) fragment;
      } else if (fragment instanceof NotesListFragment) {
        notesListFragment = (NotesListFragment) fragment;
      }
    }

    // setupViewPager switches on this value, and a String switch on null throws
    // NullPointerException, so the launching intent needs the "page" extra.
    String intentTab = getIntent().getStringExtra("page");

    setContentView(R.layout.v2_tabs_activity);

    // Role flags are read once per creation and reused by the menu, the search check and the
    // actions dialog.
    isAdmin = SessionProvider.Companion.getInstance().isAdminUser();
    isAdminOrModerator = SessionProvider.Companion.getInstance().isAdminOrModeratorUser();

    isInterimStagesNeedFilter = SharedPreferenceHelper.needFilterInterimStages();
    needOrderColors = SharedPreferenceHelper.needOrderColors();

    toolbar = findViewById(R.id.v2_tabs_activity_toolbar);
    setSupportActionBar(toolbar);
    Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);

    isGSMSyncEnabled = SharedPreferenceHelper.isSMSSyncEnabled(this);
    isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(this);

    // progressBar is inherited from ActionsActivity; it starts hidden and is shown only around
    // lookups and actions.
    progressBar = findViewById(R.id.details_tabs_activity_progressBar);
    hideProgressBar();

    floatingActionButton = findViewById(R.id.v2_details_doctor_list_tab_add);
    // What the button does depends on the tab showing at click time; see onButtonAddDetailClicked.
    floatingActionButton.setOnClickListener(view -> onButtonAddDetailClicked());

    viewPager = findViewById(R.id.v2_tabs_activity_viewPager);
    setupViewPager(viewPager, intentTab);

    TabLayout tabLayout = findViewById(R.id.v2_tabs_activity_tabs);
    // The null check lets the same activity run with a layout that has no tab strip.
    if (tabLayout != null){
      tabLayout.setupWithViewPager(viewPager);
    }

  }

  @Override
  public void onBackPressed() {
    // Back is handled in layers: leave selection mode first, then leave search, and only then tell
    // the orders fragment and close the activity.
    if (currentOrdersListFragment.isCheckableMode()){
      changeAppearanceMode();
    } else if (searchFragmentVisible == SEARCH_VISIBLE)
    {
      backFromSearch();
    } else
    {
      currentOrdersListFragment.setBackPressed(true);
      super.onBackPressed();
    }
  }

  /**
   * Mirrors the search view's close listener so back and the close button leave search the same
   * way, including reloading current orders to drop search results.
   */
  private void backFromSearch()
  {
    searchFragmentVisible = SEARCH_INVISIBLE;

    searchModeMenuItem.setVisible(false);

    floatingActionButton.show();

    // Clearing the query and focus, then iconifying, collapses the search view back to its toolbar
    // icon.
    searchView.setQuery("", false);
    searchView.clearFocus();
    searchView.setIconified(true);

    if (currentOrdersListFragment != null) { currentOrdersListFragment.loadCurrentOrders(); }
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  protected void onStop()
  {
    // Hides the spinner when the activity leaves the screen, since showDetail leaves it visible
    // while another screen opens.
    hideProgressBar();
    super.onStop();
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }

  private void setupViewPager(ViewPager viewPager, String intentTab)
  {
    // This argument lets the calendar report long clicks, which arrive as onDayLongClicked and
    // open note creation for that day.
    Bundle bundle = new Bundle();
    bundle.putBoolean("need_long_click", true);
    calendarViewFragment.setArguments(bundle);

    // Insertion order defines the tabs: 0 orders, 1 calendar, 2 notes. onButtonAddDetailClicked,
    // onPageSelected and onActivityResult all rely on these indices.
    adapter.addFragment(currentOrdersListFragment, AppDTLab.Companion.getResString(R.string.details_tab_title));
    adapter.addFragment(calendarViewFragment, AppDTLab.Companion.getResString(R.string.calendat_tab_title));
    adapter.addFragment(notesListFragment, AppDTLab.Companion.getResString(R.string.notes_tab_title));

    // Any "page" value other than the three listed keeps tab 0.
    int startTabIndex = 0;
    switch (intentTab) {
      case "Orders":
        startTabIndex = 0;
        break;
      case "Calendar":
        startTabIndex = 1;
        break;
      case "Notes":
        startTabIndex = 2;
        break;
      default:
    }

    viewPager.setAdapter(adapter);
    viewPager.setCurrentItem(startTabIndex);
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int i, float v, int i1) {
      }

      @Override
      public void onPageSelected(int i) {
        Log.e("my_logs", "onPageSelected(int position = "+i);
        // Leaving the orders tab for calendar or notes while orders are checked ends selection
        // mode, so the menu and button return to normal.
        if ((i == 1 || i == 2) && currentOrdersListFragment.isCheckableMode()) {
          changeAppearanceMode();
        }
      }

      @Override
      public void onPageScrollStateChanged(int i) {
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only successful results are handled; the extra falls back to the current time if absent.
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        case ADD_NOTE_REQUEST_CODE:
          // Switches to the notes tab before handing it the date chosen in the note editor.
          viewPager.setCurrentItem(2);
          long currNotesSelectedDate = data.getLongExtra("selected_date", System.currentTimeMillis());

          notesListFragment.setSelectedDate(currNotesSelectedDate);

          break;
      }
    }
  }

  public boolean isDoctorsListEmpty()
  {
    // Adding an order needs at least one doctor; gotoDetailAddActivity checks this first.
    return DoctorRepo.Companion.getInstance().getDoctorsListByRating().isEmpty();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    getMenuInflater().inflate(R.menu.main_order_list_menu, menu);

    searchMenuItem = menu.findItem(R.id.action_search); // get search icon on the menu
    searchModeMenuItem = menu.findItem(R.id.action_search_mode);
    searchModeMenuItem.setVisible(false);

    searchView = (SearchView) searchMenuItem.getActionView();// search view on the toolbar
    // Numeric input matches the default ID search mode.
    searchView.setInputType(InputType.TYPE_CLASS_NUMBER); // default Id

    // Focusing search on another tab only moves to the orders tab and hides the keyboard; search
    // state is entered only when focus arrives while tab 0 already shows.
    searchView.setOnQueryTextFocusChangeListener((view, hasFocus) -> {
      if(hasFocus){
        if(viewPager.getCurrentItem() != 0){
          viewPager.setCurrentItem(0);
          hideKeyboard(DetailTabsParentActivity.this);
        }else{
          floatingActionButton.hide();
          searchFragmentVisible = SEARCH_VISIBLE;
          searchModeMenuItem.setVisible(true);
        }
      }
    });

    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
    {
      @Override
      public boolean onQueryTextSubmit(String query)
      {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Objects.requireNonNull(imm);

        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0); // hide keyboard

        // ID mode runs an asynchronous lookup; the callback hides the spinner and decides what to
        // show.
        if (searchMode == SEARCH_MODE_ID){
          showProgressBar();

          OrdersRepo.Companion.getInstance().findOrderById(query, (detail) -> {
            hideProgressBar();

            if (detail != null) {
              // A visible value of 0 is reported with the deleted-order message instead of opening
              // the order.
              if (detail.visible == 0){
                showMsgDialog(getString(R.string.detail_was_deleted_message));
              } else{
                String myTechnicianId = SessionProvider.Companion.getInstance().getCurrentTechnicianId(); // current tech

                //get technician ID assigned to detail entity from found detail
                String detailsTechnicianId = detail.technician;

                // Opens the order only when it is assigned to the current technician or the user
                // is admin or moderator; otherwise a message is shown.
                if (detailsTechnicianId.equals(myTechnicianId) || isAdminOrModerator)
                  showFoundedDetail(detail);
                else // this is not your detail
                {
                  showMsgDialog(getString(R.string.not_your_order));
                }
              }
            } else{
              showMsgDialog(getString(R.string.detail_not_exists));
            }
          });

          // The search view is reset right after the lookup is issued, without waiting for the
          // callback.
          searchModeMenuItem.setVisible(false);
          searchView.setQuery("", false);
          searchView.clearFocus();
          searchView.setIconified(true);

        } else {
          // Patient mode needs at least two characters: "A" shows a toast, "Al" searches the
          // orders list.
          if (query.length() > 1) {
            if (currentOrdersListFragment != null) {
              searchView.clearFocus(); // hide keyboard
              currentOrdersListFragment.findOrdersByPatient(query);
            }
          } else {
            makeToast(R.string.input_min_two_charachter_prompt);
          }
        }
        return true;
      }
      @Override
      public boolean onQueryTextChange(String newText) {
        // Returning true without acting means no filtering as the user types; searches run only on
        // submit.
        return true;
      }
    });

    // Returning false lets SearchView perform its default collapse after this state reset.
    searchView.setOnCloseListener(() -> {
      searchFragmentVisible = SEARCH_INVISIBLE;

      searchModeMenuItem.setVisible(false);

      floatingActionButton.show();

      if (currentOrdersListFragment != null) { currentOrdersListFragment.loadCurrentOrders(); }

      return false;
    });

    searchModeMenuItem.setOnMenuItemClickListener(menuItem -> {
      // Flips between the two modes, clears the query, and changes the icon and keyboard type to
      // match.
      searchMode *= -1;
      searchView.setQuery("", false);
      if (searchMode == SEARCH_MODE_ID){
        searchModeMenuItem.setIcon(R.drawable.ic_search_by_id);
        searchView.setInputType(InputType.TYPE_CLASS_NUMBER);
      } else {
        searchModeMenuItem.setIcon(R.drawable.ic_search_by_patient);
        searchView.setInputType(InputType.TYPE_CLASS_TEXT);
      }
      return false;
    });

    // get icons on the menu
    colorsMenuItem = menu.findItem(R.id.action_show_colors);
    combineMenuItem = menu.findItem(R.id.action_combine);
    actionMenuItem = menu.findItem(R.id.action_check_orders);
    filterMenuItem = menu.findItem(R.id.action_filter_orders);

    // Combine and filter are available only to admins and moderators; other users have them
    // hidden.
    if (isAdminOrModerator) {
      combineMenuItem.setOnMenuItemClickListener(menuItem -> {
        startActivity(new Intent(this, ChooseDoctorActivity.class));
        return false;
      });

      filterMenuItem.setOnMenuItemClickListener(menuItem -> {
        // Moves to the orders tab first so the filter change is visible, then flips, applies and
        // saves the setting.
        viewPager.setCurrentItem(0);

        isInterimStagesNeedFilter = !isInterimStagesNeedFilter;
        if (isInterimStagesNeedFilter){
          filterMenuItem.setIcon(R.drawable.ic_visibility_off);
        } else {
          filterMenuItem.setIcon(R.drawable.ic_visibility);
        }
        currentOrdersListFragment.switchFilter(isInterimStagesNeedFilter);
        SharedPreferenceHelper.setNeedFilterInterimStages(isInterimStagesNeedFilter);
        return false;
      });

      // The starting icon reflects the saved filter setting.
      if (isInterimStagesNeedFilter) {
        filterMenuItem.setIcon(R.drawable.ic_visibility_off);
      } else {
        filterMenuItem.setIcon(R.drawable.ic_visibility);
      }

    } else {
      combineMenuItem.setVisible(false);
      filterMenuItem.setVisible(false);
    }

    // In selection mode with nothing checked the item exits selection; with checked orders it
    // opens the actions dialog; outside selection it switches to the orders tab and enters
    // selection mode.
    actionMenuItem.setOnMenuItemClickListener(menuItem -> {
      if (currentOrdersListFragment.isCheckableMode()) {
        if (currentOrdersListFragment.getListSelectedOrders().size() == 0){
          changeAppearanceMode();
        }else{
          showChooseActionsDialog();
        }
      } else {
        viewPager.setCurrentItem(0);
        changeAppearanceMode();
      }

      return false;
    });

    // Works like the filter toggle: move to the orders tab, flip, apply to the list and save.
    colorsMenuItem.setOnMenuItemClickListener(menuItem -> {
      viewPager.setCurrentItem(0);

      needOrderColors = !needOrderColors;
      if (needOrderColors){
        colorsMenuItem.setIcon(R.drawable.ic_palette_white);
      } else {
        colorsMenuItem.setIcon(R.drawable.ic_no_pallet);
      }
      currentOrdersListFragment.switchOrderColors(needOrderColors);
      SharedPreferenceHelper.setOrderColors(needOrderColors);
      return false;
    });

    // The starting icon reflects the saved colors setting.
    if (needOrderColors) {
      colorsMenuItem.setIcon(R.drawable.ic_palette_white);
    } else {
      colorsMenuItem.setIcon(R.drawable.ic_no_pallet);
    }

    return true;
  }

  public void changeAppearanceMode()
  {
      // The fragment flips first, so the check below reads the new mode.
      currentOrdersListFragment.changeAppearanceMode();

    if (currentOrdersListFragment.isCheckableMode()){
      floatingActionButton.setImageResource(R.drawable.ic_done_white_24dp);
      actionMenuItem.setIcon(R.drawable.ic_done_white_24dp);

      // In selection mode the button and all menu items start hidden; onDoneButtonsVisible brings
      // the button and action item back.
      floatingActionButton.hide();

      actionMenuItem.setVisible(false);
      searchMenuItem.setVisible(false);
      combineMenuItem.setVisible(false);
      filterMenuItem.setVisible(false);
      colorsMenuItem.setVisible(false);

    }else{  // "move" buttons back
      searchMenuItem.setVisible(true);
      // Combine and filter reappear only for admins and moderators, matching onCreateOptionsMenu.
      combineMenuItem.setVisible(isAdminOrModerator);
      filterMenuItem.setVisible(isAdminOrModerator);
      actionMenuItem.setIcon(R.drawable.ic_check_white_24dp);
      actionMenuItem.setVisible(true);
      colorsMenuItem.setVisible(true);

      // Hiding first, when the button is shown, means the icon change to "add" is followed by a
      // show animation with the new icon.
      if (floatingActionButton.isOrWillBeShown()) floatingActionButton.hide();
      floatingActionButton.setImageResource(R.drawable.ic_add_white_24dp);
      floatingActionButton.show();
    }
  }

  protected void showFoundedDetail(Detail detail)
  {
    showDetail(detail);

  }

  @Override
  public void onDayLongClicked(long timeInMillis)
  {
    gotoAddEditNoteActivity(timeInMillis, null);
  }

  @Override
  public void onDetailClicked(Detail detail)
  {
    Log.d(TAG_DEBUG, "d=" + detail._id);

    showDetail(detail);
  }

  @Override
  public void onButtonAddDetailClicked()
  {
    // Tab 0 adds an order, tab 1 asks whether to add an order or a note, and any other tab adds a
    // note.
    switch (viewPager.getCurrentItem()){
      case 0:
        gotoDetailAddActivity();
        break;
      case 1:
        CharSequence[] variants = { AppDTLab.Companion.getResString(R.string.create_order)
                , AppDTLab.Companion.getResString(R.string.create_note)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(AppDTLab.Companion.getResString(R.string.choose_action));
        builder.setIcon(R.mipmap.ic_launcher);

        builder.setItems(variants, (dialogInterface, i) -> {
          switch (i) {
            case 0:
              gotoDetailAddActivity();
              break;
            case 1:
              // A date of 0 is passed when the note is not tied to a clicked calendar day.
              gotoAddEditNoteActivity(0, null);
              break;
          }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        break;
      default:
        gotoAddEditNoteActivity(0, null);
        break;
    }
  }

  private void gotoDetailAddActivity(){
    // Without doctors the user is offered to add one; in selection mode this repeats the action
    // item's logic instead of opening the add screen.
    if (isDoctorsListEmpty()) {
      showMsgNeedAddDoctorToContinue();
    }
    else {
      if (currentOrdersListFragment.isCheckableMode()) {
        if (currentOrdersListFragment.getListSelectedOrders().size() == 0) {
          changeAppearanceMode();
        } else{
          showChooseActionsDialog();
        }
      } else{
        Intent intent = new Intent(this, DetailAddActivity.class);
        intent.putExtra("not_launcher", "launcher");
        startActivity(intent);
      }
    }
  }

  @Override
  public void onNoteItemClicked(Note note)
  {
    // Existing notes are opened by id with a date of 0; the result returns through
    // onActivityResult.
    gotoAddEditNoteActivity(0, note.getId());
  }

  /**
   * Every note launch uses ADD_NOTE_REQUEST_CODE, so creating or editing both lead back to the
   * notes tab on success.
   */
  private void gotoAddEditNoteActivity(long selectedDate, String noteId)
  {
    Intent intent = new Intent(this, AddEditNoteActivity.class);
    intent.putExtra("selected_date", selectedDate);
    intent.putExtra("EDIT_NOTE_ID", noteId);
    startActivityForResult(intent, ADD_NOTE_REQUEST_CODE);
  }

  @Override
  public void onDoneButtonsVisible(boolean need)
  {
    // Called by the orders fragment to show or hide the button and action item; the isOrWillBe
    // checks avoid restarting an animation already running that way.
    if (need) {
      if (floatingActionButton.isOrWillBeHidden()) floatingActionButton.show();
      actionMenuItem.setVisible(true);
    }
    else {
      if (floatingActionButton.isOrWillBeShown()) floatingActionButton.hide();
      actionMenuItem.setVisible(false);
    }
  }

  @Override
  public void onSelectedDate(long date)
  {

  }

  @Override
  public void onDialogBtnCancelPressed() {}

  @Override
  public void onDialogBtnOkPressed(long date) {}

  @Override
  public void onDoctorItemClicked(Doctor doctor, int position)
  {
    Intent intent = new Intent(this, DetailsByDoctorListActivity.class);
    intent.putExtra("doctor", doctor);
    startActivity(intent);
  }

  @Override
  public void onDoctorItemLongClicked(Doctor doctor, int position)
  {
    // Devices with telephony get a call confirmation (the call itself runs in
    // jobAfterGrantedCallPermission); others get a toast.
    if (AppDTLab.Companion.hasTelephony()) {
      showConfirmCallDialog(doctor.phone);
    } else {
      Toast.makeText(AppDTLab.Companion.getContext().getApplicationContext(),
              AppDTLab.Companion.getContext().getResources().getString(R.string.not_supported_in_your_device),
              Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void detailDoctorListFragmentDoctorListLoad(int listSize){}

  @Override
  public void onDetailItemClicked(Detail detail)
  {
    showDetail(detail);
  }

  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy)
  {
    // && binds tighter than ||, so this reads dy > 0 || (dy < 0 && shown): dy = 5 hides the button
    // always, dy = -3 hides it only if shown, dy = 0 does nothing.
    if (dy > 0 ||dy<0 && floatingActionButton.isShown())
    {
      floatingActionButton.hide();
    }
  }

  @Override
  public void onScrollStateChanged(RecyclerView recyclerView, int newState)
  {
    // The button returns once scrolling stops.
    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
      floatingActionButton.show();
    }
  }

  @Override
  public void showProgressBar()
  {
    if (progressBar != null)
    {
      progressBar.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void hideProgressBar()
  {
    // Hides only when the bar is actually on screen.
    if (progressBar != null && progressBar.isShown())
    {
      progressBar.setVisibility(View.GONE);
    }
  }

  /**
   * The spinner stays up while OrdersOpener opens the order; onStop hides it when the next screen
   * covers this one.
   */
  protected void showDetail(Detail detail)
  {
    showProgressBar();

    OrdersOpener ordersOpener = new OrdersOpener(this);

    ordersOpener.openOrder(detail);
  }

  @Override
  protected void onActionFinish()
  {
    super.onActionFinish();

    // After any batch action completes, selection mode is ended if still active.
    if (currentOrdersListFragment.isCheckableMode()) changeAppearanceMode();
  }

  @Override
  public void onPaymentDone(ArrayList<OrderItem> paidList, int paymentBehaviorType)
  {
    // The broadcast action is the canonical class name of CurrentOrdersListFragment; it carries
    // the paid orders and the payment mode.
    Intent intent = new Intent(CurrentOrdersListFragment.class.getCanonicalName());
    intent.putParcelableArrayListExtra("argument_broadcast_orders_edited", paidList);
    intent.putExtra("argument_broadcast_orders_payment_mode", paymentBehaviorType);
    sendBroadcast(intent);

    onActionFinish();
  }

  @Override
  protected void onDetailsDeleted(ArrayList<OrderItem> deletedList)
  {
    // Unlike payment, deletion ends selection mode before broadcasting the deleted orders.
    onActionFinish();

    Intent intent = new Intent(CurrentOrdersListFragment.class.getCanonicalName());
    intent.putParcelableArrayListExtra("argument_broadcast_orders_deleted", deletedList);
    sendBroadcast(intent);
  }

  public void showChooseActionsDialog()
  {
    ArrayList<ListMenuItem> itemsMenu = new ArrayList<>();

    // item ids: 1 pay, 2 credit, 3 pdf, 4 delete, 5 combine, 6 colors
    if (!SessionProvider.Companion.getInstance().isModeratorUser()){
      // Everyone except moderators gets payment; admins also get credit and PDF.
      itemsMenu.add(new ListMenuItem(1, getString(R.string.details_btn_confirmPayment), R.drawable.ic_full_payment_gray));
    }

    if (isAdmin) {
      itemsMenu.add(new ListMenuItem(2, getString(R.string.details_btn_creditPayment), R.drawable.ic_debt_gray));
      itemsMenu.add(new ListMenuItem(3, getString(R.string.to_pdf), R.drawable.ic_print));
    }

    // Combine is offered only to admins or moderators, and only when checkDetailsIfCanCombine
    // accepts the current selection.
    if (isAdmin || SessionProvider.Companion.getInstance().isModeratorUser())
      if (checkDetailsIfCanCombine(new ArrayList<>(currentOrdersListFragment.getListSelectedOrders().values()))) {
        itemsMenu.add(new ListMenuItem(5, getString(R.string.combine_orders), R.drawable.ic_combine_gray));
      }

    // Color marking and delete are always offered, delete last.
    itemsMenu.add(new ListMenuItem(6, getString(R.string.mark_with_color), R.drawable.ic_palette_gray));

    itemsMenu.add(new ListMenuItem(4, getString(R.string.item_delete), R.drawable.ic_delete_gray));

    ChooseOrdersActionDialog.showActionsList(DetailTabsParentActivity.this, itemsMenu,
        new ChooseOrdersActionDialog.ChooseOrdersActionListener()
        {
          @Override
          public void onNegativeButtonClicked()
          {
            changeAppearanceMode();
          }

          @Override
          public void onItemClicked(int itemPosition, Map<String, Object> map)
          {
            ListMenuItem menuItem = (ListMenuItem) map.get("item");

            // The selection is copied at click time, so later changes in the fragment don't affect
            // this action.
            final ArrayList<OrderItem> itemsSelectedList = new ArrayList<OrderItem>(currentOrdersListFragment.getListSelectedOrders().values());

            if (menuItem != null){
              switch (menuItem.getId()){
                case 1:{
                  // Payment and color marking run at once; the other items first ask for
                  // confirmation in the dialog below.
                  if (checkDetailsIfCanBePayment(itemsSelectedList)){
                    showPaymentDetails(itemsSelectedList);
                  } else {
                    showMsgHaveActionConflict(ACTION_PAYMENT, itemsSelectedList);
                  }

                  break;
                }
                case 6:{
                  moveToOrderColorMarksScreen(itemsSelectedList);
                  break;
                }

                default:{
                  AlertDialog.Builder builder = new AlertDialog.Builder(DetailTabsParentActivity.this);
                  builder.setMessage((String) map.get("text"));
                  builder.setIcon(R.mipmap.ic_launcher);
                  builder.setTitle(R.string.selected_action_message_title);
                  builder.setPositiveButton(R.string.action_continue,
                          (dialog, which) -> {
                            // The spinner is shown before branching; combine with one selected
                            // order hides it again, and two or more call combineOrders with a null
                            // second argument.
                            showProgressBar();

                            switch (menuItem.getId()){
                              case 2:{
                                // Credit and delete each run only if their check passes; otherwise
                                // the conflict message names the action and the orders.
                                if (checkDetailsIfCanOnCredit(itemsSelectedList)){
                                  onCredit(itemsSelectedList);

                                } else{
                                  showMsgHaveActionConflict(ACTION_DEBT, itemsSelectedList);
                                }

                                break;
                              }
                              case 4:{
                                if (checkDetailsIfCanDelete(itemsSelectedList)){
                                  deleteDetails(itemsSelectedList);
                                } else{
                                  showMsgHaveActionConflict(ACTION_DELETE, itemsSelectedList);
                                }

                                break;
                              }
                              case 5:{
                                if (itemsSelectedList.size() > 1){
                                  combineOrders(itemsSelectedList, null);
                                } else{
                                  hideProgressBar();
                                }

                                break;
                              }
                              case 3:{
                                showPDFModeChooseDialog(itemsSelectedList);

                                break;
                              }
                            }
                          });
                  builder.show();

                }
              }

            } // item != null
          }
        });
  }

  public void showMsgNeedAddDoctorToContinue(){

    // Offers to cancel or open ClientAddActivity so a doctor can be added before creating an
    // order.
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getString(R.string.sorry));
    builder.setIcon(R.mipmap.ic_launcher);
    builder.setMessage(R.string.empty_doctors_list_message)
            .setNegativeButton(getString(R.string.cancel),
                    (dialog, id) ->  dialog.cancel())

            .setPositiveButton(getString(R.string.add),
                    (dialog, id) -> {
                      dialog.cancel();
                      startActivity(new Intent(this, ClientAddActivity.class));

                    }
            );

    AlertDialog alert = builder.create();
    alert.show();
  }

  @Override
  public void showDialogGoToPDFFolder(int pdfMode)
  {
    // Ends selection mode before the inherited dialog pointing to the PDF folder appears.
    onActionFinish();
    super.showDialogGoToPDFFolder(pdfMode);
  }

  @Override
  public void jobAfterGrantedCallPermission(String phoneNumber)
  {
    // ACTION_CALL throws SecurityException when the call permission is missing; it is caught and
    // the stack trace printed.
    try {
      startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phoneNumber)));
    } catch (SecurityException e){
      e.printStackTrace();
    }
  }

  private void moveToOrderColorMarksScreen(ArrayList<OrderItem> fullDetailsList)
  {
    Log.e("my_logs", "moveToOrderColorMarksScreen");

    // Orders are sorted with the doctor comparator before being passed on, and selection mode ends
    // before the color screen starts.
    Collections.sort(fullDetailsList, OrderItem.getDoctorComparator());
    Intent intent = new Intent(this, OrderColorMarkActivity.class);
    intent.putExtra("orders", fullDetailsList);
    changeAppearanceMode();
    this.startActivity(intent);
  }

}
