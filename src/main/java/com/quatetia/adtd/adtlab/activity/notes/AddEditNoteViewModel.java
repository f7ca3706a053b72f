/*
 * Backs the add/edit note screen: data-bound observable fields hold the title, content, favourite
 * flag and the formatted date and time, while the private date and needAlarm fields hold the
 * values that are actually saved. The host activity calls onActivityCreated with its navigator,
 * then start with a note id or null; a non-null id triggers one asynchronous load through NoteRepo
 * that fills the fields. saveNote then creates or updates the note through NoteRepo, and
 * deleteNote removes it. Success goes to the navigator and failure to snackbarText, with
 * dataLoading true while a repository call is in flight.
 */
package com.quatetia.adtd.adtlab.activity.notes;

import android.app.Application;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.lifecycle.AndroidViewModel;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Note;
import com.quatetia.adtd.adtlab.appCore.repositories.note.NoteRepo;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AddEditNoteViewModel extends AndroidViewModel {
    private static final String TAG = "AddEditNoteViewModel";

    public final ObservableField<String> title = new ObservableField<>();
    public final ObservableField<String> content = new ObservableField<>();
    public final ObservableField<String> dateStr = new ObservableField<>();
    public final ObservableField<String> timeStr = new ObservableField<>();
    /**
     * Attached date-time in epoch milliseconds; 0 means none chosen, which the date and time
     * strings render as placeholder prompts.
     */
    private long date;
    /**
     * Set only by setTimeStr when given a non-zero time; saved with the note and compared against
     * the loaded note in hasChangesForSave.
     */
    private boolean needAlarm;
    @NonNull
    public final ObservableBoolean dataLoading = new ObservableBoolean(false);

    public final ObservableBoolean isFavorite = new ObservableBoolean(false);

    public final ObservableField<String> snackbarText = new ObservableField<>();

    /**
     * The note as loaded from the repository; stays null for a new note or until the load
     * succeeds, and update and delete refuse to proceed without it.
     */
    @Nullable
    private Note currentNote;
    /**
     * Stops a repeated start from reloading, so edits already typed into the fields are not
     * overwritten.
     */
    private boolean mIsDataLoaded = false;

    private boolean mIsNewNote;



    private final Context mContext; // To avoid leaks, this must be an Application Context.

    private String mNoteId;

    /**
     * Set between onActivityCreated and onActivityDestroyed; the navigate helpers check it for
     * null so a callback that completes after onActivityDestroyed does nothing.
     */
    private AddEditNoteNavigator mAddEditNoteNavigator;

    public AddEditNoteViewModel(@NonNull Application context) {
        super(context);
        Log.d(TAG, "AddEditNoteViewModel constructor");
        mContext = context.getApplicationContext();

    }

    void onActivityCreated(AddEditNoteNavigator navigator) {
        this.mAddEditNoteNavigator = navigator;
    }

    void onActivityDestroyed() {
        mAddEditNoteNavigator = null;
    }

    /**
     * The checks are ordered: an in-flight load wins, then a null id marks a new note, then an
     * already-loaded note is kept; e.g. calling start twice with the same id after the first load
     * finished does not reload.
     */
    public void start(@Nullable String noteId) {
        if (dataLoading.get()) {
            // Already loading, ignore.
            return;
        }
        mNoteId = noteId;
        if (noteId == null) {
            // No need to populate, it's a new note
            mIsNewNote = true;
            return;
        }
        if (mIsDataLoaded) {
            // No need to populate, already have data.
            return;
        }
        mIsNewNote = false;
        loadNote(noteId);
    }

    /**
     * dataLoading is raised before the call so a concurrent start returns early; both callbacks
     * lower it again.
     */
    private void loadNote(String noteId) {
        dataLoading.set(true);
        NoteRepo.Companion.getInstance().loadNoteById(noteId, new NoteRepo.OnNoteLoadedCallback() {
            @Override
            public void onNoteLoaded(@NonNull Note note) {
                currentNote = note;
                title.set(note.getTitle());
                content.set(note.getContent());
                isFavorite.set(note.isFavorite());
                setDate(note.getDateAttached());
                // Only a note that needs an alarm gets a time string; setTimeStr also sets
                // needAlarm when the attached time is non-zero and repeats the setDate above.
                if (note.isNeedAlarm()) setTimeStr(note.getDateAttached());
                dataLoading.set(false);
                // Set last and only on success, so after a failed load the next start tries again.
                mIsDataLoaded = true;
            }

            @Override
            public void onFailure() {
                dataLoading.set(false);
                snackbarText.set(AppDTLab.Companion.getResString(R.string.common_error));
            }
        });
    }



    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite.set(isFavorite);
    }

    public ObservableBoolean getIsFavorite() {
        return isFavorite;
    }

    /**
     * Keeps the raw value for saving and refreshes the displayed date string; passing 0 shows the
     * choose-date prompt.
     */
    public void setDate(long dateTime) {
        Log.e(TAG, "setDate(long dateTime)" + dateTime);
        this.date = dateTime;
        setDateStr(dateTime);
    }

    public long getDate() {
        return date;
    }

    public void setDateStr(long dateTime) {
        dateStr.set(getDateString(dateTime));
    }

    public ObservableField<String> getDateStr() {
        return dateStr;
    }

    /**
     * Unlike setDate, this also records that the note needs an alarm, and a non-zero time replaces
     * the whole stored date-time; e.g. a picker result of 5000 ms makes date 5000 and needAlarm
     * true.
     */
    public void setTimeStr(long dateTime) {
        if (dateTime != 0) needAlarm = true;
        this.setDate(dateTime);
        timeStr.set(getTimeString(dateTime));
    }

    public ObservableField<String> getTimeStr() {
        return timeStr;
    }

    /**
     * Null fields become empty strings before saving; the choice between create and update comes
     * from start, not from whether currentNote is set.
     */
    public void saveNote() {
        Log.e(TAG, "needAlarm = " + needAlarm);
        String currentTitle = title.get() == null ? "" : title.get();
        String currentContent = content.get() == null ? "" : content.get();

        if (isNewNote()) {
            createNote(currentTitle, currentContent, date, needAlarm, false);
        } else {
            updateNote(currentTitle, currentContent, date, needAlarm, false);
        }


    }


    public String getSnackbarText() {
        return snackbarText.get();
    }

    private boolean isNewNote() {
        return mIsNewNote;
    }

    private void createNote(String title, String content, long date, boolean needAlarm,
                            boolean isFavorite) {
        // Creation and last-change timestamps both take the current clock, and the owner is the
        // technician id stored in shared preferences.
        Note newNote = new Note(title, content, SharedPreferenceHelper.getCurrentTechnicianID(),
                System.currentTimeMillis(), System.currentTimeMillis(), date, needAlarm, isFavorite,
                false, 1
        );
        // An empty note is not sent to the repository; the user gets a message instead and
        // dataLoading is left untouched.
        if (newNote.isEmpty()) {
            snackbarText.set(mContext.getString(R.string.empty_note_message));
        } else {
            dataLoading.set(true);
            NoteRepo.Companion.getInstance().createNote(newNote, new NoteRepo.OnActionDoneCallback() {
                @Override
                public void onActionSuccess() {
                    dataLoading.set(false);
                    navigateOnNoteSaved(newNote);
                }

                @Override
                public void onFailure() {
                    dataLoading.set(false);
                    snackbarText.set(AppDTLab.Companion.getResString(R.string.common_error));
                }
            });
        }
    }

    /**
     * Rebuilds the note from the edited values while keeping the loaded note's id, owner, creation
     * time and done flag; only the modification time is set to now.
     */
    private void updateNote(String title, String content, long date, boolean needAlarm,
                            boolean isFavorite) {
        if (isNewNote()) {
            throw new RuntimeException("updateNote() was called but note is new.");
        }
        // A non-new note whose load failed or hasn't finished cannot be updated, since the kept
        // fields come from currentNote.
        if (currentNote == null) {
            snackbarText.set(AppDTLab.Companion.getResString(R.string.common_error));
            return;
        }
        dataLoading.set(true);
        final Note newNote = new Note(mNoteId, title, content, currentNote.getTechnicianId(),
                currentNote.getDateCreated(),
                System.currentTimeMillis(), date, needAlarm, isFavorite, currentNote.getIsDone(),
                1
        );
        // noteF is carried over from the loaded note, as the constructor does not take it.
        newNote.noteF = currentNote.noteF;
        NoteRepo.Companion.getInstance().updateNote(newNote, new NoteRepo.OnActionDoneCallback() {
            @Override
            public void onActionSuccess() {
                dataLoading.set(false);
                navigateOnNoteSaved(newNote);
            }

            @Override
            public void onFailure() {
                dataLoading.set(false);
                snackbarText.set(AppDTLab.Companion.getResString(R.string.common_error));
            }
        });
    }

    public void deleteNote() {
        // An existing note that has not loaded yields the error snackbar; a new note ends in a
        // RuntimeException.
        if (!isNewNote() && currentNote == null) {
            snackbarText.set(AppDTLab.Companion.getResString(R.string.common_error));
            return;
        }
        dataLoading.set(true);
        if (isNewNote()) {
            throw new RuntimeException("deleteNote() was called but note is new.");
        }
        long returnedDate;
        // The date handed to the navigator is the attached date, or the creation date when none
        // was attached; e.g. attached 0 and created 5000 give 5000.
        if (currentNote.getDateAttached() == 0) returnedDate = currentNote.getDateCreated();
        else returnedDate = currentNote.getDateAttached();
        NoteRepo.Companion.getInstance().deleteNote(currentNote, new NoteRepo.OnActionDoneCallback() {
            @Override
            public void onActionSuccess() {
                dataLoading.set(false);
                navigateOnNoteDeleted(returnedDate);
            }

            @Override
            public void onFailure() {
                dataLoading.set(false);
                snackbarText.set(AppDTLab.Companion.getResString(R.string.common_error));
            }
        });
    }

    private void navigateOnNoteSaved(Note note) {
        if (mAddEditNoteNavigator != null) {
            mAddEditNoteNavigator.onNoteSaved(note);
        }
    }

    private void navigateOnNoteDeleted(long date) {
        if (mAddEditNoteNavigator != null) {
            mAddEditNoteNavigator.onNoteDeleted(date);
        }
    }

    public void onClickDate(View view) {
        Log.e(TAG, "onClickDate:");
        // With no date chosen the picker opens at the current time, otherwise at the stored
        // date-time; the navigator must be set here, as this path has no null check.
        long selectedDate = (date == 0 ? System.currentTimeMillis() : date);
        mAddEditNoteNavigator.onDateClicked(selectedDate);
    }

    public void onClickTime(View view) {
        Log.e(TAG, "onClickTime:");
        long selectedDate = (date == 0 ? System.currentTimeMillis() : date);
        mAddEditNoteNavigator.onTimeClicked(selectedDate);
    }

    private String getDateString(long dateInMillis) {
        // 0 shows the choose-date resource string instead of a formatted date; the pattern comes
        // from a string resource and the device's default locale.
        if (dateInMillis == 0) return mContext.getResources().getString(R.string.choose_date);
        else {
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    AppDTLab.Companion.getResString(R.string.day_date_format),
                    Locale.getDefault()
            );

            return dateFormat.format(new Date(dateInMillis));
        }
    }

    private String getTimeString(long dateInMillis) {
        if (dateInMillis == 0) return mContext.getResources().getString(R.string.choose_time);
        else {
            SimpleDateFormat timeFormat = new SimpleDateFormat(
                    AppDTLab.Companion.getResString(R.string.time_format),
                    Locale.getDefault()
            );
            return timeFormat.format(new Date(dateInMillis));
        }
    }

    /**
     * For a new note, any non-empty title or content counts as a change; for a loaded note, each
     * field is compared with currentNote and any difference makes the result true.
     */
    public boolean hasChangesForSave() {
        String currentTitle = title.get();
        String currentContent = content.get();


        if (isNewNote()) {
            return (currentTitle != null && !currentTitle.isEmpty()) || (currentContent != null && !currentContent.isEmpty());
        } else {
            // Nothing loaded yet (or the load failed): nothing to compare or save.
            if (currentNote == null) return false;
            // hasChanges becomes true as soon as any field differs from the loaded note
            boolean hasChanges = false;
            // A title change counts only when both the edited and loaded titles are non-null; e.g.
            // a loaded null title edited to text is not detected here, and content is handled the
            // same way.
            hasChanges = currentTitle != null && currentNote.getTitle() != null
                    && !currentTitle.equals(currentNote.getTitle()) || hasChanges;
            hasChanges = currentContent != null && currentNote.getContent() != null
                    && !currentContent.equals(currentNote.getContent()) || hasChanges;
            // A cleared date (0) is not reported as a change; only a non-zero date differing from
            // the attached one is.
            hasChanges = (getDate() != 0 && getDate() != currentNote.getDateAttached())
                    || hasChanges;
            hasChanges = currentNote.isNeedAlarm() != needAlarm || hasChanges;
            hasChanges = currentNote.isFavorite() != isFavorite.get() || hasChanges;

            return hasChanges;
        }
    }
}
