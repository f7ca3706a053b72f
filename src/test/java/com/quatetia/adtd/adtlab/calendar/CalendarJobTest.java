/*
 * Exercises the calendar, the notes and the reminder alarms through real activities on
 * Robolectric. Orders and notes are created through repositories or the UI. The month grid, the
 * per-day list and the notes list are then checked with helpers that map days to grid positions
 * and lay out RecyclerView rows one at a time in a fixed frame. Reminder tests inspect the alarm
 * the app arms, fire it and check the scheduled job. They then call the JobIntentService's
 * onHandleWork by reflection with the alarm's intent and inspect the posted notification. notes()
 * reads the notes node once and blocks until its listener answers.
 */
package com.quatetia.adtd.adtlab.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.calendar.CalendarActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailTabsActivity;
import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity;
import com.quatetia.adtd.adtlab.activity.notes.AddEditNoteActivity;
import com.quatetia.adtd.adtlab.appCore.database.datasource.NotesDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Note;
import com.quatetia.adtd.adtlab.appCore.notification.NotificationNotesServiceNew;
import com.quatetia.adtd.adtlab.appCore.notification.NotificationOrdersServiceNew;
import com.quatetia.adtd.adtlab.appCore.receivers.AlarmNotesReceiver;
import com.quatetia.adtd.adtlab.appCore.receivers.AlarmReceiverDTDLab;
import com.quatetia.adtd.adtlab.appCore.utils.alarm.AlarmDetailHelper;
import com.quatetia.adtd.adtlab.appCore.repositories.note.NoteRepo;
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo;
import com.quatetia.adtd.adtlab.firebase.models.NoteF;
import com.quatetia.adtd.adtlab.firebase.models.OrderF;
import com.quatetia.adtd.adtlab.session.SessionProvider;
import com.quatetia.adtd.adtlab.testutil.TestApp;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Calendar with the orders due by day, notes, and note reminders. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobTest {

    @After
    public void tearDown() {
        TestApp.stopKoin();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void calendarCountsOrdersByDayAndListsThem() {
        // Registers a new admin and lands on the menu list; that session supplies the technician
        // id addOrder uses.
        MainMenuActivity menu = openMainMenu();
        // Days 10 and 20 of this month at noon; dayOfThisMonth moves a requested day that is today
        // to the next day.
        long dayA = dayOfThisMonth(10), dayB = dayOfThisMonth(20);
        // Two orders on day A and one on day B produce the two count colours checked below.
        addOrder("Brown", dayA);
        addOrder("Green", dayA);
        addOrder("White", dayB);

        DetailTabsActivity tabs = openFromMenu(menu, R.string.mainMenu_Calendar);
        GridView grid = tabs.findViewById(R.id.v2_month_view_calendar_grid);
        // Day A, with two orders, should get the orange selector and day B, with one, the green
        // one. background() returns 0 for a cell not yet drawn, so the wait keeps polling until
        // the grid appears.
        TestApp.waitUntil("day counts", () -> background(cell(grid, dayA)) == R.drawable.calendar_item_selector_orange
                && background(cell(grid, dayB)) == R.drawable.calendar_item_selector_green);

        // The OK button belongs to picker mode and must stay hidden when the calendar is a tab.
        assertFalse("picker buttons hidden on the tab", tabs.findViewById(R.id.v2_month_view_calendar_fragment_btnOk).isShown());
        RecyclerView dayList = tabs.findViewById(R.id.v2_details_by_day_list_fragment_rv);
        // Tapping a cell fills the per-day list with that day's orders.
        tap(grid, dayA);
        TestApp.waitUntil("orders of day A", () -> texts(dayList).contains("Brown") && texts(dayList).contains("Green"));
        // Exact counts show the list holds only the tapped day's orders, not the whole month.
        assertEquals(2, dayList.getAdapter().getItemCount());
        tap(grid, dayB);
        TestApp.waitUntil("orders of day B", () -> texts(dayList).contains("White"));
        assertEquals(1, dayList.getAdapter().getItemCount());
    }

    @Test
    public void noteIsAddedEditedDoneAndDeleted() {
        MainMenuActivity menu = openMainMenu();
        DetailTabsActivity tabs = openFromMenu(menu, R.string.mainMenu_Notes);

        // The add button on the notes tab opens the note editor.
        tabs.findViewById(R.id.v2_details_doctor_list_tab_add).performClick();
        AddEditNoteActivity add = (AddEditNoteActivity) TestApp.startNext(tabs);
        TestApp.type(add.findViewById(R.id.contentFrame), R.id.et_note_title, "Order gold");
        TestApp.type(add.findViewById(R.id.contentFrame), R.id.et_note_content, "Two grams");
        add.findViewById(R.id.fab_edit_note_done).performClick();
        // Saving stores the note and finishes the editor; notes() reads it back from the notes
        // node.
        TestApp.waitUntil("note saved", () -> notes().size() == 1 && add.isFinishing());
        assertEquals("Two grams", notes().get(0).getBody());

        // Robolectric does not deliver the editor's result to the tab by itself, so returnResult
        // hands it over before the list is checked.
        returnResult(tabs, add);
        RecyclerView list = tabs.findViewById(R.id.rv_notes);
        TestApp.waitUntil("note listed", () -> texts(list).contains("Order gold"));

        // The click goes to the row's card view, which opens the editor on that note.
        row(list, "Order gold").findViewById(R.id.notes_list_item_cv).performClick();
        AddEditNoteActivity edit = (AddEditNoteActivity) TestApp.startNext(tabs);
        TextView title = edit.findViewById(R.id.et_note_title);
        // The editor fills its fields asynchronously, so the title is awaited before it is edited.
        TestApp.waitUntil("note loaded", () -> "Order gold".contentEquals(title.getText()));
        title.setText("Order silver");
        edit.findViewById(R.id.fab_edit_note_done).performClick();
        TestApp.waitUntil("note edited", () -> "Order silver".equals(notes().get(0).getTitle()) && edit.isFinishing());

        // No screen marks a note done (the editor's done item is hidden); the repository does.
        NoteRepo.Companion.getInstance().completeNote(new Note(notes().get(0)), doneCallback());
        // completeNote receives a Note built from the stored row, and the done flag is then read
        // back from the node.
        TestApp.waitUntil("note done", () -> notes().get(0).getDone());

        returnResult(tabs, edit);
        TestApp.waitUntil("edited note listed", () -> texts(list).contains("Order silver"));
        row(list, "Order silver").findViewById(R.id.notes_list_item_cv).performClick();
        AddEditNoteActivity delete = (AddEditNoteActivity) TestApp.startNext(tabs);
        TestApp.waitUntil("note loaded", () -> "Order silver".contentEquals(((TextView) delete.findViewById(R.id.et_note_title)).getText()));
        // Deletion goes through the editor's remove menu item, which must drop the note and close
        // the editor.
        shadowOf(delete).clickMenuItem(R.id.action_remove_note);
        TestApp.waitUntil("note deleted", () -> notes().isEmpty() && delete.isFinishing());
    }

    @Test
    public void noteReminderPostsNotificationAndIsReArmedAtBoot() throws Exception {
        TestApp.registerAdmin(TestApp.newEmail(), "secret1");
        Context context = RuntimeEnvironment.getApplication();
        // One hour ahead, so the reminder time is in the future when the note is created.
        long at = System.currentTimeMillis() + 3600_000L;
        // Creating the note through NotesDataSource is what arms the alarm inspected next.
        Note note = NotesDataSource.getInstance().createNote(new Note("Call the clinic", "Crowns are ready",
                "1", System.currentTimeMillis(), System.currentTimeMillis(), at, true, false, false, 0), false);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // peekNextScheduledAlarm gives the earliest alarm, whose trigger time must equal the
        // note's time to the millisecond.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull("alarm armed", alarm);
        assertEquals(at, alarm.triggerAtTime);
        // The PendingIntent's saved intent is kept before firing, because it carries the extras
        // the service needs later.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // Firing delivers the broadcast, and the receiver must then schedule a job under its
        // JOB_ID.
        alarms.fireAlarm(alarm);
        TestApp.idle();
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The pending job must name NotificationNotesServiceNew as its service.
        assertEquals(NotificationNotesServiceNew.class.getName(),
                shadowOf(jobs).getPendingJob(AlarmNotesReceiver.JOB_ID).getService().getClassName());

        // Robolectric's JobScheduler keeps the job but not its work: the service is handed the alarm's extras.
        runWork(NotificationNotesServiceNew.class, fired);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        // Exactly one notification is posted, titled with the note's title.
        assertEquals(1, posted.size());
        assertEquals("Call the clinic", String.valueOf(posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));
        // Its sound is the app's own sound resource.
        assertEquals("raw", context.getResources().getResourceTypeName(Integer.parseInt(posted.get(0).sound.getLastPathSegment())));
        // Tapping the notification must open the note editor with EDIT_NOTE_ID set to this note's
        // id.
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(AddEditNoteActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(note.getId(), open.getStringExtra("EDIT_NOTE_ID"));

        // Firing consumed the alarm, so only the boot broadcast below can arm it again.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // The boot broadcast is limited to the app's package and must re-arm the alarm for the
        // same time.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        TestApp.idle();
        assertEquals(at, alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void emptyNoteIsRefusedWithSnackbar() {
        MainMenuActivity menu = openMainMenu();
        DetailTabsActivity tabs = openFromMenu(menu, R.string.mainMenu_Notes);
        tabs.findViewById(R.id.v2_details_doctor_list_tab_add).performClick();
        AddEditNoteActivity add = (AddEditNoteActivity) TestApp.startNext(tabs);
        // Saving with both fields empty must show the empty_note_message snackbar, keep the editor
        // open and store nothing.
        add.findViewById(R.id.fab_edit_note_done).performClick();
        // The snackbar text is searched across the editor's whole decor view.
        TestApp.waitUntil("snackbar", () -> texts(add.getWindow().getDecorView()).contains(add.getString(R.string.empty_note_message)));
        assertFalse(add.isFinishing());
        assertTrue(notes().isEmpty());
    }

    @Test
    public void longPressOnDayAddsNoteForThatDay() {
        MainMenuActivity menu = openMainMenu();
        long day = dayOfThisMonth(12);
        DetailTabsActivity tabs = openFromMenu(menu, R.string.mainMenu_Calendar);
        GridView grid = tabs.findViewById(R.id.v2_month_view_calendar_grid);
        TestApp.waitUntil("grid", () -> cell(grid, day) != null);
        // GridView has no public long-press helper, so the listener is called directly, with the
        // cell, its position and the position again as the id.
        int pos = position(grid, day);
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell(grid, day), pos, pos);

        AddEditNoteActivity add = (AddEditNoteActivity) TestApp.startNext(tabs);
        TestApp.type(add.findViewById(R.id.contentFrame), R.id.et_note_title, "Fit at the clinic");
        add.findViewById(R.id.fab_edit_note_done).performClick();
        TestApp.waitUntil("note saved", () -> notes().size() == 1);
        Calendar attached = Calendar.getInstance();
        // getAlarmDate holds seconds. It is cast to long before the multiplication so the product
        // cannot overflow an int; 86400 s becomes 86,400,000 ms.
        attached.setTimeInMillis((long) notes().get(0).getAlarmDate() * 1000L);
        Calendar wanted = Calendar.getInstance();
        wanted.setTimeInMillis(day);
        // Only the day of month is compared; the time of day the app attaches is not checked.
        assertEquals(wanted.get(Calendar.DAY_OF_MONTH), attached.get(Calendar.DAY_OF_MONTH));

        tap(grid, day);
        RecyclerView dayList = tabs.findViewById(R.id.v2_details_by_day_list_fragment_rv);
        // The new note must also appear in the per-day list of the day it was added for.
        TestApp.waitUntil("note in day list", () -> texts(dayList).contains("Fit at the clinic"));
    }

    @Test
    public void calendarPicksDateForTheNoteForm() {
        MainMenuActivity menu = openMainMenu();
        DetailTabsActivity tabs = openFromMenu(menu, R.string.mainMenu_Notes);
        tabs.findViewById(R.id.v2_details_doctor_list_tab_add).performClick();
        AddEditNoteActivity add = (AddEditNoteActivity) TestApp.startNext(tabs);
        // The date field opens CalendarActivity as a picker, awaiting a result.
        add.findViewById(R.id.note_date).performClick();
        CalendarActivity picker = (CalendarActivity) TestApp.startNext(add);

        long day = dayOfThisMonth(15);
        GridView grid = picker.findViewById(R.id.v2_month_view_calendar_grid);
        TestApp.waitUntil("grid", () -> cell(grid, day) != null);
        tap(grid, day);
        // In picker mode a tap reveals the OK button, unlike on the tab.
        assertTrue(picker.findViewById(R.id.v2_month_view_calendar_fragment_btnOk).isShown());
        picker.findViewById(R.id.v2_month_view_calendar_fragment_btnOk).performClick();
        assertTrue(picker.isFinishing());
        // The picker returns the chosen day of month in the "day" extra.
        Intent result = shadowOf(picker).getResultIntent();
        Calendar wanted = Calendar.getInstance();
        wanted.setTimeInMillis(day);
        assertEquals(wanted.get(Calendar.DAY_OF_MONTH), result.getIntExtra("day", 0));

        returnResult(add, picker);
        // The form shows the date in the app's day_date_format pattern; SimpleDateFormat(String)
        // uses the default locale, the same one the app's formatter gets.
        String shown = new java.text.SimpleDateFormat(add.getString(R.string.day_date_format)).format(day);
        assertTrue(texts(add.findViewById(R.id.note_date)).contains(shown));
    }

    @Test
    public void orderReminderOpensCalendarOnItsDay() throws Exception {
        TestApp.registerAdmin(TestApp.newEmail(), "secret1");
        // Forty minutes ahead, which is later than the half-hour lead checked below, so the
        // trigger time is still in the future.
        long due = System.currentTimeMillis() + 40 * 60_000L;
        addOrder("Brown", due);
        OrderF reminded = new OrderF();
        reminded.setId("7");
        // Fit dates are stored in whole seconds.
        reminded.setFitDate(due / 1000);
        // doAlarm arms the order reminder for this detail, whose id "7" reappears in the
        // notification title.
        AlarmDetailHelper.doAlarm(new Detail(reminded));

        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The trigger is 30 minutes (1,800,000 ms) before the fit time after it drops its
        // milliseconds. For due = 2,400,500 ms, due/1000*1000 = 2,400,000, and the trigger is
        // 600,000.
        assertEquals((due / 1000) * 1000 - 1800_000L, alarm.triggerAtTime);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        alarms.fireAlarm(alarm);
        TestApp.idle();
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Firing must leave a pending job under the order receiver's JOB_ID.
        assertNotNull(shadowOf(jobs).getPendingJob(AlarmReceiverDTDLab.JOB_ID));
        // The orders service handles the alarm's saved intent and posts the notification.
        runWork(NotificationOrdersServiceNew.class, fired);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(nm).getAllNotifications().get(0);
        // The title ends with the order id 7.
        assertTrue(String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TITLE)).endsWith("7"));
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        // The calendar is built from the notification's own content intent, so the day list below
        // is what tapping the notification leads to.
        CalendarActivity calendar = (CalendarActivity) Robolectric.buildActivity(CalendarActivity.class, open).setup().get();
        GridView grid = calendar.findViewById(R.id.v2_month_view_calendar_grid);
        TestApp.waitUntil("grid", () -> cell(grid, due) != null);
        tap(grid, due);
        RecyclerView dayList = calendar.findViewById(R.id.v2_details_by_day_list_fragment_rv);
        TestApp.waitUntil("order listed", () -> texts(dayList).contains("Brown"));
        // Tapping it opens the password prompt, whose login list holds the local technicians:
        // none in this online build, where no order alarm is ever armed.
    }

    // ---------------------------------------------------------------- helpers

    static MainMenuActivity openMainMenu() {
        // Each call registers a new admin account and returns its main menu.
        return TestApp.adminOnMenu(TestApp.newEmail(), "secret1");
    }

    static DetailTabsActivity openFromMenu(MainMenuActivity menu, int itemText) {
        // The row with the item's text is found by laying out the menu list, and then its card
        // view is clicked.
        RecyclerView items = menu.findViewById(R.id.v2_main_menu_list_fragment_rv);
        row(items, menu.getString(itemText)).findViewById(R.id.v2_main_menu_list_item_cardView).performClick();
        return (DetailTabsActivity) TestApp.startNext(menu);
    }

    /** Adds an order due for fitting on the given day through the orders repository. */
    static void addOrder(String patient, long fitMillis) {
        OrderF order = new OrderF();
        order.setName(patient);
        // Milliseconds become seconds by integer division, dropping the remainder.
        order.setFitDate(fitMillis / 1000);
        // The order belongs to the current session's technician, so that session's calendar lists
        // it.
        order.setTechnician(SessionProvider.Companion.getInstance().getCurrentTechnicianId());
        AtomicInteger done = new AtomicInteger();
        OrdersRepo.Companion.getInstance().createOrder(new Detail(order), new OrdersRepo.OnActionDoneCallback() {
            @Override public void onActionDone() { done.incrementAndGet(); }
            @Override public void onFailure() { throw new AssertionError("order not saved"); }
        });
        // createOrder answers asynchronously, and the counter tells the wait that the save
        // finished.
        TestApp.waitUntil("order saved", () -> done.get() == 1);
    }

    /** The notes of the lab as the database stand-in holds them. */
    static List<NoteF> notes() {
        // Collects the children of the notes ref from one single-value read. onCancelled also
        // counts, so a cancelled read ends the wait with whatever was collected.
        List<NoteF> result = new ArrayList<>();
        AtomicInteger read = new AtomicInteger();
        SessionProvider.Companion.getInstance().getNotesRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) result.add(child.getValue(NoteF.class));
                read.incrementAndGet();
            }
            @Override public void onCancelled(DatabaseError error) { read.incrementAndGet(); }
        });
        TestApp.waitUntil("notes read", () -> read.get() == 1);
        return result;
    }

    static NoteRepo.OnActionDoneCallback doneCallback() {
        return new NoteRepo.OnActionDoneCallback() {
            // Success needs no action; a failure throws an AssertionError from the callback.
            @Override public void onActionSuccess() { }
            @Override public void onFailure() { throw new AssertionError("note action failed"); }
        };
    }

    /**
     * Returns noon of the given day in this month, moved one day later when it is today; asking
     * for 10 on the 10th gives the 11th.
     */
    static long dayOfThisMonth(int day) {
        Calendar c = Calendar.getInstance();
        if (c.get(Calendar.DAY_OF_MONTH) == day) day++;
        c.set(Calendar.DAY_OF_MONTH, day);
        // Noon keeps the instant well inside its day, so later day comparisons do not depend on
        // the hour.
        c.set(Calendar.HOUR_OF_DAY, 12);
        return c.getTimeInMillis();
    }

    /**
     * Scans the grid adapter, whose items are millisecond Longs, for the entry with the same year
     * and day of year. It throws when the shown month lacks that day.
     */
    static int position(GridView grid, long dayMillis) {
        Calendar wanted = Calendar.getInstance(), item = Calendar.getInstance();
        wanted.setTimeInMillis(dayMillis);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            item.setTimeInMillis((Long) grid.getAdapter().getItem(i));
            if (item.get(Calendar.YEAR) == wanted.get(Calendar.YEAR)
                    && item.get(Calendar.DAY_OF_YEAR) == wanted.get(Calendar.DAY_OF_YEAR)) return i;
        }
        throw new AssertionError("day not in grid");
    }

    static View cell(GridView grid, long dayMillis) {
        if (grid.getAdapter() == null) return null;
        // An adapter position becomes a child index by subtracting the first visible position;
        // getChildAt gives null for a cell not laid out.
        return grid.getChildAt(position(grid, dayMillis) - grid.getFirstVisiblePosition());
    }

    static void tap(GridView grid, long dayMillis) {
        int pos = position(grid, dayMillis);
        // performItemClick calls the grid's item click listener with the position as the id, as a
        // touch would.
        grid.performItemClick(cell(grid, dayMillis), pos, pos);
        TestApp.idle();
    }

    static int background(View view) {
        // Returns the resource id the background drawable was created from, or 0 when the view or
        // its background is missing.
        return view == null || view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * The texts of all visible views under root; a list is laid out in a phone-sized frame one
     * row at a time (its generated rows are a screen tall).
     */
    static String texts(View root) {
        StringBuilder out = new StringBuilder();
        if (root instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) root;
            // Each adapter position is laid out on its own, since rows a screen tall would
            // otherwise leave most positions unbound.
            for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder holder = laidOut(rv, i);
                if (holder != null) collect(holder.itemView, out);
            }
        } else {
            collect(root, out);
        }
        return out.toString();
    }

    static RecyclerView.ViewHolder laidOut(RecyclerView rv, int position) {
        // Scrolling to the position, then measuring and laying out at 1080×1920, binds that row;
        // findViewHolderForAdapterPosition returns null if it is still unbound.
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position);
    }

    private static void collect(View view, StringBuilder out) {
        // Hidden subtrees are skipped, and each visible TextView's text is appended followed by a
        // newline.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    static View row(RecyclerView rv, String text) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = laidOut(rv, i);
            // Matching is by substring on all the row's texts, so the first row containing the
            // string wins; the test fails when no row has it.
            if (holder != null && texts(holder.itemView).contains(text)) return holder.itemView;
        }
        throw new AssertionError("No row " + text);
    }

    static void returnResult(Activity caller, Activity finished) {
        // The request intent names the finished activity's class. Robolectric matches it against
        // the caller's startActivityForResult to find the request code, then passes on the
        // finished activity's result code and intent.
        shadowOf(caller).receiveResult(new Intent(caller, finished.getClass()),
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        TestApp.idle();
    }

    static void runWork(Class<? extends JobIntentService> cls, Intent work) throws Exception {
        JobIntentService service = Robolectric.buildService(cls).create().get();
        // onHandleWork is protected, so it is looked up on JobIntentService and made accessible.
        // Invoking it runs the subclass override on this thread, and its exceptions arrive wrapped
        // in InvocationTargetException.
        Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, work);
    }
}
