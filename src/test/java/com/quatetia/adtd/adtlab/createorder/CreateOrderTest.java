/*
 * Robolectric tests of creating an order from Works. Each test signs in a new admin and sets up a
 * doctor, a technician and prosthesis types through the app's repositories, waiting until the
 * session lists each one. The test then drives the screens: choose types and tap teeth on the
 * chart, fill the form, attach a photo and a voice note, and save. Orders are read back straight
 * from the database path Users/<master technician ref>/Orders. The @Before step resets static
 * file-provider state shared across tests, and @After stops Koin; both are needed because each
 * test builds a new app in the same process.
 */
package com.quatetia.adtd.adtlab.createorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.DetailAddActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailAddTabsActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailTabsActivity;
import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity;
import com.quatetia.adtd.adtlab.activity.voiceRecorder.VoicePlayerActivity;
import com.quatetia.adtd.adtlab.activity.voiceRecorder.VoiceRecorderActivity;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.Price;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.repositories.doctor.DoctorRepo;
import com.quatetia.adtd.adtlab.appCore.repositories.prices.PricesRepository;
import com.quatetia.adtd.adtlab.appCore.repositories.technician.TechnicianRepo;
import com.quatetia.adtd.adtlab.appCore.repositories.type_prosthesis.TypeProsthesisRepo;
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths;
import com.quatetia.adtd.adtlab.firebase.models.OrderF;
import com.quatetia.adtd.adtlab.firebase.models.TeethF;
import com.quatetia.adtd.adtlab.firebase.models.UserRole;
import com.quatetia.adtd.adtlab.firebase.models.UserRoleKt;
import com.quatetia.adtd.adtlab.session.SessionProvider;
import com.quatetia.adtd.adtlab.testutil.TestApp;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.Map;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

/** A new order from Works: types and teeth, the form, a photo and a voice note, then save. */
@RunWith(RobolectricTestRunner.class)
public class CreateOrderTest {

    /** Grid points (the chart's 8019-unit grid) of teeth 11, 21, 36 and of the "next" button. */
    private static final float[] TOOTH_11 = {1950, 300}, TOOTH_21 = {2650, 300}, TOOTH_36 = {3720, 5900},
            NEXT = {2300, 4800};

    /**
     * Robolectric gives every test its own folders, while the app keeps its folder paths in static
     * constants (FilePaths) and the file provider caches its roots, both set by whichever test of
     * the run came first. The provider's "external" root is moved to the temp folder that holds
     * every test's folders and its cache dropped, and the app's folders are made, as on a device.
     */
    @Before
    public void keepAppFoldersReachable() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("java.io.tmpdir")));
        // sCache is a private static map in FileProvider. Clearing it makes the next URI lookup
        // rebuild its roots from the external directory set above.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // mkdirs does nothing if the folders already exist, so running this before every test is
        // harmless.
        new File(FilePaths.ORDER_IMAGES_DIRECTORY).mkdirs();
        new File(FilePaths.TEMP_ORDER_RECORDS_DIRECTORY).mkdirs();
    }

    @After
    public void tearDown() {
        TestApp.stopKoin();
    }

    @Test
    public void orderOfTwoTypesIsSavedWithItsPricePhotoAndVoiceNoteAndShownInWorks() throws Exception {
        // The menu is opened first so the session exists before the repositories below save into
        // it.
        MainMenuActivity menu = openMainMenu();
        Doctor doctor = createDoctor("House");
        Technician technician = createTechnician("Moss");
        TypeProsthesis crown = createType("Zirconia crown", 150.0, 0);
        TypeProsthesis denture = createType("Clasp denture", 80.0, 1);
        // The doctor gets 120 for the crown while the type's own price stays 150, so the saved
        // total shows which one was used.
        setDoctorsPrice(doctor, crown, 120.0);

        DetailTabsActivity works = openWorks(menu);
        works.findViewById(R.id.v2_details_doctor_list_tab_add).performClick();
        DetailAddActivity add = (DetailAddActivity) TestApp.startNext(works);
        // Teeth 11 and 21 are tapped as crowns. The dialog shown after the chart's button then
        // offers more types at position 0 and the next step at position 1.
        pickTeeth(add, crown.name, TOOTH_11, TOOTH_21);
        chooseInDialog(0); // choose more
        pickTeeth(add, denture.name, TOOTH_36);
        chooseInDialog(1); // next step
        DetailAddTabsActivity form = (DetailAddTabsActivity) TestApp.startNext(add);

        // Spinners are chosen by the saved _id, not by position, since their row order is not
        // fixed here.
        select(form.findViewById(R.id.v2_detail_add_fragment_step3_doctor_spinner), doctor._id);
        select(form.findViewById(R.id.detail_add_fragment_step3_technician_spinner), technician._id);
        TestApp.type(form.getWindow().getDecorView(), R.id.v2_detail_add_fragment_step3_patientSoname, "Smith");
        takePhoto(form);
        recordVoiceNote(form);

        form.findViewById(R.id.v2_detail_add_fragment_done).performClick();
        // Saving finishes the form, so isFinishing marks the end of the save.
        TestApp.waitUntil("order saved", form::isFinishing);

        List<OrderF> orders = orders();
        assertEquals(1, orders.size());
        OrderF order = orders.get(0);
        // 2 teeth x 120 (the doctor's own crown price, not the type's 150) + 80 (removable: one
        // price per jaw, one jaw).
        assertEquals(320.0, order.getPrice(), 0.001);
        assertEquals(doctor._id, order.getDoctor());
        assertEquals(technician._id, order.getTechnician());
        assertEquals(2, order.getElements().size()); // teeth grouped by type
        for (TeethF teeth : order.getElements()) {
            // The tooth list's toString must match exactly, including order, so crowns must read
            // "[11, 21]".
            assertEquals(teeth.getRef().equals(crown._id) ? "[11, 21]" : "[36]", teeth.getTeeth().toString());
        }
        // One photo and one voice note. Each media string is parsed as a URI whose path must be a
        // non-empty file on disk.
        assertEquals(2, order.getMedia().size());
        for (String media : order.getMedia()) {
            File stored = new File(Uri.parse(media).getPath());
            assertTrue("kept in storage: " + media, stored.isFile() && stored.length() > 0);
        }

        DetailTabsActivity worksAgain = openWorks(menu);
        RecyclerView worksList = worksAgain.findViewById(R.id.v2_details_doctor_list_fragment_rv);
        // The list is awaited until it holds more than one item before the row with the patient's
        // surname "Smith" is searched for.
        TestApp.waitUntil("orders of the doctor listed", () -> worksList.getAdapter() != null && worksList.getAdapter().getItemCount() > 1);
        View orderRow = rowWithText(worksList, "Smith");

        // Opened again: the order screen lists its photo and its voice note.
        clickIn(orderRow);
        // The click on the order row may start the details screen later, so the test polls for a
        // pending start before taking it.
        TestApp.waitUntil("order opened", () -> shadowOf(worksAgain).peekNextStartedActivity() != null);
        Activity details = TestApp.startNext(worksAgain);
        RecyclerView photos = details.findViewById(R.id.v2_detail_details_fragment_photosRecycleView);
        RecyclerView records = details.findViewById(R.id.detail_details_fragment_records_RecycleView);
        TestApp.waitUntil("media listed", () -> photos.getVisibility() == View.VISIBLE && records.getVisibility() == View.VISIBLE);
        assertEquals(1, photos.getAdapter().getItemCount());
        assertEquals(1, records.getAdapter().getItemCount());
        // The voice note plays in the player screen.
        settle();
        TestApp.waitUntil("voice note row laid out", () -> records.getChildCount() > 0);
        clickIn(records.getChildAt(0));
        assertTrue(TestApp.startNext(details) instanceof VoicePlayerActivity);
    }

    @Test
    public void formRefusesAnOrderWithoutDoctorOrConnection() {
        MainMenuActivity menu = openMainMenu();
        Doctor doctor = createDoctor("House");
        Technician technician = createTechnician("Moss");
        TypeProsthesis crown = createType("Zirconia crown", 150.0, 0);

        DetailAddTabsActivity form = openFormWithTooth11(menu, crown);

        // Only the technician is chosen, so the first save must be refused with the "doctor not
        // selected" toast.
        select(form.findViewById(R.id.detail_add_fragment_step3_technician_spinner), technician._id);
        View save = form.findViewById(R.id.v2_detail_add_fragment_done);
        save.performClick();
        TestApp.idle();
        assertEquals(form.getString(R.string.detail_add_doctor_not_selected), ShadowToast.getTextOfLatestToast());

        // With a doctor but no connection, the online app shows its message and saves nothing.
        select(form.findViewById(R.id.v2_detail_add_fragment_step3_doctor_spinner), doctor._id);
        ConnectivityManager cm = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Empty network capabilities on the active network make the connection check fail. Saving
        // should then show the check-connection dialog instead.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        save.performClick();
        TestApp.idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(form.getString(R.string.check_connection), message.getText().toString());
        // Neither refusal may finish the form or write an order.
        assertFalse(form.isFinishing());
        assertTrue(orders().isEmpty());
    }

    /** With the lab's only doctor deleted, the form still asks for a doctor and saves nothing. */
    @Test
    public void formRefusesAnOrderWhenTheOnlyDoctorIsDeleted() {
        MainMenuActivity menu = openMainMenu();
        Doctor doctor = createDoctor("House");
        Technician technician = createTechnician("Moss");
        TypeProsthesis crown = createType("Zirconia crown", 150.0, 0);
        // Deleting keeps the doctor in the session with visible set to 0, which is what the wait
        // below checks.
        DoctorRepo.Companion.getInstance().deleteDoctor(doctor, new DoctorRepo.OnDoctorSavedCallback() {
            @Override public void onDoctorSaved(Doctor d) { }
            @Override public void onFailure() { throw new AssertionError("doctor not deleted"); }
        });
        TestApp.waitUntil("doctor deleted", () -> SessionProvider.Companion.getInstance().getDoctorById(doctor._id).visible == 0);

        DetailAddTabsActivity form = openFormWithTooth11(menu, crown);
        select(form.findViewById(R.id.detail_add_fragment_step3_technician_spinner), technician._id);
        // The doctor spinner is left untouched, and the deleted doctor must not count as a chosen
        // one.
        form.findViewById(R.id.v2_detail_add_fragment_done).performClick();
        settle();
        assertEquals(form.getString(R.string.detail_add_doctor_not_selected), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertTrue(orders().isEmpty());
    }

    @Test
    public void worksAsksForADoctorBeforeANewOrder() {
        MainMenuActivity menu = openMainMenu();
        DetailTabsActivity works = openWorks(menu);
        works.findViewById(R.id.v2_details_doctor_list_tab_add).performClick();
        TestApp.idle();
        // With no doctor in the lab, pressing add shows a dialog and starts no screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(works).getNextStartedActivity());
    }

    // ---- steps a user takes ----

    private static MainMenuActivity openMainMenu() {
        return TestApp.adminOnMenu(TestApp.newEmail(), "secret1");
    }

    private static DetailTabsActivity openWorks(MainMenuActivity menu) {
        RecyclerView items = menu.findViewById(R.id.v2_main_menu_list_fragment_rv);
        // Settling first makes sure row 0 has a view holder; before layout,
        // findViewHolderForAdapterPosition returns null.
        settle();
        // Row 0 of the main menu is clicked, and the next screen is cast to DetailTabsActivity.
        clickIn(items.findViewHolderForAdapterPosition(0).itemView);
        return (DetailTabsActivity) TestApp.startNext(menu);
    }

    /** Chooses the type in the list, touches the teeth on the chart and presses the chart's button. */
    private static void pickTeeth(DetailAddActivity add, String typeName, float[]... teeth) {
        settle();
        RecyclerView types = add.findViewById(R.id.detail_add_fragment_rv);
        View row = null;
        // Only attached children are searched, so the type's row must be on screen without
        // scrolling. The loop has no break, so with several matches the last one wins.
        for (int i = 0; i < types.getChildCount(); i++) {
            if (hasText(types.getChildAt(i), typeName)) row = types.getChildAt(i);
        }
        assertNotNull("type " + typeName + " listed", row);
        clickIn(row);
        settle();
        View chart = add.findViewById(R.id.v2_detail_add_fragment_step1_teethView);
        // The tap scale is derived from the chart's height, so a zero height would put every tap
        // at (0, 0).
        assertTrue("chart laid out", chart.getHeight() > 0);
        for (float[] tooth : teeth) touch(chart, tooth);
        touch(chart, NEXT);
    }

    private static void touch(View chart, float[] gridPoint) {
        // For example, a chart 2000 px high gives a scale of 2000 / 8019 ≈ 0.2494, so TOOTH_11
        // (1950, 300) lands at about (486.4, 74.8).
        float scale = chart.getHeight() / 8019f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and point make a tap, with no movement between them.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, gridPoint[0] * scale, gridPoint[1] * scale, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, gridPoint[0] * scale, gridPoint[1] * scale, 0));
        TestApp.idle();
    }

    /** New order from Works: tooth 11 of the given type, then the form's next step. */
    private static DetailAddTabsActivity openFormWithTooth11(MainMenuActivity menu, TypeProsthesis type) {
        DetailTabsActivity works = openWorks(menu);
        works.findViewById(R.id.v2_details_doctor_list_tab_add).performClick();
        DetailAddActivity add = (DetailAddActivity) TestApp.startNext(works);
        pickTeeth(add, type.name, TOOTH_11);
        // Position 1 of the dialog goes on to the form without adding another type.
        chooseInDialog(1);
        return (DetailAddTabsActivity) TestApp.startNext(add);
    }

    /** The camera app: writes a picture where it was asked to and returns OK. */
    private static void takePhoto(DetailAddTabsActivity form) throws Exception {
        // The CAMERA permission is granted before the click so the photo button can go ahead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        form.findViewById(R.id.v2_detail_add_fragment_step3_btnPhoto).performClick();
        // Position 0 of the dialog is the choice that starts the image-capture intent asserted
        // below.
        chooseInDialog(0);
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).getNextStartedActivity(); // the same start, off the list of started activities
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The picture is written through the content resolver to the URI the form passed in
        // EXTRA_OUTPUT. This relies on the provider roots reset in @Before.
        Uri output = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = form.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result data is null; the form must find the photo at the output URI it chose.
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
        TestApp.waitUntil("photo shown", () -> form.findViewById(R.id.v2_detail_add_fragment_step3_photosRecycleView).getVisibility() == View.VISIBLE);
    }

    /** Records on the recorder screen; the microphone's bytes are written into the file it records to. */
    private static void recordVoiceNote(DetailAddTabsActivity form) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        form.findViewById(R.id.v2_detail_add_fragment_step3_btnSound).performClick();
        ShadowActivity.IntentForResult start = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).getNextStartedActivity();
        // setup() creates, starts and resumes the recorder with the form's own intent.
        ActivityController<VoiceRecorderActivity> screen = Robolectric.buildActivity(VoiceRecorderActivity.class, start.intent).setup();
        VoiceRecorderActivity recorder = screen.get();
        recorder.findViewById(R.id.recording_button).performClick();
        recorder.findViewById(R.id.stop_button).performClick();
        // Record, stop, then the floating button, which must finish the recorder with a result.
        recorder.findViewById(R.id.voice_recorder_activity_fb).performClick();
        assertTrue(recorder.isFinishing());
        // The private mediaPlayer field is read by reflection so its state can be checked after
        // the screen is destroyed.
        Field playerField = VoiceRecorderActivity.class.getDeclaredField("mediaPlayer");
        playerField.setAccessible(true);
        MediaPlayer player = (MediaPlayer) playerField.get(recorder);
        // The lifecycle is run through destroy. The player must then be in the END state, meaning
        // it was released.
        screen.pause().stop().destroy();
        assertEquals("the closed recorder releases its player", ShadowMediaPlayer.State.END, shadowOf(player).getState());
        Intent result = shadowOf(recorder).getResultIntent();
        // A few bytes are written to the URI in the result, so the saved file is non-empty, as the
        // order test checks later.
        try (OutputStream out = form.getContentResolver().openOutputStream(result.getData())) {
            out.write(new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
        }
        shadowOf(form).receiveResult(start.intent, shadowOf(recorder).getResultCode(), result);
        TestApp.waitUntil("voice note listed", () -> form.findViewById(R.id.detail_add_fragment_step3_records_RecycleView).getVisibility() == View.VISIBLE);
    }

    /** Selects the spinner row whose item has the given id. */
    private static void select(Spinner spinner, String id) {
        settle();
        for (int i = 0; i < spinner.getCount(); i++) {
            Object item = spinner.getItemAtPosition(i);
            // Only Doctor and Technician items carry an id. Any other item gives null and never
            // matches.
            String itemId = item instanceof Doctor ? ((Doctor) item)._id : item instanceof Technician ? ((Technician) item)._id : null;
            if (id.equals(itemId)) {
                spinner.setSelection(i);
                settle();
                return;
            }
        }
        // Reaching this point means no row matched; the message includes the spinner's count.
        throw new AssertionError("No row " + id + " in spinner of " + spinner.getCount());
    }

    private static void chooseInDialog(int position) {
        // Idling first lets the dialog show before it is read. The click passes the position as
        // both position and id.
        TestApp.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, position, position);
        TestApp.idle();
    }

    // ---- what the lab set up before, through the app's repositories ----

    private static Doctor createDoctor(String surname) {
        Doctor[] saved = new Doctor[1];
        // The doctor is built with id "-1". The one the callback returns is kept, since its _id is
        // what the session looks up.
        DoctorRepo.Companion.getInstance().createDoctor(new Doctor("-1", surname, "Greg", "", "", "", "", "", "", "", 0, 0.0, 1, 1, 1),
                null, new DoctorRepo.OnDoctorSavedCallback() {
                    @Override public void onDoctorSaved(Doctor doctor) { saved[0] = doctor; }
                    @Override public void onFailure() { throw new AssertionError("doctor not saved"); }
                });
        // Both the callback and the session must know the doctor before the test moves on.
        TestApp.waitUntil("doctor listed", () -> saved[0] != null
                && SessionProvider.Companion.getInstance().getDoctorById(saved[0]._id) != null);
        return saved[0];
    }

    private static Technician createTechnician(String surname) {
        Technician[] saved = new Technician[1];
        // TestApp.newEmail() gives each technician a distinct email.
        Technician technician = new Technician("-1", surname, "Maurice", "", "", TestApp.newEmail(), "", "", " ", "",
                0, 0.0, 1, 1, 1, "1111", UserRoleKt.getLocalRoleValue(UserRole.TECHNICIAN));
        TechnicianRepo.Companion.getInstance().createTechnician(technician, null, new TechnicianRepo.OnTechnicianSavedCallback() {
            @Override public void onTechnicianSaved(Technician t) { saved[0] = t; }
            @Override public void onFailure(String errorMsg) { throw new AssertionError(errorMsg); }
        });
        TestApp.waitUntil("technician listed", () -> saved[0] != null
                && SessionProvider.Companion.getInstance().getTechnicianById(saved[0]._id) != null);
        return saved[0];
    }

    private static TypeProsthesis createType(String name, double price, int removable) {
        TypeProsthesis[] saved = new TypeProsthesis[1];
        TypeProsthesisRepo.Companion.getInstance().createTypeProsthesis(
                new TypeProsthesis("-1", name, price, 0xFF3366CC, removable, 0, 0, 0, "general", true),
                new TypeProsthesisRepo.OnTypeProsthesisSavedCallback() {
                    @Override public void onTypeProsthesisSaved(TypeProsthesis t) { saved[0] = t; }
                    @Override public void onFailure() { throw new AssertionError("type not saved"); }
                });
        TestApp.waitUntil("type listed", () -> saved[0] != null
                && SessionProvider.Companion.getInstance().getTypeProsthesisById(saved[0]._id) != null);
        return saved[0];
    }

    private static void setDoctorsPrice(Doctor doctor, TypeProsthesis type, double value) {
        Price price = new Price("-1", doctor._id, type._id, value, 0);
        // The price's workingElement is the session's copy of the type.
        price.workingElement = SessionProvider.Companion.getInstance().getTypeProsthesisById(type._id);
        PricesRepository.getInstance().insertOrUpdate(price, new PricesRepository.ActionCallback() {
            @Override public void onActionDone() { }
            @Override public void onError(String errorMsg) { throw new AssertionError(errorMsg); }
        });
        // The wait ends when the type's amount map holds a key equal to the doctor's _id.
        TestApp.waitUntil("doctor's price kept", () -> SessionProvider.Companion.getInstance()
                .getTypeProsthesisById(type._id).elementF.getAmount().containsKey(doctor._id));
    }

    // ---- reading the database stand-in and the screen ----

    private static List<OrderF> orders() {
        // Orders are read under Users, then the session's master technician ref, then Orders.
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("Users")
                .child(SessionProvider.Companion.getInstance().getMasterTechnicianRef()).child("Orders");
        List<OrderF> out = new ArrayList<>();
        // done is set on both outcomes, so the wait also ends on cancel, and the list is then
        // empty.
        boolean[] done = {false};
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot snapshot) {
                // Each child is turned into an OrderF, in the order the snapshot gives them.
                for (DataSnapshot child : snapshot.getChildren()) out.add(child.getValue(OrderF.class));
                done[0] = true;
            }
            @Override public void onCancelled(DatabaseError error) { done[0] = true; }
        });
        TestApp.waitUntil("orders read", () -> done[0]);
        return out;
    }

    private static boolean hasText(View view, String text) {
        // A depth-first search that matches any TextView whose text contains the given text.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Scrolls through the list as a user does until a row shows the text. */
    private static View rowWithText(RecyclerView list, String text) {
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            // Each position is scrolled to and settled before the attached children are searched.
            // The first matching child wins; if none matches, an AssertionError is thrown.
            list.scrollToPosition(position);
            settle();
            for (int i = 0; i < list.getChildCount(); i++) {
                if (hasText(list.getChildAt(i), text)) return list.getChildAt(i);
            }
        }
        throw new AssertionError("No row with " + text);
    }

    /** Clicks the first view in the item that listens for clicks. */
    private static boolean clickIn(View view) {
        // A view with its own click listener is clicked before its children are looked at. The
        // result is whatever performClick returns.
        if (view.hasOnClickListeners()) return view.performClick();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickIn(((ViewGroup) view).getChildAt(i))) return true;
            }
        }
        return false;
    }

    /** Lets frames run, so lists lay out their rows and spinners report their selection. */
    private static void settle() {
        // Five steps of 50 ms advance the main looper by 250 ms in total, then TestApp.idle runs
        // anything left.
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        TestApp.idle();
    }
}
