/*
 * Loads an image from a Uri into an ImageView with Glide, showing a tinted, spinning progress
 * drawable while it loads. A fallback resource is used in three cases: it is set directly for a
 * null Uri, from the listener's onLoadFailed callback when loading fails, and in the catch block
 * when building the request throws. The spinner is tinted through setColorFilter, which picks the
 * color filter API by platform level.
 */
package com.quatetia.adtd.adtlab.appCore.utils.optional

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.log.Log

/**
 * Downloads and uses the image
 *
 * @param context the context
 * @param imageView the image view
 * @param uri the uri of the image
 * @param defImageRes the resource id of the image to use when there are any issues
 * @param circle true to transform to circle crop
 */
fun showImage(context: Context?,
              imageView: ImageView?,
              uri: Uri?,
              defImageRes: Int,
              circle: Boolean = false) {
    Log.v("ImagesLoader", "Uri = $uri")
    // A null view or context ends the call without setting even the fallback image. The Uri is
    // logged before this check either way.
    if (imageView == null || context == null) return
    try {
        if (uri != null) {
            val circularProgressDrawable = CircularProgressDrawable(context)
            circularProgressDrawable.strokeWidth = 4f
            circularProgressDrawable.centerRadius = 20f
            val colorAccent = ContextCompat.getColor(context, R.color.colorPrimaryBlueGray)
            setColorFilter(circularProgressDrawable, colorAccent)
            // The progress drawable only animates after start(). Glide shows it as the placeholder
            // until the crossfade replaces it with the loaded image.
            circularProgressDrawable.start()
            val options = RequestOptions()
                    .placeholder(circularProgressDrawable)
            var builder = Glide.with(context)
                    .load(uri)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(options)
            if (circle) {
                builder = builder.apply(RequestOptions.circleCropTransform())
            }
            builder
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(e: GlideException?,
                                                  model: Any,
                                                  target: Target<Drawable>,
                                                  isFirstResource: Boolean): Boolean {
                            Log.v("ImagesLoader", "on Image loading failed")
                            imageView.setImageResource(defImageRes)
                            // Returning true marks the failure as handled, so Glide does not pass
                            // the failure on to the target. The fallback resource set here is what
                            // stays visible.
                            return true
                        }

                        override fun onResourceReady(resource: Drawable,
                                                     model: Any,
                                                     target: Target<Drawable>,
                                                     dataSource: DataSource,
                                                     isFirstResource: Boolean): Boolean {
                            // Returning false lets Glide deliver the loaded drawable to the
                            // ImageView as usual.
                            return false
                        }
                    })
                    .into(imageView)
        } else {
            imageView.setImageResource(defImageRes)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        imageView.setImageResource(defImageRes)
    }
}
