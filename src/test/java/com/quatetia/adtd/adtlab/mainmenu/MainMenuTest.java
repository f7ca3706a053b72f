/*
 * Drives the main menu screen end to end under Robolectric. Each test registers an admin through
 * the test app, waits for the menu list to load and closes the welcome instruction. It then taps
 * cards or toolbar items and checks which activity intent is queued, or which fragment fills the
 * container. A shared sign-out and sign-in path exits through the toolbar, fills the login form
 * and builds the next menu, so a test can switch between the admin and a technician account. Koin
 * is stopped after every test.
 */
package com.quatetia.adtd.adtlab.mainmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.accountMoney.AccountMoneyMainActivity;
import com.quatetia.adtd.adtlab.activity.clients.ClientsListActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailTabsActivity;
import com.quatetia.adtd.adtlab.activity.group_facebook.GroupFacebookActivity;
import com.quatetia.adtd.adtlab.activity.help.HelpActivity;
import com.quatetia.adtd.adtlab.activity.links.LinksActivity;
import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity;
import com.quatetia.adtd.adtlab.activity.main_menu.fragment.InstructionFragment;
import com.quatetia.adtd.adtlab.activity.settings.SettingsActivity;
import com.quatetia.adtd.adtlab.activity.statistic.StatisticActivity;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.session.SessionProvider;
import com.quatetia.adtd.adtlab.testutil.TestApp;
import com.quatetia.adtd.adtlab.ui.screen.auth.AuthActivity;
import com.quatetia.adtd.adtlab.ui.screen.info.InfoFragment;
import com.quatetia.adtd.adtlab.ui.screen.main_menu.MainMenuListFragment;
import com.quatetia.adtd.adtlab.ui.screen.staff.StaffFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** On a tall screen, so the whole menu is laid out at once. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MainMenuTest {

    /**
     * Every account the tests create uses this password: the admin registration, the technician
     * created in addTechnician, and each login typed in signInAgain.
     */
    private static final String PASSWORD = "secret1";

    @After
    public void tearDown() {
        // Runs after each test, so no test inherits the Koin context the previous test left
        // running.
        TestApp.stopKoin();
    }

    @Test
    public void adminOpensEveryItemAndToolbarAction() {
        MainMenuActivity menu = registerAndOpenMenu(TestApp.newEmail());
        assertTrue(welcomeShown(menu));
        // Closed with the box unchecked, which by welcomeReturnsUntilDismissedWithBoxChecked means
        // it would show again on the next sign-in.
        closeWelcome(menu, false);

        // List equality compares order, so this pins all nine admin items in sequence. itemTexts
        // reads only attached RecyclerView children, which is why the class runs on the tall
        // h1000dp screen.
        assertEquals(List.of(s(menu, R.string.mainMenu_Works), s(menu, R.string.mainMenu_Calendar),
                s(menu, R.string.mainMenu_Notes), s(menu, R.string.mainMenu_Doctors), s(menu, R.string.staff),
                s(menu, R.string.mainMenu_AccountMoney), s(menu, R.string.mainMenu_WorkStatistic),
                s(menu, R.string.mainMenu_Settings), s(menu, R.string.mainMenu_Urls)), itemTexts(menu));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.imgProfileFirebase).getVisibility());

        // The three detail items start the same activity and differ only by the "page" extra, read
        // here from the intent of the activity that clickItem builds.
        assertEquals("Orders", clickItem(menu, R.string.mainMenu_Works, DetailTabsActivity.class).getIntent().getStringExtra("page"));
        assertEquals("Calendar", clickItem(menu, R.string.mainMenu_Calendar, DetailTabsActivity.class).getIntent().getStringExtra("page"));
        assertEquals("Notes", clickItem(menu, R.string.mainMenu_Notes, DetailTabsActivity.class).getIntent().getStringExtra("page"));
        clickItem(menu, R.string.mainMenu_Doctors, ClientsListActivity.class);
        clickItem(menu, R.string.mainMenu_AccountMoney, AccountMoneyMainActivity.class);
        clickItem(menu, R.string.mainMenu_Settings, SettingsActivity.class);
        clickItem(menu, R.string.mainMenu_Urls, LinksActivity.class);
        // With a date mode already stored, the statistics card starts its screen directly, whereas
        // with none stored a choice dialog comes first. The value must therefore be set before the
        // click.
        SharedPreferenceHelper.setWorksStatisticDateMode(903);
        clickItem(menu, R.string.mainMenu_WorkStatistic, StatisticActivity.class);

        // The sync action stays hidden while the lab works online.
        Toolbar toolbar = menu.findViewById(R.id.main_menu_toolbar);
        assertFalse(toolbar.getMenu().findItem(R.id.menu_sync).isVisible());
        assertTrue(toolbar.getMenu().findItem(R.id.menu_help).isVisible());

        // The help action is the plain case: the toolbar item starts its activity, and startNext
        // builds it.
        assertTrue(toolbarAction(menu, R.id.menu_help, HelpActivity.class) instanceof HelpActivity);
        Activity group = toolbarAction(menu, R.id.menu_group_facebook, GroupFacebookActivity.class);
        // The group screen forwards to a browser view intent and finishes itself, so the intent is
        // read from that screen's queue rather than the menu's.
        Intent browser = shadowOf(group).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith(GroupFacebookActivity.GROUP_URL));
        assertTrue(group.isFinishing());

        // Feedback opens a chooser that wraps a send intent, and the wrapped intent travels in
        // EXTRA_INTENT.
        shadowOf(menu).clickMenuItem(R.id.menu_support_feedback);
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        // Only the form of the first recipient is checked, not a particular address.
        assertTrue(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0].contains("@"));

        // Staff replaces the menu's container fragment instead of starting an activity. expected
        // is null, and the wait polls the container instead.
        clickItem(menu, R.string.staff, null);
        TestApp.waitUntil("staff screen", () -> fragmentShown(menu) instanceof StaffFragment);
        // Back must bring the list fragment back, and waitForMenu also waits until its rows are
        // attached again.
        menu.onBackPressed();
        waitForMenu(menu);

        // Exit signs out of FirebaseAuth, finishes the menu and queues the login screen, and the
        // three asserts check each effect.
        shadowOf(menu).clickMenuItem(R.id.menu_exit);
        TestApp.idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(menu.isFinishing());
        assertTrue(TestApp.startNext(menu) instanceof AuthActivity);
    }

    @Test
    public void welcomeReturnsUntilDismissedWithBoxChecked() {
        // The same email is kept, so the second and third sign-ins are of the account that closed
        // the welcome.
        String email = TestApp.newEmail();
        MainMenuActivity menu = registerAndOpenMenu(email);
        closeWelcome(menu, false);
        // After an unchecked close the welcome is expected again at the next login.
        menu = logoutAndSignIn(menu, email);
        assertTrue(welcomeShown(menu));
        closeWelcome(menu, true);
        // After a checked close it stays hidden.
        menu = logoutAndSignIn(menu, email);
        assertFalse(welcomeShown(menu));
    }

    @Test
    public void statisticsAskForTheDateModeOnlyOnce() {
        MainMenuActivity menu = registerAndOpenMenu(TestApp.newEmail());
        closeWelcome(menu, false);
        // In this test no mode has been set, so the tap shows a dialog and starts nothing yet.
        clickItem(menu, R.string.mainMenu_WorkStatistic, null);
        assertNull(shadowOf(menu).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 picks the second choice. The test expects that choice to store 904 and then
        // start statistics.
        dialog.getListView().performItemClick(null, 1, 1);
        TestApp.idle();
        assertEquals(904, SharedPreferenceHelper.getWorksStatisticDateMode());
        assertEquals(StatisticActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        // On the second tap the mode is stored, so clickItem sees StatisticActivity started
        // without a dialog.
        clickItem(menu, R.string.mainMenu_WorkStatistic, StatisticActivity.class);
    }

    @Test
    public void technicianSeesNoAdminItems() {
        MainMenuActivity menu = registerAndOpenMenu(TestApp.newEmail());
        closeWelcome(menu, false);
        // addTechnician writes under the current session's master ref, so it has to run while the
        // admin is still signed in.
        String techEmail = addTechnician();

        menu = logoutAndSignIn(menu, techEmail);
        // The records written by addTechnician make the session report a technician user.
        assertTrue(SessionProvider.Companion.getInstance().isTechnicianUser());
        // The welcome is expected not to show for the technician, although this account never
        // dismissed it.
        assertFalse(welcomeShown(menu));
        // Six items remain: doctors, staff and statistics are gone, and the others keep the admin
        // order.
        assertEquals(List.of(s(menu, R.string.mainMenu_Works), s(menu, R.string.mainMenu_Calendar),
                s(menu, R.string.mainMenu_Notes), s(menu, R.string.mainMenu_AccountMoney),
                s(menu, R.string.mainMenu_Settings), s(menu, R.string.mainMenu_Urls)), itemTexts(menu));
    }

    @Test
    public void technicianOfALabWithoutPlanGetsTheInfoScreen() {
        MainMenuActivity menu = registerAndOpenMenu(TestApp.newEmail());
        closeWelcome(menu, false);
        String techEmail = addTechnician();
        // Removing the Subscription node under the admin's data leaves the lab without a plan.
        FirebaseDatabase.getInstance().getReference().child("Users")
                .child(SessionProvider.Companion.getInstance().getMasterTechnicianRef()).child("Subscription").removeValue();

        // signInAgain is used instead of logoutAndSignIn because waitForMenu would wait for a list
        // fragment that never appears here.
        MainMenuActivity next = signInAgain(menu, techEmail);
        TestApp.waitUntil("info screen", () -> fragmentShown(next) instanceof InfoFragment);
    }

    @Test
    public void linksListTheStoredAddressesAndOpenThemInABrowser() {
        MainMenuActivity menu = registerAndOpenMenu(TestApp.newEmail());
        closeWelcome(menu, false);
        ContentValues row = new ContentValues();
        row.put(ADTD_LocalDBHelper._DB_URLS_COLUMN_NAME, "Lab supplies");
        row.put(ADTD_LocalDBHelper._DB_URLS_COLUMN_URL, "supplies.example.org");
        // The row goes straight into the local SQLite table before the screen opens, so the list
        // loads it.
        ADTD_LocalDBHelper.getInstance().getWritableDatabase().insert(ADTD_LocalDBHelper._DB_TABLE_URLS_NAME, null, row);

        Activity links = clickItem(menu, R.string.mainMenu_Urls, LinksActivity.class);
        ListView list = links.findViewById(R.id.links_list);
        // Two entries are expected: the inserted one, at position 0 by the next click, and one
        // other already in the table.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, links.findViewById(R.id.links_empty_text).getVisibility());
        shadowOf(list).performItemClick(0);
        // A stored address without a scheme opens as http.
        assertEquals("http://supplies.example.org", shadowOf(links).getNextStartedActivity().getDataString());
        shadowOf(list).performItemClick(1);
        // The second entry also opens a view intent, but its address is not checked.
        assertEquals(Intent.ACTION_VIEW, shadowOf(links).getNextStartedActivity().getAction());
    }

    // ---------------------------------------------------------------- helpers

    private static MainMenuActivity registerAndOpenMenu(String email) {
        // adminOnMenu registers and lands on the menu. The wait makes sure rows exist before any
        // assert reads them.
        MainMenuActivity menu = TestApp.adminOnMenu(email, PASSWORD);
        waitForMenu(menu);
        return menu;
    }

    /** Exits through the toolbar and signs in again on the login screen that opens. */
    private static MainMenuActivity logoutAndSignIn(MainMenuActivity menu, String email) {
        // signInAgain returns the newly built menu, and this adds the wait for its list.
        MainMenuActivity next = signInAgain(menu, email);
        waitForMenu(next);
        return next;
    }

    /** The staff record and role an admin gives a technician, and the technician's account. */
    private static String addTechnician() {
        // A record under the admin's Technicians node and a Roles entry carrying the admin's ref
        // as dataRef tie the new account to this lab. The auth account is created last, with the
        // shared password, and idle lets that asynchronous call finish.
        String techEmail = TestApp.newEmail();
        String master = SessionProvider.Companion.getInstance().getMasterTechnicianRef();
        DatabaseReference db = FirebaseDatabase.getInstance().getReference();
        db.child("Users").child(master).child("Technicians").child("tech1").setValue(Map.of(
                "firebaseRef", "tech1", "email", techEmail, "firstName", "Tom", "role", 2, "enabled", true));
        db.child("Roles").child("role1").setValue(Map.of("firebaseRef", "role1", "dataRef", master,
                "email", techEmail, "role", 2, "userRef", "tech1"));
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(techEmail, PASSWORD);
        TestApp.idle();
        return techEmail;
    }

    private static MainMenuActivity signInAgain(MainMenuActivity menu, String email) {
        shadowOf(menu).clickMenuItem(R.id.menu_exit);
        TestApp.idle();
        // startNext builds the login screen that the exit queued.
        AuthActivity auth = (AuthActivity) TestApp.startNext(menu);
        // The login button is polled because it shows only once the auth screen finishes its own
        // setup.
        TestApp.waitUntil("login form", () -> auth.findViewById(R.id.btn_login) != null
                && auth.findViewById(R.id.btn_login).isShown());
        // The login fields are looked up inside the fragment container of the auth screen.
        View root = auth.findViewById(R.id.containerFragment);
        TestApp.type(root, R.id.input_login, email);
        TestApp.type(root, R.id.input_password, PASSWORD);
        root.findViewById(R.id.btn_login).performClick();
        // Sign-in is asynchronous, so this polls until the auth screen has queued its next
        // activity.
        TestApp.waitUntil("main menu started", () -> shadowOf(auth).peekNextStartedActivity() != null);
        return (MainMenuActivity) TestApp.startNext(auth);
    }

    private static void waitForMenu(MainMenuActivity menu) {
        // All three must hold: the list fragment is in the container, the progress view is gone,
        // and at least one row is attached. Checking the fragment alone could pass before the rows
        // load.
        TestApp.waitUntil("main menu list", () -> fragmentShown(menu) instanceof MainMenuListFragment
                && menu.findViewById(R.id.progressLoading).getVisibility() == View.GONE
                && ((RecyclerView) menu.findViewById(R.id.v2_main_menu_list_fragment_rv)).getChildCount() > 0);
    }

    private static Fragment fragmentShown(MainMenuActivity menu) {
        return menu.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private static boolean welcomeShown(MainMenuActivity menu) {
        // Idling first applies pending fragment transactions, so a welcome that was just added or
        // removed is counted correctly.
        TestApp.idle();
        for (Fragment f : menu.getSupportFragmentManager().getFragments()) {
            if (f instanceof InstructionFragment && f.isVisible()) return true;
        }
        return false;
    }

    private static void closeWelcome(MainMenuActivity menu, boolean doNotShowAgain) {
        // The checkbox is set before OK is pressed, so its state is in place when the close is
        // handled. Every instruction fragment found is closed.
        for (Fragment f : menu.getSupportFragmentManager().getFragments()) {
            if (f instanceof InstructionFragment) {
                View v = f.getView();
                ((CheckBox) v.findViewById(R.id.instruction_do_not_show_again)).setChecked(doNotShowAgain);
                v.findViewById(R.id.instruction_btn_ok).performClick();
            }
        }
        TestApp.idle();
        assertFalse(welcomeShown(menu));
    }

    private static String s(Activity a, int id) {
        return a.getString(id);
    }

    private static List<String> itemTexts(MainMenuActivity menu) {
        RecyclerView rv = menu.findViewById(R.id.v2_main_menu_list_fragment_rv);
        List<String> texts = new ArrayList<>();
        // Only attached rows are read, so rows scrolled out of view would be missing from the
        // list.
        for (int i = 0; i < rv.getChildCount(); i++) {
            texts.add(((TextView) rv.getChildAt(i).findViewById(R.id.v2_main_menu_list_item_text)).getText().toString());
        }
        return texts;
    }

    /** Taps the card showing the given text and opens the screen it starts, which must be of the expected class. */
    private static Activity clickItem(MainMenuActivity menu, int textId, Class<?> expected) {
        RecyclerView rv = menu.findViewById(R.id.v2_main_menu_list_fragment_rv);
        String text = menu.getString(textId);
        View row = null;
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView tv = rv.getChildAt(i).findViewById(R.id.v2_main_menu_list_item_text);
            // A TextView text is compared with contentEquals, so spans do not matter, and if
            // several rows match, the last one wins.
            if (text.contentEquals(tv.getText())) row = rv.getChildAt(i);
        }
        assertNotNull("no item " + text, row);
        row.findViewById(R.id.v2_main_menu_list_item_cardView).performClick();
        TestApp.idle();
        // A null class is for taps that start nothing, such as a dialog or a fragment, and the
        // caller checks the result itself.
        if (expected == null) return null;
        // peek leaves the intent queued, so startNext can still build the activity from it.
        Intent started = shadowOf(menu).peekNextStartedActivity();
        assertNotNull("nothing started by " + text, started);
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return TestApp.startNext(menu);
    }

    private static Activity toolbarAction(MainMenuActivity menu, int itemId, Class<?> expected) {
        // Unlike clickItem, this clicks a toolbar item through the activity's shadow and asserts
        // the started class without a null check.
        shadowOf(menu).clickMenuItem(itemId);
        TestApp.idle();
        Intent started = shadowOf(menu).peekNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return TestApp.startNext(menu);
    }
}
