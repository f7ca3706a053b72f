/*
 * Callback that receives the Note whose item was clicked.
 */
package com.quatetia.adtd.adtlab.appCore.interfaces

import com.quatetia.adtd.adtlab.appCore.models.Note

interface OnNoteClickListener {
    fun onNoteClicked(note: Note)
 }
