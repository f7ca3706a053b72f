package com.quatetia.adtd.adtlab.activity.notes;

import com.quatetia.adtd.adtlab.appCore.models.Note;

/**
 * Used to send events from {@link AddEditNoteViewModel} to
 * {@link AddEditNoteActivity}.
 */
public interface AddEditNoteNavigator {

    void onNoteSaved(Note note);

    void onNoteDeleted(long date);

    void onDateClicked(long date);

    /**
     * Receives the note's current time in milliseconds, whose hour and minute get edited.
     */
    void onTimeClicked(long date);
}
