/*
 * Shows one doctor's names, avatar, contact fields, notes and task field, and for admin sessions
 * the summed debt across that doctor's indebted orders. The doctor comes from the fragment
 * arguments in onCreateView. It is replaced by any saved copy in onViewStateRestored and can later
 * be swapped through setDoctor. Each of these paths ends in fillValues, which shows or hides every
 * view depending on whether its field is empty. setupView binds the views that fillValues and
 * showDebt write to; before it runs, their null-safe calls do nothing. Taps and the edit and
 * delete actions are passed to the host activity, which must implement OnDoctorDetailsListener.
 */
package com.quatetia.adtd.adtlab.activity.clients.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView

import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.activity.clients.ClientDetailsActivity
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.Detail
import com.quatetia.adtd.adtlab.appCore.models.Doctor
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo
import com.quatetia.adtd.adtlab.appCore.utils.FormattingUtil
import com.quatetia.adtd.adtlab.appCore.utils.files.Avatar
import com.quatetia.adtd.adtlab.session.SessionProvider
import com.quatetia.adtd.adtlab.ui.base.BaseFragment

class ClientDetailFragment : BaseFragment() {

    /**
     * Callbacks the host activity must provide. Each one receives the doctor held when the tap
     * happens, which may be null.
     */
    interface OnDoctorDetailsListener {
        fun onBtnDeleteClicked(doctor: Doctor?)
        fun onBtnEditClicked(doctor: Doctor?)
        fun onBtnEditDoctorsPricesClicked(doctor: Doctor?)
        fun onBtnPrintDoctorsPricesClicked(doctor: Doctor?)
        fun onBtnCreditDetailsClicked(doctor: Doctor?)
        fun onBtnDoctorWorksClicked(doctor: Doctor?)
    }

    companion object {
        private const val TAG = "DoctorDetailFragment"
        private const val TAG_DEBUG = ".activity.v2.doctors_v2.fragment.DoctorDetailFragment"
        /**
         * Bundle key under which onSaveInstanceState stores the current doctor and
         * onViewStateRestored reads it back.
         */
        private const val STATE_SAVED_DOCTOR = TAG_DEBUG + "_doctor"
    }

    /**
     * Assigned only in onAttach. The null-safe calls elsewhere make taps do nothing if it is still
     * unset.
     */
    private var listener: OnDoctorDetailsListener? = null

    private var soname: TextView? = null
    private var name: TextView? = null
    private var patronymic: TextView? = null
    private var avatar: ImageView? = null
    private var avatarLoading: ProgressBar? = null
    private var phone: TextView? = null
    private var email: TextView? = null
    private var address: TextView? = null
    private var information: TextView? = null
    private var creditTitle: TextView? = null
    private var creditValue: TextView? = null
    private var taskField: TextView? = null
    private var btnCall: ImageView? = null
    private var tvPrices: TextView? = null
    private var imagePrintPrices: ImageView? = null
    private var btnEditDoctorsPrices: CardView? = null
    private var btnCreditDetails: CardView? = null
    private var btnDoctorsWorks: CardView? = null

    /**
     * Current doctor, read at click time by every handler, so taps always act on the latest value
     * set by the arguments, restored state or setDoctor.
     */
    private var doctor: Doctor? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = activity
        // Checks the fragment's activity rather than the context parameter. Any host that does not
        // implement the interface makes attach fail with an exception.
        if (activity is OnDoctorDetailsListener) {
            listener = activity
        } else {
            throw IllegalStateException("Activity must implement fragment's onTechnicianDetailsListener.")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The key must match the one used when the arguments were built. If it is missing or the
        // arguments are absent, doctor stays null here.
        doctor = arguments?.getParcelable("AppCore.service.managers.DoctorsManagerGetDoctor")
        Log.v(TAG, "getArguments().getParcelable doctor = $doctor")
        return inflater.inflate(R.layout.v2_doctor_details_fragment, container, false)
    }

    override fun setupView(view: View) {
        soname = view.findViewById(R.id.v2_doctor_details_soname)
        name = view.findViewById(R.id.v2_doctor_details_name)
        patronymic = view.findViewById(R.id.v2_doctor_details_patronymic)
        avatar = view.findViewById(R.id.v2_doctor_details_avatar)
        avatarLoading = view.findViewById(R.id.avatarLoading)
        phone = view.findViewById(R.id.v2_doctor_details_phone)
        email = view.findViewById(R.id.v2_doctor_details_email)
        address = view.findViewById(R.id.v2_doctor_details_address)
        creditTitle = view.findViewById(R.id.v2_doctor_details_creditText)
        creditValue = view.findViewById(R.id.v2_doctor_details_creditValue)
        information = view.findViewById(R.id.v2_doctor_details_information)
        taskField = view.findViewById(R.id.v2_doctor_details_taskField)
        btnCall = view.findViewById(R.id.v2_doctor_details_btn_call)
        tvPrices = view.findViewById(R.id.v2_doctor_details_btn_editDoctorPricesText)
        imagePrintPrices = view.findViewById(R.id.image_print_prices)
        btnEditDoctorsPrices = view.findViewById(R.id.v2_doctor_details_btn_editDoctorPrices)
        btnDoctorsWorks = view.findViewById(R.id.v2_doctor_details_btn_works)
        btnCreditDetails = view.findViewById(R.id.v2_doctor_details_btn_creditDetails)

        // Uses the doctor read in onCreateView. If that is null, no debt request is made and the
        // credit views keep their layout state.
        loadDoctorDebts()

        // Each lambda reads the doctor field when it runs rather than capturing it now, so a later
        // setDoctor is honoured.
        tvPrices?.setOnClickListener { listener?.onBtnEditDoctorsPricesClicked(doctor) }
        imagePrintPrices?.setOnClickListener { listener?.onBtnPrintDoctorsPricesClicked(doctor) }
        btnCreditDetails?.setOnClickListener { listener?.onBtnCreditDetailsClicked(doctor) }
        btnDoctorsWorks?.setOnClickListener { listener?.onBtnDoctorWorksClicked(doctor) }

        fillValues()
    }

    /**
     * A saved doctor overrides the argument value. If neither exists, a new Doctor() is used, so
     * the field is non-null after restoration.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(STATE_SAVED_DOCTOR)) {
                doctor = savedInstanceState.getParcelable(STATE_SAVED_DOCTOR)
            }
        }
        if (doctor == null) {
            doctor = Doctor()
        }
        fillValues()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores whatever doctor is current at save time, even a null one.
        outState.putParcelable(STATE_SAVED_DOCTOR, doctor)
    }

    fun editDoctor() {
        listener?.onBtnEditClicked(doctor)
    }

    /**
     * Does nothing if the fragment has no context. The choices are list items, not dialog buttons:
     * index 0 (OK) forwards the delete, and index 1 (Cancel) just closes the dialog without a
     * callback.
     */
    fun deleteDoctor() {
        context?.let {
            val dialogButtons = arrayOf<CharSequence>(
                    AppDTLab.getResString(android.R.string.ok),
                    AppDTLab.getResString(android.R.string.cancel))

            val builder = AlertDialog.Builder(it)
            builder.setIcon(R.mipmap.ic_launcher)
            builder.setTitle(AppDTLab.getResString(R.string.dialog_delete_title))
            builder.setItems(dialogButtons) { _, which ->
                when (which) {
                    0 -> listener?.onBtnDeleteClicked(doctor)
                }
            }
            val dialog: AlertDialog = builder.create()
            dialog.show()
        }
    }

    /**
     * Name fields use TextUtils.isEmpty, which counts null as empty. The other fields use
     * ?.isNotEmpty() == true, so a null value also hides the view.
     */
    private fun fillValues() {
        if (!TextUtils.isEmpty(doctor?.soname)) {
            soname?.text = doctor?.soname
            soname?.visibility = View.VISIBLE
        } else {
            soname?.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(doctor?.name)) {
            name?.text = doctor?.name
            name?.visibility = View.VISIBLE
        } else {
            name?.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(doctor?.patronymic)) {
            patronymic?.text = doctor?.patronymic
            patronymic?.visibility = View.VISIBLE
        } else {
            patronymic?.visibility = View.GONE
        }

        // The avatarLoading view bound in setupView is not changed by this method.
        Avatar().withPerson(doctor).show(context, avatar)

        // The phone text and the call button always share one visibility. The click listener is
        // set only while a phone exists; a listener from earlier stays attached but hidden if the
        // phone later becomes empty.
        val isPhoneVisible = doctor?.phone?.isNotEmpty() == true
        phone?.visibility = if (isPhoneVisible) View.VISIBLE else View.GONE
        btnCall?.visibility = if (isPhoneVisible) View.VISIBLE else View.GONE
        if (isPhoneVisible) {
            phone?.text = doctor?.phone
            btnCall?.setOnClickListener {
                // On devices without telephony a toast is shown instead. The safe cast means hosts
                // other than ClientDetailsActivity silently ignore the tap.
                if (AppDTLab.hasTelephony()) {
                    (activity as? ClientDetailsActivity)?.showConfirmCallDialog(doctor?.phone)
                } else {
                    Toast.makeText(AppDTLab.getContext().applicationContext, AppDTLab.getContext().resources.getString(R.string.not_supported_in_your_device), Toast.LENGTH_LONG).show()
                }
            }
        }

        val isEmailVisible = doctor?.email?.isNotEmpty() == true
        if (isEmailVisible) {
            email?.text = doctor?.email
            email?.visibility = View.VISIBLE
        } else {
            email?.visibility = View.GONE
        }

        val isAddressVisible = doctor?.address?.isNotEmpty() == true
        if (isAddressVisible) {
            address?.text = doctor?.address
            address?.visibility = View.VISIBLE
        } else {
            address?.visibility = View.GONE
        }

        val isInformationVisible = doctor?.inform?.isNotEmpty() == true
        if (isInformationVisible) {
            information?.text = doctor?.inform
            information?.visibility = View.VISIBLE
        } else {
            information?.visibility = View.GONE
        }

        val isTackFieldVisible = doctor?.tackField?.isNotEmpty() == true
        if (isTackFieldVisible) {
            taskField?.text = doctor?.tackField
            taskField?.visibility = View.VISIBLE
        } else {
            taskField?.visibility = View.GONE
        }
    }

    /**
     * Refreshes the displayed fields at once, but does not reload debts, so the credit section
     * still reflects the earlier doctor.
     */
    fun setDoctor(doctor: Doctor?) {
        this.doctor = doctor
        fillValues()
    }

    private fun loadDoctorDebts() {
        // The callback checks isAdded because showDebt reads fragment resources. A result that
        // arrives after the fragment is removed is dropped.
        doctor?.let {
            OrdersRepo.instance
                    .getIndebtedOrdersByDoctor(it._id, object: OrdersRepo.OnDetailsLoadedCallback {
                        override fun onDetailsLoaded(detailslist: List<Detail>) {
                            if (isAdded) {
                                showDebt(detailslist)
                            }
                        }
                    })
        }
    }

    private fun showDebt(detailslist: List<Detail>) {
        // Admins always see the credit title. An empty list swaps in the no-credit text and hides
        // both the value and the details button. Non-admins lose the credit value, the credit
        // details button and the edit-prices button, while the title keeps its layout state.
        if (SessionProvider.instance.isAdminUser) {
            creditTitle?.visibility = View.VISIBLE
            if (detailslist.isEmpty()) {
                btnCreditDetails?.visibility = View.GONE
                creditTitle?.text = resources.getString(R.string.no_credit_doctor)
                creditValue?.visibility = View.GONE
            } else {
                // Sums the unpaid remainder of each order, endPrice minus payed. For example,
                // orders of 100 with 40 paid and 50 with 50 paid give 60 + 0 = 60, which is then
                // formatted with the currency.
                var totalDebt = 0.0
                for (detail in detailslist) {
                    totalDebt += detail.endPrice - detail.payed
                }
                creditValue?.text = FormattingUtil.formatPriceWithCurrency(totalDebt, AppDTLab.appContext())
            }
        } else {
            btnCreditDetails?.visibility = View.GONE
            creditValue?.visibility = View.GONE
            btnEditDoctorsPrices?.visibility = View.GONE
        }
    }
}
