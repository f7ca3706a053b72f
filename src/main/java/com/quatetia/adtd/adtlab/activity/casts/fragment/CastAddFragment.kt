/*
 * Builds a form for entering a new Cast and hands the result to the host activity. The fields can
 * be typed in, or filled from a contact chosen with PickContactContract, and an avatar image can
 * be picked from content. Both pickers go through checkPermission with their own permission,
 * request launcher and rationale dialog. Tapping the done button reads every field into a Cast and
 * passes it, with the chosen avatar Uri, to the OnCastAddListener captured in onAttach.
 */
package com.quatetia.adtd.adtlab.activity.casts.fragment

import android.Manifest
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SwitchCompat

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.models.Cast
import com.quatetia.adtd.adtlab.appCore.utils.Util
import com.quatetia.adtd.adtlab.appCore.utils.activitycontracts.ContactModel
import com.quatetia.adtd.adtlab.appCore.utils.activitycontracts.PickContactContract
import com.quatetia.adtd.adtlab.appCore.utils.files.Avatar
import com.quatetia.adtd.adtlab.appCore.utils.optional.processContactPhoneNumber
import com.quatetia.adtd.adtlab.ui.base.BaseFragment

class CastAddFragment : BaseFragment() {

    // region /* View */

    private var avatarF: ImageButton? = null

    private var sonameF: EditText? = null

    private var nameF: EditText? = null

    private var patronymic: EditText? = null

    private var phoneF: EditText? = null

    private var emailF: EditText? = null

    private var addressF: EditText? = null

    private var informationF: EditText? = null

    private var checkBoxIsDefault: SwitchCompat? = null

    // endregion

    private var avatarUri: Uri? = null

    /**
     * Set only in onAttach, which throws if the host context does not implement the interface.
     */
    private var listener: OnCastAddListener? = null

    // region /* Permissions */

    private val requestGalleryPermission = registerForActivityResult(
        ActivityResultContracts.RequestPermission()) { tryPickImage() }

    /**
     * The launchers are property initializers, so they are registered while the fragment is being
     * constructed, as the Activity Result API requires registration before the fragment is
     * started.
     */
    private val pickAvatar = registerForActivityResult(ActivityResultContracts.GetContent()) {
        // A null result means the user left the picker without choosing, so the previous avatar
        // and avatarUri stay as they were.
        if (it != null) {
            avatarUri = it
            Avatar().withUri(it).showLocal(context, avatarF)
        }
    }

    /**
     * The granted flag is ignored, and tryPickContact runs again so the check sees the new
     * permission state.
     */
    private val requestContactPermission = registerForActivityResult(
        ActivityResultContracts.RequestPermission()) { tryPickContact() }

    private val pickContact = registerForActivityResult(PickContactContract()) {
        if (it != null) setContact(it)
    }

    // endregion

    // region /* Fragment lifecycle */

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The fragment depends on its host for delivery, so a host that does not implement the
        // listener fails at once when attached.
        if (context is OnCastAddListener) {
            listener = context
        } else {
            throw IllegalStateException("Activity must implement fragment's OnCastAddListener.")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.v2_cast_add_fragment, container, false)
    }

    override fun setupView(view: View) {
        view.findViewById<FloatingActionButton>(R.id.v2_cast_add_fragment_done)
            .setOnClickListener { saveCast() }

        avatarF = view.findViewById<ImageButton?>(R.id.v2_cast_add_avatar)
            ?.apply { setOnClickListener { tryPickImage() } }

        sonameF = view.findViewById(R.id.v2_cast_add_soname)

        nameF = view.findViewById(R.id.v2_cast_add_name)

        patronymic = view.findViewById(R.id.v2_cast_add_patronymic)

        phoneF = view.findViewById(R.id.v2_cast_add_phone)

        emailF = view.findViewById(R.id.v2_cast_add_email)

        addressF = view.findViewById(R.id.v2_cast_add_address)

        informationF = view.findViewById(R.id.v2_cast_add_information)

        checkBoxIsDefault = view.findViewById(R.id.ch_box_is_default)
    }

    // endregion

    private fun saveCast() {
        // A missing view or text becomes an empty string, so Cast always receives non-null
        // strings; empty fields are not rejected here.
        val soname = sonameF?.text?.toString() ?: ""
        val name = nameF?.text?.toString() ?: ""
        val patronymic = patronymic?.text?.toString() ?: ""
        val phone = phoneF?.text?.toString() ?: ""
        val email = emailF?.text?.toString() ?: ""
        val address = addressF?.text?.toString() ?: ""
        val information = informationF?.text?.toString() ?: ""
        val isDefault = checkBoxIsDefault?.isChecked ?: false
        val isDefaultAdtd = Util.booleanToInt(isDefault)

        val cast = Cast(
            "-1",
            soname,
            name,
            patronymic,
            phone,
            email,
            address,
            information,
            "",
            1,
            1,
            isDefaultAdtd,
            true
        )

        // The avatar travels separately from the Cast, and null means neither the gallery nor the
        // contact supplied an image.
        listener?.onCastCreated(cast, avatarUri)
    }

    private fun setContact(contact: ContactModel) {
        // A contact without a photo clears avatarUri and restores the default icon, so an image
        // picked earlier is not saved with this contact.
        contact.avatarUri?.let {
            avatarUri = it
            Avatar().withUri(it).showLocal(context, avatarF)
        } ?: run {
            avatarUri = null
            avatarF?.setImageResource(R.drawable.ic_profile_big)
        }

        // Absent contact fields overwrite earlier input with empty text, while the patronymic
        // field keeps whatever was typed.
        sonameF?.setText(contact.lastName ?: "")
        nameF?.setText(contact.firstName ?: "")
        addressF?.setText(contact.address ?: "")
        emailF?.setText(contact.email ?: "")
        informationF?.setText(contact.info ?: "")

        // The phone field changes only if processContactPhoneNumber invokes this callback with a
        // number built from the contact's phone list.
        context.processContactPhoneNumber(contact.phones) {
            phoneF?.setText(it)
        }
    }

    /**
     * Public entry point that lets the host start the contact search.
     */
    fun searchCast() {
        tryPickContact()
    }

    // region /* Permissions */

    private fun tryPickContact(): Unit = checkPermission(
        Manifest.permission.READ_CONTACTS,
        { pickContact.launch(null) },
        { requestContactPermission.launch(Manifest.permission.READ_CONTACTS) },
        { showContactsRationaleDialog() }
    )

    private fun showContactsRationaleDialog() = showRationaleDialog(
        R.string.contacts_rationale_title, R.string.contacts_rationale_desc
    )

    private fun tryPickImage(): Unit = checkPermission(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        { pickAvatar.launch("image/*") },
        { requestGalleryPermission.launch(Manifest.permission.READ_EXTERNAL_STORAGE) },
        { showGalleryRationaleDialog() }
    )

    private fun showGalleryRationaleDialog() = showRationaleDialog(
        R.string.images_rationale_title, R.string.images_rationale_desc
    )

    // endregion

    interface OnCastAddListener {
        // Each tap on the done button builds a new Cast and calls this once.
        fun onCastCreated(cast: Cast, avatarUri: Uri?)
    }
}
