/*
 * Shows one technician's or moderator's contact details and role, and forwards the user's actions
 * (edit, delete, prices, orders, counting) to the host activity through
 * onTechnicianDetailsListener. newInstance stores the role and technician in the arguments.
 * onCreateView reads them back and inflates the binding, and onActivityCreated may then replace
 * the technician with the copy saved in onSaveInstanceState. setupView fills the views from that
 * technician, and setTechnician swaps it and re-renders when a view exists. When Firebase is
 * enabled, checkIsAlreadyUser and sendLoginLink share the progress bar, send-link button and
 * divider, toggling their visibility as their asynchronous callbacks return.
 */
package com.quatetia.adtd.adtlab.activity.technicians.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.activity.technicians.TechnicianDetailActivity
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.models.Technician
import com.quatetia.adtd.adtlab.appCore.repositories.technician.workers.sendAuthLinkToMail
import com.quatetia.adtd.adtlab.appCore.repositories.users.UsersRepo
import com.quatetia.adtd.adtlab.appCore.utils.files.Avatar
import com.quatetia.adtd.adtlab.appCore.utils.optional.sendEmail
import com.quatetia.adtd.adtlab.databinding.FragmentTechnicianDetailBinding
import com.quatetia.adtd.adtlab.firebase.models.UserF
import com.quatetia.adtd.adtlab.firebase.models.UserRole
import com.quatetia.adtd.adtlab.session.SessionProvider
import com.quatetia.adtd.adtlab.ui.base.BaseContentFragment
import java.util.ArrayList
import java.util.Locale

class TechnicianDetailFragment : BaseContentFragment() {

    /**
     * The host activity must implement this; onAttach throws IllegalStateException otherwise.
     */
    interface onTechnicianDetailsListener {
        fun onBtnEditClicked(technician: Technician?)
        fun onBtnDeleteClicked(technician: Technician)
        fun onBtnTechnicianWorksClicked(technician: Technician?)
        fun onBtnEditTechniciansPricesClicked(technician: Technician?)
        fun onBtnPrintTechniciansPricesClicked(technician: Technician?)
        fun goToTechnicianOrdersCountingScreen(technician: Technician)
    }

    /**
     * Holds the no-op listener outside the attach–detach window, so clicks in that window call
     * nothing.
     */
    private var listener: onTechnicianDetailsListener = systemDummyListener

    private var technician: Technician? = null
    /**
     * "technician_role" selects the technician wording for the title and the extra role label; any
     * other value selects the moderator wording.
     */
    private var desiredRole: String = "technician_role"

    lateinit var binding: FragmentTechnicianDetailBinding

    companion object {
        private const val TAG_DEBUG = ".activity.technicians.fragment.TechnicianDetailFragment"
        private const val ARG_DESIRED_ROLE = "desired_role"
        private const val STATE_SAVED_TECHNICIAN = "${TAG_DEBUG}_technician"
        /**
         * No-op implementation used as the listener before onAttach and again after onDetach.
         */
        private val systemDummyListener: onTechnicianDetailsListener = object : onTechnicianDetailsListener {
            override fun onBtnEditClicked(technician: Technician?) {}
            override fun onBtnDeleteClicked(technician: Technician) {}
            override fun onBtnTechnicianWorksClicked(technician: Technician?) {}
            override fun onBtnEditTechniciansPricesClicked(technician: Technician?) {}
            override fun onBtnPrintTechniciansPricesClicked(technician: Technician?) {}
            override fun goToTechnicianOrdersCountingScreen(technician: Technician) {}
        }

        /**
         * Both values go into the arguments so they survive recreation; parseArguments reads them
         * back under the same keys.
         */
        fun newInstance(desiredRole: String, technician: Technician): TechnicianDetailFragment {
            val f = TechnicianDetailFragment()
            val args = Bundle()
            args.putString(ARG_DESIRED_ROLE, desiredRole)
            args.putParcelable("AppCore.service.managers.TechniciansManagerGetTechnician", technician)
            f.arguments = args
            return f
        }
    }

    /**
     * Only re-renders when the view exists; otherwise the new value is simply kept in the field.
     */
    fun setTechnician(newTechnician: Technician) {
        technician = newTechnician
        view?.let { view ->
            setupView(view)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu would not be called and the edit/delete menu would not
        // appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Runs before onActivityCreated, so a technician restored from saved state later overrides
        // the one read from arguments.
        parseArguments()
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_technician_detail, container, false)
        return binding.root
    }

    private fun parseArguments() {
        arguments?.let { args ->
            desiredRole = args.getString(ARG_DESIRED_ROLE, "technician_role")
            technician = arguments?.getParcelable("AppCore.service.managers.TechniciansManagerGetTechnician")
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Restores the technician saved in onSaveInstanceState, so a value passed through
        // setTechnician is kept across recreation instead of the original argument.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_SAVED_TECHNICIAN)) {
            technician = savedInstanceState.getParcelable(STATE_SAVED_TECHNICIAN)
        }

    }

    override fun setupView(view: View) {
        // With a null technician nothing is bound and no click listeners are set.
        technician?.let { technician ->

            binding.technicianName.text = technician.shortName
            Avatar().withPerson(technician)
                    .show(context, binding.technicianAvatar)

            // An empty or null phone shows the "not specified" text, and the call button is then
            // hidden.
            binding.phoneNumber.text = if (!technician.phone.isNullOrEmpty()) technician.phone else getString(R.string.not_specified)
            if (technician.phone.isNullOrEmpty()) {
                binding.btnCall.visibility = View.GONE
            } else {
                binding.btnCall.setOnClickListener {
                    // Devices without telephony get a toast instead of the call confirmation
                    // dialog.
                    if (AppDTLab.hasTelephony()) {
                        (activity as TechnicianDetailActivity?)?.showConfirmCallDialog(technician.phone)
                    } else {
                        Toast.makeText(
                            AppDTLab.context.applicationContext,
                            AppDTLab.context.resources.getString(R.string.not_supported_in_your_device),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
                binding.btnCall.visibility = View.VISIBLE
            }
            // The mail click listener is attached only when an e-mail exists; otherwise the text
            // falls back to "not specified".
            binding.tvMail.text = if (technician.email.isNullOrEmpty()) {
                getString(R.string.not_specified)
            } else {
                binding.btnMail.setOnClickListener {
                    sendEmail(activity, technician.email)
                }
                technician.email
            }
            binding.tvAddress.text = if (!technician.address.isNullOrEmpty()) technician.address else getString(R.string.not_specified)
            binding.tvNote.text = if (!technician.inform.isNullOrEmpty()) technician.inform else getString(R.string.not_specified)

            // The extra label appears only for admins and technician moderators; e.g. an ADMIN
            // viewed with desiredRole "technician_role" shows the admin-responsibility text, while
            // any other desiredRole shows the technician-responsibility text.
            if (technician.role == UserRole.TECHNICIAN_MODERATOR || technician.role == UserRole.ADMIN) {
                binding.additionalRole.visibility = View.VISIBLE
                if (desiredRole == "technician_role") {
                    if (technician.role == UserRole.ADMIN) {
                        binding.additionalRole.text = getString(R.string.has_admin_responsibility)
                    } else {
                        binding.additionalRole.text = getString(R.string.has_moderator_responsibility)
                    }
                } else {
                    binding.additionalRole.text = getString(R.string.has_technician_responsibility)
                }
            }
            // Moderators get the price actions group hidden, so the price buttons are wired only
            // for other roles.
            if (technician.role == UserRole.MODERATOR) {
                binding.technicianActionsGroup.visibility = View.GONE
            } else {
                binding.btnPrices.setOnClickListener {
                    listener.onBtnEditTechniciansPricesClicked(technician)
                }
                binding.btnPrintPrices.setOnClickListener {
                    listener.onBtnPrintTechniciansPricesClicked(technician)
                }
            }
            binding.btnTechnicianOrders.setOnClickListener {
                listener.onBtnTechnicianWorksClicked(technician)
            }
            binding.btnTechnicianOrdersCounting.setOnClickListener {
                listener.goToTechnicianOrdersCountingScreen(technician)
            }
            // The send-link click is wired only with Firebase enabled; the button's visibility is
            // decided separately by checkIsAlreadyUser.
            if (SessionProvider.instance.isFirebaseEnabled) {
                binding.btnSendLink.setOnClickListener {
                    sendLoginLink()
                }
            }
            // Queries the user repository for the technician's e-mail to decide whether the
            // send-link button is shown.
            checkIsAlreadyUser()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Checks the activity rather than the passed context, so the host activity itself must
        // implement the interface.
        if (activity is onTechnicianDetailsListener) {
            listener = activity as onTechnicianDetailsListener
        } else throw IllegalStateException("Activity must implement fragment's onTechnicianDetailsListener.")
    }

    override fun getScreenTitle(): String {
        return getString(
                if (desiredRole == "technician_role") {
                    R.string.technicians_details_toolbar_title
                } else {
                    R.string.moderator_details_toolbar_title
                }
        )
    }

    override fun onDetach() {
        super.onDetach()
        // Resets to the no-op listener so the detached activity is no longer referenced or called.
        listener = systemDummyListener
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_edit -> {
                editTechnician()
                true
            }
            R.id.action_delete -> {
                deleteTechnician()
                true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_edit_delete, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    private fun editTechnician() {
        listener.onBtnEditClicked(technician)
    }

    private fun deleteTechnician() {
        context?.let {
            val builder = AlertDialog.Builder(it)
                    .setIcon(R.mipmap.ic_launcher)

            val d: AlertDialog
            // Throws if technician is null. When isAdmin equals 1, the dialog only offers
            // dismissal; otherwise OK forwards the technician to onBtnDeleteClicked.
            if (technician!!.isAdmin == 1) {
                builder.setTitle(AppDTLab.getResString(R.string.dialog_not_allowed_delete_title))
                        .setPositiveButton(android.R.string.cancel) { dialog, which ->
                            dialog.dismiss()
                        }
            } else {
                builder.setTitle(AppDTLab.getResString(R.string.dialog_delete_title))
                        .setPositiveButton(android.R.string.ok) { dialog, which ->
                            listener.onBtnDeleteClicked(technician!!)
                        }
                        .setNegativeButton(android.R.string.cancel) { dialog, which ->
                            dialog.dismiss()
                        }
            }

            d = builder.create()
            d.show()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the current technician, which may be null, for onActivityCreated to restore.
        outState.putParcelable(STATE_SAVED_TECHNICIAN, technician)
    }

    override fun onResume() {
        super.onResume()
        (activity as? TechnicianDetailActivity)?.resetScreenTitle()
    }

    /**
     * Hides the button and divider and shows progress while the request runs; success leaves the
     * button hidden, while failure restores it so the user can retry.
     */
    private fun sendLoginLink() {
        technician?.let { technician ->
            binding.sendLoginLinkProgress.visibility = View.VISIBLE
            binding.btnSendLink.visibility = View.GONE
            binding.sendLinkDividerBottom.visibility = View.GONE
            val mail = technician.email
            sendAuthLinkToMail(
                mail,
                {
                    // The callback may arrive after the fragment is detached, when getString and
                    // dialogs would fail, so it returns early.
                    if (!isAdded) return@sendAuthLinkToMail
                    binding.sendLoginLinkProgress.visibility = View.GONE
                    val title = getString(R.string.app_name)
                    val message = getString(R.string.message_login_link_sent)
                    showMessageDialog(title, message)
                },
                {
                    // Same detachment guard as the success callback.
                    if (!isAdded) return@sendAuthLinkToMail
                    binding.sendLoginLinkProgress.visibility = View.GONE
                    binding.btnSendLink.visibility = View.VISIBLE
                    binding.sendLinkDividerBottom.visibility = View.VISIBLE
                    val title = getString(R.string.app_name)
                    val message = getString(R.string.common_error)
                    showMessageDialog(title, message)
                }
            )
        }
    }

    // The send-link button is shown only when no user account exists for the technician's e-mail.
    private fun checkIsAlreadyUser() {
        // The e-mail is lowercased with Locale.ROOT before lookup, so case differences in stored
        // addresses do not change the result.
        if (SessionProvider.instance.isFirebaseEnabled && !technician?.email.isNullOrEmpty()) {
            binding.sendLoginLinkProgress.visibility = View.VISIBLE
            UsersRepo.instance.findUser(
                technician!!.email.toLowerCase(Locale.ROOT),
                object : UsersRepo.OnUserFoundCallback {
                    override fun onUserFound(users: ArrayList<UserF>) {
                        if (!this@TechnicianDetailFragment.isAdded) return
                        binding.sendLoginLinkProgress.visibility = View.GONE
                        // A non-empty result leaves the send-link button and divider in their
                        // current, unchanged state.
                        if (users.isEmpty()) {
                            binding.btnSendLink.visibility = View.VISIBLE
                            binding.sendLinkDividerBottom.visibility = View.VISIBLE
                        }
                    }

                    // On failure only the progress bar is hidden; the send-link button's
                    // visibility is left unchanged.
                    override fun onFailure() {
                        if (!this@TechnicianDetailFragment.isAdded) return
                        binding.sendLoginLinkProgress.visibility = View.GONE
                    }
                }
            )
        }
    }
}
