/*
 * Writes type prosthesis records to the Firebase node held by the session and reports each outcome
 * through the repository callback. Create assigns a push key as _id, delete clears enabled, and
 * all three public operations funnel into saveTypeProsthesis. The ensure flag is stored on the
 * instance, so updates and deletes reuse whatever value the last create set.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.type_prosthesis.workers

import com.google.firebase.database.DatabaseReference
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis
import com.quatetia.adtd.adtlab.appCore.repositories.type_prosthesis.TypeProsthesisRepo
import com.quatetia.adtd.adtlab.firebase.models.TypeProsthesisF
import com.quatetia.adtd.adtlab.session.SessionProvider

class FirebaseTypeProsthesisWorker(private val callback: TypeProsthesisRepo.OnTypeProsthesisSavedCallback) {

    /**
     * Set by each create and read when a save completes; true holds the success callback until the
     * server acknowledges the write.
     */
    private var ensure = false

    private val dataRef: DatabaseReference = SessionProvider.getInstance().typesProsthesisRef

    private fun onTypeProsthesisSaved(typeProsthesis: TypeProsthesis) {
        callback.onTypeProsthesisSaved(typeProsthesis)
    }

    private fun onFailureSaving() {
        callback.onFailure()
    }

    fun createTypeProsthesis(typeProsthesis: TypeProsthesis, ensure: Boolean = false) {

        this.ensure = ensure

        // push() produces a new unique child key locally; if it is null the method returns without
        // saving or calling back.
        val id = dataRef.push().key ?: return
        typeProsthesis._id = id
        saveTypeProsthesis(typeProsthesis)
    }

    fun updateTypeProsthesis(typeProsthesis: TypeProsthesis) {
        saveTypeProsthesis(typeProsthesis)
    }

    fun deleteTypeProsthesis(typeProsthesis: TypeProsthesis) {
        // Deletion is a soft delete: the record is rewritten with enabled set to false rather than
        // removed from the node.
        typeProsthesis.enabled = false
        saveTypeProsthesis(typeProsthesis)
    }

    private fun saveTypeProsthesis(typeProsthesis: TypeProsthesis) {
        val typeProsthesisF = TypeProsthesisF(typeProsthesis)
        // An empty reference leaves no child path to write to, so the save is reported as a
        // failure without touching the database.
        if (typeProsthesisF.firebaseRef.isNotEmpty()) {
            dataRef.child(typeProsthesisF.firebaseRef).setValue(typeProsthesisF)
                    .addOnSuccessListener {
                        if (ensure) {
                            onTypeProsthesisSaved(typeProsthesis)
                        }
                    }
                    .addOnFailureListener {
                        onFailureSaving()
                    }
            // Without ensure the callback fires immediately instead of waiting for the server
            if (!ensure) {
                onTypeProsthesisSaved(typeProsthesis)
            }
        } else {
            onFailureSaving()
        }
    }

}
