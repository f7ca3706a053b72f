/*
 * Edits or creates a technician record in a form and hands the result to the host activity.
 * Arguments supply the desired role and an optional technician, and a saved instance state
 * replaces that technician when present. After view state is restored the fields are filled, and
 * the floating button validates the e-mail, builds a new Technician from the form and the stored
 * record, and passes it with any picked avatar to TechnicianRepo. The repository callback hides
 * the progress view and either notifies the host listener or shows the error and brings the button
 * back.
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
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SwitchCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource
import com.quatetia.adtd.adtlab.appCore.models.Technician
import com.quatetia.adtd.adtlab.appCore.repositories.technician.TechnicianRepo
import com.quatetia.adtd.adtlab.appCore.utils.files.Avatar
import com.quatetia.adtd.adtlab.appCore.utils.optional.showToast
import com.quatetia.adtd.adtlab.firebase.models.UserRole
import com.quatetia.adtd.adtlab.firebase.models.getLocalRoleValue
import com.quatetia.adtd.adtlab.session.SessionProvider
import com.quatetia.adtd.adtlab.ui.base.BaseFragment
import kotlin.jvm.JvmStatic

class TechnicianEditFragment : BaseFragment() {

    /**
     * The grant result is ignored: tryPickImage runs again and checkPermission decides whether to
     * pick, ask again or show the rationale.
     */
    private val requestPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { tryPickImage() }

    /**
     * GetContent returns null when the user picks nothing, so the earlier avatar and avatarUri
     * stay unchanged in that case.
     */
    private val pickAvatar =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            uri?.let {
                avatarUri = it
                Avatar().withUri(it).showLocal(context, avatar)
            }
        }

    /**
     * Set in onAttach from the host context, which must implement the listener.
     */
    private var listener: OnTechnicianEditListener? = null
    /**
     * The stored record; saveTechnician copies its id, counters, flags and role data into the new
     * object it sends.
     */
    private var technician: Technician? = null

    private var floatingActionButton: FloatingActionButton? = null
    private var avatar: ImageView? = null
    /**
     * Stays null unless an image was picked, and is passed as is to editTechnician.
     */
    private var avatarUri: Uri? = null
    private var desiredRole: String = "technician_role"
    private val techniciansDataSource = TechniciansDataSource.getInstance()
    private var nameF: EditText? = null
    private var sonameF: EditText? = null
    private var patronymic: EditText? = null
    private var phoneF: EditText? = null
    private var emailF: EditText? = null
    private var addressF: EditText? = null
    private var informationF: EditText? = null
    private var progressBar: LinearLayout? = null
    /**
     * Filled only when an existing technician is restored, so for a new record it stays "" and any
     * valid e-mail counts as changed.
     */
    private var oldEmail: String = ""
    private var switchAdditionalRole: SwitchCompat? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnTechnicianEditListener) {
            // Any other host makes attachment fail with an exception.
            listener = context
        } else throw IllegalStateException("Activity must implement fragment's OnTechnicianAddListener.")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Runs before inflation so desiredRole and technician are known before onViewStateRestored
        // fills the form.
        parseArguments()

        return inflater.inflate(R.layout.fragment_technician_edit, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the technician field, not the current text of the inputs.
        outState.putParcelable(STATE_SAVED_TECHNICIAN, technician)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_SAVED_TECHNICIAN)) {
            // A saved technician replaces the one read from the arguments.
            technician = savedInstanceState.getParcelable(STATE_SAVED_TECHNICIAN)
        }

        if (technician == null) {
            // With no technician from either source, an empty Technician is used, so fillView
            // writes empty strings.
            technician = Technician()
        } else {
            oldEmail = technician?.email ?: ""
        }
        fillView()
    }

    private fun parseArguments() {
        val args = arguments
        if (args != null) {
            // Bundle.getString returns the default for a missing key and for an explicit null, so
            // newInstance(null, t) still gives "technician_role".
            desiredRole = args.getString(ARG_DESIRED_ROLE, "technician_role")
            technician = args.getParcelable(ARG_TECHNICIAN)
        }
    }

    /**
     * Finds the views that fillView and saveTechnician read; with ?. calls, a view not found just
     * makes those writes do nothing.
     */
    override fun setupView(view: View) {
        floatingActionButton = view.findViewById(R.id.technician_edit_fragment_done)
        floatingActionButton?.setOnClickListener { saveTechnician() }
        avatar = view.findViewById(R.id.technician_edit_avatar)
        avatar?.setOnClickListener { tryPickImage() }
        sonameF = view.findViewById(R.id.technician_edit_soname)
        nameF = view.findViewById(R.id.technician_edit_name)
        patronymic = view.findViewById(R.id.technician_edit_patronymic)
        phoneF = view.findViewById(R.id.technician_edit_phone)
        emailF = view.findViewById(R.id.technician_edit_email)
        addressF = view.findViewById(R.id.technician_edit_address)
        informationF = view.findViewById(R.id.technician_edit_information)
        progressBar = view.findViewById(com.quatetia.adtd.online.R.id.progressLoading)
        switchAdditionalRole = view.findViewById(R.id.switchAdditionalRole)
    }

    private fun fillView() {
        sonameF?.setText(technician?.soname ?: "")
        nameF?.setText(technician?.name ?: "")
        patronymic?.setText(technician?.patronymic ?: "")
        phoneF?.setText(technician?.phone ?: "")
        emailF?.setText(technician?.email ?: "")

        // With Firebase the e-mail is the login and can't be edited here
        if (SessionProvider.getInstance().isFirebaseEnabled()) {
            emailF?.isFocusable = false
            emailF?.isClickable = false
        }

        addressF?.setText(technician?.address ?: "")
        informationF?.setText(technician?.inform ?: "")

        Avatar().withPerson(technician).show(context, avatar)

        // Example: desiredRole "technician_role" and role ADMIN gives a checked switch that cannot
        // be toggled, with the admin text.
        if (desiredRole == "technician_role") {
            if (technician?.role == UserRole.ADMIN) {
                switchAdditionalRole?.isChecked = true
                switchAdditionalRole?.isFocusable = false
                switchAdditionalRole?.isFocusableInTouchMode = false
                switchAdditionalRole?.isClickable = false
                switchAdditionalRole?.text = getString(R.string.has_admin_responsibility)
            } else {
                switchAdditionalRole?.text = getString(R.string.add_moderator_responsibility)
            }
        } else if (desiredRole == "moderator_role") {
            switchAdditionalRole?.text = getString(R.string.add_technician_responsibility)
        }

        // Applied after the branch above, so a technician-moderator starts with the switch checked
        // under either desired role.
        if (technician?.role == UserRole.TECHNICIAN_MODERATOR) {
            switchAdditionalRole?.isChecked = true
        }
    }

    private fun saveTechnician() {
        val soname = sonameF?.text.toString()
        val name = nameF?.text.toString()
        val patronymic = patronymic?.text.toString()
        val phone = phoneF?.text.toString()
        val email = emailF?.text.toString()
        val address = addressF?.text.toString()
        val information = informationF?.text.toString()

        // An invalid e-mail stops the save here; validateEmail has already set the error on the
        // field.
        if (validateEmail(email)) {
            floatingActionButton?.hide()
            showLoading()

            val emailChanged = oldEmail != email

            // Arguments are positional; the stored technician's e-mail is passed again after the
            // new one, and missing counters and flags fall back to the shown defaults.
            val technician = Technician(
                this@TechnicianEditFragment.technician?._id,
                soname,
                name,
                patronymic,
                phone,
                email,
                address,
                information,
                this@TechnicianEditFragment.technician?.tackField,
                this@TechnicianEditFragment.technician?.email,
                this@TechnicianEditFragment.technician?.activeOrdersCount ?: 0,
                this@TechnicianEditFragment.technician?.techniciansCredit ?: 0.toDouble(),
                this@TechnicianEditFragment.technician?.visible ?: 1,
                this@TechnicianEditFragment.technician?.needSync ?: 0,
                this@TechnicianEditFragment.technician?.needSyncG ?: 0,
                this@TechnicianEditFragment.technician?.password ?: "1111",
                determineRole(),
            )

            // Not part of the constructor call, so it is copied over separately.
            technician.technicianF = this@TechnicianEditFragment.technician?.technicianF

            TechnicianRepo.getInstance().editTechnician(
                technician,
                avatarUri,
                object : TechnicianRepo.OnTechnicianSavedCallback {
                    override fun onTechnicianSaved(technician: Technician) {
                        // On success the button stays hidden and the host listener takes over.
                        hideLoading()
                        listener?.onTechnicianEdited(technician, emailChanged)
                    }

                    override fun onFailure(errorMsg: String) {
                        hideLoading()
                        // On failure the button comes back so the user can try again.
                        floatingActionButton?.show()
                        showToast(context, errorMsg)
                    }
                })
        }
    }

    /**
     * Checks are ordered: the format is checked first, then Firebase mode skips the uniqueness
     * check, then an unchanged e-mail passes without scanning the list.
     */
    private fun validateEmail(email: String): Boolean {
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email)
                .matches()
        ) {
            emailF?.error = getString(R.string.loginError)
            return false
        }

        if (SessionProvider.getInstance().isFirebaseEnabled()) return true
        // Keeps a record from clashing with its own stored e-mail in the scan below.
        if (email == technician?.email) return true

        // Without Firebase the e-mail must be unique among local technicians
        for (other in techniciansDataSource.getTechnicians()) {
            if (email == other.email) {
                emailF?.error = getString(R.string.emailError)
                return false
            }
        }
        return true
    }

    private fun determineRole(): Int {
        // An admin technician always stays ADMIN whatever the switch shows.
        val role = if (technician?.isAdminTechnician == true) {
            UserRole.ADMIN
        } else {
            // Any desiredRole other than "technician_role" yields MODERATOR, e.g. "moderator_role"
            // with the switch off.
            var role = if (desiredRole == "technician_role") {
                UserRole.TECHNICIAN
            } else {
                UserRole.MODERATOR
            }
            // A checked switch turns both cases into TECHNICIAN_MODERATOR.
            if (switchAdditionalRole?.isChecked == true) {
                role = UserRole.TECHNICIAN_MODERATOR
            }
            role
        }
        // The role is stored in the Technician as the local integer value.
        return getLocalRoleValue(role)
    }

    private fun showLoading() {
        // Only changes visibility while the fragment is added to its activity, so a callback after
        // removal does nothing.
        if (progressBar != null && isAdded) {
            progressBar?.visibility = View.VISIBLE
        }
    }

    private fun hideLoading() {
        if (progressBar != null && isAdded) {
            progressBar?.visibility = View.GONE
        }
    }

    /**
     * The three lambdas are for the granted, ask and rationale cases passed to
     * BaseFragment.checkPermission.
     */
    private fun tryPickImage() {
        checkPermission(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            { pickAvatar.launch("image/*") },
            { requestPermission.launch(Manifest.permission.READ_EXTERNAL_STORAGE) },
            { showRationaleDialog() }
        )
    }

    private fun showRationaleDialog() {
        showRationaleDialog(
            R.string.images_rationale_title,
            R.string.images_rationale_desc,
        )
    }

    /**
     * Implemented by the host activity; isEmailChanged compares the saved e-mail with the one the
     * form started with.
     */
    interface OnTechnicianEditListener {
        fun onTechnicianEdited(technician: Technician, isEmailChanged: Boolean)
    }

    companion object {
        private const val STATE_SAVED_TECHNICIAN =
            ".activity.technician.fragment.TechnicianEditFragment_technician"
        private const val TAG_DEBUG =
            ".activity.technician.fragment.TechnicianEditFragment"
        private const val ARG_DESIRED_ROLE = "desired_role"
        private const val ARG_TECHNICIAN = "technician"

        /**
         * desiredRole and technician may be null; a null technician makes the form start empty.
         */
        @JvmStatic
        fun newInstance(
            desiredRole: String?,
            technician: Technician?
        ): TechnicianEditFragment {
            val args = Bundle()
            args.putString(ARG_DESIRED_ROLE, desiredRole)
            args.putParcelable(ARG_TECHNICIAN, technician)
            val editFragment = TechnicianEditFragment()
            editFragment.arguments = args
            return editFragment
        }
    }
}
