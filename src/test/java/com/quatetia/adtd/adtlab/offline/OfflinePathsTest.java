/*
 * Runs the app's offline features under Robolectric, each screen started directly.
 * WorkWithDBActivity backs up and restores the local database, checked against rows created
 * through the data sources. The Nearby and send screens run with Google Play services reported
 * available by PlayServicesOnDevice, and wait out discovery. The Settings flow moves local data
 * online, checked by reading the lab's node in the realtime database. Dialogs are driven through
 * latestAlert, click and message, each click followed by TestApp.idle so the next dialog exists
 * before it is read.
 */
package com.quatetia.adtd.adtlab.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.db_work.WorkWithDBActivity;
import com.quatetia.adtd.adtlab.activity.settings.SettingsActivity;
import com.quatetia.adtd.adtlab.activity.synchronization.nearby.NearbySyncSettingsActivity;
import com.quatetia.adtd.adtlab.activity.synchronization.send_db.SendDBActivity;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.NotesDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.Note;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.NearbySync;
import com.quatetia.adtd.adtlab.appCore.service.FirebaseMigrationService;
import com.quatetia.adtd.adtlab.appCore.service.NearbyActiveService;
import com.quatetia.adtd.adtlab.appCore.service.StartWiFiService;
import com.quatetia.adtd.adtlab.appCore.utils.SyncEvent;
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths;
import com.quatetia.adtd.adtlab.session.SessionProvider;
import com.quatetia.adtd.adtlab.testutil.TestApp;
import com.quatetia.adtd.adtlab.ui.screen.auth.AuthActivity;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The offline paths (backup/restore, Nearby, moving data online). This build is the online
 * flavour, so each screen is started directly, as its own screen would be.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflinePathsTest {

    /**
     * The password every admin here is registered with; the migration tests type it again to sign
     * in.
     */
    private static final String PASSWORD = "secret1";

    /**
     * Stops Koin through TestApp after each test, pass or fail.
     */
    @After
    public void tearDown() {
        TestApp.stopKoin();
    }

    @Test
    public void backupRestoresTechniciansAndOrdersChangedSince() throws Exception {
        // Registers an admin, then links the live database into this test's folder so the backup
        // screen works on it.
        TestApp.registerAdmin(TestApp.newEmail(), PASSWORD);
        oneDatabaseFolder();
        TechniciansDataSource technicians = TechniciansDataSource.getInstance();
        DetailsDataSource orders = DetailsDataSource.getInstance();
        // Rows of four kinds, so the restore can be checked for each: a technician edit, soft
        // deletes of an order and a doctor, and a note's content.
        Technician technician = technicians.createTechnician(technician("Smith"));
        Detail order = orders.createOrder(order("0", technician._id));
        DoctorsDataSource doctors = DoctorsDataSource.getInstance();
        Doctor doctor = doctors.createDoctor(doctor("Kept"));
        NotesDataSource notes = NotesDataSource.getInstance();
        long now = System.currentTimeMillis();
        Note note = notes.createNote(new Note("Call", "before", "0", now, now, now, false, false, false, 0), false);
        WorkWithDBActivity screen = Robolectric.buildActivity(WorkWithDBActivity.class).setup().get();

        screen.findViewById(R.id.button_backup_db).performClick();
        TestApp.idle();
        // A toast confirms the export before the file is inspected.
        assertEquals(screen.getString(R.string.export_success), ShadowToast.getTextOfLatestToast());
        File backup = newestBackup();
        // Opens the newest backup read-only and checks that it holds the technician as first
        // saved.
        try (SQLiteDatabase copy = SQLiteDatabase.openDatabase(backup.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor row = copy.rawQuery("SELECT soname FROM technicians WHERE _id = ?", new String[]{technician._id})) {
            assertTrue(row.moveToFirst());
            assertEquals("Smith", row.getString(0));
        }

        // Changes made after the backup; the asserts right after confirm that each took effect,
        // deletes setting visible to 0.
        technician.soname = "Jones";
        technicians.updateTechnician(technician);
        orders.deleteDetail(order);
        doctors.deleteDoctor(doctor);
        note.setContent("after");
        notes.updateNote(note);
        assertEquals("Jones", technicians.getTechnicianById(technician._id).soname);
        assertEquals(0, orders.getDetailById(order._id).visible);
        assertEquals(0, doctors.getDoctorById(doctor._id).visible);
        assertEquals("after", notes.getNote(note.getId()).getContent());

        screen.findViewById(R.id.button_import_db).performClick();
        TestApp.idle();
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE); // "No": restore without a new backup
        // The file list shows the backup just made as its first entry; clicking it starts the
        // restore.
        ListView files = latestAlert().findViewById(R.id.lv_backup);
        assertEquals(backup.getName(), files.getAdapter().getItem(0));
        shadowOf(files).performItemClick(0);
        String done = screen.getString(R.string.import_success);
        // The restore ends with a dialog whose message is import_success; the wait reads the
        // newest alert on every check.
        TestApp.waitUntil("restore", () -> done.equals(message(latestAlert())));

        // Every change made after the backup is undone.
        assertEquals("Smith", technicians.getTechnicianById(technician._id).soname);
        assertEquals(1, orders.getDetailById(order._id).visible);
        assertEquals(1, doctors.getDoctorById(doctor._id).visible);
        assertEquals("before", notes.getNote(note.getId()).getContent());
        // Confirming the success dialog leads to the sign-in screen.
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(TestApp.startNext(screen) instanceof AuthActivity);
    }

    @Test
    public void backupOlderThanV33AsksFirstAndDecliningKeepsDataWithoutRestart() throws Exception {
        TestApp.registerAdmin(TestApp.newEmail(), PASSWORD);
        oneDatabaseFolder();
        TechniciansDataSource technicians = TechniciansDataSource.getInstance();
        Technician technician = technicians.createTechnician(technician("Old"));
        WorkWithDBActivity screen = Robolectric.buildActivity(WorkWithDBActivity.class).setup().get();
        screen.findViewById(R.id.button_backup_db).performClick();
        TestApp.idle();
        // Opened read-write only to set the SQLite user version to 32.
        try (SQLiteDatabase copy = SQLiteDatabase.openDatabase(newestBackup().getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            copy.setVersion(32);
        }
        // A change that the declined restore must leave in place.
        technician.soname = "New";
        technicians.updateTechnician(technician);

        screen.findViewById(R.id.button_import_db).performClick();
        TestApp.idle();
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        shadowOf((ListView) latestAlert().findViewById(R.id.lv_backup)).performItemClick(0);
        TestApp.idle();
        // The too-old file is announced before any data is replaced.
        assertEquals(screen.getString(R.string.too_old_db_message), message(latestAlert()));
        click(latestAlert(), DialogInterface.BUTTON_NEGATIVE); // Close
        assertEquals(screen.getString(R.string.canceled), message(latestAlert()));
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);

        // Declining kept the newer name, and no activity was started.
        assertEquals("New", technicians.getTechnicianById(technician._id).soname);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void withoutPlayServicesNearbyScreenShowsTheirErrorAndStaysOff() {
        // Without the PlayServicesOnDevice shadow, the screen opens with a dialog showing and the
        // sync switch disabled, even with location granted.
        grantLocation();
        NearbySyncSettingsActivity screen = Robolectric.buildActivity(NearbySyncSettingsActivity.class).setup().get();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.findViewById(R.id.ch_box_wifi_synch_enable).isEnabled());
    }

    @Test
    @Config(shadows = PlayServicesOnDevice.class)
    public void secondaryDeviceDiscoversAndReportsNoMainDevice() {
        grantLocation();
        // Keeps the controller so the activity can be taken through the rest of its lifecycle at
        // the end.
        ActivityController<NearbySyncSettingsActivity> controller = Robolectric.buildActivity(NearbySyncSettingsActivity.class).setup();
        NearbySyncSettingsActivity screen = controller.get();
        SwitchCompat enable = screen.findViewById(R.id.ch_box_wifi_synch_enable);
        assertTrue(enable.isEnabled());

        enable.performClick();
        click(latestAlert(), DialogInterface.BUTTON_NEGATIVE); // secondary device
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE); // continue
        // After choosing the secondary role and continuing, Nearby sync is running and the Wi-Fi
        // client toast has been shown.
        assertTrue(NearbySync.getInstance().isNearbySyncRunning());
        assertEquals("Start Wi-Fi Client", ShadowToast.getTextOfLatestToast());
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE); // enable: waits for the main device

        // With no main device around, discovery ends with the Server Not Found toast, the switch
        // unchecked and sync stopped.
        waitForDiscoveryToGiveUp("Server Not Found");
        assertFalse(enable.isChecked());
        assertFalse(NearbySync.getInstance().isNearbySyncRunning());
        // Pauses, stops and destroys the activity before the test ends.
        controller.pause().stop().destroy();
    }

    @Test
    @Config(shadows = PlayServicesOnDevice.class)
    public void afterASyncTheBackgroundServerRuns() {
        grantLocation();
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<NearbySyncSettingsActivity> controller = Robolectric.buildActivity(NearbySyncSettingsActivity.class).setup();
        EventBus.getDefault().post(new SyncEvent(ConstantsValues.HANDSHAKE_PROPOSAL_RECEIVED)); // the sync ended with success
        TestApp.idle();
        // The event makes the app request StartWiFiService; Robolectric records the intent but
        // does not run the service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(StartWiFiService.class.getName(), started.getComponent().getClassName());

        // The system creates the started services and connects the binding.
        NearbyActiveService server = Robolectric.buildService(NearbyActiveService.class).create().get();
        // Registered before StartWiFiService runs, so a bind to NearbyActiveService receives this
        // instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, NearbyActiveService.class),
                new ComponentName(app, NearbyActiveService.class), server.onBind(null));
        // Runs the recorded intent through create and a start command with start id 1.
        Robolectric.buildService(StartWiFiService.class, started).create().startCommand(0, 1);
        TestApp.waitUntil("server running", server::isServerRunning);
        controller.pause().stop().destroy();
    }

    @Test
    @Config(shadows = PlayServicesOnDevice.class)
    public void sendDbAdvertisesThenFindsNoDevice() {
        TestApp.registerAdmin(TestApp.newEmail(), PASSWORD);
        grantLocation();
        WorkWithDBActivity db = Robolectric.buildActivity(WorkWithDBActivity.class).setup().get();
        db.findViewById(R.id.button_send_db).performClick();
        // The send button only records the next activity; the test builds SendDBActivity from that
        // intent itself.
        Intent next = shadowOf(db).getNextStartedActivity();
        assertEquals(SendDBActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<SendDBActivity> controller = Robolectric.buildActivity(SendDBActivity.class, next).setup();
        SendDBActivity send = controller.get();

        send.findViewById(R.id.button_start_advertising).performClick();
        TestApp.idle();
        // Once advertising is confirmed by a toast, the send button is shown.
        assertEquals(send.getString(R.string.advertising_started), ShadowToast.getTextOfLatestToast());
        assertTrue(send.findViewById(R.id.button_send_db).isShown());

        send.findViewById(R.id.button_send_db).performClick();
        // With no receiver nearby, sending ends with the none_found toast and the button can be
        // used again.
        waitForDiscoveryToGiveUp(send.getString(R.string.none_found));
        assertTrue(send.findViewById(R.id.button_send_db).isEnabled());
        controller.pause().stop().destroy();
    }

    @Test
    public void migrationUploadsLocalDoctorAndOrderWithPaidPlan() {
        String email = TestApp.newEmail();
        TestApp.registerAdmin(email, PASSWORD);
        TestApp.grantPremiumPlan();
        // nanoTime makes the surname unique, so the Orders and Doctors lookups match only this
        // test's rows.
        String surname = "Brown" + System.nanoTime();
        Doctor doctor = DoctorsDataSource.getInstance().createDoctor(doctor(surname));
        Detail order = order(doctor._id, "0");
        order.patientSoname = surname;
        DetailsDataSource.getInstance().createOrder(order);

        // Runs the migration through Settings with the right password.
        applyFirebase(email, PASSWORD);
        DatabaseReference lab = labRef();
        // Waits for the order under the lab's Orders node, found by the surname inside its value.
        TestApp.waitUntil("uploaded order", () -> child(TestApp.read(lab.child("Orders")), surname) != null);
        Map.Entry<?, ?> uploadedDoctor = child(TestApp.read(lab.child("Doctors")), surname);
        assertNotNull(uploadedDoctor);
        // The uploaded order's doctor field must hold the uploaded doctor's key.
        assertEquals(uploadedDoctor.getKey(), ((Map<?, ?>) child(TestApp.read(lab.child("Orders")), surname).getValue()).get("doctor"));
    }

    @Test
    public void migrationRefusedForWrongPasswordAndWithoutPaidPlan() {
        String email = TestApp.newEmail();
        TestApp.registerAdmin(email, PASSWORD);
        // No paid plan is granted in this test.
        DoctorsDataSource.getInstance().createDoctor(doctor("Grey"));

        SettingsActivity settings = applyFirebase(email, "wrong1");
        // incorrect_data_input formatted with an empty argument gives the message's fixed start.
        // String.valueOf turns a missing message into the text null instead of throwing.
        String wrong = settings.getString(R.string.incorrect_data_input, "");
        TestApp.waitUntil("wrong password", () -> String.valueOf(message(latestAlert())).startsWith(wrong));
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);

        // The right password gets past sign-in, but the move is refused for lack of a subscription
        // and Doctors stays empty.
        submit(settings, email, PASSWORD);
        String refusal = settings.getString(R.string.need_make_subscription);
        TestApp.waitUntil("refusal", () -> refusal.equals(message(latestAlert())));
        assertNull(TestApp.read(labRef().child("Doctors")));
    }

    // ---- helpers

    /** A phone with Google Play services installed, as the Nearby screens need. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesOnDevice {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /** Opens the move-online screen from Settings and applies with the admin's account. */
    private static SettingsActivity applyFirebase(String email, String password) {
        // Builds the migration service and registers its binder for binds to its component, so
        // Settings connects to this instance.
        Application app = RuntimeEnvironment.getApplication();
        FirebaseMigrationService service = Robolectric.buildService(FirebaseMigrationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FirebaseMigrationService.class), service.onBind(new Intent()));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Calls the online-version handler directly instead of tapping through Settings.
        settings.onOnlineAppVersionClick();
        TestApp.idle();
        // Apply, then confirm, then submit the credentials.
        settings.findViewById(R.id.btnApply).performClick();
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        submit(settings, email, password);
        return settings;
    }

    /**
     * Types the credentials into the form inside fragmentContainer, presses apply and confirms the
     * dialog that follows.
     */
    private static void submit(SettingsActivity settings, String email, String password) {
        TestApp.type(settings.findViewById(R.id.fragmentContainer), R.id.inputEmail, email);
        TestApp.type(settings.findViewById(R.id.fragmentContainer), R.id.inputPassword, password);
        settings.findViewById(R.id.btnApply).performClick();
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
    }

    /** The entry under a node of the database stand-in whose value mentions the text. */
    private static Map.Entry<?, ?> child(Object node, String text) {
        // A node that is not a Map, including null when nothing is stored, has no entries.
        // Otherwise the first entry whose value's string form contains the text is returned.
        if (!(node instanceof Map)) return null;
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            if (String.valueOf(entry.getValue()).contains(text)) return entry;
        }
        return null;
    }

    /**
     * On a phone every context of the process finds the one database the app keeps open. The host
     * gives each test a new data folder while that database stays in the first test's folder.
     */
    private static void oneDatabaseFolder() throws java.io.IOException {
        // The path of the database file the helper has open.
        File live = new File(ADTD_LocalDBHelper.getInstance().getReadableDatabase().getPath());
        File here = RuntimeEnvironment.getApplication().getDatabasePath(live.getName());
        // The link is made only when no file is there yet; an existing file is left in place.
        if (!here.exists()) {
            here.getParentFile().mkdirs();
            java.nio.file.Files.createSymbolicLink(here.toPath(), live.toPath());
        }
    }

    private static DatabaseReference labRef() {
        // The lab's root: Users, then the session's master technician ref.
        return FirebaseDatabase.getInstance().getReference().child("Users")
                .child(SessionProvider.Companion.getInstance().getMasterTechnicianRef());
    }

    private static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static File newestBackup() {
        // Plain files only; sorted by path, the last one is the file whose name sorts highest.
        File[] files = new File(FilePaths.DB_DIRECTORY).listFiles(File::isFile);
        assertNotNull(files);
        Arrays.sort(files);
        assertTrue(files.length > 0);
        return files[files.length - 1];
    }

    private static AlertDialog latestAlert() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when the newest dialog is not an androidx AlertDialog, such as a DatePickerDialog.
        return dialog instanceof AlertDialog ? (AlertDialog) dialog : null;
    }

    /** Discovery gives up after two timer rounds of 10 s each, longer than one TestApp.waitUntil. */
    private static void waitForDiscoveryToGiveUp(String toast) {
        // 40 s covers the two 10-second rounds with margin. Each pass runs TestApp.idle and sleeps
        // 20 ms so real time passes.
        long end = System.currentTimeMillis() + 40000;
        while (!ShadowToast.showedToast(toast)) {
            assertTrue("Timed out waiting for " + toast, System.currentTimeMillis() < end);
            TestApp.idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption becomes a test failure.
                throw new AssertionError(e);
            }
        }
    }

    private static String message(AlertDialog dialog) {
        // Null for a missing dialog or one without a message view.
        TextView text = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return text == null ? null : text.getText().toString();
    }

    private static void click(AlertDialog dialog, int which) {
        // No null check: if the newest dialog is not an AlertDialog, this fails with a
        // NullPointerException. idle afterwards lets the next dialog appear.
        dialog.getButton(which).performClick();
        TestApp.idle();
    }

    private static Technician technician(String soname) {
        // Each call takes a new email from TestApp.newEmail.
        return new Technician("-1", soname, "Ann", "", "555", TestApp.newEmail(), "", "", "", "", 0, 0, 1, 0, 0, "pw", 0);
    }

    private static Doctor doctor(String soname) {
        return new Doctor("-1", soname, "Bob", "", "555", "d@example.com", "", "", "", "", 0, 0, 1, 0, 0);
    }

    private static Detail order(String doctorId, String technicianId) {
        long now = System.currentTimeMillis();
        // Two date strings, now and one ConstantsValues.ONE_DAY later, followed by now twice as
        // numbers.
        return new Detail("-1", "11", "A1", "", "", String.valueOf(now), String.valueOf(now + ConstantsValues.ONE_DAY), 1, 1, now, now,
                0, doctorId, "Patient", "m", 40, "", "", "0", "", "", "", 0, 100, 1, 0, technicianId, 0, 0, "0", 0, 0, 1);
    }
}
