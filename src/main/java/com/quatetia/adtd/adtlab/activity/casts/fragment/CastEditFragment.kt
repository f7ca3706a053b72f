/*
 * Edits one Cast in a form and saves it through CastRepo, then hands the saved result to the host
 * activity. The cast comes from the fragment arguments, or from saved state when one exists, and
 * falls back to an empty Cast. setupView binds the fields and fills them from the cast. Tapping
 * the avatar checks storage permission before opening an image picker, and the picked Uri is
 * shared by the preview, state saving and the update call. The done button builds a fresh Cast
 * from the field text and reports success through OnCastEditListener.
 */
package com.quatetia.adtd.adtlab.activity.casts.fragment

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SwitchCompat

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.models.Cast
import com.quatetia.adtd.adtlab.appCore.repositories.cast.CastRepo
import com.quatetia.adtd.adtlab.appCore.utils.Util
import com.quatetia.adtd.adtlab.appCore.utils.files.Avatar
import com.quatetia.adtd.adtlab.appCore.utils.optional.showToast
import com.quatetia.adtd.adtlab.ui.base.BaseFragment

/**
 * The host activity must implement OnCastEditListener, since onAttach rejects any other context.
 */
class CastEditFragment : BaseFragment() {

    //region View
    private var sonameF: EditText? = null
    private var nameF: EditText? = null
    private var patronymicF: EditText? = null
    private var phoneF: EditText? = null
    private var emailF: EditText? = null
    private var addressF: EditText? = null
    private var informationF: EditText? = null
    private var avatarF: ImageView? = null
    private var checkBoxIsDefaultF: SwitchCompat? = null

    private var floatingActionButtonF: FloatingActionButton? = null
    private var progressBarF: LinearLayout? = null
    //endregion

    //region private
    private var cast: Cast? = null
    /**
     * This is set in onAttach and receives the saved cast once an update succeeds.
     */
    private var listener: OnCastEditListener? = null
    /**
     * This is null until the user picks an image and is passed as is to updateCast alongside the
     * cast.
     */
    private var avatarUri: Uri? = null

    /**
     * The grant result is not read. tryPickImage runs the permission check again, and that check
     * decides the next branch from the current permission state.
     */
    private val requestPermission: ActivityResultLauncher<String> = registerForActivityResult(ActivityResultContracts.RequestPermission())
    {
        tryPickImage()
    }

    /**
     * GetContent gives null when the user cancels, which leaves the previous avatar and Uri
     * untouched.
     */
    private val pickAvatar: ActivityResultLauncher<String> = registerForActivityResult(ActivityResultContracts.GetContent())
    {
        if (it != null) {
            avatarUri = it
            Avatar()
                .withUri(it)
                .showLocal(context, avatarF)
        }
    }
    //endregion

    //region StaticInstance
    companion object {
        /**
         * Both bundle keys are built from this prefix, so they cannot clash with keys saved by
         * other classes.
         */
        private const val TAG_DEBUG = ".activity.v2.casts.fragment.CastEditFragment"
        private const val STATE_SAVED_CAST = "${TAG_DEBUG}_cast"
        private const val STATE_SAVED_AVATAR_URI = "${TAG_DEBUG}_avatarUri"
    }
    //endregion

    //region override

    //region Lifecycle

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throwing here stops the fragment from running without a way to report its result.
        if (context is OnCastEditListener) {
            listener = context
        } else {
            throw IllegalStateException("Activity must implement fragment's OnCastEditListener.")
        }
    }

    //region onCreateView
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The cast may be missing from the arguments, and onViewStateRestored then replaces null
        // with an empty Cast.
        cast = arguments?.getParcelable("AppCore.service.managers.CastsManagerGetCast")
        return inflater.inflate(R.layout.v2_cast_edit_fragment, container, false)
    }

    //endregion

    //region onViewStateRestored
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        if (savedInstanceState != null) {
            // Without this check, a bundle lacking the key would overwrite the argument cast with
            // null. avatarUri is read without a check, so it becomes null when absent.
            if (savedInstanceState.containsKey(STATE_SAVED_CAST))
                cast = savedInstanceState.getParcelable(STATE_SAVED_CAST)
            avatarUri = savedInstanceState.getParcelable(STATE_SAVED_AVATAR_URI)
        }

        if (cast == null) {
            cast = Cast()
        }

        // This runs after super has restored the view hierarchy. With saved state, the restored
        // field text is kept and only the avatar preview is shown again.
        if (savedInstanceState == null) {
            fillView()
        } else {
            val uri = avatarUri
            if (uri != null) {
                Avatar()
                    .withUri(uri)
                    .showLocal(context, avatarF)
            } else {
                // With no picked image, the cast's stored avatar is shown through show rather than
                // showLocal.
                cast?.let {
                    Avatar()
                        .withPerson(it)
                        .show(context, avatarF)
                }
            }
        }
    }

    //endregion

    //region onSaveInstanceState
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.apply {
            // The cast as loaded and any picked avatar address are saved. Unsaved field edits are
            // kept by the view hierarchy state.
            putParcelable(STATE_SAVED_CAST, cast)
            putParcelable(STATE_SAVED_AVATAR_URI, avatarUri)
        }
    }

    //endregion

    //endregion

    override fun setupView(view: View) {
        floatingActionButtonF = view.findViewById(R.id.v2_cast_edit_fragment_done)
        floatingActionButtonF?.setOnClickListener {
            saveCast()
        }
        avatarF = view.findViewById(R.id.v2_cast_edit_avatar)
        avatarF?.setOnClickListener {
            tryPickImage()
        }
        sonameF = view.findViewById(R.id.v2_cast_edit_soname)
        nameF = view.findViewById(R.id.v2_cast_edit_name)
        patronymicF = view.findViewById(R.id.v2_cast_edit_patronymic)
        phoneF = view.findViewById(R.id.v2_cast_edit_phone)
        emailF = view.findViewById(R.id.v2_cast_edit_email)
        addressF = view.findViewById(R.id.v2_cast_edit_address)
        informationF = view.findViewById(R.id.v2_cast_edit_information)
        checkBoxIsDefaultF = view.findViewById(R.id.ch_box_is_default)
        progressBarF = view.findViewById(com.quatetia.adtd.online.R.id.progressLoading)
        fillView()
    }

    private fun fillView() {
        cast?.let {
            sonameF?.setText(it.soname)
            nameF?.setText(it.name)
            patronymicF?.setText(it.patronymic)
            phoneF?.setText(it.phone)
            emailF?.setText(it.email)
            addressF?.setText(it.address)
            informationF?.setText(it.inform)
            // isDefault is stored as an int and is turned into the switch state by
            // Util.intToBoolean.
            checkBoxIsDefaultF?.isChecked = Util.intToBoolean(it.isDefault)

            Avatar()
                .withPerson(it)
                .show(context, avatarF)
        }
    }

    //endregion

    //region Methods
    private fun saveCast() {
        // Hiding the button blocks a second tap during the update, and only the failure path shows
        // it again.
        floatingActionButtonF?.hide()
        showLoading()
        cast?.let {
            // _id, avatar and enabled are carried over from the loaded cast. Text from a field
            // that was never bound becomes "", and two positional arguments are passed as the
            // literal 1.
            val tempCast = Cast(
                it._id,
                sonameF?.text?.toString() ?: "",
                nameF?.text?.toString() ?: "",
                patronymicF?.text?.toString() ?: "",
                phoneF?.text?.toString() ?: "",
                emailF?.text?.toString() ?: "",
                addressF?.text?.toString() ?: "",
                informationF?.text?.toString() ?: "",
                it.avatar,
                1,
                1,
                Util.booleanToInt(checkBoxIsDefaultF?.isChecked == true),
                it.enabled
            )

            // casterF is not a constructor argument, so it is copied separately to keep it on the
            // new cast.
            tempCast.casterF = cast?.casterF

            // On success, the cast returned by the repo goes to the listener and the button stays
            // hidden. On failure, the button comes back and an error toast appears.
            CastRepo.getInstance()
                .updateCast(tempCast, avatarUri, object : CastRepo.OnCastSavedCallback {
                    override fun onCastSaved(cast: Cast) {
                        hideLoading()
                        listener?.onCastEdited(cast)
                    }

                    override fun onFailure() {
                        hideLoading()
                        floatingActionButtonF?.show()
                        showToast(context, R.string.common_error)
                    }
                })
        }
    }

    private fun showLoading() {
        // The isAdded check keeps a late repo callback from touching the progress view of a
        // detached fragment.
        if (isAdded) {
            progressBarF?.visibility = View.VISIBLE
        }
    }

    private fun hideLoading() {
        if (isAdded) {
            progressBarF?.visibility = View.GONE
        }
    }

    private fun tryPickImage() {
        checkPermission(READ_EXTERNAL_STORAGE,
            {
                pickAvatar.launch("image/*")
            },
            {
                requestPermission.launch(READ_EXTERNAL_STORAGE)
            },
            {
                showRationaleDialog()
            }
        )
    }

    private fun showRationaleDialog() {
        // This uses the image-specific title and description strings.
        showRationaleDialog(
            R.string.images_rationale_title,
            R.string.images_rationale_desc
        )
    }

    //endregion

    //region Listener
    interface OnCastEditListener {
        /**
         * The cast passed here is the one returned by CastRepo, not the copy that was built in
         * saveCast.
         */
        fun onCastEdited(cast: Cast)
    }
    //endregion

}
