/*
 * Reads notes from the local NotesDataSource singleton and passes the results to NoteRepo
 * callbacks. The two day queries run synchronously inside a Runnable on the disk-IO executor, then
 * post their result to the main-thread executor, so those callbacks run on the main thread. The
 * by-id and by-period loads instead call the data source's own callback methods directly.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.note.workers.local

import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.database.datasource.NotesDataSource
import com.quatetia.adtd.adtlab.appCore.models.Note
import com.quatetia.adtd.adtlab.appCore.repositories.note.NoteRepo
import com.quatetia.adtd.adtlab.appCore.repositories.note.helpers.retrieveNoteItems

class LocalNotesLoader {

    /**
     * A missing note is turned into onFailure, so callers must handle both outcomes.
     */
    fun loadNoteById(noteId: String, callback: NoteRepo.OnNoteLoadedCallback) {
        NotesDataSource.getInstance().getNote(noteId, object: NotesDataSource.GetNoteCallback {
            override fun onNoteLoaded(note: Note) {
                callback.onNoteLoaded(note)
            }

            override fun onDataNotAvailable() {
                callback.onFailure()
            }
        })
    }

    fun loadNotesByDay(dateTimeMillis: Long, callback: NoteRepo.OnNotesLoadedCallback) {
        // The blocking query runs off the caller's thread, and only the result is handed to the
        // main executor.
        val loadEventsRunnable = Runnable {
            val notes = NotesDataSource.getInstance().getNotesByDay(dateTimeMillis)
            AppDTLab.appExecutors.mainThread().execute {
                callback.onNotesLoaded(notes)
            }
        }
        AppDTLab.appExecutors.diskIO().execute(loadEventsRunnable)
    }

    fun loadNoteItemsByDay(dateTimeMillis: Long, callback: NoteRepo.OnNoteItemsLoadedCallback) {
        val loadEventItemsRunnable = Runnable {
            val notes = NotesDataSource.getInstance().getNotesByDay(dateTimeMillis)
            // Turning notes into items also runs on the disk thread, so the main thread gets the
            // finished list.
            val noteItems = retrieveNoteItems(notes)
            AppDTLab.appExecutors.mainThread().execute{
                callback.onNoteItemsLoaded(noteItems)
            }
        }
        AppDTLab.appExecutors.diskIO().execute(loadEventItemsRunnable)
    }

    fun loadNotesByPeriod(start: Long, end: Long, callback: NoteRepo.OnNotesLoadedCallback) {
        NotesDataSource.getInstance().getNotes(start, end, object: NotesDataSource.LoadNotesCallback{
            override fun onNotesLoaded(notes: ArrayList<Note>) {
                callback.onNotesLoaded(notes)
            }

            override fun onDataNotAvailable() {
                // Unlike loadNoteById, missing data comes back as an empty list, not a failure.
                callback.onNotesLoaded(ArrayList())
            }
        })
    }
}
