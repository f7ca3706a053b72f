/*
 * Edits a Doctor record. The doctor comes from the fragment arguments, then from saved state, and
 * otherwise is a new empty Doctor. Its values fill the text fields and the avatar button. Pressing
 * the done button builds a new Doctor from the field text and sends it, with any picked image Uri,
 * to DoctorRepo. The host activity must implement OnDoctorEditListener, which gets the repo's
 * saved doctor. Picking an image first passes a storage permission check, then opens a content
 * picker that stores the Uri and previews it.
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
import android.widget.LinearLayout

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.models.Doctor
import com.quatetia.adtd.adtlab.appCore.repositories.doctor.DoctorRepo
import com.quatetia.adtd.adtlab.appCore.utils.files.Avatar
import com.quatetia.adtd.adtlab.appCore.utils.optional.showToast
import com.quatetia.adtd.adtlab.ui.base.BaseFragment

class ClientEditFragment : BaseFragment() {

    private var sonameF: EditText? = null
    private var nameF: EditText? = null
    private var patronymicF: EditText? = null
    private var phoneF: EditText? = null
    private var emailF: EditText? = null
    private var addressF: EditText? = null
    private var informationF: EditText? = null
    private var taskFieldF: EditText? = null
    private var avatarF: ImageButton? = null

    private var floatingActionButton: FloatingActionButton? = null
    private var progressBar: LinearLayout? = null
    private var listener: OnDoctorEditListener? = null
    private var doctor: Doctor? = null
    private var avatarUri: Uri? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context is taken as the listener here. Any other host fails fast at attach
        // time, not later when a save completes.
        if (context is OnDoctorEditListener) {
            listener = context
        } else {
            throw IllegalStateException("Activity must implement fragment's OnDoctorAddListener.")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Without arguments this leaves doctor null until onViewStateRestored replaces it.
        doctor = arguments?.getParcelable("AppCore.service.managers.DoctorsManagerGetDoctor")
        return inflater.inflate(R.layout.v2_doctor_edit_fragment, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the doctor object is saved. Typed field text is not stored here, so the edits
        // themselves are not in this bundle.
        outState.putParcelable(STATE_SAVED_DOCTOR, doctor)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(STATE_SAVED_DOCTOR)) {
                doctor = savedInstanceState.getParcelable(STATE_SAVED_DOCTOR)
            }
        }
        // A non-null doctor is needed because saveDoctor and fillView only act inside doctor?.let.
        // A fresh Doctor turns the screen into a create form.
        if (doctor == null) {
            doctor = Doctor()
        }
        // This runs after setupView. Restored field text is kept; otherwise the fields are filled
        // a second time from doctor.
        if (savedInstanceState == null) {
            fillView()
        }
    }

    override fun setupView(view: View) {
        floatingActionButton = view.findViewById(R.id.v2_doctor_edit_fragment_done)
        floatingActionButton?.setOnClickListener { saveDoctor() }
        avatarF = view.findViewById(R.id.v2_doctor_edit_avatar)
        avatarF?.setOnClickListener { tryPickImage() }
        sonameF = view.findViewById(R.id.v2_doctor_edit_soname)
        nameF = view.findViewById(R.id.v2_doctor_edit_name)
        patronymicF = view.findViewById(R.id.v2_doctor_edit_patronymic)
        phoneF = view.findViewById(R.id.v2_doctor_edit_phone)
        emailF = view.findViewById(R.id.v2_doctor_edit_email)
        addressF = view.findViewById(R.id.v2_doctor_edit_address)
        informationF = view.findViewById(R.id.v2_doctor_edit_information)
        taskFieldF = view.findViewById(R.id.v2_doctor_edit_taskField)
        progressBar = view.findViewById(com.quatetia.adtd.online.R.id.progressLoading)
        // When arguments held no doctor this does nothing, and the later fillView in
        // onViewStateRestored fills the fields from the new empty Doctor.
        fillView();
    }

    private fun fillView() {
        doctor?.let {

            sonameF?.setText(it.soname)
            nameF?.setText(it.name)
            patronymicF?.setText(it.patronymic)
            phoneF?.setText(it.phone)
            emailF?.setText(it.email)
            addressF?.setText(it.address)
            informationF?.setText(it.inform)
            taskFieldF?.setText(it.tackField)

            // Shows the doctor's stored avatar, not a newly picked one, which is shown only by
            // pickAvatar.
            Avatar().withPerson(doctor).show(context, avatarF)
        }
    }

    private fun saveDoctor() {
        showLoading()

        doctor?.let {
            // The button stays hidden until the failure callback shows it again, so the form
            // cannot be submitted twice while a save is pending.
            floatingActionButton?.hide()

            // A missing field becomes an empty string. The id, avatar and activeOrdersCount are
            // carried over from the loaded doctor. The last four arguments are always 0.0, 1, 1,
            // 1, whatever the loaded doctor held.
            val editedDoctor = Doctor(
                it._id,
                sonameF?.text?.toString() ?: "",
                nameF?.text?.toString() ?: "",
                patronymicF?.text?.toString() ?: "",
                phoneF?.text?.toString() ?: "",
                emailF?.text?.toString() ?: "",
                addressF?.text?.toString() ?: "",
                informationF?.text?.toString() ?: "",
                taskFieldF?.text?.toString() ?: "",
                it.avatar,
                it.activeOrdersCount,
                0.0,
                1,
                1,
                1
            )

            // doctorF is not part of the constructor call, so it is copied over separately.
            editedDoctor.doctorF = it.doctorF

            // avatarUri is null unless an image was picked this session, so a save without a new
            // image sends only the field values.
            DoctorRepo.getInstance()
                .editDoctor(
                    editedDoctor,
                    avatarUri,
                    object : DoctorRepo.OnDoctorSavedCallback {
                        override fun onDoctorSaved(doctor: Doctor) {
                            hideLoading()
                            // The listener gets the doctor passed back by the repo, not
                            // editedDoctor.
                            listener?.onDoctorEdited(doctor)
                        }

                        override fun onFailure() {
                            hideLoading()
                            floatingActionButton?.show()
                            showToast(context, R.string.common_error)
                        }
                    })
        }
    }

    private fun tryPickImage() {
        // Three actions are passed: open the picker for any image type, request the read
        // permission, or explain why it is needed.
        checkPermission(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            { pickAvatar.launch("image/*") },
            { requestPermission.launch(Manifest.permission.READ_EXTERNAL_STORAGE) },
            { showRationaleDialog() }
        )
    }

    private fun showRationaleDialog() {
        showRationaleDialog(R.string.images_rationale_title, R.string.images_rationale_desc)
    }

    private fun showLoading() {
        progressBar?.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        progressBar?.visibility = View.GONE
    }

    interface OnDoctorEditListener {
        fun onDoctorEdited(doctor: Doctor)
    }

    // Re-checks the permission state after the user answers the request
    private val requestPermission: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            tryPickImage()
        }

    /**
     * Launchers are registered as property initializers so that registration happens while the
     * fragment is being constructed, before it is created, as the Activity Result API requires.
     */
    private val pickAvatar: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
            uri?.let {
                // If the picker is cancelled the uri is null, so any earlier pick and its preview
                // stay in place.
                avatarUri = it
                Avatar().withUri(it).showLocal(context, avatarF)
            }
        }

    companion object {
        private const val TAG = ".activity.v2.doctors_v2.fragment.DoctorEditFragment"
        /**
         * Bundle key for the doctor written in onSaveInstanceState and read back in
         * onViewStateRestored.
         */
        private const val STATE_SAVED_DOCTOR = ".activity.v2.doctors_v2.fragment.DoctorEditFragment_doctor"
    }
}
