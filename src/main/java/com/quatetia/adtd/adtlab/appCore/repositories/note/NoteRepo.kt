/*
 * Single shared entry point for note reads and writes that sends each call to either the
 * Firebase-backed or the local implementation. The choice comes from isFirebaseEnabled, read from
 * the session once when the instance is built, and each call creates a fresh loader or worker.
 * Results come back only through the callback interfaces declared here; Firebase workers take the
 * callback in their constructor, local ones per method.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.note

import com.quatetia.adtd.adtlab.appCore.models.Note
import com.quatetia.adtd.adtlab.appCore.models.items.ListItem
import com.quatetia.adtd.adtlab.appCore.repositories.note.workers.firebase.FirebaseNotesLoader
import com.quatetia.adtd.adtlab.appCore.repositories.note.workers.firebase.FirebaseNotesWorker
import com.quatetia.adtd.adtlab.appCore.repositories.note.workers.local.LocalNotesLoader
import com.quatetia.adtd.adtlab.appCore.repositories.note.workers.local.LocalNotesWorker
import com.quatetia.adtd.adtlab.session.SessionProvider

class NoteRepo private constructor() {

    /**
     * This is read once at construction and never reassigned, so a later change to the session
     * flag does not reroute calls on this instance.
     */
    private var isFirebaseEnabled = SessionProvider.instance.isFirebaseEnabled

    /**
     * Receives the notes found for a day or a period from either backend.
     */
    interface OnNotesLoadedCallback {
        fun onNotesLoaded(list: ArrayList<Note>)
    }

    /**
     * Same day query as OnNotesLoadedCallback, but delivered as list items.
     */
    interface OnNoteItemsLoadedCallback {
        fun onNoteItemsLoaded(list: ArrayList<ListItem>)
    }

    interface OnNoteLoadedCallback {
        fun onNoteLoaded(note: Note)
        fun onFailure()
    }

    /**
     * Used by every create, update, complete, activate and delete call; only success or failure is
     * reported, with no result value.
     */
    interface OnActionDoneCallback {
        fun onActionSuccess()
        fun onFailure()
    }

    fun getNotesByDay(currentDate: Long, callback: OnNotesLoadedCallback) {

        if (isFirebaseEnabled)
            FirebaseNotesLoader().loadNotesByDay(currentDate, callback)
        else
            LocalNotesLoader().loadNotesByDay(currentDate, callback)
    }

    fun getNoteItemsByDay(currentDate: Long, callback: OnNoteItemsLoadedCallback) {

        if (isFirebaseEnabled)
            FirebaseNotesLoader().loadNoteItemsByDay(currentDate, callback)
        else
            LocalNotesLoader().loadNoteItemsByDay(currentDate, callback)
    }

    /**
     * startDate and endDate are passed through unchanged; the chosen loader decides how the bounds
     * are applied.
     */
    fun getNotesByPeriod(startDate: Long, endDate: Long, callback: OnNotesLoadedCallback) {

        if (isFirebaseEnabled)
            FirebaseNotesLoader().loadNotesByPeriod(startDate, endDate, callback)
        else
            LocalNotesLoader().loadNotesByPeriod(startDate, endDate, callback)
    }

    /**
     * For Firebase the callback is bound to the worker when it is built; for local storage it is
     * passed with the call.
     */
    fun createNote(newNote: Note, callback: OnActionDoneCallback){

        if (isFirebaseEnabled)
            FirebaseNotesWorker(callback).createNote(newNote)
        else
            LocalNotesWorker().createNote(newNote, callback)
    }

    fun updateNote(newNote: Note, callback: OnActionDoneCallback){

        if (isFirebaseEnabled)
            FirebaseNotesWorker(callback).updateNote(newNote)
        else
            LocalNotesWorker().updateNote(newNote, callback)
    }

    fun loadNoteById(noteId: String, callback: OnNoteLoadedCallback){

        if (isFirebaseEnabled)
            FirebaseNotesLoader().loadNoteById(noteId, callback)
        else
            LocalNotesLoader().loadNoteById(noteId, callback)
    }

    fun completeNote(note: Note, callback: OnActionDoneCallback){

        if (isFirebaseEnabled)
            FirebaseNotesWorker(callback).completeNote(note)
        else
            LocalNotesWorker().completeNote(note, callback)
    }

    fun activateNote(note: Note, callback: OnActionDoneCallback){

        if (isFirebaseEnabled)
            FirebaseNotesWorker(callback).activateNote(note)
        else
            LocalNotesWorker().activateNote(note, callback)
    }

    fun deleteNote(note: Note, callback: OnActionDoneCallback){

        if (isFirebaseEnabled)
            FirebaseNotesWorker(callback).deleteNote(note)
        else
            LocalNotesWorker().deleteNote(note, callback)
    }

    companion object {
        /**
         * Eager singleton; the private constructor makes this the only instance.
         */
        val instance = NoteRepo()
        const val TAG = "OrdersRepo"
    }
}
