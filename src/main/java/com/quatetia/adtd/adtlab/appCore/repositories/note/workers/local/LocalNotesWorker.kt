/*
 * Writes notes to the NotesDataSource singleton off the caller's thread. Each method wraps one
 * data source call in a Runnable on the disk-IO executor. Once that call returns, the method posts
 * onActionSuccess to the main-thread executor. The callback therefore marks that the write has
 * finished, not just that the request was accepted.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.note.workers.local

import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.database.datasource.NotesDataSource
import com.quatetia.adtd.adtlab.appCore.models.Note
import com.quatetia.adtd.adtlab.appCore.repositories.note.NoteRepo

class LocalNotesWorker {
    fun createNote(newNote: Note, callback: NoteRepo.OnActionDoneCallback) {
        val createEventRunnable = Runnable {
            // The literal true is passed through as is, and its meaning lies in NotesDataSource.
            NotesDataSource.getInstance().createNote(newNote, true)
            // Posting from the worker thread keeps the callback on the main thread, whichever
            // thread called createNote.
            AppDTLab.appExecutors.mainThread().execute{
                callback.onActionSuccess()
            }
        }
        AppDTLab.appExecutors.diskIO().execute(createEventRunnable)
    }

    fun updateNote(note: Note, callback: NoteRepo.OnActionDoneCallback) {
        val updateNoteRunnable = Runnable {
            NotesDataSource.getInstance().updateNote(note)
            AppDTLab.appExecutors.mainThread().execute{
                callback.onActionSuccess()
            }
        }
        AppDTLab.appExecutors.diskIO().execute(updateNoteRunnable)
    }

    /**
     * completeNote and activateNote differ only in which data source call they make, and both
     * report success the same way.
     */
    fun completeNote(note: Note, callback: NoteRepo.OnActionDoneCallback) {
        val completeNoteRunnable = Runnable {
            NotesDataSource.getInstance().completeNote(note)
            AppDTLab.appExecutors.mainThread().execute{
                callback.onActionSuccess()
            }
        }
        AppDTLab.appExecutors.diskIO().execute(completeNoteRunnable)
    }

    fun activateNote(note: Note, callback: NoteRepo.OnActionDoneCallback) {
        val activateNoteRunnable = Runnable {
            NotesDataSource.getInstance().activateNote(note)
            AppDTLab.appExecutors.mainThread().execute{
                callback.onActionSuccess()
            }
        }
        AppDTLab.appExecutors.diskIO().execute(activateNoteRunnable)
    }

    fun deleteNote(note: Note, callback: NoteRepo.OnActionDoneCallback) {
        val deleteNoteRunnable = Runnable {
            // This passes the same flag as createNote, and success is posted only after the delete
            // call returns.
            NotesDataSource.getInstance().deleteNote(note, true)
            AppDTLab.appExecutors.mainThread().execute{
                callback.onActionSuccess()
            }
        }
        AppDTLab.appExecutors.diskIO().execute(deleteNoteRunnable)
    }
}
