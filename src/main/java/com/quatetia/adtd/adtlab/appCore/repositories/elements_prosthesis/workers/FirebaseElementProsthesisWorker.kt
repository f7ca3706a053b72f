/*
 * Writes one ElementProsthesis to Firebase under the session's elementsProsthesisRef and reports
 * the outcome to the repo's saved callback. Create assigns a new push key as _id, and delete only
 * clears enabled. All three operations end in saveElementProsthesis, which converts the element to
 * ElementProsthesisF and sets it at its firebaseRef child.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.elements_prosthesis.workers

import com.google.firebase.database.DatabaseReference
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis
import com.quatetia.adtd.adtlab.appCore.repositories.elements_prosthesis.ElementProsthesisRepo
import com.quatetia.adtd.adtlab.firebase.models.ElementProsthesisF
import com.quatetia.adtd.adtlab.session.SessionProvider

class FirebaseElementProsthesisWorker(private val callback: ElementProsthesisRepo.OnElementProsthesisSavedCallback) {
    private val dataRef: DatabaseReference = SessionProvider.getInstance().elementsProsthesisRef
    /**
     * When false, success is reported as soon as the write is issued, and a later failure still
     * calls onFailure, so a caller may receive both. When true, success waits for the server.
     */
    private var ensure = false

    fun createElementProsthesis(elementProsthesis: ElementProsthesis, ensure: Boolean = false) {
        this.ensure = ensure
        // push() only generates a key locally; a null key returns with no callback at all.
        val id = dataRef.push().key ?: return
        elementProsthesis._id = id

        saveElementProsthesis(elementProsthesis)
    }

    fun updateElementProsthesis(elementProsthesis: ElementProsthesis) {
        saveElementProsthesis(elementProsthesis)
    }

    fun deleteElementProsthesis(elementProsthesis: ElementProsthesis) {
        elementProsthesis.enabled = false
        saveElementProsthesis(elementProsthesis)
    }

    private fun onElementProsthesisSaved(elementProsthesis: ElementProsthesis) {
        callback.onElementProsthesisSaved(elementProsthesis)
    }

    private fun onFailureSaving() {
        callback.onFailure()
    }

    private fun saveElementProsthesis(elementProsthesis: ElementProsthesis) {
        val elementProsthesisF = ElementProsthesisF(elementProsthesis)
        if (elementProsthesisF.firebaseRef.isNotEmpty()) {
            val task = dataRef.child(elementProsthesisF.firebaseRef).setValue(elementProsthesisF)
            task.addOnSuccessListener { if (ensure) onElementProsthesisSaved(elementProsthesis) }
            task.addOnFailureListener { onFailureSaving() }
            if (!ensure) onElementProsthesisSaved(elementProsthesis)
        } else {
            onFailureSaving()
        }
    }
}
