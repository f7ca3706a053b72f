/*
 * Launches the system contact picker and turns the picked contact into a ContactModel. parseResult
 * first resolves the returned URI to the contact's _ID. It then walks every Data row for that ID
 * and dispatches on each row's MIME type to fill names, phones, email, avatar URI, postal address
 * and note. Both cursors come from the application-wide context, not the caller's, and each is
 * closed after use.
 */
package com.quatetia.adtd.adtlab.appCore.utils.activitycontracts

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import android.util.Log
import androidx.activity.result.contract.ActivityResultContract
import com.quatetia.adtd.adtlab.appCore.AppDTLab

class PickContactContract : ActivityResultContract<Void?, ContactModel?>() {

    /**
     * Asks for any activity that can pick an item of the contacts directory type.
     */
    override fun createIntent(context: Context, input: Void?): Intent {
        return Intent(Intent.ACTION_PICK).setType(ContactsContract.Contacts.CONTENT_TYPE)
    }

    override fun parseResult(resultCode: Int, result: Intent?): ContactModel? {
        // A cancelled pick or missing result yields null. Callers therefore see null only here,
        // and an empty model when the contact has no usable rows.
        if (result == null || resultCode != Activity.RESULT_OK) return null

        val contactModel = ContactModel()
        val contactData = result.data
        val cr: ContentResolver = AppDTLab.appContext().contentResolver
        // Only the _ID column is projected, because the ID is all that is needed to query the Data
        // table.
        val cursor = cr.query(contactData!!, arrayOf(ContactsContract.Contacts._ID), null, null, null)
        if (cursor != null && cursor.moveToFirst()) {
            val idContact = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID))
            Log.d("TAG", "id_contact$idContact")
            cursor.close()
            // No projection is given, so all Data columns come back. The selection inlines the
            // integer ID, for example CONTACT_ID='42'.
            val cursorContactDetail = AppDTLab.appContext().contentResolver.query(
                ContactsContract.Data.CONTENT_URI,
                null,
                ContactsContract.Data.CONTACT_ID + "='" + idContact + "'",
                null,
                null
            )
            if (cursorContactDetail != null) {
                while (cursorContactDetail.moveToNext()) {
                    // Rows whose MIME type is null are skipped rather than matched.
                    val contentItemType =
                        cursorContactDetail.getString(
                            cursorContactDetail.getColumnIndex(
                                ContactsContract.Data.MIMETYPE
                            )
                        ) ?: continue

                    when (contentItemType) {
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE -> {
                            // If a contact has several name rows, each later row overwrites the
                            // earlier values.
                            contactModel.firstName =
                                cursorContactDetail.getString(
                                    cursorContactDetail.getColumnIndex(
                                        ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME
                                    )
                                )
                            contactModel.lastName =
                                cursorContactDetail.getString(
                                    cursorContactDetail.getColumnIndex(
                                        ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME
                                    )
                                )
                        }
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE -> {
                            // Phones accumulate, one entry per phone row. Unlike the other fields,
                            // no earlier number is lost.
                            contactModel.phones.add(
                                cursorContactDetail.getString(
                                    cursorContactDetail.getColumnIndex(
                                        ContactsContract.CommonDataKinds.Phone.NUMBER
                                    )
                                )
                            )
                        }
                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE -> {
                            // Only the last email row read survives.
                            contactModel.email =
                                cursorContactDetail.getString(
                                    cursorContactDetail.getColumnIndex(
                                        ContactsContract.CommonDataKinds.Email.DATA
                                    )
                                )
                        }
                        ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE -> {
                            // The avatar is the contact's own URI, not a photo file. isContactUri
                            // later makes ImageFileUtil open it through
                            // openContactPhotoInputStream.
                            contactModel.avatarUri =
                                Uri.withAppendedPath(
                                    ContactsContract.Contacts.CONTENT_URI, idContact.toString()
                                )
                        }
                        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE -> {
                            // The address is built as city, then a space and street, then a space
                            // and postcode, and missing parts are dropped. For example, "Lyon", "1
                            // Rue X" and "69001" give "Lyon 1 Rue X 69001". With no city, the
                            // result starts with a space: " 1 Rue X".
                            contactModel.address =
                                cursorContactDetail.getString(
                                    cursorContactDetail.getColumnIndex(
                                        ContactsContract.CommonDataKinds.StructuredPostal.CITY
                                    )
                                ).orEmpty()
                            contactModel.address +=
                                cursorContactDetail.getString(
                                    cursorContactDetail.getColumnIndex(
                                        ContactsContract.CommonDataKinds.StructuredPostal.STREET
                                    )
                                )?.let { " $it" }.orEmpty()
                            contactModel.address +=
                                cursorContactDetail.getString(
                                    cursorContactDetail.getColumnIndex(
                                        ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE
                                    )
                                )?.let { " $it" }.orEmpty()
                        }
                        ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE -> {
                            // Reads the generic data1 column of the note row.
                            contactModel.info =
                                cursorContactDetail.getString(
                                    cursorContactDetail.getColumnIndex(
                                        "data1"
                                    )
                                )
                        }
                    }
                }
                cursorContactDetail.close()
            }
        } else {
            // Closes the ID cursor when it is empty. In that case the model is returned unfilled.
            cursor?.close()
        }
        return contactModel
    }

}
