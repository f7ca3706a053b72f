/*
 * Reads notes from the session's notes tree and hands results to repository callbacks. It reads
 * either one note by key or every note whose alarm or creation time falls within a period. Period
 * loading runs two range queries, keeps each query's latest result in captured variables and
 * merges them once both have answered. Non-admin users only receive notes whose technician matches
 * the current technician id. Listeners stay attached, so callbacks can fire again whenever the
 * selected data changes.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.note.workers.firebase

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.quatetia.adtd.adtlab.appCore.models.Note
import com.quatetia.adtd.adtlab.appCore.repositories.note.NoteRepo
import com.quatetia.adtd.adtlab.appCore.repositories.note.helpers.retrieveNoteItems
import com.quatetia.adtd.adtlab.appCore.utils.optional.getDayBounds
import com.quatetia.adtd.adtlab.firebase.models.NoteF
import com.quatetia.adtd.adtlab.session.SessionProvider

class FirebaseNotesLoader {
    companion object {
        const val TAG = "FirebaseNotesLoader"
    }

    fun loadNoteById(noteId: String, callback: NoteRepo.OnNoteLoadedCallback) {
        val database = SessionProvider.instance.notesRef

        val reference = database.child(noteId)
        val noteListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                try {
                    // An exception from parsing, from building the Note or from inside
                    // onNoteLoaded is reported as onFailure instead of escaping the listener.
                    val noteF = dataSnapshot.getValue(NoteF::class.java)
                    callback.onNoteLoaded(Note(noteF))
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    callback.onFailure()
                }
            }

            override fun onCancelled(error: DatabaseError) {
                callback.onFailure()
                Log.v(TAG, "Failed to read value.", error.toException())
            }
        }
        // addValueEventListener keeps listening, so onNoteLoaded runs again on every later change
        // to this note.
        reference.addValueEventListener(noteListener)
    }

    fun loadNotesByDay(dateTimeMillis: Long,
                       callback: NoteRepo.OnNotesLoadedCallback) {
        // The first and second elements of the returned pair are passed on as the period start and
        // end.
        val bounds = getDayBounds(dateTimeMillis)

        loadNotesByPeriod(bounds.first, bounds.second, callback)
    }

    fun loadNoteItemsByDay(dateTimeMillis: Long, callback: NoteRepo.OnNoteItemsLoadedCallback) {
        loadNotesByDay(dateTimeMillis, object : NoteRepo.OnNotesLoadedCallback {
            override fun onNotesLoaded(list: ArrayList<Note>) {
                callback.onNoteItemsLoaded(retrieveNoteItems(list))
            }
        })
    }

    fun loadNotesByPeriod(startDate: Long, endDate: Long,
                          callback: NoteRepo.OnNotesLoadedCallback) {
        val database = SessionProvider.instance.notesRef

        // Bounds are compared in seconds
        val selectionByAlarmDate = database.orderByChild("alarmDate")
            .startAt((startDate / 1000).toDouble())
            .endAt((endDate / 1000).toDouble())
        // Both queries divide the millisecond bounds by 1000 with integer division, so
        // 1,700,000,123,456 ms becomes 1,700,000,123 s; startAt and endAt include both ends.
        val selectionByCreatedDate = database.orderByChild("createdDate")
            .startAt((startDate / 1000).toDouble())
            .endAt((endDate / 1000).toDouble())

        // The callback runs once both queries have returned. Because the listeners stay
        // attached, a later change to either selection triggers the callback again.
        var latestAlarmItems: ArrayList<Note>? = null
        var latestCreatedItems: ArrayList<Note>? = null
        // Each handler stores its own latest list and merges only after the other list has
        // arrived, so the first callback comes from whichever query answers second.
        loadNotes(selectionByAlarmDate) { alarmItems ->
            latestAlarmItems = alarmItems
            latestCreatedItems?.let { createdItems ->
                processNotes(alarmItems, createdItems) { resultItems ->
                    callback.onNotesLoaded(resultItems)
                }
            }
        }
        loadNotes(selectionByCreatedDate) { createdItems ->
            latestCreatedItems = createdItems
            latestAlarmItems?.let { alarmItems ->
                processNotes(alarmItems, createdItems) { resultItems ->
                    callback.onNotesLoaded(resultItems)
                }
            }
        }
    }

    private fun loadNotes(
        notesSelection: Query,
        onActionDone: (ArrayList<Note>) -> Unit) {
        val eventListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                try {
                    val items = dataSnapshot.children
                    val notes = ArrayList<Note>()
                    for (item in items) {
                        Log.e("FirebaseNotesLoader", "DataSnapshot = $item")
                        val noteF = item.getValue(NoteF::class.java)
                        // Admins get every note; others get only notes whose technician equals
                        // currentTechnicianId, so a null noteF is dropped for non-admins unless
                        // the current id is also null.
                        if (SessionProvider.instance.isAdminUser())
                            notes.add(Note(noteF))
                        else {
                            if (noteF?.technician == SessionProvider.instance.currentTechnicianId)
                                notes.add(Note(noteF))
                        }

                        Log.e("FirebaseNotesLoader", "noteF = $noteF")
                    }

                    onActionDone(notes)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    onActionDone(ArrayList())
                }
            }

            override fun onCancelled(error: DatabaseError) {
                // A cancelled query still reports an empty list, so the other query's result can
                // be delivered through the merge.
                onActionDone(ArrayList())
                // Failed to read value
                Log.w(TAG, "Notes Failed to read value.", error.toException())
            }
        }
        notesSelection.addValueEventListener(eventListener)
    }

    private fun processNotes(
        alarmItems: ArrayList<Note>,
        createdItems: ArrayList<Note>,
        onActionDone: (ArrayList<Note>) -> Unit) {
        val items = ArrayList<Note>()

        // Example: alarm results A, B and creation results D (dateAttached set) and C
        // (dateAttached 0) merge into A, B, C, with alarm results first.
        items.addAll(alarmItems)
        // Notes selected by creation date are only kept when not attached
        items.addAll(createdItems.filter { note -> note.dateAttached == 0L })

        onActionDone(items)
    }
}
