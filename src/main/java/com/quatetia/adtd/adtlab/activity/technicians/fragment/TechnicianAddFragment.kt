/*
 * Collects a new technician's details in a form, optionally filled from a picked contact and given
 * an avatar image, and hands the built Technician plus avatar Uri to the hosting activity. The
 * desiredRole argument labels the role switch and, together with that switch, picks the UserRole
 * when saving. The done button first checks connectivity, then saveTechnician validates the email
 * before notifying the listener. Image and contact picks both go through checkPermission with
 * picker, request and rationale branches, and each permission launcher calls back into its try
 * method. avatarUri is shared state written by the gallery pick and by setContact, and read only
 * when saving.
 */
package com.quatetia.adtd.adtlab.activity.technicians.fragment

import android.Manifest
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.Technician
import com.quatetia.adtd.adtlab.appCore.utils.activitycontracts.ContactModel
import com.quatetia.adtd.adtlab.appCore.utils.activitycontracts.PickContactContract
import com.quatetia.adtd.adtlab.appCore.utils.files.Avatar
import com.quatetia.adtd.adtlab.appCore.utils.optional.processContactPhoneNumber
import com.quatetia.adtd.adtlab.firebase.models.UserRole
import com.quatetia.adtd.adtlab.firebase.models.getLocalRoleValue
import com.quatetia.adtd.adtlab.session.SessionProvider
import com.quatetia.adtd.adtlab.ui.base.BaseFragment

class TechnicianAddFragment : BaseFragment() {

    /**
     * Set in onAttach, which throws unless the host implements the interface, so it is non-null
     * while attached.
     */
    private var listener: OnTechnicianAddListener? = null

    private var sonameF: EditText? = null
    private var nameF: EditText? = null
    private var patronymic: EditText? = null
    private var phoneF: EditText? = null
    private var emailF: EditText? = null
    private var addressF: EditText? = null
    private var informationF: EditText? = null
    private var switchAdditionalRole: SwitchCompat? = null

    private var avatarF: ImageButton? = null
    private var avatarUri: Uri? = null

    /**
     * The granted flag is ignored; tryPickImage runs checkPermission again to choose between
     * launching the picker, requesting again or showing the rationale.
     */
    private val requestGalleryPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { _ -> tryPickImage() }
    private val pickAvatar = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let {
            avatarUri = it
            Avatar().withUri(it).showLocal(context, avatarF)
        }
    }

    private val requestContactPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { _ -> tryPickContact() }
    private val pickContact = registerForActivityResult(PickContactContract()) { contact ->
        contact?.let { setContact(it) }
    }

    /**
     * Its technicians list is read only by validateEmail for the local duplicate-email check.
     */
    private val techniciansDataSource = TechniciansDataSource.getInstance()

    /**
     * Any value other than "moderator_role" is treated as a technician role in saveTechnician, and
     * only the two known keys relabel the switch.
     */
    private var desiredRole = "technician_role"

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The safe cast yields null for a host without the interface, and error then throws
        // IllegalStateException.
        listener = context as? OnTechnicianAddListener ?: error("Activity must implement fragment's OnTechnicianAddListener.")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // desiredRole is read when the switch is labelled and when saving, so it is taken from the
        // arguments here.
        parseArguments()
        return inflater.inflate(R.layout.fragment_technician_add, container, false)
    }

    private fun parseArguments() {
        arguments?.let {
            // A missing key falls back to the default, leaving desiredRole unchanged in effect.
            desiredRole = it.getString(ARG_DESIRED_ROLE, "technician_role")
        }
    }

    override fun setupView(view: View) {
        (view.findViewById<View>(R.id.technician_add_fragment_done) as FloatingActionButton).setOnClickListener {
            saveTechnicianIfExistInternetConnection()
        }
        avatarF = view.findViewById(R.id.technician_add_avatar)
        avatarF?.setOnClickListener { tryPickImage() }
        sonameF = view.findViewById(R.id.technician_add_soname)
        nameF = view.findViewById(R.id.technician_add_name)
        patronymic = view.findViewById(R.id.technician_add_patronymic)
        phoneF = view.findViewById(R.id.technician_add_phone)
        emailF = view.findViewById(R.id.technician_add_email)
        addressF = view.findViewById(R.id.technician_add_address)
        informationF = view.findViewById(R.id.technician_add_information)

        switchAdditionalRole = view.findViewById(R.id.switchAdditionalRole)
        // The switch offers the other responsibility: a technician form offers moderator duties
        // and a moderator form offers technician duties.
        if(desiredRole == "technician_role"){
            switchAdditionalRole?.text = getString(R.string.add_moderator_responsibility)
        } else if(desiredRole == "moderator_role"){
            switchAdditionalRole?.text = getString(R.string.add_technician_responsibility)
        }
    }

    private fun setContact(contact: ContactModel) {
        // A contact without a photo clears avatarUri and shows the placeholder, discarding any
        // image picked earlier from the gallery.
        contact.avatarUri?.let {
            avatarUri = it
            Avatar().withUri(it).showLocal(context, avatarF)
        } ?: run {
            avatarUri = null
            avatarF?.setImageResource(R.drawable.ic_profile_big)
        }
        // The contact's lastName goes into the soname field and its firstName into the name field.
        sonameF?.setText(contact.lastName ?: "")
        // Null contact fields become empty strings, overwriting whatever was typed; the patronymic
        // field is never touched.
        nameF?.setText(contact.firstName ?: "")
        addressF?.setText(contact.address ?: "")
        emailF?.setText(contact.email ?: "")
        informationF?.setText(contact.info ?: "")
        // The phone field is set only when the helper invokes this callback with a number derived
        // from contact.phones.
        processContactPhoneNumber(context, contact.phones) {
            phoneF?.setText(it)
        }
    }

    /**
     * Create the new technician.
     * If no internet connection - show alert to user.
     */
    private fun saveTechnicianIfExistInternetConnection() {
        if (SessionProvider.getInstance().hasInternetConnection()) {
            saveTechnician()
        } else {
            // Pressing yes checks the connection again and saves only if it is now available;
            // otherwise the dialog closes and nothing is created.
            context?.let { context ->
                AlertDialog.Builder(context)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle(resources.getString(R.string.app_name))
                    .setMessage(resources.getString(R.string.internet_error))
                    .setPositiveButton(
                        resources.getString(R.string.yes)
                    ) { _, _ ->
                        if (SessionProvider.getInstance().hasInternetConnection()) {
                            saveTechnician()
                        }
                    }.show()
            }
        }
    }

    private fun saveTechnician() {
        // Views that were never bound read as empty strings rather than failing.
        val soname = sonameF?.text?.toString() ?: ""
        val name = nameF?.text?.toString() ?: ""
        val patronymic = patronymic?.text?.toString() ?: ""
        val phone = phoneF?.text?.toString() ?: ""
        val email = emailF?.text?.toString() ?: ""
        val address = addressF?.text?.toString() ?: ""
        val information = informationF?.text?.toString() ?: ""

        // Email is the only validated field; on failure validateEmail has already set the field
        // error and no technician is emitted.
        if (validateEmail(email)) {
            // Example: "moderator_role" with the switch off gives MODERATOR, while either role
            // with the switch on gives TECHNICIAN_MODERATOR.
            var userRole = (if(desiredRole == "technician_role"){
                UserRole.TECHNICIAN
            } else {
                UserRole.MODERATOR
            })

            if(switchAdditionalRole?.isChecked == true){
                userRole = UserRole.TECHNICIAN_MODERATOR
            }

            // The id is "-1" and the role is stored through getLocalRoleValue; this fragment keeps
            // nothing, only the listener acts on the result.
            val technician = Technician(
                "-1",
                soname,
                name,
                patronymic,
                phone,
                email,
                address,
                information,
                " ",
                "",
                0,
                0.0,
                1,
                1,
                1,
                "1111",
                getLocalRoleValue(userRole)
            )
            // avatarUri is null when no image or contact photo was chosen.
            listener?.onTechnicianCreated(technician, avatarUri)
        }
    }

    /**
     * Pick a contact to fill in the technician's fields.
     */
    fun searchContact() {
        // Public so the host can start a contact pick; it follows the same permission path as the
        // fragment's own calls.
        tryPickContact()
    }

    private fun tryPickContact(){
        // The lambdas run in order for granted, needs-request and needs-rationale cases; a grant
        // result re-enters here through requestContactPermission.
        checkPermission(Manifest.permission.READ_CONTACTS,
            { pickContact.launch(null) },
            { requestContactPermission.launch(Manifest.permission.READ_CONTACTS) },
            { showContactsRationaleDialog() })
    }

    private fun showContactsRationaleDialog() {
        showRationaleDialog(R.string.contacts_rationale_title, R.string.contacts_rationale_desc)
    }

    private fun tryPickImage(){
        checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
            { pickAvatar.launch("image/*") },
            { requestGalleryPermission.launch(Manifest.permission.READ_EXTERNAL_STORAGE) },
            { showGalleryRationaleDialog() })
    }

    private fun showGalleryRationaleDialog() {
        showRationaleDialog(R.string.images_rationale_title, R.string.images_rationale_desc)
    }

    /**
     * Check if the entered email is correct. Without Firebase, an email already used by a local technician is not correct.
     */
    private fun validateEmail(email: String): Boolean {
        // Empty input fails before the regex runs, and both an empty and a malformed address show
        // loginError.
        return if (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            // Uniqueness is checked only when Firebase is disabled, by a linear scan of the cached
            // local technicians.
            if (!SessionProvider.getInstance().isFirebaseEnabled) {
                for (technician in techniciansDataSource.technicians) {
                    // Each scanned technician's id and email is written to the debug log.
                    Log.d("email", "technician._id =" + technician._id + " technician.email =" + technician.email)
                    if (email == technician.email) {
                        emailF?.error = getString(R.string.emailError)
                        return false
                    }
                }
            }
            true
        } else {
            emailF?.error = getString(R.string.loginError)
            false
        }
    }

    /**
     * Implemented by the hosting activity, which receives the unsaved technician and optional
     * avatar Uri.
     */
    interface OnTechnicianAddListener {
        fun onTechnicianCreated(technician: Technician, avatarUri: Uri?)
    }

    companion object {
        private const val ARG_DESIRED_ROLE = "desired_role"

        @JvmStatic
        fun newInstance(desiredRole: String): TechnicianAddFragment {
            val args = Bundle()
            args.putString(ARG_DESIRED_ROLE, desiredRole)
            val fragment = TechnicianAddFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
