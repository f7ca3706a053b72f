/*
 * Robolectric tests that drive the staff screens of the main menu as a user would, and check both
 * the visible views and the records the app writes under Users/<lab>. Each test starts from
 * openStaff, which registers a fresh admin with a paid plan. It then opens a technician,
 * moderator, caster or CAD/CAM list and walks through its add, edit and delete screens. A screen
 * that one activity starts is built with TestApp.startNext, and a finished screen's result reaches
 * its parent only through returnResult, so each step waits for the child to finish first. Views
 * are found by their visible text in a recursive walk of the decor view, and database nodes are
 * read with single-value listeners, then matched to a child by e-mail, last name or title.
 */
package com.quatetia.adtd.adtlab.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity;
import com.quatetia.adtd.adtlab.activity.accountMoney.fragment.MultTechnicianPaymentFragment;
import com.quatetia.adtd.adtlab.activity.technicians.TechnicianAddActivity;
import com.quatetia.adtd.adtlab.activity.technicians.TechnicianDetailActivity;
import com.quatetia.adtd.adtlab.activity.technicians.TechnicianListActivity;
import com.quatetia.adtd.adtlab.session.SessionProvider;
import com.quatetia.adtd.adtlab.appCore.repositories.billing.DTLabSku;
import com.quatetia.adtd.adtlab.firebase.models.SubscriptionF;
import com.quatetia.adtd.adtlab.ui.screen.billing.BillingFragment;
import com.quatetia.adtd.adtlab.testutil.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Activities, dialogs and the main looper are simulated inside the JVM, so nothing runs on its
 * own: every wait in these tests pumps the main looper through TestApp.waitUntil or TestApp.idle.
 */
@RunWith(RobolectricTestRunner.class)
public class StaffJobsTest {

    @After
    public void tearDown() {
        // Koin's global context is stopped after each test, so the application built for the next
        // test can start its own context instead of meeting one that is already started.
        TestApp.stopKoin();
    }

    @Test
    public void technicianAndModeratorAreAddedAndShownWithTheirRoles() {
        // Every test registers its own admin with a new address, so its lab starts with the admin
        // as the only staff member and shares no records with other tests.
        MainMenuActivity menu = openStaff();
        String technicianMail = TestApp.newEmail();
        String moderatorMail = TestApp.newEmail();
        // The technician and moderator lists are the same activity class, opened from different
        // rows of the staff menu.
        TechnicianListActivity technicians = openStaffList(menu, R.string.technicians_title);
        addStaff(technicians, "Smith", technicianMail);
        // The list fills from asynchronous loads after addStaff hands back the add screen's
        // result, so the row is polled for rather than checked at once.
        TestApp.waitUntil("technician listed", () -> hasText(root(technicians), "Smith"));

        TechnicianListActivity moderators = openStaffList(menu, R.string.moderators_title);
        addStaff(moderators, "Brown", moderatorMail);
        TestApp.waitUntil("moderator listed", () -> hasText(root(moderators), "Brown"));
        // The technician added above must not show on the moderator list, which shows that the
        // list filters by role.
        assertFalse(hasText(root(moderators), "Smith"));

        // Server roles: 2 technician, 1 moderator; each was sent a sign-in link.
        Map<String, Object> staff = read("Technicians");
        // Database numbers come back as a boxed Number of unspecified type, so the value is
        // compared through longValue; field finds each member's record by its e-mail.
        assertEquals(2L, ((Number) field(staff, technicianMail, "role")).longValue());
        assertEquals(1L, ((Number) field(staff, moderatorMail, "role")).longValue());
        // linkSentTo looks in the log under the FirebaseAuth tag, so the check depends on that log
        // line's exact prefix.
        assertTrue(linkSentTo(technicianMail));
        assertTrue(linkSentTo(moderatorMail));

        // Details of the moderator name the role.
        clickText(root(moderators), "Brown");
        // The click on the row recorded an intent for the details screen, and startNext builds
        // that screen from the recorded intent.
        Activity details = TestApp.startNext(moderators);
        assertTrue(hasText(root(details), details.getString(R.string.moderator_details_toolbar_title)));
    }

    @Test
    public void technicianRoleIsChangedToTechnicianModerator() {
        MainMenuActivity menu = openStaff();
        String mail = TestApp.newEmail();
        TechnicianListActivity technicians = openStaffList(menu, R.string.technicians_title);
        addStaff(technicians, "Smith", mail);
        TestApp.waitUntil("technician listed", () -> hasText(root(technicians), "Smith"));

        clickText(root(technicians), "Smith");
        Activity details = TestApp.startNext(technicians);
        // clickMenuItem returns true only when the menu held the item and the activity handled it,
        // so a missing edit action fails here.
        assertTrue(shadowOf(details).clickMenuItem(R.id.action_edit));
        Activity edit = TestApp.startNext(details);
        ((SwitchCompat) edit.findViewById(R.id.switchAdditionalRole)).setChecked(true);
        // The switch for the additional role was checked just before this press, so the save
        // carries the extra role.
        edit.findViewById(R.id.technician_edit_fragment_done).performClick();
        TestApp.waitUntil("edit saved", edit::isFinishing);
        // Results are handed back in reverse order of starting, first edit to details, then
        // details to list. Each parent sees its child's result only through this call.
        returnResult(edit, details);
        returnResult(details, technicians);

        // The test expects role 3 for a technician who is also a moderator, where a plain
        // technician was stored as 2.
        TestApp.waitUntil("role saved", () -> ((Number) field(read("Technicians"), mail, "role")).longValue() == 3L);
        // Now also a moderator: listed on both screens.
        TechnicianListActivity moderators = openStaffList(menu, R.string.moderators_title);
        // A moderator list opened after the save must load the record with its new role, so the
        // same person now appears on both lists.
        TestApp.waitUntil("listed as moderator", () -> hasText(root(moderators), "Smith"));
    }

    @Test
    public void technicianSettleUpOpensAndDeleteHidesThem() {
        MainMenuActivity menu = openStaff();
        String mail = TestApp.newEmail();
        TechnicianListActivity technicians = openStaffList(menu, R.string.technicians_title);
        addStaff(technicians, "Smith", mail);
        TestApp.waitUntil("technician listed", () -> hasText(root(technicians), "Smith"));
        clickText(root(technicians), "Smith");
        TechnicianDetailActivity details = (TechnicianDetailActivity) TestApp.startNext(technicians);

        // The counting button puts the payment fragment into the details container, and idle lets
        // that fragment transaction commit before the check.
        details.findViewById(R.id.btnTechnicianOrdersCounting).performClick();
        TestApp.idle();
        assertTrue(details.getSupportFragmentManager()
                .findFragmentById(R.id.technician_details_activity_fragmentContainer) instanceof MultTechnicianPaymentFragment);
        // The back press takes the payment fragment off again and returns to the details view,
        // where the delete menu item is offered.
        details.getOnBackPressedDispatcher().onBackPressed();
        TestApp.idle();

        // The delete action first shows a confirmation AlertDialog, whose positive button confirms
        // the delete.
        assertTrue(shadowOf(details).clickMenuItem(R.id.action_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitUntil("technician deleted", details::isFinishing);
        returnResult(details, technicians);
        TestApp.waitUntil("technician gone", () -> !hasText(root(technicians), "Smith"));
        // Deleting is soft: the record stays in the database with enabled set to false, and the
        // list hides it.
        assertEquals(false, field(read("Technicians"), mail, "enabled"));
    }

    @Test
    public void adminCannotBeDeleted() {
        MainMenuActivity menu = openStaff();
        TechnicianListActivity technicians = openStaffList(menu, R.string.technicians_title);
        RecyclerView list = technicians.findViewById(R.id.technicians_list_fragment_rv);
        // In a new lab the admin is the only member, so the list is expected to hold exactly one
        // child.
        TestApp.waitUntil("admin listed", () -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        TechnicianDetailActivity details = (TechnicianDetailActivity) TestApp.startNext(technicians);

        assertTrue(shadowOf(details).clickMenuItem(R.id.action_delete));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // For the admin the delete action shows a not-allowed dialog instead of a confirmation.
        assertTrue(hasText(dialog.getWindow().getDecorView(), details.getString(R.string.dialog_not_allowed_delete_title)));
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        // Pressing that dialog's button must leave the details screen open.
        assertFalse(details.isFinishing());
        // read returns null for an empty node, so this proves that no Technicians record exists at
        // all: the admin is not stored there, and nothing was written.
        assertNull(read("Technicians"));
    }

    /** The admin's own card keeps a new phone, and the lab keeps its paid plan. */
    @Test
    public void adminsOwnCardKeepsTheEditedPhone() {
        MainMenuActivity menu = openStaff();
        TechnicianListActivity technicians = openStaffList(menu, R.string.technicians_title);
        RecyclerView list = technicians.findViewById(R.id.technicians_list_fragment_rv);
        TestApp.waitUntil("admin listed", () -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        Activity details = TestApp.startNext(technicians);
        assertTrue(shadowOf(details).clickMenuItem(R.id.action_edit));
        Activity edit = TestApp.startNext(details);
        TestApp.type(root(edit), R.id.technician_edit_phone, "+100200300");
        edit.findViewById(R.id.technician_edit_fragment_done).performClick();
        TestApp.waitUntil("edit saved", edit::isFinishing);

        // The master technician ref is the lab's own key, and the admin's card is stored directly
        // under Users/<lab>, not under its Technicians node.
        String lab = SessionProvider.Companion.getInstance().getMasterTechnicianRef();
        Map<?, ?> user = (Map<?, ?>) TestApp.read(FirebaseDatabase.getInstance().getReference().child("Users").child(lab));
        assertEquals("+100200300", user.get("phone"));
        // Saving the admin's card must not replace the session's user in a way that drops its
        // subscription.
        assertNotNull(SessionProvider.Companion.getInstance().getUser().getUserF().getSubscription());
    }

    /** The staff forms check only the e-mail (no name is checked on any staff, caster or CAD/CAM form). */
    @Test
    public void technicianWithoutValidEmailIsRefused() {
        MainMenuActivity menu = openStaff();
        TechnicianListActivity technicians = openStaffList(menu, R.string.technicians_title);
        technicians.findViewById(R.id.technicians_list_fragment_add).performClick();
        TestApp.idle();
        Activity add = TestApp.startNext(technicians);
        TestApp.type(root(add), R.id.technician_add_soname, "Smith");
        // The empty string and an address with no domain must each set the loginError message on
        // the e-mail field and keep the add screen open.
        for (String mail : new String[] {"", "smith@"}) {
            TestApp.type(root(add), R.id.technician_add_email, mail);
            add.findViewById(R.id.technician_add_fragment_done).performClick();
            TestApp.idle();
            assertEquals(add.getString(R.string.loginError),
                    ((EditText) add.findViewById(R.id.technician_add_email)).getError().toString());
            assertFalse(add.isFinishing());
        }
        // After both refusals, no staff record was written.
        assertNull(read("Technicians"));
    }

    @Test
    public void staffBeyondThePlanIsRefused() {
        MainMenuActivity menu = openStaff();
        TechnicianListActivity technicians = openStaffList(menu, R.string.technicians_title);
        // The lab moves to the plan for two (admin included), sold in the iOS app.
        setPlan(DTLabSku.SUBS_STAFF_2, "ios");
        addStaff(technicians, "Smith", TestApp.newEmail());
        TestApp.waitUntil("technician listed", () -> hasText(root(technicians), "Smith"));

        // A third member: refused, naming the app that sold the plan.
        technicians.findViewById(R.id.technicians_list_fragment_add).performClick();
        TestApp.idle();
        // Because the plan is full, the add button starts no activity.
        assertNull(shadowOf(technicians).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // For provider "ios" the refusal dialog names the iOS app through the in_app string.
        assertTrue(hasText(dialog.getWindow().getDecorView(), technicians.getString(R.string.in_app, "iOS")));
        dialog.dismiss();

        // Sold here: the payment screen opens instead.
        setPlan(DTLabSku.SUBS_STAFF_2, "android");
        technicians.findViewById(R.id.technicians_list_fragment_add).performClick();
        TestApp.idle();
        assertTrue(technicians.getSupportFragmentManager().findFragmentById(R.id.technician_activity_fragmentContainer)
                instanceof BillingFragment);
    }

    @Test
    public void casterIsAddedEditedAndDeleted() {
        MainMenuActivity menu = openStaff();
        // Casters have their own list activity, reached from the same staff menu by its row label.
        clickText(root(menu), menu.getString(R.string.casts_title));
        Activity list = TestApp.startNext(menu);
        list.findViewById(R.id.v2_casts_list_fragment_add).performClick();
        Activity add = TestApp.startNext(list);
        TestApp.type(root(add), R.id.v2_cast_add_soname, "Foundry");
        TestApp.type(root(add), R.id.v2_cast_add_phone, "555");
        ((SwitchCompat) add.findViewById(R.id.ch_box_is_default)).setChecked(true);
        // The caster is saved with the is-default switch on, which is checked again after the
        // edit.
        add.findViewById(R.id.v2_cast_add_fragment_done).performClick();
        TestApp.waitUntil("caster saved", add::isFinishing);
        returnResult(add, list);
        TestApp.waitUntil("caster listed", () -> hasText(root(list), "Foundry"));

        clickText(root(list), "Foundry");
        Activity details = TestApp.startNext(list);
        details.findViewById(R.id.imageButton_edit).performClick();
        Activity edit = TestApp.startNext(details);
        TestApp.type(root(edit), R.id.v2_cast_edit_soname, "Smelter");
        edit.findViewById(R.id.v2_cast_edit_fragment_done).performClick();
        TestApp.waitUntil("caster edited", edit::isFinishing);
        returnResult(edit, details);
        returnResult(details, list);
        // Both conditions are needed, so the edit must rename the listed caster rather than add a
        // second row.
        TestApp.waitUntil("edit listed", () -> hasText(root(list), "Smelter") && !hasText(root(list), "Foundry"));

        clickText(root(list), "Smelter");
        Activity shown = TestApp.startNext(list);
        // Saved as the default caster, the edited caster is still the default one.
        assertTrue(((SwitchCompat) shown.findViewById(R.id.ch_box_is_default)).isChecked());
        // field matches "Smelter" through the record's lastName or title, since casters are found
        // by name here, not by e-mail.
        assertEquals(true, field(read("Casters"), "Smelter", "isDefault"));
        shown.findViewById(R.id.imageButton_delete).performClick();
        // Casters confirm a delete through a list dialog, not buttons, so its first item is
        // picked.
        confirmFirstItem();
        TestApp.waitUntil("caster deleted", shown::isFinishing);
        returnResult(shown, list);
        TestApp.waitUntil("caster gone", () -> !hasText(root(list), "Smelter"));
        // Like staff, a deleted caster stays in the database with enabled set to false.
        assertEquals(false, field(read("Casters"), "Smelter", "enabled"));
    }

    @Test
    public void cadCamCentreIsAddedEditedAndDeleted() {
        MainMenuActivity menu = openStaff();
        clickText(root(menu), menu.getString(R.string.managing_cad_cams));
        Activity list = TestApp.startNext(menu);
        list.findViewById(R.id.v2_cadCams_list_fragment_add).performClick();
        Activity add = TestApp.startNext(list);
        TestApp.type(root(add), R.id.v2_cadCams_add_name, "Milling");
        add.findViewById(R.id.v2_cadCams_add_fragment_done).performClick();
        TestApp.waitUntil("centre saved", add::isFinishing);
        returnResult(add, list);
        TestApp.waitUntil("centre listed", () -> hasText(root(list), "Milling"));

        clickText(root(list), "Milling");
        Activity details = TestApp.startNext(list);
        details.findViewById(R.id.imageButton_edit).performClick();
        Activity edit = TestApp.startNext(details);
        TestApp.type(root(edit), R.id.v2_cadCams_edit_name, "Scanning");
        edit.findViewById(R.id.v2_cadCams_edit_fragment_done).performClick();
        TestApp.waitUntil("centre edited", edit::isFinishing);
        returnResult(edit, details);
        // Unlike the caster flow, the details screen here must finish after it gets the edit's
        // result, and that may take background work. The test waits for it because returnResult
        // first asserts that the child is finishing.
        TestApp.waitUntil("details saved", details::isFinishing);
        returnResult(details, list);
        TestApp.waitUntil("edit listed", () -> hasText(root(list), "Scanning") && !hasText(root(list), "Milling"));

        clickText(root(list), "Scanning");
        Activity shown = TestApp.startNext(list);
        shown.findViewById(R.id.imageButton_delete).performClick();
        confirmFirstItem();
        TestApp.waitUntil("centre deleted", shown::isFinishing);
        returnResult(shown, list);
        TestApp.waitUntil("centre gone", () -> !hasText(root(list), "Scanning"));
        // Deleting a CAD/CAM centre also keeps the record, found by its title or name, with
        // enabled set to false.
        assertEquals(false, field(read("CadCams"), "Scanning", "enabled"));
    }

    // ---- helpers ----

    /** A new admin with a paid plan, on the staff screen of the main menu. */
    private static MainMenuActivity openStaff() {
        // adminOnMenu registers the admin, writes a paid plan into the database, and goes past the
        // billing check to the main menu list.
        MainMenuActivity menu = TestApp.adminOnMenu(TestApp.newEmail(), "secret1");
        String staff = menu.getString(R.string.staff);
        // The staff row appears only once the menu list has loaded, so the test waits for it
        // before clicking.
        TestApp.waitUntil("main menu", () -> hasText(menu.getWindow().getDecorView(), staff));
        clickText(menu.getWindow().getDecorView(), staff);
        String moderators = menu.getString(R.string.moderators_title);
        // The moderators row is visible only after the staff menu opens, so its text shows that
        // the click took effect.
        TestApp.waitUntil("staff menu", () -> hasText(menu.getWindow().getDecorView(), moderators));
        return menu;
    }

    /**
     * row is the string resource of a menu row's label. The cast holds only for rows that start
     * TechnicianListActivity, such as the technicians and moderators rows.
     */
    private static TechnicianListActivity openStaffList(MainMenuActivity menu, int row) {
        clickText(menu.getWindow().getDecorView(), menu.getString(row));
        // startNext builds the activity from the intent that the click recorded on the menu.
        return (TechnicianListActivity) TestApp.startNext(menu);
    }

    /** Fills the add screen opened from the list's button, saves and continues from the dialog. */
    private static void addStaff(TechnicianListActivity list, String soname, String email) {
        list.findViewById(R.id.technicians_list_fragment_add).performClick();
        TestApp.idle();
        TechnicianAddActivity add = (TechnicianAddActivity) TestApp.startNext(list);
        TestApp.type(add.getWindow().getDecorView(), R.id.technician_add_soname, soname);
        TestApp.type(add.getWindow().getDecorView(), R.id.technician_add_name, "Ann");
        TestApp.type(add.getWindow().getDecorView(), R.id.technician_add_email, email);
        // The latest dialog stays reported even after it is dismissed, so the one seen before the
        // click is kept and the wait below wants a different dialog that is showing.
        Dialog before = ShadowDialog.getLatestDialog();
        add.findViewById(R.id.technician_add_fragment_done).performClick();
        TestApp.waitUntil("created dialog", () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestApp.waitUntil("add screen closed", add::isFinishing);
        returnResult(add, list);
    }

    /** Hands the result of a finished screen to the one that started it. */
    private static void returnResult(Activity child, Activity parent) {
        // A child that has not finished has no final result to hand over, so this fails here
        // rather than handing over a result code that is not final.
        assertTrue(child.isFinishing());
        // The parent gets the child's own starting intent to match its request, with the result
        // code and intent that the child set.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        // Idling lets the parent's result handling, and any work it posts, run before the caller
        // goes on.
        TestApp.idle();
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The lab's plan as the session holds it after the stored one changed (see BillingRepository). */
    private static void setPlan(String sku, String provider) {
        SubscriptionF plan = new SubscriptionF();
        plan.setSubscriptionId(sku);
        plan.setProviderId(provider);
        // The due date is in seconds: current milliseconds over 1000, plus 30 × 24 × 3600 =
        // 2,592,000 seconds, which is thirty days ahead.
        plan.setNextPaymentDate(System.currentTimeMillis() / 1000.0 + 30 * 24 * 3600);
        // The session is told of the new plan directly, and the staff-limit check reads it from
        // there.
        SessionProvider.Companion.getInstance().updateSubscription(plan);
    }

    private static boolean linkSentTo(String mail) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAuth")) {
            // The log line must start with this prefix followed by the address, and any text after
            // the address is allowed.
            if (item.msg.startsWith("sign-in link for " + mail)) return true;
        }
        return false;
    }

    /** Picks "yes", the first item of the list dialog shown to confirm a delete. */
    private static void confirmFirstItem() {
        // The latest dialog is assumed to be the list AlertDialog that the delete button just
        // showed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The item click at position 0, with id 0, goes through the dialog's list view as a tap on
        // the first row would.
        dialog.getListView().performItemClick(dialog.getListView(), 0, 0);
        TestApp.idle();
    }

    /**
     * hasText is true when findText finds a match anywhere under root.
     */
    static boolean hasText(View root, String text) {
        return findText(root, text) != null;
    }

    static TextView findText(View root, String text) {
        // A view matches when its text contains the wanted text and the view is shown, so "Smith"
        // matches "Smith Ann" and hidden rows are ignored. The search is depth first and returns
        // the first match.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the row (the nearest clickable view) that shows the text. */
    static void clickText(View root, String text) {
        View row = rowWith(root, text);
        assertNotNull("no row shows " + text, row);
        row.performClick();
        TestApp.idle();
    }

    private static View rowWith(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text) && view.isShown()) {
            // The walk starts at the matched TextView and goes up through its parents to the first
            // view with a click listener. It stops when a parent is no longer a View, at the top
            // of the hierarchy.
            for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
                if (((View) v).hasOnClickListeners()) return (View) v;
            }
        }
        // If a matching TextView has no clickable ancestor, the search goes on among later views
        // in the tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = rowWith(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The children of Users/<lab>/<node> in the database stand-in. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> read(String node) {
        // The listener runs on another call stack, so the value is held in a reference where null
        // means the read has not arrived yet. An empty node is stored as NONE so that it still
        // counts as arrived.
        AtomicReference<Object> value = new AtomicReference<>();
        FirebaseDatabase.getInstance().getReference().child("Users")
                .child(SessionProvider.Companion.getInstance().getMasterTechnicianRef()).child(node)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        Object v = snapshot.getValue(Object.class);
                        // The snapshot's value as Object is a map of children for a node that has
                        // them, and null for an empty node.
                        value.set(v == null ? NONE : v);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        // Polling pumps the main looper, where the listener's callback is delivered.
        TestApp.waitUntil("read " + node, () -> value.get() != null);
        // The NONE marker turns back into null, and any other value is cast to a map of child keys
        // to records.
        return value.get() == NONE ? null : (Map<String, Object>) value.get();
    }

    /**
     * The marker is a private object compared by identity, so no database value can equal it.
     */
    private static final Object NONE = new Object();



    /** A field of the child whose e-mail (or name) is the given one. */
    @SuppressWarnings("unchecked")
    static Object field(Map<String, Object> children, String key, String field) {
        // Each child value is taken as a map. The first child whose email, lastName or title
        // equals key supplies the field, and the field's value is null when that child lacks it.
        for (Object child : children.values()) {
            Map<String, Object> map = (Map<String, Object>) child;
            if (key.equals(map.get("email")) || key.equals(map.get("lastName")) || key.equals(map.get("title"))) return map.get(field);
        }
        // When no child matches, the error lists the whole node to show which records were
        // present.
        throw new AssertionError("no child " + key + " in " + children);
    }
}
