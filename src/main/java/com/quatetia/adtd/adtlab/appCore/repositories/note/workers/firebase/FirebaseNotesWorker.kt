/*
 * Turns repository note actions into writes on the notes tree and relays each outcome to a single
 * OnActionDoneCallback. Create, update, complete and activate convert the note to NoteF and save
 * it through the inherited saver, whose hooks forward to the callback. Delete removes the node
 * directly.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.note.workers.firebase

import com.quatetia.adtd.adtlab.appCore.models.Note
import com.quatetia.adtd.adtlab.appCore.repositories.note.NoteRepo
import com.quatetia.adtd.adtlab.firebase.models.NoteF
import com.quatetia.adtd.adtlab.session.SessionProvider

class FirebaseNotesWorker(private val callback: NoteRepo.OnActionDoneCallback) : FirebaseNoteSaver() {

    override fun onNoteSaved() {
        callback.onActionSuccess()
    }

    override fun onFailureSaving() {
        callback.onFailure()
    }


    fun createNote(note: Note) {
        val noteF = NoteF(note)
        // A null key from push() is reported as failure. Otherwise the key becomes the saved
        // reference and the current technician id is stored, which is what the loader's non-admin
        // filter compares against.
        val key = SessionProvider.instance.notesRef.push().key
        if (key == null) {
            onFailureSaving()
        } else {
            noteF.firebaseRef = key
            noteF.technician = SessionProvider.instance.currentTechnicianId
            saveNoteChanges(noteF)
        }
    }

    fun updateNote(note: Note) {
        saveNoteChanges(NoteF(note))
    }

    fun completeNote(note: Note) {
        val noteF = NoteF(note)
        noteF.done = true

        saveNoteChanges(noteF)
    }

    fun activateNote(note: Note) {
        val noteF = NoteF(note)
        noteF.done = false

        saveNoteChanges(noteF)
    }

    fun deleteNote(note: Note) {

        // The note is removed by its id, and success is reported once the removal completes.
        SessionProvider.instance.notesRef.child(note.id).removeValue().addOnSuccessListener {
            callback.onActionSuccess()
        }.addOnFailureListener {
            callback.onFailure()
        }
    }
}
