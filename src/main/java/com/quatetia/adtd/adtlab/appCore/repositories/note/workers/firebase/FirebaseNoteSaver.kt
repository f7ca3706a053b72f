/*
 * Writes a note to the notes tree under its stored key and reports the outcome through two
 * abstract callbacks that a subclass implements.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.note.workers.firebase

import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.firebase.models.NoteF
import com.quatetia.adtd.adtlab.session.SessionProvider

abstract class FirebaseNoteSaver {
    companion object {
        const val TAG = "FirebaseNoteSaver"
    }

    abstract fun onNoteSaved()
    abstract fun onFailureSaving()

    protected fun saveNoteChanges(note: NoteF) {
        Log.v("FirebaseOrderUpdater", "New NoteF = $note")

        val notesRef = SessionProvider.instance.notesRef


        // A note without a key cannot be addressed, so failure is reported at once and nothing is
        // written.
        if (note.firebaseRef.isNotEmpty()) {
            val noteRef = notesRef.child(note.firebaseRef)
            val task = noteRef.setValue(note)
            task.addOnFailureListener {
                onFailureSaving()
            }

            // Success is reported once the write completes; a rejected or failed write is
            // reported only through the failure listener.
            task.addOnSuccessListener {
                onNoteSaved()
            }
        } else {
            onFailureSaving()
        }
    }
}
