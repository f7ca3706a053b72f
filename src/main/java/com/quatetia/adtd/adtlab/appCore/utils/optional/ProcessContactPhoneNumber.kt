package com.quatetia.adtd.adtlab.appCore.utils.optional

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.quatetia.adtd.adtlab.R

/**
 * Picks the phone number of a contact: with one number that one, with several the one the user
 * chooses in a list (the first one without a context to show the list in). Without any number
 * onPhoneChosen gets "", as for the other empty fields of a contact. onPhoneChosen may run after
 * this returns. The same number listed twice is offered once.
 */
fun processContactPhoneNumber(context: Context?, phones: List<String>, onPhoneChosen: (String) -> Unit) {
    val distinctPhones = phones.map { it.trim() }.filter { it.isNotEmpty() }.distinct()
    when {
        distinctPhones.isEmpty() -> onPhoneChosen("")
        distinctPhones.size == 1 || context == null -> onPhoneChosen(distinctPhones.first())
        else -> AlertDialog.Builder(context)
            .setTitle(R.string.choose_phone_number)
            .setItems(distinctPhones.toTypedArray()) { dialog, which ->
                dialog.dismiss()
                onPhoneChosen(distinctPhones[which])
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}

/**
 * The same as [processContactPhoneNumber] with this context.
 */
@JvmName("processContactPhoneNumberOf")
fun Context?.processContactPhoneNumber(phones: List<String>, onPhoneChosen: (String) -> Unit) =
    processContactPhoneNumber(this, phones, onPhoneChosen)
