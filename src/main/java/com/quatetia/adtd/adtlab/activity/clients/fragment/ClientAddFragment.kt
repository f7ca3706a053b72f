/*
 * Collects a new doctor's details in a form and hands them to the host activity, which must
 * implement OnDoctorAddListener (checked in onAttach). The text fields can be typed in or
 * prefilled from a picked contact. The avatar image can come from a gallery pick or from the
 * contact's photo, and avatarUri keeps whichever of the two wrote last. setupView binds the views
 * that setContact and saveDoctor later read or write. Both pickers go through checkPermission:
 * when the permission is granted the picker launches; otherwise a permission request or a
 * rationale dialog is shown, and the request's callback re-enters the same tryPick method.
 */
package com.quatetia.adtd.adtlab.activity.clients.fragment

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
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.models.Doctor
import com.quatetia.adtd.adtlab.appCore.utils.activitycontracts.ContactModel
import com.quatetia.adtd.adtlab.appCore.utils.activitycontracts.PickContactContract
import com.quatetia.adtd.adtlab.appCore.utils.files.Avatar
import com.quatetia.adtd.adtlab.appCore.utils.optional.processContactPhoneNumber
import com.quatetia.adtd.adtlab.ui.base.BaseFragment

class ClientAddFragment() : BaseFragment() {

    interface OnDoctorAddListener {
        fun onDoctorCreated(doctor: Doctor, avatarUri: Uri?)
    }

    private var listener: OnDoctorAddListener? = null
    private var avatarUri: Uri? = null
    private var avatarF: ImageButton? = null
    private var sonameF: EditText? = null
    private var nameF: EditText? = null
    private var patronymic: EditText? = null
    private var phoneF: EditText? = null
    private var emailF: EditText? = null
    private var addressF: EditText? = null
    private var informationF: EditText? = null
    private var taskFieldF: EditText? = null

    /**
     * The grant result is ignored here; tryPickImage runs checkPermission again, so the decision
     * is made there.
     */
    private val requestGalleryPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            tryPickImage()
        }

    /**
     * GetContent returns null when the user backs out, and in that case the current avatar and
     * avatarUri are kept.
     */
    private val pickAvatar = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri ?: return@registerForActivityResult

        avatarUri = uri
        Avatar().withUri(uri).showLocal(context, avatarF)
    }

    private val requestContactPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            tryPickContact()
        }

    /**
     * A null model means no contact was chosen, so the form is left unchanged.
     */
    private val pickContact =
        registerForActivityResult(PickContactContract()) { model ->
            model ?: return@registerForActivityResult
            setContact(model)
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.v2_doctor_add_fragment, container, false)

    override fun setupView(view: View) {
        view.findViewById<FloatingActionButton>(R.id.v2_doctors_add_fragment_done).setOnClickListener {
            saveDoctor()
        }

        avatarF = view.findViewById(R.id.v2_doctor_add_avatar)
        avatarF?.setOnClickListener { tryPickImage() }
        sonameF = view.findViewById(R.id.v2_doctor_add_soname)
        nameF = view.findViewById(R.id.v2_doctor_add_name)
        patronymic = view.findViewById(R.id.v2_doctor_add_patronymic)
        phoneF = view.findViewById(R.id.v2_doctor_add_phone)
        emailF = view.findViewById(R.id.v2_doctor_add_email)
        addressF = view.findViewById(R.id.v2_doctor_add_address)
        informationF = view.findViewById(R.id.v2_doctor_add_information)
        taskFieldF = view.findViewById(R.id.v2_doctor_add_taskField)


    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Failing at attach time surfaces a host without the listener at once, instead of the save
        // button doing nothing later. The listener is the host context itself.
        if (context is OnDoctorAddListener) {
            listener = context
        } else {
            throw IllegalStateException("Activity must implement fragment's OnDoctorAddListener.")
        }
    }

    /**
     * Overwrites the avatar and the text fields with the contact's values. A contact without a
     * photo clears avatarUri and shows the default profile drawable, which discards any earlier
     * gallery pick. Null contact fields become empty strings, so older text is cleared. The
     * patronymic and task fields are not touched.
     */
    private fun setContact(contact: ContactModel) {
        val uri = contact.avatarUri
        if (uri != null) {
            avatarUri = uri
            Avatar().withUri(uri).showLocal(context, avatarF)
        } else {
            avatarUri = null
            avatarF?.setImageResource(R.drawable.ic_profile_big)
        }

        sonameF?.setText(contact.lastName ?: "")
        nameF?.setText(contact.firstName ?: "")
        addressF?.setText(contact.address ?: "")
        emailF?.setText(contact.email ?: "")
        informationF?.setText(contact.info ?: "")



        // The phone field is set only from this callback, and processContactPhoneNumber chooses
        // which of contact.phones to pass. If it never calls back, the previous phone text
        // remains.
        processContactPhoneNumber(context, contact.phones) {
            phoneF?.setText(it)
        }
    }

    /**
     * Each unbound view reads as an empty string, and no field is validated, so an empty form
     * still produces a Doctor. The id "-1" and the trailing literals are the same for every new
     * doctor built here.
     */
    private fun saveDoctor() {
        val soname = sonameF?.text?.toString() ?: ""
        val name = nameF?.text?.toString() ?: ""
        val patronymic = this.patronymic?.text?.toString() ?: ""
        val phone = phoneF?.text?.toString() ?: ""
        val email = emailF?.text?.toString() ?: ""
        val address = addressF?.text?.toString() ?: ""
        val information = informationF?.text?.toString() ?: ""
        val taskField = taskFieldF?.text?.toString() ?: ""
        val doctor = Doctor("-1",soname, name, patronymic, phone, email, address, information,taskField,"", 0, 0.0, 1, 1, 1)
        // Pass the unsaved Doctor and the avatar to the listener
        listener?.onDoctorCreated(doctor, avatarUri)
    }

    /**
     * Public entry for the host to start the same permission-checked contact pick.
     */
    fun searchContact() {
        tryPickContact()
    }

    private fun tryPickContact() {
        checkPermission(
            Manifest.permission.READ_CONTACTS,
            granted = { pickContact.launch(null) },
            requestPermission = { requestContactPermission.launch(Manifest.permission.READ_CONTACTS) },
            showRationale = { showContactsRationaleDialog() }
        )
    }

    private fun showContactsRationaleDialog() {
        showRationaleDialog(
            R.string.contacts_rationale_title,
            R.string.contacts_rationale_desc
        )
    }

    private fun tryPickImage() {
        checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
            granted = { pickAvatar.launch("image/*") },
            requestPermission = {
                requestGalleryPermission.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
            },
            showRationale = { showGalleryRationaleDialog() })
    }

    private fun showGalleryRationaleDialog() {
        showRationaleDialog(R.string.images_rationale_title, R.string.images_rationale_desc)
    }
}
