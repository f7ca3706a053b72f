/*
 * Robolectric tests for the order-details screen and the combined-orders screen, each driven as a
 * user would drive it. Before every test a new admin is signed in on the main menu and one doctor
 * is saved, and each test's orders are made under that doctor. Orders are created through
 * OrdersRepo, read back by patient and price, and opened from the menu through OrdersOpener. Tests
 * then pick drawer items, fill dialogs and check both the screen and the order reloaded from the
 * repository. Repository callbacks fill AtomicReferences, and TestApp.waitUntil holds each step
 * until a callback has answered.
 */
package com.quatetia.adtd.adtlab.orderdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.quatetia.adtd.adtlab.activity.details.CombinedOrdersActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailEditTabsActivity;
import com.quatetia.adtd.adtlab.appCore.models.Patient;
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem;
import com.quatetia.adtd.adtlab.appCore.service.managers.FileManager;
import com.quatetia.adtd.adtlab.appCore.utils.OrderVisualiser;
import com.quatetia.adtd.adtlab.appCore.utils.view.input.SumInputView;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.OrderDetailsActivity;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.OrdersOpener;
import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.repositories.doctor.DoctorRepo;
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo;
import com.quatetia.adtd.adtlab.session.SessionProvider;
import com.quatetia.adtd.adtlab.testutil.TestApp;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailsActivityTest {

    /**
     * Main menu of the signed-in admin; OrdersOpener starts order screens from it, and its shadow
     * is where the next started activity is looked for.
     */
    private MainMenuActivity menu;
    /**
     * The doctor as handed back by the save callback; createOrder files every order under its _id.
     */
    private Doctor doctor;

    @Before
    public void signInWithDoctor() {
        // A fresh email for each test gives every test its own admin and its own data.
        menu = TestApp.adminOnMenu(TestApp.newEmail(), "secret1");

        Doctor d = new Doctor();
        d.soname = "Ivanov";
        d.name = "Petr";
        // The chained assignment sets all seven of these text fields to the empty string in one
        // statement.
        d.patronymic = d.phone = d.email = d.address = d.inform = d.tackField = d.avatar = "";
        d.visible = 1;
        // The callback can only reach an effectively final holder, so the saved doctor goes
        // through an AtomicReference; onFailure leaves it null, and the wait below then never sees
        // its condition met.
        AtomicReference<Doctor> saved = new AtomicReference<>();
        DoctorRepo.Companion.getInstance().createDoctor(d, null, new DoctorRepo.OnDoctorSavedCallback() {
            @Override public void onDoctorSaved(Doctor doctor) { saved.set(doctor); }
            @Override public void onFailure() { }
        });
        TestApp.waitUntil("doctor saved", () -> saved.get() != null);
        // The doctor passed to the callback is kept rather than d, so later code uses what the
        // repository reported as saved.
        doctor = saved.get();
    }

    @After
    public void tearDown() {
        // Stopping Koin after every test keeps its global context from leaking into the next
        // test's setup.
        TestApp.stopKoin();
    }

    private Detail createOrder(String patient, double price) {
        // Shortcut for an order in the default status.
        return createOrder(patient, price, Detail.STATUS_DEFAULT);
    }

    private Detail createOrder(String patient, double price, int status) {
        // As the order form builds a new order: id "-1", no dates, default status, visible.
        Detail d = new Detail("-1", "", "", "", "", "0", "0", 0, 0, System.currentTimeMillis(),
                System.currentTimeMillis(), 0, doctor._id, patient, "male", 40, "", "", "", "photos",
                "videos", "audios", 0.0, price, 1, 0,
                SessionProvider.Companion.getInstance().getCurrentTechnicianId(), 0, 0.0, "0", 0, 0, 1);
        // The status is set after construction so the same constructor arguments serve every
        // status a test needs, such as STATUS_PAYED.
        d.setStatus(status);
        // Three states: null while waiting, true on success and false on failure, so a failed save
        // ends the wait and fails the assertion below.
        AtomicReference<Boolean> done = new AtomicReference<>();
        OrdersRepo.Companion.getInstance().createOrder(d, new OrdersRepo.OnActionDoneCallback() {
            @Override public void onActionDone() { done.set(true); }
            @Override public void onFailure() { done.set(false); }
        });
        TestApp.waitUntil("order created", () -> done.get() != null);
        assertTrue(done.get());
        // The order is read back by patient and price, so the Detail returned reflects what was
        // stored rather than the local d built with id "-1".
        return findOrder(patient, price);
    }

    /**
     * Asks the orders reference once for every stored order whose "name" child equals the patient,
     * turns each OrderF into a Detail and keeps the one whose endPrice equals the price. With two
     * "Orlova" orders at 1250 and 830, the price tells them apart. If several match, the last
     * child in the snapshot wins.
     */
    private Detail findOrder(String patient, double price) {
        AtomicReference<Detail> found = new AtomicReference<>();
        com.quatetia.adtd.adtlab.session.SessionProvider.Companion.getInstance().getOrdersRef()
                .orderByChild("name").equalTo(patient)
                .addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                    @Override public void onDataChange(com.google.firebase.database.DataSnapshot s) {
                        for (com.google.firebase.database.DataSnapshot c : s.getChildren()) {
                            Detail d = new Detail(c.getValue(com.quatetia.adtd.adtlab.firebase.models.OrderF.class));
                            // An exact double comparison; the prices used here are whole numbers,
                            // so the stored value compares equal.
                            if (d.endPrice == price) found.set(d);
                        }
                    }
                    // A cancelled read leaves found null, so the wait below does not end on it.
                    @Override public void onCancelled(com.google.firebase.database.DatabaseError e) { }
                });
        TestApp.waitUntil("order " + patient, () -> found.get() != null);
        return found.get();
    }

    /**
     * The order is opened the way the app opens it: OrdersOpener asks the menu to start a screen,
     * the test waits for that intent and starts it, then waits until the patient surname view is
     * inflated so callers can read the details at once.
     */
    private Activity open(Detail order) {
        new OrdersOpener(menu).openOrder(order);
        TestApp.waitUntil("order screen", () -> org.robolectric.Shadows.shadowOf(menu).peekNextStartedActivity() != null);
        Activity screen = TestApp.startNext(menu);
        TestApp.waitUntil("order details", () -> screen.findViewById(R.id.v2_detail_details_fragment_patient_soname) != null);
        return screen;
    }

    private static String text(Activity a, int id) {
        // Fails with ClassCastException if the view with this id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Chooses an item of the screen's drawer, as a tap on it does. */
    private static void drawer(Activity screen, int navId, int itemId) {
        NavigationView nav = screen.findViewById(navId);
        // A missing item would make performIdentifierAction quietly do nothing, so its absence
        // fails here with a message instead.
        assertNotNull("drawer item", nav.getMenu().findItem(itemId));
        nav.getMenu().performIdentifierAction(itemId, 0);
        TestApp.idle();
    }

    private static AlertDialog dialog() {
        // Whatever dialog was shown last, cast to the androidx AlertDialog that the screens here
        // build.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types an amount into the sum field of the dialog on screen and presses OK. */
    private static void enterSum(String sum) {
        AlertDialog d = dialog();
        // The sum field sits somewhere inside the dialog's custom layout, so the decor view's tree
        // is searched for it.
        sumInput(d.getWindow().getDecorView()).setText(sum);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    /**
     * Depth-first, in child order, returning the first SumInputView met, or null when the tree has
     * none (enterSum would then throw).
     */
    private static SumInputView sumInput(View v) {
        if (v instanceof SumInputView) return (SumInputView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                SumInputView found = sumInput(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    private static void chooseItem(int position) {
        ListView list = dialog().getListView();
        // The row view is built straight from the adapter with no recycled view, and the position
        // doubles as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        TestApp.idle();
    }

    /**
     * Each call makes a fresh repository read, so the waits that call reload inside their
     * condition see the order's latest stored state on each poll.
     */
    private Detail reload(Detail order) {
        AtomicReference<Detail> loaded = new AtomicReference<>();
        OrdersRepo.Companion.getInstance().getOrderById(order, loaded::set);
        TestApp.waitUntil("order reloaded", () -> loaded.get() != null);
        return loaded.get();
    }

    private Activity combine(Detail... orders) {
        ArrayList<OrderItem> items = new ArrayList<>();
        // Each Detail becomes the list item the combine call expects; 0L is the second argument
        // makeOrderItem takes.
        for (Detail d : orders) items.add(OrderVisualiser.makeOrderItem(d, 0L));
        AtomicReference<Boolean> done = new AtomicReference<>();
        OrdersRepo.Companion.getInstance().combineOrders(items, null, new OrdersRepo.OnCombineOrdersCallback() {
            @Override public void onFailure() { done.set(false); }
            @Override public void onSuccessCombine() { done.set(true); }
            // Being asked to pick a patient counts as failure here, so callers pass orders of one
            // patient, as both tests do with "Orlova".
            @Override public void onProposeSelectPatient(ArrayList<Patient> p, ArrayList<OrderItem> o) { done.set(false); }
        });
        TestApp.waitUntil("combined", () -> done.get() != null);
        assertTrue(done.get());
        // Opening the first order of the group after reload shows the combined screen for the
        // whole group.
        return open(reload(orders[0]));
    }

    @Test
    public void orderDetailsShowWhatWasSaved() {
        Detail order = createOrder("Smirnova", 1250);
        Activity screen = open(order);
        assertTrue(screen instanceof OrderDetailsActivity);
        assertEquals("Smirnova", text(screen, R.id.v2_detail_details_fragment_patient_soname));
        // Only the digit "1" of 1250 is checked, so any formatting of the amount passes.
        assertTrue(text(screen, R.id.tv_doctors_price_layout_doctor_price).contains("1"));
        assertTrue(text(screen, R.id.doctors_price_layout_doctorData).contains("Ivanov"));
    }

    @Test
    public void editOfPatientAndPriceIsKept() {
        Detail order = createOrder("Smirnova", 1250);
        Activity screen = open(order);
        drawer(screen, R.id.detail_details_nav_view, R.id.edit_detail);
        DetailEditTabsActivity edit = (DetailEditTabsActivity) TestApp.startNext(screen);
        // An order in the default status opens the edit form in full mode; contrast
        // paidOrderOpensInLimitedEdit.
        assertEquals(DetailEditTabsActivity.MODE_EDIT_FULL, edit.modeEdit);
        TestApp.waitUntil("edit form", () -> edit.findViewById(R.id.v2_detail_add_fragment_step3_patientSoname) != null);
        // The second tab holds the order's form; its spinners take the order's doctor and
        // technician once laid out.
        ((ViewPager) edit.findViewById(R.id.v2_detail_add_tabs_activity_viewPager)).setCurrentItem(1);
        // One second of main-looper time lets the pager lay out its second page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((EditText) edit.findViewById(R.id.v2_detail_add_fragment_step3_patientSoname)).setText("Smirnova-Petrova");
        edit.findViewById(R.id.v2_detail_add_fragment_done).performClick();
        // Saving is asynchronous, so the reloaded surname is polled until the edit shows up in the
        // repository.
        TestApp.waitUntil("edit saved", () -> "Smirnova-Petrova".equals(reload(order).patientSoname));

        // The saved order opens again; its drawer changes the price.
        Activity again = TestApp.startNext(edit);
        TestApp.waitUntil("order details", () -> again.findViewById(R.id.v2_detail_details_fragment_patient_soname) != null);
        assertEquals("Smirnova-Petrova", text(again, R.id.v2_detail_details_fragment_patient_soname));
        drawer(again, R.id.detail_details_nav_view, R.id.change_price);
        enterSum("990");
        TestApp.waitUntil("price saved", () -> reload(order).endPrice == 990.0);
        // Changing the price must not undo the surname edited before it.
        assertEquals("Smirnova-Petrova", reload(order).patientSoname);
    }

    @Test
    public void partialThenFullPaymentChangeWhatItOwes() {
        Detail order = createOrder("Kuznetsov", 1000);
        Activity screen = open(order);
        drawer(screen, R.id.detail_details_nav_view, R.id.not_full_payment);
        enterSum("400");
        // The advance is written to payed; 400 of the 1000 price leaves 600 owed.
        TestApp.waitUntil("advance saved", () -> reload(order).payed == 400.0);
        Detail advanced = reload(order);
        assertTrue(advanced.hasAdvance());

        // Reopened, the order with an advance offers the full payment of what is left.
        Activity again = open(advanced);
        drawer(again, R.id.detail_details_nav_view, R.id.confirm_payment);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitUntil("paid", () -> reload(order).isStatusPayed());
        // Full payment ends the details screen.
        assertTrue(again.isFinishing());
    }

    @Test
    public void partialPaymentAboveWhatIsOwedIsRefused() {
        Detail order = createOrder("Kuznetsov", 1000);
        Activity screen = open(order);
        drawer(screen, R.id.detail_details_nav_view, R.id.not_full_payment);
        enterSum("1500");
        // 1500 exceeds the 1000 owed; the toast ends with that amount printed as a double.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("1000.0"));
        drawer(screen, R.id.detail_details_nav_view, R.id.change_price);
        // An empty sum in the price dialog is refused with its own message.
        enterSum("");
        assertEquals(screen.getString(R.string.price_not_entered), ShadowToast.getTextOfLatestToast());
        Detail unchanged = reload(order);
        // Neither refused entry may reach the repository: nothing paid, price and status as
        // created.
        assertEquals(0.0, unchanged.payed, 0.001);
        assertEquals(1000.0, unchanged.endPrice, 0.001);
        assertTrue(unchanged.isStatusDefault());
    }

    @Test
    public void paidOrderOpensInLimitedEdit() {
        Detail order = createOrder("Volkova", 700, Detail.STATUS_PAYED);
        Activity screen = open(order);
        NavigationView nav = screen.findViewById(R.id.detail_details_nav_view);
        // A paid order's drawer no longer offers the price change.
        assertEquals(null, nav.getMenu().findItem(R.id.change_price));
        drawer(screen, R.id.detail_details_nav_view, R.id.edit_detail);
        DetailEditTabsActivity edit = (DetailEditTabsActivity) TestApp.startNext(screen);
        assertEquals(DetailEditTabsActivity.MODE_EDIT_LIMITED, edit.modeEdit);
    }

    @Test
    public void groupSplitsBackIntoItsOrders() {
        Detail first = createOrder("Orlova", 1250);
        Detail second = createOrder("Orlova", 830);
        Activity group = combine(first, second);
        assertTrue(group instanceof CombinedOrdersActivity);
        // The combined screen's price field is only checked for containing "2".
        assertTrue(text(group, R.id.tv_doctors_price_layout_doctor_price).contains("2"));
        drawer(group, R.id.combined_details_nav_view, R.id.decompose_details);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Both orders must be back to isCombined 0; each poll reloads both.
        TestApp.waitUntil("split", () -> reload(first).isCombined == 0 && reload(second).isCombined == 0);
        assertTrue(group.isFinishing());
    }

    @Test
    public void pdfOfTwoOrdersHoldsTheirPatientsAndPrices() throws Exception {
        Detail first = createOrder("Orlova", 1250);
        Detail second = createOrder("Orlova", 830);
        Activity group = combine(first, second);
        drawer(group, R.id.combined_details_nav_view, R.id.to_pdf);
        android.app.Dialog chooser = dialog();
        // Picking the first entry writes the PDF, then a new dialog replaces the chooser, which
        // the wait below relies on.
        chooseItem(0); // for the doctor
        // When written, the app offers to open the folder of the PDF.
        TestApp.waitUntil("pdf written", () -> ShadowDialog.getLatestDialog() != chooser);
        // The folder is named after the doctor saved in setup, surname then name.
        File dir = new File(FileManager.clientsPdfDirectory("Ivanov Petr"));
        // The file name joins the two orders' stored ids in group order.
        File pdf = new File(dir, "Orders_" + first._id + "_" + second._id + ".pdf");
        // length() is 0 for a file that does not exist, so a missing PDF fails here with its path.
        assertTrue(pdf.getPath(), pdf.length() > 0);
        PdfReader reader = new PdfReader(pdf.getAbsolutePath());
        StringBuilder all = new StringBuilder();
        // iText numbers pages from 1, so the loop runs through getNumberOfPages inclusive.
        for (int page = 1; page <= reader.getNumberOfPages(); page++)
            all.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
        reader.close();
        String textOfPdf = all.toString();
        assertTrue(textOfPdf, textOfPdf.contains("Orlova"));
        // The larger price may be printed with a space between thousands.
        assertTrue(textOfPdf, textOfPdf.contains("1250") || textOfPdf.contains("1 250"));
        assertTrue(textOfPdf, textOfPdf.contains("830"));

        // The dialog names the doctors' PDF folder, and "Open folder" opens it.
        String folder = FileManager.clientsPdfDirectory("");
        assertEquals(group.getString(R.string.pdf_file_saved, folder),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        // The positive button starts an activity whose data is that folder path.
        assertEquals(folder, shadowOf(group).getNextStartedActivity().getData().toString());
    }
}
