package com.quatetia.adtd.adtlab.ui.base

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity

/**
 * Base of the app's fragments: sets up the view once it is created and offers the common
 * dialogs, the permission check and the host activity.
 */
abstract class BaseFragment : Fragment() {

    protected abstract fun setupView(view: View)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView(view)
    }

    @get:JvmName("baseActivityOrNull")
    val baseActivity: ADTD_Activity?
        get() = activity as? ADTD_Activity

    fun getBaseActivity(): ADTD_Activity? = activity as? ADTD_Activity

    /**
     * Runs [granted] when the permission is held; otherwise shows the rationale when the system
     * says one is due, or asks for the permission.
     */
    fun checkPermission(permission: String, granted: () -> Unit, requestPermission: () -> Unit, showRationale: () -> Unit) {
        when {
            ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED -> granted()
            shouldShowRequestPermissionRationale(permission) -> showRationale()
            else -> requestPermission()
        }
    }

    fun showRationaleDialog(@StringRes title: Int, @StringRes message: Int) {
        showMessageDialog(getString(title), getString(message))
    }

    fun showMessageDialog(title: String?, message: String = "", buttonText: String = getString(R.string.ok_text), doOnOk: () -> Unit = {}) {
        val context = context ?: return
        AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonText) { dialog, _ ->
                    dialog.dismiss()
                    doOnOk()
                }
                .show()
    }

    fun showErrorMessage(msg: String, title: String? = null) {
        showMessageDialog(title ?: getString(R.string.error), msg)
    }

    fun hideKeyboard(activity: Activity?) {
        activity?.let { ADTD_Activity.hideKeyboard(it) }
    }
}
