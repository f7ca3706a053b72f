/*
 * Shows a progress bar with a title after a delay and keeps it on screen for a minimum time, so
 * brief work shows nothing and longer work doesn't flicker. Calls to show and hide only record the
 * wanted state in mDismissed and post mDelayedShow or mDelayedHide, and those runnables change the
 * visibility. mStartTime holds when the view last became visible, or -1, and the mPosted flags
 * stop the same runnable being queued twice. Attaching to or detaching from a window drops queued
 * runnables, and attaching queues the wanted state again.
 */
package com.quatetia.adtd.adtlab.appCore.utils.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.BindingAdapter
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.log.Log

class LoaderView : LinearLayout {

    /**
     * Time in milliseconds at which mDelayedShow made the view visible; -1 means no minimum
     * display time is running, so hide can act at once.
     */
    private var mStartTime = -1L

    private var mPostedHide = false

    private var mPostedShow = false

    private var mDismissed = false

    private lateinit var tvTitle: TextView

    private lateinit var progress: ProgressBar

    /**
     * Title used by the next show; kept across calls so reattaching restores the last title.
     */
    private var titleText: String = AppDTLab.getResString(R.string.loading_text)

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
        super(context, attrs, defStyleAttr, defStyleRes) {
        init(context, attrs)
    }

    fun init(context: Context, attrs: AttributeSet? = null) {
        val typedArray =
            context.theme.obtainStyledAttributes(attrs, R.styleable.LoaderView, 0, 0)
        val progressVisible =
            if (typedArray.hasValue(R.styleable.LoaderView_progressVisible))
                typedArray.getBoolean(R.styleable.LoaderView_progressVisible, false)
            else false
        typedArray.recycle()
        inflate(context, R.layout.view_loader, this)
        tvTitle = findViewById(R.id.progressText)
        progress = findViewById(R.id.progressBar)
        orientation = VERTICAL
        // Here mStartTime is still -1, so hide sets the view GONE at once unless the
        // progressVisible attribute is true.
        if (!progressVisible) hide()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Any pending show or hide is dropped when the view enters or leaves a window; on entering,
        // the requested state is scheduled again.
        removeCallbacks()
        if (!mDismissed) {
            // Reuses titleText, so a show requested before attaching keeps its title.
            if (visibility != View.VISIBLE) show(titleText)
        } else if (visibility == View.VISIBLE) {
            hide()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks()
    }

    private fun removeCallbacks() {
        removeCallbacks(mDelayedHide)
        removeCallbacks(mDelayedShow)
        mPostedHide = false
        mPostedShow = false
    }

    fun setProgressVisible(progressVisible: Boolean) {
        Log.v(TAG, "setProgressVisible progressVisible = $progressVisible")
        // The no-argument show resets the title to the default loading text rather than keeping
        // titleText.
        if (progressVisible) show() else hide()
    }

    @Synchronized fun hide() {
        mDismissed = true
        removeCallbacks(mDelayedShow)
        mPostedShow = false
        val diff = System.currentTimeMillis() - mStartTime
        // Example: visible since t=1000 and hidden at t=1200 gives diff 200, so mDelayedHide is
        // posted to run 300 ms later; at t=1600, or with no start time, the view goes GONE now.
        if (diff >= MIN_SHOW_TIME || mStartTime == -1L) {
            visibility = View.GONE
        } else {
            if (!mPostedHide) {
                postDelayed(mDelayedHide, MIN_SHOW_TIME - diff)
                mPostedHide = true
            }
        }
    }

    fun show() {
        show(AppDTLab.getResString(R.string.loading_text))
    }

    @Synchronized fun show(text: String?) {
        if (text != null) {
            titleText = text
        }
        tvTitle.text = titleText
        // Clearing the start time means a hide that comes before the delayed show runs sets the
        // view GONE at once.
        mStartTime = -1
        mDismissed = false
        removeCallbacks(mDelayedHide)
        mPostedHide = false
        // Repeated shows within the delay keep the first posting instead of restarting the wait.
        if (!mPostedShow) {
            postDelayed(mDelayedShow, MIN_DELAY.toLong())
            mPostedShow = true
        }
    }

    private val mDelayedHide = Runnable {
        mPostedHide = false
        mStartTime = -1L
        visibility = View.GONE
    }

    private val mDelayedShow = Runnable {
        mPostedShow = false
        // Skips showing if hide has been called since this runnable was posted.
        if (!mDismissed) {
            mStartTime = System.currentTimeMillis()
            visibility = View.VISIBLE
        }
    }

    companion object {
        // Minimum time the loader stays visible once shown, so it doesn't flash on the screen.
        private const val MIN_SHOW_TIME = 500

        // Delay before the loader is shown, so short operations don't show it at all.
        private const val MIN_DELAY = 500

        private const val TAG = "LoaderView"

        @JvmStatic
        @BindingAdapter("app:progressVisible")
        fun bindProgressVisible(view: LoaderView, data: Boolean?) {
            Log.v(TAG, "bindProgressVisible")
            // A null binding value leaves the view as it is.
            data?.let { view.setProgressVisible(it) }
        }
    }
}
