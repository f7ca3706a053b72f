/*
 * Collects a new CAD_CAM entry from a form and hands it to the host activity, optionally
 * prefilling the form from a picked contact. onAttach requires the host to implement
 * OnCadCamAddListener and throws otherwise. setupView binds the fields and wires the done button
 * to saveCadCam. Contact picking goes through checkPermission: when permission is granted it
 * launches the picker, otherwise it requests permission or shows a rationale dialog. The result of
 * the permission request re-enters tryPickContact, and a returned contact fills the text fields,
 * with the phone field filled through processContactPhoneNumber.
 */
package com.quatetia.adtd.adtlab.activity.cadCams.fragment

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SwitchCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM
import com.quatetia.adtd.adtlab.appCore.utils.Util
import com.quatetia.adtd.adtlab.appCore.utils.activitycontracts.ContactModel
import com.quatetia.adtd.adtlab.appCore.utils.activitycontracts.PickContactContract
import com.quatetia.adtd.adtlab.appCore.utils.optional.processContactPhoneNumber
import com.quatetia.adtd.adtlab.ui.base.BaseFragment

class CAD_CAMAddFragment : BaseFragment() {
    private var listener: OnCadCamAddListener? = null
    private var checkBoxIsDefault: SwitchCompat? = null
    private var floatingActionButton: FloatingActionButton? = null
    private var nameF: EditText? = null
    private var phoneF: EditText? = null
    private var emailF: EditText? = null
    private var addressF: EditText? = null
    private var informationF: EditText? = null
    /**
     * Registered in a property initializer, so registration happens while the fragment is
     * constructed, as the Activity Result API requires. Whether the user grants or denies the
     * permission, the callback re-runs tryPickContact, which checks the permission again to choose
     * the next step.
     */
    private val requestContactPermission: ActivityResultLauncher<String> = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        tryPickContact()
    }
    /**
     * A null model leaves the form untouched.
     */
    private val pickContact: ActivityResultLauncher<Void?> = registerForActivityResult(PickContactContract()) { model: ContactModel? ->
        if (model != null) {
            setContact(model)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host without the interface fails here with IllegalStateException, so later saves can
        // rely on a listener being present.
        listener = if (context is OnCadCamAddListener) {
            context
        } else {
            throw IllegalStateException("Activity must implement fragment's OnCadCamAddListener.")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.v2_cad_cam_add_fragment, container, false)
    }

    override fun setupView(rootView: View) {
        floatingActionButton = rootView.findViewById(R.id.v2_cadCams_add_fragment_done)
        floatingActionButton?.setOnClickListener { saveCadCam() }
        nameF = rootView.findViewById(R.id.v2_cadCams_add_name)
        phoneF = rootView.findViewById(R.id.v2_cadCams_add_phone)
        emailF = rootView.findViewById(R.id.v2_cadCams_add_email)
        addressF = rootView.findViewById(R.id.v2_cadCams_add_address)
        informationF = rootView.findViewById(R.id.v2_cadCams_add_information)
        checkBoxIsDefault = rootView.findViewById(R.id.ch_box_is_default)
    }

    private fun saveCadCam() {
        // Unbound or empty fields become empty strings, and no field is validated before the entry
        // is built.
        val name = nameF?.text?.toString() ?: ""
        val phone = phoneF?.text?.toString() ?: ""
        val email = emailF?.text?.toString() ?: ""
        val address = addressF?.text?.toString() ?: ""
        val information = informationF?.text?.toString() ?: ""
        // An unbound switch counts as unchecked, and the boolean is converted by
        // Util.booleanToInt.
        val isDefault: Int = Util.booleanToInt(checkBoxIsDefault?.isChecked == true)
        // The entry always gets the id string "-1" and the same fixed constructor arguments; only
        // the form values vary.
        val cadCam = CAD_CAM("-1", name, phone, email, address, information, 1, 1, isDefault, true)
        listener?.onCadCamCreated(cadCam)
    }

    private fun setContact(model: ContactModel) {
        // Only the contact's lastName fills the name field, and missing values clear their fields
        // to empty text.
        nameF?.setText(model.lastName.orEmpty())
        addressF?.setText(model.address.orEmpty())
        emailF?.setText(model.email.orEmpty())
        informationF?.setText(model.info.orEmpty())
        // The phone field is not set directly from model.phones; it is written only inside the
        // callback, with whatever phone processContactPhoneNumber passes back.
        processContactPhoneNumber(context, model.phones) { phone ->
            phoneF?.setText(phone)
        }
    }

    /**
     * Public entry point that lets code outside the fragment start the same permission-checked
     * contact pick.
     */
    fun searchContact() {
        tryPickContact()
    }

    private fun tryPickContact() {
        checkPermission(Manifest.permission.READ_CONTACTS,
            granted = { pickContact.launch(null) },
            requestPermission = { requestContactPermission.launch(Manifest.permission.READ_CONTACTS) },
            showRationale = { showContactsRationaleDialog() }
        )
    }

    private fun showContactsRationaleDialog() {
        showRationaleDialog(R.string.contacts_rationale_title, R.string.contacts_rationale_desc)
    }

    interface OnCadCamAddListener {
        fun onCadCamCreated(cad_cam: CAD_CAM?)
    }
}
