/*
 * Lets the user replace the print icon with an image picked from the device, or revert it to the
 * bundled launcher drawable, and toggles whether technicians may print. The icon path is kept in
 * SharedPreferenceHelper. When the session has Firebase enabled, the "imageUrl" child of
 * settingsRef is also written or removed, and the preferences change only after that remote call
 * succeeds. Picking always starts in tryPickImage, which checks the storage read permission first.
 * A granted permission request re-enters tryPickImage, so the picker opens only once the
 * permission is held.
 */
package com.quatetia.adtd.adtlab.activity.settings

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.repositories.media.MediaRepo
import com.quatetia.adtd.adtlab.appCore.utils.CopyFilesHelper
import com.quatetia.adtd.adtlab.appCore.utils.files.isUri
import com.quatetia.adtd.adtlab.appCore.utils.optional.launchAppSettings
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper
import com.quatetia.adtd.adtlab.appCore.utils.view.LoaderView
import com.quatetia.adtd.adtlab.session.SessionProvider
import kotlinx.android.synthetic.main.activity_print.*
import java.io.File
import java.io.IOException

class PrintActivity : ADTD_Activity() {

    /**
     * Registered while the activity is being constructed, as registerForActivityResult requires
     * before the activity starts. A denial does nothing, so the user can tap the icon again.
     */
    var mStoragePermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                tryPickImage()
            }
        }

    /**
     * Non-null URIs are passed straight to saveImageToStorage.
     */
    private val getImage =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
            // No uri when the picker was cancelled
            if (uri != null) {
                saveImageToStorage(uri)
            }
        }

    companion object {
        private const val TAG = "PrintActivity"

        private const val REQUEST_TAKE_GALLERY = 4004
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_print)

        setSupportActionBar(findViewById(R.id.print_toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // A null path means no custom icon is set, so the revert checkbox is hidden and the
        // default drawable is shown.
        val iconPath = SharedPreferenceHelper.getPrintIcon()

        // The box is unchecked before its listener is attached, so this initial state cannot
        // trigger deleteCustomIcon.
        defIconChecker.isChecked = false
        defIconChecker.visibility = if (iconPath == null) View.GONE else View.VISIBLE
        // Only checking the box acts. Unchecking, including the reset done in onIconSaved, does
        // nothing.
        defIconChecker.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                deleteCustomIcon()
            }
        }

        printIcon.setOnClickListener {
            tryPickImage()
        }

        if (iconPath != null) {
            Log.v(TAG, "iconPath = $iconPath")
            loadIcon(iconPath)
        } else {
            printIcon.setImageResource(R.drawable.ic_launcher_square_middle)
        }

        val allowTechnicians = SharedPreferenceHelper.isPrintTechniciansAllowed()
        allowPrint.isChecked = allowTechnicians
        // Each toggle is written to preferences immediately, with no confirmation step.
        allowPrint.setOnCheckedChangeListener { _, checked ->
            SharedPreferenceHelper.setPrintTechniciansAllowed(this, checked)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun loadIcon(iconPath: String) {
        // In Firebase mode, loading is left entirely to MediaRepo with the default drawable passed
        // along, and the local branch below is skipped.
        if (SessionProvider.getInstance().isFirebaseEnabled) {
            Log.v(TAG, "loadIcon from Firebase")

            MediaRepo.loadPrintImage(
                this, printIcon, iconPath,
                R.drawable.ic_launcher_square_middle
            )
            return
        }

        try {
            // The stored value may be a URI string or a plain file path. A plain path is wrapped
            // in a File so that Glide receives a file URI either way.
            if (iconPath.isUri()) {
                val fileUri = Uri.parse(iconPath)
                setImage(fileUri)
            } else {
                val iconFile = File(iconPath)
                val fileUri = Uri.fromFile(iconFile)
                setImage(fileUri)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    @Throws(IOException::class)
    private fun setImage(fileUri: Uri) {
        // Glide loads asynchronously into printIcon and is bound to this activity's lifecycle.
        Glide.with(this)
            .load(fileUri)
            .into(printIcon)
    }

    private fun saveImageToStorage(selectedImage: Uri) {
        MediaRepo.savePrintImage(
            selectedImage,
            object : MediaRepo.OnFileSavedCallback {
                override fun onFilesSaved(fileUri: Uri) {
                    // Both the cached path and the icon path are set to the new URI, but only
                    // after the remote write succeeds. If it fails, the toast is shown and the
                    // previous preferences remain.
                    if (SessionProvider.getInstance().isFirebaseEnabled) {
                        SessionProvider.getInstance().settingsRef
                            .child("imageUrl")
                            .setValue(fileUri.toString())
                            .addOnSuccessListener {
                                SharedPreferenceHelper.setCachedPrintIconPath(fileUri.toString())
                                SharedPreferenceHelper.setPrintIcon(fileUri.toString())
                                onIconSaved(fileUri)

                            }
                            .addOnFailureListener { e ->
                                onFailureSaving()
                            }
                    } else {
                        // Outside Firebase mode, the saved URI goes straight to the UI update.
                        onIconSaved(fileUri)
                    }
                }

                override fun onFailure() {
                    onFailureSaving()
                }
            })
    }

    /**
     * Shared by the save and delete paths for any failure. It hides the loader if the layout has
     * one and shows a generic error toast.
     */
    private fun onFailureSaving() {
        findViewById<LoaderView>(R.id.progressLoading)?.hide()
        makeToast(R.string.common_error)
    }

    /**
     * A custom icon now exists, so the revert box is shown again, unchecked and ready to be
     * checked.
     */
    private fun onIconSaved(imageUri: Uri) {
        defIconChecker.isChecked = false
        defIconChecker.visibility = View.VISIBLE
        findViewById<LoaderView>(R.id.progressLoading)?.hide()
        setImage(imageUri)
    }

    /**
     * Shows the loader, then clears the icon either remotely or by deleting the stored path on
     * disk. The local branch completes synchronously.
     */
    private fun deleteCustomIcon() {
        Log.v(TAG, "deleteCustomIcon")
        findViewById<LoaderView>(R.id.progressLoading)?.show()

        if (SessionProvider.getInstance().isFirebaseEnabled) {
            SessionProvider.getInstance().settingsRef
                .child("imageUrl")
                .removeValue()
                .addOnSuccessListener {
                    onCustomIconDeleted()
                }
                .addOnFailureListener { e ->
                    onFailureSaving()
                }
        } else {
            val iconFile = SharedPreferenceHelper.getPrintIcon()
            if (iconFile != null) {
                // The stored value is handed to deleteRecursive as a path, even though loadIcon
                // also accepts URI strings.
                CopyFilesHelper.deleteRecursive(iconFile)
            }

            onCustomIconDeleted()
        }
    }

    private fun onCustomIconDeleted() {
        findViewById<LoaderView>(R.id.progressLoading)?.hide()
        printIcon.setImageResource(R.drawable.ic_launcher_square_middle)
        defIconChecker.visibility = View.GONE

        // Clearing the path makes the next onCreate treat the icon as default. The changed flag
        // together with the blank cached path records that the cached icon must be refreshed.
        SharedPreferenceHelper.setPrintIcon(null)
        SharedPreferenceHelper.setCachedPrintIconPathChanged(true)
        SharedPreferenceHelper.setCachedPrintIconPath("")
    }

    private fun tryPickImage() {

        // Branch order matters. An already granted permission opens the picker, a rationale case
        // shows the dialog, and otherwise the system permission request is launched.
        when {
            ContextCompat.checkSelfPermission(
                this, Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED -> {
                onPermissionGranted()
            }
            ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) -> {
                showRationaleDialog()
            }
            else -> {
                onNeedPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
        }
    }

    private fun onPermissionGranted() {
        getImage.launch("image/*")
    }

    private fun onNeedPermission(permission: String) {
        mStoragePermissionLauncher.launch(permission)
    }

    private fun showRationaleDialog() {
        with(AlertDialog.Builder(this)) {
            setIcon(R.mipmap.ic_launcher)
            setTitle(R.string.images_rationale_title)
            setMessage(R.string.images_rationale_desc)
            // "Grant" calls launchAppSettings instead of requesting the permission again.
            setPositiveButton(R.string.grant) { dialog, _ ->
                launchAppSettings()
                dialog.dismiss()
            }
            setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }
            show()
        }
    }
}
