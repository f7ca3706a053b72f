/*
 * Drives the money screens end to end under Robolectric, with a newly registered admin lab in each
 * test. openMoneyWithOrders seeds four orders for one doctor and opens Money from the main menu.
 * It keeps that menu in a field so later steps can reach other entries from it. The admin tests
 * read the summary figures, then follow its buttons into the tabs screen and the doctor's card.
 * The technician test invites a technician through TechnicianRepo, signs them up from the sign-in
 * link found in the log, and pays out their orders. Results arrive after clicks and callbacks, so
 * each check waits through TestApp.waitUntil.
 */
package com.quatetia.adtd.adtlab.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.accountMoney.AccountMoneyMainActivity;
import com.quatetia.adtd.adtlab.activity.accountMoney.AccountMoneyTabsActivity;
import com.quatetia.adtd.adtlab.activity.accountMoney.fragment.IndebtedOrdersFragment;
import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.repositories.technician.TechnicianRepo;
import com.quatetia.adtd.adtlab.firebase.models.OrderF;
import com.quatetia.adtd.adtlab.firebase.models.UserRole;
import com.quatetia.adtd.adtlab.firebase.models.UserRoleKt;
import com.quatetia.adtd.adtlab.session.SessionProvider;
import com.quatetia.adtd.adtlab.testutil.TestApp;
import com.quatetia.adtd.adtlab.ui.screen.auth.AuthActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Money: the admin's figures for works, debts and the period with the tabs behind them, and a
 *  technician's settle-up. */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobTest {

    /**
     * Set by openMoneyWithOrders and used afterwards to open other menu entries; the technician
     * test declares its own local menu and never touches this one.
     */
    private MainMenuActivity menu;

    /**
     * Runs after each test even when an assertion fails, so TestApp.stopKoin is never skipped.
     */
    @After
    public void tearDown() {
        TestApp.stopKoin();
    }

    @Test
    public void adminSeesWorksDebtsAndPeriodTotals() {
        Activity money = openMoneyWithOrders();
        assertTrue(money instanceof AccountMoneyMainActivity);
        // Nothing is read until the period figure shows a decimal point. Works is Unpaid 500 + Old
        // 1000 = 1500.00, with Paid and Indebted left out.
        TestApp.waitUntil("period total", () -> Lab.text(money, R.id.v2_account_money_main_salaryValue).contains("."));
        // Works not yet paid, of any date; what indebted orders still owe; all orders of the last month.
        assertTrue(Lab.text(money, R.id.v2_account_money_main_worksValue).startsWith("1500.00"));
        // Indebted is priced 300 with 100 paid, so it owes 300 - 100 = 200.00.
        assertTrue(Lab.text(money, R.id.v2_account_money_main_creditValue).startsWith("200.00"));
        // Yesterday's Unpaid 500, Indebted 300 and Paid 200 give 1000.00; Old, 45 days back, falls
        // outside the month.
        assertTrue(Lab.text(money, R.id.v2_account_money_main_salaryValue).contains("1000.00"));

        // The debts button opens the tabs screen on page 1, where the indebted list is checked.
        money.findViewById(R.id.v2_account_money_main_btnCreditMore).performClick();
        Activity tabs = TestApp.startNext(money);
        assertTrue(tabs instanceof AccountMoneyTabsActivity);
        assertEquals(1, ((ViewPager) tabs.findViewById(R.id.v2_tabs_activity_viewPager_without_action_button)).getCurrentItem());
        // Finds the IndebtedOrdersFragment among the attached fragments rather than by pager
        // position; get() throws if it is not attached.
        RecyclerView credit = ((AccountMoneyTabsActivity) tabs).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof IndebtedOrdersFragment).findFirst().get()
                .getView().findViewById(R.id.v2_details_doctor_list_fragment_rv);
        // The list is expected to hold two rows, and the second must carry the text Indebted.
        TestApp.waitUntil("indebted order", () -> credit.getAdapter() != null && credit.getAdapter().getItemCount() == 2);
        assertTrue(Lab.findText(Lab.row(credit, 1), "Indebted") != null);

        // The doctor's card lists what each of their orders still owes, not its price.
        Activity doctors = Lab.openFromMenu(menu, R.string.mainMenu_Doctors);
        // Uses the menu saved by openMoneyWithOrders; Petrov is the lab's only doctor, hence
        // exactly one row.
        RecyclerView doctorRows = doctors.findViewById(R.id.v2_doctors_list_fragment_rv);
        TestApp.waitUntil("doctor listed", () -> doctorRows.getAdapter() != null && doctorRows.getAdapter().getItemCount() == 1);
        Lab.row(doctorRows, 0).findViewById(R.id.v2_doctors_list_item_cv).performClick();
        Activity card = TestApp.startNext(doctors);
        // Waits until the card shows its debt button before opening the per-doctor debt list from
        // it.
        TestApp.waitUntil("debt shown", () -> card.findViewById(R.id.v2_doctor_details_btn_creditDetails).isShown());
        card.findViewById(R.id.v2_doctor_details_btn_creditDetails).performClick();
        Activity byDoctor = TestApp.startNext(card);
        RecyclerView debts = byDoctor.findViewById(R.id.rv_activity_list);
        // One row: of Petrov's four orders only Indebted is listed, and it shows what it owes
        // rather than its price.
        TestApp.waitUntil("doctor's debts", () -> debts.getAdapter() != null && debts.getAdapter().getItemCount() == 1);
        // The order of 300.00 with 100.00 paid.
        assertTrue(((TextView) Lab.row(debts, 0).findViewById(R.id.details_list_item_debt)).getText().toString().startsWith("200.00"));
    }

    @Test
    public void technicianSettlesUpTheirOwnOrders() {
        TestApp.adminOnMenu(TestApp.newEmail(), "secret1");
        String petrov = TestApp.doctor("Petrov");
        // Tom must be saved before the orders are built, because his stored _id is written into
        // done and open.
        Technician tom = inviteTechnician();
        long now = System.currentTimeMillis();
        // Done is 400 and fully paid, Open is 600 and unpaid; the third order, Admins, is not
        // given Tom's id.
        Detail done = Lab.order(petrov, "Done", 400, 400, 1, now - Lab.DAY);
        Detail open = Lab.order(petrov, "Open", 600, 0, 0, now - Lab.DAY);
        done.technician = open.technician = tom._id;
        Lab.create(done, open, Lab.order(petrov, "Admins", 800, 0, 0, now - Lab.DAY));

        // From here on the app runs as Tom; signUpInvited has already checked that the session is
        // a technician's.
        MainMenuActivity menu = Lab.enterMenu(signUpInvited(tom));
        Activity money = Lab.openFromMenu(menu, R.string.mainMenu_AccountMoney);
        RecyclerView list = money.findViewById(R.id.mult_technician_payment_list_fragment_rv);
        TestApp.waitUntil("own orders", () -> list.getAdapter() != null);
        // Only Tom's two orders are listed; Admins is not.
        assertEquals(2, list.getAdapter().getItemCount());
        // Selecting every row makes the sum cover both orders: 500.00 is half of 400 + 600.
        money.findViewById(R.id.btnCheckAll).performClick();
        // The technician's share of both orders.
        assertTrue(Lab.text(money, R.id.mult_technician_payment_list_fragment_sum_price).startsWith("500.00"));

        // The button asks for confirmation first; idle lets that dialog appear before its positive
        // button is clicked.
        money.findViewById(R.id.mult_technician_payment_list_fragment_fab).performClick();
        TestApp.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Success is detected by comparing the newest dialog's message with the full-payment
        // string.
        TestApp.waitUntil("payment done", () -> money.getString(R.string.full_payment_message)
                .equals(Lab.dialogText()));
        // Checks every stored order: Tom's two must now have technician state 1 and Admins must
        // keep 0. The order's name labels a failing assertion.
        for (OrderF order : Lab.stored()) {
            assertEquals(order.getName(), order.getTechnician().equals(tom._id) ? 1 : 0, order.getTechnicianState());
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Closing the success dialog rebuilds the list. The wait looks for a RecyclerView instance
        // other than the one captured earlier, and the next line expects it to be empty because
        // both of Tom's orders are settled.
        TestApp.waitUntil("list reloaded", () -> {
            RecyclerView again = money.findViewById(R.id.mult_technician_payment_list_fragment_rv);
            return again != list && again.getAdapter() != null;
        });
        assertEquals(0, ((RecyclerView) money.findViewById(R.id.mult_technician_payment_list_fragment_rv)).getAdapter().getItemCount());
    }

    @Test
    public void movingThePeriodStartBackCountsOlderOrders() {
        Activity money = openMoneyWithOrders();
        // Waits for the 1000.00 of yesterday's three orders before opening the statistics tab.
        TestApp.waitUntil("period total", () -> Lab.text(money, R.id.v2_account_money_main_salaryValue).contains("1000.00"));
        // This button opens the same tabs screen on page 2, the works statistic.
        money.findViewById(R.id.v2_account_money_main_btnWorksStatistic).performClick();
        Activity tabs = TestApp.startNext(money);
        assertEquals(2, ((ViewPager) tabs.findViewById(R.id.v2_tabs_activity_viewPager_without_action_button)).getCurrentItem());
        TestApp.waitUntil("period sum", () -> Lab.text(tabs, R.id.tvResult).contains("1000.00"));

        // One step back on the start-date calendar brings Old, 45 days back, into the period:
        // 1000.00 + 1000.00 = 2000.00.
        tabs.findViewById(R.id.calendarViewSelectStartDate).findViewById(R.id.v2_month_view_calendar_prev_button).performClick();
        TestApp.waitUntil("older order counted", () -> Lab.text(tabs, R.id.tvResult).contains("2000.00"));
        // The summary reads the same period when the admin comes back to it.
        Activity again = Lab.openFromMenu(menu, R.string.mainMenu_AccountMoney);
        TestApp.waitUntil("summary period", () -> Lab.text(again, R.id.v2_account_money_main_salaryValue).contains("2000.00"));
    }

    /** A new admin's lab with an unpaid, an indebted, a paid order of yesterday and an unpaid one of
     *  45 days ago, then Money from the main menu. */
    private Activity openMoneyWithOrders() {
        // Assigns the field so the test can return to the main menu later.
        menu = TestApp.adminOnMenu(TestApp.newEmail(), "secret1");
        String petrov = TestApp.doctor("Petrov");
        long now = System.currentTimeMillis();
        // Each figure in the admin tests comes from a different subset of these four orders:
        // unpaid, indebted, fully paid, and one outside the last month.
        Lab.create(Lab.order(petrov, "Unpaid", 500, 0, 0, now - Lab.DAY),
                Lab.order(petrov, "Indebted", 300, 100, 2, now - Lab.DAY),
                Lab.order(petrov, "Paid", 200, 200, 1, now - Lab.DAY),
                Lab.order(petrov, "Old", 1000, 0, 0, now - 45 * Lab.DAY));
        return Lab.openFromMenu(menu, R.string.mainMenu_AccountMoney);
    }

    /** The admin invites a technician; the app mails them a sign-in link. */
    private static Technician inviteTechnician() {
        // Built with the TECHNICIAN role and a new email; signUpInvited later uses that email to
        // find the link.
        Technician technician = new Technician("-1", "", "Tom", "", "", TestApp.newEmail(), "", "", " ", "",
                0, 0.0, 1, 1, 1, "", UserRoleKt.getLocalRoleValue(UserRole.TECHNICIAN));
        List<Technician> saved = new ArrayList<>();
        // The callback may run later, so the saved technician is collected into a list and waited
        // for; a failure raises AssertionError from inside the callback.
        TechnicianRepo.Companion.getInstance().createTechnician(technician, null, new TechnicianRepo.OnTechnicianSavedCallback() {
            @Override
            public void onTechnicianSaved(Technician t) {
                saved.add(t);
            }

            @Override
            public void onFailure(String errorMsg) {
                throw new AssertionError(errorMsg);
            }
        });
        TestApp.waitUntil("invitation", () -> !saved.isEmpty());
        // Returns the repo's saved copy rather than the built object, so its _id is the stored
        // one.
        return saved.get(0);
    }

    /** The technician opens the mailed link and registers. */
    private static AuthActivity signUpInvited(Technician technician) {
        // Finds the FirebaseAuth log line for this email. The greedy .*: pattern strips everything
        // up to the last colon-space, leaving the link; a missing line fails with AssertionError.
        String link = ShadowLog.getLogsForTag("FirebaseAuth").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("sign-in link for " + technician.email + ": "))
                .findFirst().orElseThrow(AssertionError::new).replaceFirst(".*: ", "");
        // Starts AuthActivity with an ACTION_VIEW intent for the link, as if the mailed link were
        // opened.
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        android.view.View root = auth.findViewById(R.id.containerFragment);
        TestApp.type(root, R.id.inputLogin, technician.email);
        TestApp.type(root, R.id.inputPassword, "tech123");
        TestApp.type(root, R.id.inputPasswordConfirm, "tech123");
        root.findViewById(R.id.btnSignUp).performClick();
        // btnAction may not exist until the next screen loads, hence the null check before
        // isShown.
        TestApp.waitUntil("technician registered", () -> auth.findViewById(R.id.btnAction) != null
                && auth.findViewById(R.id.btnAction).isShown());
        // Confirms the session belongs to a technician before the caller enters the menu.
        assertTrue(SessionProvider.Companion.getInstance().isTechnicianUser());
        return auth;
    }
}
