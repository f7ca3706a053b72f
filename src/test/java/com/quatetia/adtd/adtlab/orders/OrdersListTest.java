/*
 * Robolectric tests for the Works orders list shown in DetailTabsActivity. Each test first calls
 * openWorks, which creates a new admin, two doctors and their orders through the repositories,
 * then opens Works from the main menu and keeps its ActivityController in tabs. Every other helper
 * reads tabs, so openWorks must run first. Helpers then act as the user: shown renders the list as
 * text, select and chooseAction drive the selection and the actions dialog, search uses the
 * toolbar, and openChild and backToTabs move the list to the background and back around child
 * screens. Results are checked both on screen and by querying stored OrderF records by a field.
 */
package com.quatetia.adtd.adtlab.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.combination_of_orders.CheckOrdersForActionsActivity;
import com.quatetia.adtd.adtlab.activity.combination_of_orders.ChooseDoctorActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailTabsActivity;
import com.quatetia.adtd.adtlab.activity.details.fragment.CurrentOrdersListFragment;
import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity;
import com.quatetia.adtd.adtlab.activity.ordercolors.OrderColorMarkActivity;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.repositories.type_prosthesis.TypeProsthesisRepo;
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem;
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo;
import com.quatetia.adtd.adtlab.firebase.models.OrderF;
import com.quatetia.adtd.adtlab.session.SessionProvider;
import com.quatetia.adtd.adtlab.testutil.TestApp;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The orders list ("Works"): a new admin with a paid plan, doctors and orders made through the
 * app's repositories, then the list, its search and its bulk actions as a user drives them.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersListTest {

    /**
     * Held as a controller so the list can be paused and stopped while a child screen is on top,
     * then restarted and resumed.
     */
    private ActivityController<DetailTabsActivity> tabs;
    /**
     * Doctor ids from TestApp.doctor; orders are filed under them and stored orders are queried by
     * "doctor" with them.
     */
    private String petrov, sidorov;

    @After
    public void tearDown() {
        // Koin's global context is stopped after every test so the next setup starts fresh.
        TestApp.stopKoin();
    }

    @Test
    public void worksListGroupsOrdersByDoctorAndSearchesByPatient() {
        openWorks("Ivanova", "Smirnov", "Kuznetsova");

        // openWorks files the first two patients under Petrov and the last under Sidorov, so each
        // doctor header is followed by his patients.
        assertEquals("[D Petrov Ivan, Ivanova, Smirnov, D Sidorov Ivan, Kuznetsova]", shown());

        // The search runs in the background: wait for its answer.
        search("ivan");
        TestApp.waitUntil("patients found", () -> "[D Petrov Ivan, Ivanova]".equals(shown()));

        // Nothing found: the lab is told so and keeps the list it had.
        search("Nobody");
        TestApp.waitUntil("nothing found", () -> string(R.string.nothing_found).equals(ShadowToast.getTextOfLatestToast()));
        // The list keeps the filtered rows from the previous search.
        assertEquals("[D Petrov Ivan, Ivanova]", shown());
    }

    @Test
    public void selectedOrderIsColouredThenPaid() {
        openWorks("Ivanova", "Smirnov", "Kuznetsova");

        // Position 1 is Ivanova, the first order under the Petrov header at position 0.
        chooseAction(new int[]{1}, R.string.mark_with_color);
        Activity colours = openChild();
        assertTrue(colours instanceof OrderColorMarkActivity);
        RecyclerView palette = colours.findViewById(R.id.rvColors);
        // The third colour in the palette.
        row(palette, 2).performClick();
        menuClick(colours, R.id.toolbar, R.id.action_done);
        settle();
        assertTrue(colours.isFinishing());
        // Resuming the list makes it show the colour just stored.
        backToTabs();
        assertEquals("4", stored("name", "Ivanova").get(0).getRowColor());
        View coloured = row(list(), 1).findViewById(R.id.itemContainer);
        // The row container's background carries the orange colour resource.
        assertEquals(colour(R.color.order_color_orange), ((ColorDrawable) coloured.getBackground()).getColor());

        chooseAction(new int[]{1}, R.string.details_btn_confirmPayment);
        // The payment details list the order, then the total, both in the currency format.
        ListView payment = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> prices = new ArrayList<>();
        for (int i = 0; i < payment.getAdapter().getCount(); i++) {
            prices.add(((android.widget.TextView) payment.getAdapter().getView(i, null, payment)
                    .findViewById(R.id.tv_price_item_details)).getText().toString());
        }
        // One order at price 500: its row and the total that follows are the same amount.
        assertTrue(prices.get(0).startsWith("500.00"));
        assertEquals(prices.get(0), prices.get(1));
        confirm();
        // After payment the stored state is 1 and the full 500 counts as prepaid.
        assertEquals(1, stored("name", "Ivanova").get(0).getState());
        assertEquals(500.0, stored("name", "Ivanova").get(0).getPrepaidAmount(), 0.001);
        // The row shows its paid marker.
        assertEquals(View.VISIBLE, row(list(), 1).findViewById(R.id.details_list_item_imageViewYES).getVisibility());
    }

    @Test
    public void twoOrdersOfOneDoctorAreCombinedIntoOneGroup() {
        openWorks("Ivanova", "Smirnov", "Kuznetsova");

        menuClick(tabs.get(), R.id.v2_tabs_activity_toolbar, R.id.action_combine);
        Activity choose = openChild();
        assertTrue(choose instanceof ChooseDoctorActivity);
        RecyclerView doctors = choose.findViewById(R.id.choose_doctor_rv);
        // The repository answers asynchronously; both doctors must be listed before the first,
        // Petrov, is tapped.
        TestApp.waitUntil("doctors", () -> doctors.getAdapter().getItemCount() == 2);
        row(doctors, 0).findViewById(R.id.doctors_list_item_cv).performClick();
        Activity check = TestApp.startNext(choose);
        assertTrue(check instanceof CheckOrdersForActionsActivity);
        RecyclerView orders = check.findViewById(R.id.combination_orders_rv);
        TestApp.waitUntil("orders of Petrov", () -> orders.getAdapter() != null);
        // Only Petrov's two orders are offered.
        assertEquals(2, orders.getAdapter().getItemCount());
        row(orders, 0).performClick();
        row(orders, 1).performClick();
        check.findViewById(R.id.fab_combination_orders_activity_done).performClick();
        TestApp.idle();
        // The two orders name two patients: the lab picks the one the group keeps.
        ListView patients = ShadowDialog.getLatestDialog().findViewById(R.id.lv_items);
        String patient = (String) patients.getAdapter().getItem(0);
        // The first patient is picked; its string is kept to check each grouped order against it.
        patients.performItemClick(null, 0, 0);
        settle();
        assertTrue(check.isFinishing());
        backToTabs();

        List<OrderF> group = stored("doctor", petrov);
        String groupId = group.get(0).getGroupId();
        // A non-empty group id is shared by every order of Petrov.
        assertFalse(groupId.isEmpty());
        for (OrderF order : group) {
            assertEquals(groupId, order.getGroupId());
            assertTrue(patient.contains(order.getName()));
        }
        assertEquals(1, order(1).getDetail().isCombined);
        assertEquals(order(1).getDetail().combinedDetailId, order(2).getDetail().combinedDetailId);
        // One tap on a combined order selects its whole group.
        longClick(1);
        assertEquals(2, fragment().getListSelectedOrders().size());
    }

    @Test
    public void deletedOrderLeavesTheList() {
        openWorks("Ivanova", "Smirnov", "Kuznetsova");

        // Position 2 is Smirnov, the second order under Petrov.
        chooseAction(new int[]{2}, R.string.item_delete);
        confirm();

        // Deletion clears the stored enabled flag, and the row leaves the list.
        assertFalse(stored("name", "Smirnov").get(0).getEnabled());
        assertEquals("[D Petrov Ivan, Ivanova, D Sidorov Ivan, Kuznetsova]", shown());
    }

    @Test
    public void filterHidesInterimStagesAndTheirDoctors() {
        // The names with '*' get an interim-stage tooth (see newOrder).
        openWorks("Ivanova*", "Smirnov", "Kuznetsova*");

        menuClick(tabs.get(), R.id.v2_tabs_activity_toolbar, R.id.action_filter_orders);
        settle();
        // With the filter on, Sidorov's header goes too, as his only order is interim.
        assertEquals("[D Petrov Ivan, Smirnov]", shown());

        // A second press turns the filter off and brings back every row.
        menuClick(tabs.get(), R.id.v2_tabs_activity_toolbar, R.id.action_filter_orders);
        settle();
        assertEquals("[D Petrov Ivan, Ivanova, Smirnov, D Sidorov Ivan, Kuznetsova]", shown());
    }

    @Test
    public void paidOrderIsNeitherPaidAgainNorDeleted() {
        openWorks("Ivanova", "Smirnov", "Kuznetsova");
        chooseAction(new int[]{1}, R.string.details_btn_confirmPayment);
        confirm();

        // Paying it again with another order: the conflict is solved by paying the other alone.
        chooseAction(new int[]{1, 2}, R.string.details_btn_confirmPayment);
        // Ivanova is already paid, so paying her together with Smirnov raises the conflict.
        assertEquals(string(R.string.full_paid_conflict), messageOf(ShadowDialog.getLatestDialog()));
        confirm();
        // Ivanova's prepaid amount stays at 500, not doubled.
        assertEquals(500.0, stored("name", "Ivanova").get(0).getPrepaidAmount(), 0.001);
        assertEquals(1, stored("name", "Smirnov").get(0).getState());

        chooseAction(new int[]{1}, R.string.item_delete);
        confirm();
        // Deleting a paid order raises its own conflict, and confirming it keeps the order.
        assertEquals(string(R.string.delete_conflict), messageOf(ShadowDialog.getLatestDialog()));
        confirm();
        assertTrue(stored("name", "Ivanova").get(0).getEnabled());
        assertTrue(shown().contains("Ivanova"));
    }

    @Test
    public void combineIsOfferedOnlyForOrdersOfOneDoctor() {
        openWorks("Ivanova", "Smirnov", "Kuznetsova");

        // Positions 1 and 4 are Ivanova under Petrov and Kuznetsova under Sidorov.
        select(1, 4);
        assertFalse(actions().contains(string(R.string.combine_orders)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestApp.idle();
        // The negative button also leaves selection mode.
        assertFalse(fragment().isCheckableMode());

        chooseAction(new int[]{1, 2}, R.string.combine_orders);
        confirm();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_items)).performItemClick(null, 1, 1);
        settle();
        assertEquals(1, order(1).getDetail().isCombined);
        assertEquals(order(1).getDetail().combinedDetailId, order(2).getDetail().combinedDetailId);
        assertEquals(order(1).getDetail().patientSoname, order(2).getDetail().patientSoname);
    }

    @Test
    public void searchByNumberOpensTheOrderOrSaysThereIsNone() {
        openWorks("Ivanova", "Kuznetsova");

        // false selects search by order number; no order has number 99.
        search("99", false);
        assertEquals(string(R.string.detail_not_exists), messageOf(ShadowDialog.getLatestDialog()));

        search("1", false);
        TestApp.waitUntil("order opened", () -> shadowOf(tabs.get()).peekNextStartedActivity() != null);
        // The opened screen gets the order as the "detail_data" parcelable.
        Detail opened = shadowOf(tabs.get()).getNextStartedActivity().getParcelableExtra("detail_data");
        assertEquals("Ivanova", opened.patientSoname);
    }

    // ---------------------------------------------------------------------------------------

    /** A new admin with a paid plan, two doctors, orders of the named patients (the last under
     *  Sidorov, the others under Petrov), then Works from the main menu. */
    private void openWorks(String... patients) {
        // A new email per test keeps each test's admin and data apart.
        MainMenuActivity menu = TestApp.adminOnMenu(TestApp.newEmail(), "secret1");

        petrov = TestApp.doctor("Petrov");
        sidorov = TestApp.doctor("Sidorov");
        AtomicInteger created = new AtomicInteger();
        for (int i = 0; i < patients.length; i++) {
            // Only the last patient goes to Sidorov; with ("Ivanova", "Kuznetsova"), Ivanova is
            // Petrov's and Kuznetsova is Sidorov's.
            OrdersRepo.Companion.getInstance().createOrder(newOrder(i == patients.length - 1 ? sidorov : petrov,
                    patients[i]), new OrdersRepo.OnActionDoneCallback() {
                @Override
                public void onActionDone() {
                    created.incrementAndGet();
                }

                @Override
                public void onFailure() {
                    // Thrown inside the repository callback, so it surfaces wherever that callback
                    // runs.
                    throw new AssertionError("order not created");
                }
            });
            // Each create is idled before the next one starts, so orders are stored in the order
            // given.
            TestApp.idle();
        }
        TestApp.waitUntil("orders created", () -> created.get() == patients.length);

        RecyclerView items = menu.findViewById(R.id.v2_main_menu_list_fragment_rv);
        // The first menu card is the one that starts Works.
        row(items, 0).findViewById(R.id.v2_main_menu_list_item_cardView).performClick();
        Intent works = shadowOf(menu).getNextStartedActivity();
        assertEquals(DetailTabsActivity.class.getName(), works.getComponent().getClassName());
        // setup() carries the activity through create, start and resume to visible, as a launch
        // does.
        tabs = Robolectric.buildActivity(DetailTabsActivity.class, works).setup();
        settle();
        // The list is ready once the last patient's name shows, with any '*' removed.
        TestApp.waitUntil("orders list", () -> shown().contains(patients[patients.length - 1].replace("*", "")));
    }

    /** An order as the create-order screen hands it over: no id yet, unpaid, price 500. A patient
     *  name ending in '*' gets a tooth of an interim-stage type. */
    private Detail newOrder(String doctorId, String patient) {
        String teeth = "";
        // The '*' is only a marker, so it is cut off the stored name.
        if (patient.endsWith("*")) {
            patient = patient.substring(0, patient.length() - 1);
            // The teeth JSON holds one tooth, 11, whose type is the interim type's id.
            teeth = "{\"teeth\":[{\"tooth\":\"11\",\"typeProsthesis\":\"" + interimType()
                    + "\",\"tooth_color\":\"-16777216\"}]}";
        }
        // One day after now, used for both date arguments.
        String now = String.valueOf(System.currentTimeMillis() + ConstantsValues.ONE_DAY);
        return new Detail("-1", teeth, "-1", "", "", now, now, 1, 1, System.currentTimeMillis(),
                System.currentTimeMillis(), 0, doctorId, patient, "", 0, "", "-1", "-1", "photos", "videos",
                "audios", 0, 500, 1, 0, SessionProvider.Companion.getInstance().getCurrentTechnicianId(), 0,
                100, "0", 0, 0, 1);
    }

    /**
     * Cached per test instance, so one interim type serves every starred patient in a test.
     */
    private String interimType;

    /**
     * On first use, saves a TypeProsthesis of KIND_INTERIM_STAGE and waits until the id has come
     * back and the repository can return that type with a kind. Orders then refer to a type the
     * app can already resolve. With ("Ivanova*", "Smirnov", "Kuznetsova*") the type is created for
     * Ivanova and reused for Kuznetsova.
     */
    private String interimType() {
        if (interimType != null) return interimType;
        TypeProsthesis type = new TypeProsthesis(null, "Temporary crown", 10, -16776961, 0, 0, 0, 0,
                TypeProsthesis.KIND_INTERIM_STAGE, true);
        TypeProsthesisRepo.Companion.getInstance().createTypeProsthesis(type, new TypeProsthesisRepo.OnTypeProsthesisSavedCallback() {
            @Override
            public void onTypeProsthesisSaved(TypeProsthesis saved) {
                interimType = saved._id;
            }

            @Override
            public void onFailure() {
                // A failed save ends the test instead of leaving the wait to run on.
                throw new AssertionError("type not saved");
            }
        });
        TestApp.waitUntil("interim type", () -> interimType != null
                && TypeProsthesisRepo.Companion.getInstance().getTypeProsthesis(interimType).kind != null);
        return interimType;
    }

    private CurrentOrdersListFragment fragment() {
        // The list lives in one of the tabs activity's fragments; it is found by type.
        for (Fragment f : tabs.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof CurrentOrdersListFragment) return (CurrentOrdersListFragment) f;
        }
        throw new AssertionError("no orders list");
    }

    private RecyclerView list() {
        return fragment().getView().findViewById(R.id.v2_details_doctor_list_fragment_rv);
    }

    /** The list as the user reads it: "D surname" for a doctor header, the patient for an order. */
    private String shown() {
        List<String> rows = new ArrayList<>();
        RecyclerView rv = list();
        // The adapter is checked on every pass, so an unset adapter yields "[]".
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            View row = row(rv, i);
            if (row.findViewById(R.id.details_list_item_patient) != null
                    && rv.getAdapter().getItemViewType(i) == 1) {
                String text = ((android.widget.TextView) row.findViewById(R.id.details_list_item_patient)).getText().toString();
                // Keeps what follows the first ": " of the patient line.
                rows.add(text.substring(text.indexOf(": ") + 2));
            } else {
                // Headers become "D " plus the trimmed surname line, e.g. "D Petrov Ivan".
                rows.add("D " + ((android.widget.TextView) row.findViewById(R.id.doctor_list_item_soname)).getText().toString().trim());
            }
        }
        return rows.toString();
    }

    private OrderItem order(int position) {
        RecyclerView rv = list();
        // Reads the adapter's own item; a doctor header at that position fails the OrderItem cast.
        return (OrderItem) ((com.quatetia.adtd.adtlab.activity.details.data.OrdersByDoctorsListRVAdapter) rv.getAdapter())
                .listItems.get(position);
    }

    /** The row at a position, laid out as the screen shows it. */
    private static View row(RecyclerView rv, int position) {
        // Scrolls, then measures and lays out at a fixed 1080 by 1920 size so the row at that
        // position is bound to a holder before it is read.
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private void longClick(int position) {
        row(list(), position).findViewById(R.id.details_list_item_cv).performLongClick();
        TestApp.idle();
    }

    /** Long-presses the first order to start selecting, then taps the others. */
    private void select(int... positions) {
        // A long press on the first position enters selection mode; the taps that follow add to
        // it.
        longClick(positions[0]);
        for (int i = 1; i < positions.length; i++) {
            row(list(), positions[i]).findViewById(R.id.details_list_item_cv).performClick();
            TestApp.idle();
        }
    }

    /** Presses done under the selected orders: the actions offered. */
    private List<String> actions() {
        // The done button under the list opens the actions dialog.
        tabs.get().findViewById(R.id.v2_details_doctor_list_tab_add).performClick();
        TestApp.idle();
        ListAdapter adapter = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        List<String> actions = new ArrayList<>();
        // Each action item is a Map whose "text" entry is its label.
        for (int i = 0; i < adapter.getCount(); i++) actions.add((String) ((Map<?, ?>) adapter.getItem(i)).get("text"));
        return actions;
    }

    /** Selects the orders at the positions, presses done and picks the action. */
    private void chooseAction(int[] positions, int action) {
        select(positions);
        actions();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView lv = dialog.getListView();
        ListAdapter adapter = lv.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Actions are matched by their displayed label, so a label not offered for this
            // selection fails below.
            if (string(action).equals(((Map<?, ?>) adapter.getItem(i)).get("text"))) {
                lv.performItemClick(null, i, i);
                TestApp.idle();
                return;
            }
        }
        throw new AssertionError("no action " + string(action));
    }

    private void search(String patient) {
        search(patient, true);
    }

    private void search(String query, boolean byPatient) {
        Toolbar toolbar = tabs.get().findViewById(R.id.v2_tabs_activity_toolbar);
        TestApp.idle();
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // The search mode is switched when it does not match what is wanted: a number input type
        // means search by order number, so a patient search on it, or a number search off it,
        // toggles the mode first.
        if (byPatient == (searchView.getInputType() == android.text.InputType.TYPE_CLASS_NUMBER)) {
            toolbar.getMenu().performIdentifierAction(R.id.action_search_mode, 0);
        }
        // true submits the query as if the user pressed search.
        searchView.setQuery(query, true);
        settle();
    }

    /** Presses the positive button of the dialog shown last. */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static void menuClick(Activity activity, int toolbar, int item) {
        // Idles first so the toolbar's menu is inflated before an item is invoked.
        TestApp.idle();
        ((Toolbar) activity.findViewById(toolbar)).getMenu().performIdentifierAction(item, 0);
        TestApp.idle();
    }

    /** Opens the screen the orders list started, the list going to the background meanwhile. */
    private Activity openChild() {
        TestApp.idle();
        // Pausing and stopping the list mirrors it going under the new screen.
        tabs.pause().stop();
        return TestApp.startNext(tabs.get());
    }

    private void backToTabs() {
        // Restarting and resuming the list mirrors a return from the child screen.
        tabs.restart().resume();
        settle();
    }

    /** The orders whose field has the value, as stored in the database stand-in. */
    private static List<OrderF> stored(String field, String value) {
        // A one-element array serves as a holder the listener can fill; a cancelled read leaves it
        // null, and the wait never ends on it.
        List<OrderF>[] found = new List[1];
        // Asks once for every stored order whose given child equals the value.
        SessionProvider.Companion.getInstance().getOrdersRef().orderByChild(field).equalTo(value)
                .addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        List<OrderF> orders = new ArrayList<>();
                        for (DataSnapshot order : snapshot.getChildren()) orders.add(order.getValue(OrderF.class));
                        found[0] = orders;
                    }

                    @Override
                    public void onCancelled(com.google.firebase.database.DatabaseError error) {
                    }
                });
        TestApp.waitUntil("stored orders", () -> found[0] != null);
        return found[0];
    }

    private static String messageOf(Dialog dialog) {
        android.widget.TextView message = dialog.findViewById(android.R.id.message);
        // null when the dialog has no message view.
        return message == null ? null : message.getText().toString();
    }

    private static int colour(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getColor(id);
    }

    private static String string(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    /** Runs the main looper over a second of app time, for posted frames and delays. */
    private static void settle() {
        // Posted frames and delayed work within that second run before TestApp.idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestApp.idle();
    }
}
