/*
 * Builds PDF print jobs in the background: execute runs on the disk I/O executor, loads the fonts,
 * makes sure the print logo is ready, then calls the subclass's makeJob and passes its Boolean
 * result to onJobExecuted. loadLogo downloads the logo from Firebase Storage into a temp file only
 * when the stored icon is flagged as changed. It saves that file's URI in SharedPreferenceHelper,
 * where getLogo later reads it. Subclasses open writers through setPDFWriter, which adds a
 * watermark in demo builds, and get a scaled logo image from getLogo. The fonts are lateinit, and
 * initFonts only prints its exceptions, so if loading fails, reading a font later throws.
 */
package com.quatetia.adtd.adtlab.appCore.utils.print

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import com.itextpdf.text.BaseColor
import com.itextpdf.text.Document
import com.itextpdf.text.DocumentException
import com.itextpdf.text.Element
import com.itextpdf.text.Font
import com.itextpdf.text.Image
import com.itextpdf.text.Phrase
import com.itextpdf.text.pdf.BaseFont
import com.itextpdf.text.pdf.ColumnText
import com.itextpdf.text.pdf.PdfPageEventHelper
import com.itextpdf.text.pdf.PdfWriter
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.utils.files.ImageFileUtil
import com.quatetia.adtd.adtlab.appCore.utils.files.isUri
import com.quatetia.adtd.adtlab.appCore.utils.optional.isDemoApp
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper
import com.quatetia.adtd.adtlab.session.SessionProvider
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

abstract class PrintTask {

    protected var technicianName: String = ""
    protected var doctorName: String = ""

    /**
     * makeJob is started only from the loadLogo callback, so subclasses can rely on the fonts
     * having been attempted and on the logo cache having been refreshed before they build the
     * document.
     */
    fun execute() {
        AppDTLab.appExecutors.diskIO().execute {
            initFonts()
            loadLogo {
                makeJob { result ->
                    onJobExecuted(result)
                }
            }
        }
    }

    /**
     * PdfWriter.getInstance ties the writer to the document, so this must be called before
     * document.open(). In demo builds, the attached Watermark page event draws on each page as it
     * is finished.
     */
    protected fun setPDFWriter(document: Document, filePath: String): PdfWriter {
        val writer = PdfWriter.getInstance(document, FileOutputStream(filePath))
        if (isDemoApp()) {
            writer.pageEvent = Watermark()
        }
        return writer
    }

    /**
     * Implementations must call completion once with the job's success; execute forwards that
     * value to onJobExecuted.
     */
    abstract fun makeJob(completion: (Boolean) -> Unit)
    abstract fun onJobExecuted(result: Boolean)

    lateinit var defaultFont: Font
    lateinit var boldFont: Font
    lateinit var baseDefaultFont: BaseFont
    /**
     * Kotlin already gives each lateinit property a JVM getter named getXxx, so these explicit
     * functions would clash without JvmName renaming them to xxxOf.
     */
    @JvmName("defaultFontOf") fun getDefaultFont() = defaultFont
    @JvmName("boldFontOf") fun getBoldFont() = boldFont
    @JvmName("baseDefaultFontOf") fun getBaseDefaultFont() = baseDefaultFont

    private fun initFonts() {
        try {
            // IDENTITY_H with embedding set to true writes the font into the PDF and lets it
            // encode any Unicode glyph the font has.
            baseDefaultFont = BaseFont.createFont("assets/fonts/Alegreya-Regular.ttf", BaseFont.IDENTITY_H, true)
            defaultFont = Font(baseDefaultFont,14f)

            val boldBaseFont = BaseFont.createFont("assets/fonts/Alegreya-Bold.ttf", BaseFont.IDENTITY_H, true)
            boldFont = Font(boldBaseFont, 14f)
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: DocumentException) {
            e.printStackTrace()
        }
    }

    /**
     * Resolves a storage name under avatarsRef to a download URL. onFailed runs for an empty name,
     * a failed task, or a null result.
     */
    private fun buildImageUrl(name: String,
                              onNameBuilt: (String) -> Unit,
                              onFailed: () -> Unit) {
        if (name.isNotEmpty()) {
            SessionProvider.instance.avatarsRef.child(name).downloadUrl.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val uri = task.result
                    if (uri != null) {
                        onNameBuilt(uri.toString())
                    } else {
                        onFailed()
                    }
                } else {
                    onFailed()
                }
            }
            return
        }
        onFailed()
    }

    /**
     * The download happens only when the cached icon is flagged as changed, Firebase is enabled
     * and a print icon is stored. In every other case, completion runs right away and getLogo uses
     * whatever is already cached.
     */
    private fun loadLogo(completion: () -> Unit) {
        Log.v(TAG, "loadLogo")
        val urlPath = SharedPreferenceHelper.getPrintIcon()
        if (SharedPreferenceHelper.isCachedPrintIconPathChanged()
            && SessionProvider.instance.isFirebaseEnabled && urlPath != null) {
            var tempFile: File? = null
            Log.v(TAG, "urlPath = $urlPath")
            try {
                tempFile = createPdfIconFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            // If no temp file could be created, the download is skipped and completion runs
            // straight away.
            if (tempFile != null) {
                try {
                    Log.v(TAG, "loadLogo urlPath = $urlPath")
                    // Without a download token the stored value is a storage name that must be resolved to a URL first
                    if (!urlPath.contains("alt=media&token=")) {
                        Log.v(TAG, "loadLogo urlPath.contains(_)")

                        buildImageUrl(urlPath, { imageUrl ->
                            loadIconFromFirebase(
                                tempFile,
                                imageUrl,
                                completion)
                        }, {
                            completion()
                        })
                    } else {
                        Log.v(TAG, "loadLogo loadIconFromFirebase")
                        loadIconFromFirebase(tempFile, urlPath, completion)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    completion()
                }

            } else {
                completion()
            }
        } else {
            Log.v(TAG, "onLogoLoaded")
            completion()
        }
    }

    /**
     * width and height set the size of the shorter side; the longer side is stretched to keep the
     * bitmap's aspect ratio. The fallback image gets exactly width by height.
     */
    protected fun getLogo(width: Int, height: Int): Image {
        Log.v(TAG, "getLogo")
        // The elvis operator binds only to the else branch. When Firebase is enabled, the cached
        // download URI is used as it is; otherwise, a null print icon becomes an empty path.
        var photoFilePathLocal: String = if (SessionProvider.instance.isFirebaseEnabled) SharedPreferenceHelper.getCachedPrintIconPath() else SharedPreferenceHelper.getPrintIcon() ?: ""
        val stream = ByteArrayOutputStream()
        var file: File? = null
        var targetWidth = width
        var targetHeight = height

        if (photoFilePathLocal.isNotEmpty()) {
            // URI strings, such as the file URI stored by loadIconFromFirebase, are resolved
            // through ImageFileUtil; anything else is treated as a plain file path.
            if (photoFilePathLocal.isUri()) {
                val uri = Uri.parse(photoFilePathLocal)
                file = ImageFileUtil.getFileForUri(uri, AppDTLab.appContext())
            } else {
                file = File(photoFilePathLocal)
            }
        }

        val result: Image = if (file != null && file.exists()) {
            val exif = ExifInterface(file.absolutePath)
            val orientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL
            )
            val matrix = Matrix()

            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90F)
                ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180F)
                ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270F)
            }
            var bitmap = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                MediaStore.Images.Media.getBitmap(AppDTLab.context.contentResolver, Uri.fromFile(file))
            } else {
                val source = ImageDecoder.createSource(AppDTLab.context.contentResolver, Uri.fromFile(file))
                ImageDecoder.decodeBitmap(source)
            }

            // Below API 28 the decoder ignores the tag, so this applies the EXIF rotation to the
            // pixels themselves, because the JPEG bytes written from the bitmap carry no orientation tag.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            }

            // Example: with a request of 100x100, a 400x200 bitmap gives targetWidth 100*400/200 =
            // 200 and height 100, while a 200x400 bitmap gives height 200. A square bitmap takes
            // the else branch with a factor of 1.
            if (bitmap.width > bitmap.height) {
                targetWidth = (targetWidth * bitmap.width.toFloat() / bitmap.height).toInt()
            } else {
                targetHeight = (targetHeight * bitmap.height.toFloat() / bitmap.width).toInt()
            }

            // The bitmap is re-encoded to bytes because Image.getInstance takes encoded image
            // data, not a Bitmap.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            val image = Image.getInstance(stream.toByteArray())
            image.scaleAbsolute(targetWidth.toFloat(), targetHeight.toFloat())
            image
        } else {
            // This branch runs when no path is stored or the file no longer exists, for example
            // after a failed download cleared the cache.
            val bitmap = AppDTLab.context.assets.open("ic_launcher.png").use { istr -> BitmapFactory.decodeStream(istr) }
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            val image = Image.getInstance(stream.toByteArray())
            image.scaleAbsolute(targetWidth.toFloat(), targetHeight.toFloat())
            image
        }

        return result
    }

    /**
     * Drawn on directContentUnder, so the text lies beneath the page content; it is centred on the
     * point (298, 421) and rotated 45 degrees.
     */
    inner class Watermark : PdfPageEventHelper() {

        private var watermark = Phrase(
            "DTLAB",
            Font(
                Font.FontFamily.HELVETICA, 80f, Font.NORMAL,
                BaseColor.LIGHT_GRAY
            )
        )

        override fun onEndPage(writer: PdfWriter, document: Document?) {
            ColumnText.showTextAligned(
                writer.directContentUnder, Element.ALIGN_CENTER,
                watermark, 298f, 421f, 45f
            )
        }
    }

    /**
     * On success, the local file URI is cached and the changed flag is cleared, so later print
     * jobs skip the download. On failure, both the cached path and the print icon are cleared, so
     * getLogo falls back to the launcher icon. In both cases, completion is posted back to diskIO
     * because Firebase task listeners run on the main thread by default, which keeps makeJob off
     * it.
     */
    private fun loadIconFromFirebase(tmpFile: File, image: String, completion: () -> Unit) {
        val storageRef = SessionProvider.instance.storage.getReferenceFromUrl(image)
        storageRef.getFile(tmpFile).addOnSuccessListener {
            SharedPreferenceHelper.setCachedPrintIconPath(Uri.fromFile(tmpFile).toString())
            SharedPreferenceHelper.setCachedPrintIconPathChanged(false)
            AppDTLab.appExecutors.diskIO().execute { completion() }
        }.addOnFailureListener {
            SharedPreferenceHelper.setCachedPrintIconPath("")
            SharedPreferenceHelper.setPrintIcon(null)
            AppDTLab.appExecutors.diskIO().execute { completion() }
        }
    }

    companion object {
        const val TAG = "PrintTask"
    }
}
