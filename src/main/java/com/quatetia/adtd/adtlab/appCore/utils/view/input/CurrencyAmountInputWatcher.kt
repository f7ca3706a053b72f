/*
 * Filters typing in an amount field so it allows at most one decimal separator, at most two
 * decimals, no leading zero, and an optional upper limit. onTextChanged marks the characters just
 * inserted with a span on a copy of the text. afterTextChanged uses that range to drop unwanted
 * input and then writes the cleaned string back. That write re-enters the watcher with mEditing
 * set, and that pass hands the final text to inputListener.
 */
package com.quatetia.adtd.adtlab.appCore.utils.view.input

import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.RelativeSizeSpan
import android.util.Log
import com.quatetia.adtd.adtlab.appCore.utils.FormattingUtil

class CurrencyAmountInputWatcher(private val maxAmount: Long? = null, private val inputListener: (String) -> Unit) : TextWatcher {

    companion object {
        const val TAG = "CurrencyAmountInputW"
    }

    /**
     * Last accepted text; it tells typing from deleting and is restored when the limit is passed.
     */
    var mPrevious : String? = null
    var mEditing = false

    private var span: RelativeSizeSpan? = null
    private var spannable: SpannableString? = null

    override fun beforeTextChanged(s: CharSequence,
                                   start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence,
                               start: Int, before: Int, count: Int) {
        span = RelativeSizeSpan(1.0f)

        spannable = SpannableString(s)
        // The span only records the range from start to start + count, so afterTextChanged can
        // find what was inserted.
        spannable!!.setSpan(
            span, start, start + count,
            Spanned.SPAN_COMPOSING
        )
    }

    @Synchronized
    override fun afterTextChanged(text: Editable) {
        val beginIndex = spannable?.getSpanStart(span)
        val endIndex = spannable?.getSpanEnd(span)
        if (beginIndex == null || endIndex == null) return
        if (!mEditing && text.isNotEmpty()) {
            mEditing = true

            var input = text.toString()
            val signs = checkSigns(input)
            Log.v(TAG, "signs $signs")
            // Example: typing ',' after '1.5' gives two separators, so the inserted range 3 to 4
            // is removed, leaving '1.5'.
            if (signs > 1) {
                Log.v(TAG, "input.replaceRange(beginIndex, endIndex, )")
                Log.v(TAG, "beginIndex = $beginIndex, endIndex = $endIndex")
                input = input.replaceRange(beginIndex, endIndex, "")
            } else {
                if (input.contains(",")) input = input.replace(",", ".")
                val split = input.split(".")
                Log.v(TAG, "split.size ${split.size}")
                if (split.isEmpty()) {
                    text.clear()
                } else {
                    // The decimal rules apply only while the text grows, so deletions skip them.
                    if (mPrevious == null || (mPrevious?.length ?: 0) < input.length) {
                        Log.v(TAG, "mPrevious == null || mPrevious!!.length < input.length")
                        if (split.size == 2) {
                            Log.v(TAG, "split.size == 2")
                            if (split[0].isEmpty()) {
                                Log.v(TAG, "split[0].isEmpty()")
                                if (split[1].length <= 2) {
                                    // Example: '.5' becomes '0.5'.
                                    input = input.replaceRange(0, 1, "0.")
                                }
                            }
                            if (split[1].length > 2) {
                                Log.v(TAG, "split[1].length > 2")
                                Log.v(TAG, "beginIndex = $beginIndex, endIndex = $endIndex")
                                // Example: typing '4' after '1.23' gives the range 4 to 5, so the
                                // text returns to '1.23'.
                                input = input.replaceRange(beginIndex, endIndex, "")
                            }
                        }
                    }
                    // Uses split from before the edits above; for example, '05' becomes '5'.
                    if (split[0].length > 1 && split[0][0] == '0') {
                        Log.v(TAG, "split[0].length > 1 && split[0][0] == '0'")
                        input = input.replaceRange(0, 1, "")
                    }
                }
            }

            if (maxAmount != null && maxAmount > 0L) {
                try {
                    if (FormattingUtil.toAmountLong(input) > maxAmount) {
                        // If no text has been accepted yet, the limit itself is used; an exception
                        // while parsing leaves input unchanged.
                        input = mPrevious ?: maxAmount.toString()
                    }
                } catch (e: Exception) {
                }
            }

            mPrevious = input
            text.replace(0, text.length, input)
            mEditing = false
        } else {
            Log.v(TAG, "text = $text")
            // Reached in the pass that text.replace above starts, and also when the text is empty.
            inputListener.invoke(text.toString())
        }

        // Clears the span for this change so the next onTextChanged starts fresh.
        spannable?.removeSpan(span)
        span = null
        spannable = null
    }

    // Counts separator characters (comma, dot, space) in the input.
    private fun checkSigns(str: String): Int {
        var result = 0
        for (part in str) {
            if (part == ',' || part == '.' || part == ' ') result++
        }
        return result
    }

}
