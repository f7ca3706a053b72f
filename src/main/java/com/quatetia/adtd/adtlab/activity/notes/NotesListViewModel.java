/*
 * Backs a notes list that shows one calendar month at a time. selectedDate acts as the month
 * cursor. The prev/next buttons and setSelectedDate move it and call loadNotes, which refreshes
 * the month label, computes the first and last millisecond of that month and asks NoteRepo for the
 * notes in that range. The repo callback clears dataLoading and publishes the list through items.
 * The navigator is held only between onActivityCreated and onActivityDestroyed.
 */
package com.quatetia.adtd.adtlab.activity.notes;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.view.View;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.database.datasource.NotesDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Note;
import com.quatetia.adtd.adtlab.appCore.repositories.note.NoteRepo;
import com.quatetia.adtd.adtlab.appCore.utils.CalendarUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NotesListViewModel extends AndroidViewModel implements NotesDataSource.LoadNotesCallback {

    private static final String TAG = NotesListViewModel.class.getSimpleName();
    /**
     * Starts as the empty list set in the constructor and is replaced whole on every load.
     */
    public final MutableLiveData<List<Note>> items = new MutableLiveData<>();

    public final ObservableBoolean dataLoading = new ObservableBoolean(false);
    public final ObservableField<String> noTasksLabel = new ObservableField<>();
    public final ObservableField<String> selectedMonth = new ObservableField<>();
    public final ObservableField<Drawable> noTaskIconRes = new ObservableField<>();

    final ObservableField<String> snackbarText = new ObservableField<>();

    /**
     * Mutable month cursor: only its month and year affect the query range, so any day inside a
     * month selects the whole month.
     */
    private Calendar selectedDate = Calendar.getInstance();

    private NotesNavigator mNavigator;
    private final Context mContext; // To avoid leaks, this must be an Application Context.

    public NotesListViewModel(Application application) {
        super(application);
        Log.d(TAG, "NotesListViewModel constructor");
        mContext = application.getApplicationContext(); // Application context
        // Sets the label here so the bound header already shows the current month before any load
        // finishes.
        setSelectedMonth(getMonthStr(selectedDate));
        setItems(new ArrayList<>());
    }


    /*
        Called when the view was created.
     */
    void onActivityCreated(NotesNavigator mNavigator) {
        this.mNavigator = mNavigator;
    }


    /*
        Called when the view was destroyed.
     */
    void onActivityDestroyed() {
        mNavigator = null;
    }

    /**
     * Loads the notes of the selected month unless a load is already in progress.
     */
    public void start() {
        // This guard covers only start(). setSelectedDate, reloadData and the month buttons call
        // loadNotes whether or not a load is running.
        if(dataLoading.get()){
            return; // call for data loading has already been done
        }
        loadNotes();
    }

    public void setSelectedDate(long selectedTimeInMillis){
        selectedDate.setTimeInMillis(selectedTimeInMillis);
        loadNotes();

    }

    public void setItems(List<Note> notes) {
        // Reads the list's size for the log, so notes must be non-null. MutableLiveData.setValue
        // must be called on the main thread.
        Log.e(TAG, "setItems() notes.size() = " + notes.size());
        items.setValue(notes);
    }

    public void reloadData() {
        loadNotes();
    }

    public MutableLiveData<List<Note>> getItems() {
        return items;
    }


    private void loadNotes() {
        // Stays true until the repo callback runs, and start() checks it to skip a second load.
        dataLoading.set(true);
        setSelectedMonth(getMonthStr(selectedDate));
        long fromDate = getCurrentMonthStartDate(selectedDate);
        long toDate = getCurrentMonthEndDate(selectedDate);

        // Both bounds are inclusive millisecond timestamps covering exactly the selected month, as
        // computed by the two helpers below.
        NoteRepo.Companion.getInstance().getNotesByPeriod(fromDate, toDate, (notes) -> {
            dataLoading.set(false);
            setItems(notes);
        });
    }

    private void setSelectedMonth(String  month) {
        selectedMonth.set(month);
    }

    public ObservableField<String> getSelectedMonth() {
        return this.selectedMonth;
    }

    // Callbacks from data source
    @Override
    public void onNotesLoaded(ArrayList<Note> notes) {
        // Ends a load the same way the NoteRepo lambda in loadNotes does.
        dataLoading.set(false);
        setItems(notes);
    }

    @Override
    public void onDataNotAvailable() {
        // Publishes an empty list instead of keeping the previous month's notes on screen.
        dataLoading.set(false);
        setItems(new ArrayList<>());
    }

    public String getSnackbarText() {
        return snackbarText.get();
    }

    public void onClickPrevButton(View view){

        // Calendar.add rolls the year, so stepping back from January gives December of the
        // previous year. A day such as 31 is clamped to the shorter month's last day.
        selectedDate.add(Calendar.MONTH, -1);
        loadNotes();
    }

    public void onClickNextButton(View view){
        selectedDate.add(Calendar.MONTH, 1);
        loadNotes();
    }

    private String getMonthStr(Calendar date){
        // Calendar.MONTH is zero-based (January is 0), and that raw value is what parseMonth
        // receives. The label is the month text, a space, then the year.
        return CalendarUtils.parseMonth(AppDTLab.Companion.getContext(), date.get(Calendar.MONTH))
                + " " + date.get(Calendar.YEAR);
    }

    private long getCurrentMonthStartDate(Calendar date) {
        // Works on a copy so the selectedDate cursor is not moved.
        Calendar currentMonth = Calendar.getInstance();
        currentMonth.setTimeInMillis(date.getTimeInMillis());
        currentMonth.set(Calendar.DAY_OF_MONTH, 1);
        // Zeroing HOUR_OF_DAY after HOUR leaves the result at midnight for both the 12-hour and
        // 24-hour fields.
        currentMonth.set(Calendar.HOUR, 0);
        currentMonth.set(Calendar.HOUR_OF_DAY, 0);
        currentMonth.set(Calendar.MINUTE, 0);
        currentMonth.set(Calendar.SECOND, 0);
        currentMonth.set(Calendar.MILLISECOND, 0);
        return currentMonth.getTimeInMillis();
    }


    private long getCurrentMonthEndDate(Calendar date) {
        Calendar currentMonth = Calendar.getInstance();
        currentMonth.setTimeInMillis(date.getTimeInMillis());
        // Example: a cursor on day 15 of a month moves to day 15 of the next month, then to day 1
        // at 00:00:00.000, and the final minus 1 ms gives 23:59:59.999 on the selected month's
        // last day.
        currentMonth.add(Calendar.MONTH, 1);
        currentMonth.set(Calendar.DAY_OF_MONTH, 1);
        currentMonth.set(Calendar.HOUR, 0);
        currentMonth.set(Calendar.HOUR_OF_DAY, 0);
        currentMonth.set(Calendar.MINUTE, 0);
        currentMonth.set(Calendar.SECOND, 0);
        currentMonth.set(Calendar.MILLISECOND, 0);
        // one millisecond before the start of the next month
        currentMonth.add(Calendar.MILLISECOND, -1);
        return currentMonth.getTimeInMillis();
    }


    public static String dateToString(long date) {
        // Produces a two-digit day, abbreviated month, four-digit year and 24-hour time in the
        // device's default locale and time zone.
        return DateFormat.format("dd MMM yyyy HH:mm:ss", date).toString();
    }


}
