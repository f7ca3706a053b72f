/*
 * Parses loosely typed input into numbers and formats prices. Null, empty or digit-free input
 * parses to zero, and the integer parsers keep a leading minus. Prices get two decimals and a dot
 * separator, optionally followed by a currency.
 */
package com.quatetia.adtd.adtlab.appCore.utils

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper

import java.text.DecimalFormat

import kotlin.math.roundToLong

object FormattingUtil {
    /**
     * With keepMinus a leading minus survives, so "-12a3" gives "-123". A lone "-" gives ""
     * because the input must be longer than one character.
     */
    fun removeNonDigits(value: String?, keepMinus : Boolean = false): String =
            (value?.replace("\\D".toRegex(), "") ?: "").let {
                if (keepMinus) {
                    if (value != null && value.length > 1 && value[0] == '-') {
                        return "-$it"
                    }
                }
                it
            }

    fun nullableToDouble(value: String?) = when {
        value == null -> 0.0
        // Checks for digits first, so "abc" returns 0.0 without reaching the parser.
        value.isEmpty() || removeNonDigits(value).isEmpty() -> 0.0
        else -> try {
            // Commas become dots, so "1,5" parses to 1.5; "1.2.3" fails and falls back to 0.0.
            value.replace(",".toRegex(),".").toDouble()
        } catch (e: NumberFormatException) {
            0.0
        }
    }

    fun nullableToInt(value: String?, ignoreMinusOne: Boolean = false) =
        if (value.isNullOrEmpty() || (ignoreMinusOne && value == "-1")) 0
        else {
            val digits = removeNonDigits(value, true)
            // A lone minus leaves nothing to parse and gives 0; values outside Int range make
            // valueOf throw NumberFormatException.
            if (digits.trimStart('-').isEmpty()) 0 else Integer.valueOf(digits)
        }

    fun nullableToLong(value: String?): Long {
        val digits = removeNonDigits(value, true)
        return if (digits.trimStart('-').isEmpty()) 0L else java.lang.Long.valueOf(digits)
    }

    /**
     * Amount in hundredths: "12,345" becomes 1234.5, which rounds to 1235.
     */
    fun toAmountLong(value: String?) = (nullableToDouble(value) * 100).roundToLong()

    fun getTrimmingInputListener(editText: EditText): TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            val sOrig = s.toString()
            val subSequence = sOrig.trim { it <= ' ' }
            // setText fires this watcher again, but that pass finds the text already trimmed and
            // stops.
            if (s.toString() != subSequence) {
                editText.setText(subSequence)
                editText.setSelection(subSequence.length)
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }

    fun clearSpaces(text: String): String = text.replace("\\s+".toRegex(), "")

    fun formatPriceWithCurrency(price: Double, context: Context): String {
        val currency = SharedPreferenceHelper.getShortCurrency(context)
        return formatPriceWithCurrency(price, currency)
    }

    fun formatPriceWithCurrency(price: Double, currency: String): String = "${formatPrice(price)} $currency"

    fun formatPrice(price: Double): String {
        val decimalFormat = DecimalFormat("0.00")
        val balance = decimalFormat.format(price)
        return formatBalance(balance)
    }

    /**
     * DecimalFormat follows the default locale, so "3,50" becomes "3.50".
     */
    private fun formatBalance(balance: String): String = balance.replace(',', '.')
}
