/*
 * Wraps each loaded note in a NoteItem for list display, keeping input order; an empty input list
 * yields an empty result list.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.note.helpers

import com.quatetia.adtd.adtlab.appCore.models.Note
import com.quatetia.adtd.adtlab.appCore.models.items.ListItem
import com.quatetia.adtd.adtlab.appCore.models.items.NoteItem

fun retrieveNoteItems(notes: ArrayList<Note>): ArrayList<ListItem> {
    val accumulate: ArrayList<ListItem> = ArrayList()
    for (note in notes) {
        accumulate.add(NoteItem(note))
    }

    return accumulate
}
