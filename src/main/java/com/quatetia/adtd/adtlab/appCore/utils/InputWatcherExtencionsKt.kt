/*
 * Adds lambda-based helpers to TextView. Each wraps the given lambdas in an anonymous TextWatcher,
 * registers it and returns it so the caller can remove it later. Callbacks that are left out
 * default to doing nothing.
 */
package com.quatetia.adtd.adtlab.appCore.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

inline fun TextView.addTextChangedListener(
        crossinline beforeTextChanged: (text: CharSequence?, start: Int, count: Int, after: Int) -> Unit = { _, _, _, _ ->
        },
        crossinline onTextChanged: (text: CharSequence?, start: Int, before: Int, count: Int) -> Unit = { _, _, _, _ ->
        },
        crossinline afterTextChanged: (Editable?) -> Unit = {}
): TextWatcher {

    // crossinline lets the inlined lambdas be called from this object later, and it forbids
    // non-local returns from them.
    val textWatcher = object : TextWatcher {
        override fun afterTextChanged(text: Editable?) {
            afterTextChanged.invoke(text)
        }

        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            beforeTextChanged.invoke(text, start, count, after)
        }

        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            onTextChanged.invoke(text, start, before, count)
        }
    }
    // This calls TextView's own member method, since the extension's first parameter is a function
    // type. It registers the watcher instead of recursing.
    addTextChangedListener(textWatcher)
    return textWatcher
}

inline fun TextView.doAfterTextChanged(
        crossinline action: (text: Editable?) -> Unit
): TextWatcher {

    val textWatcher = object : TextWatcher {
        override fun afterTextChanged(text: Editable?) {
            action.invoke(text)
        }

        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

    }
    addTextChangedListener(textWatcher)
    return textWatcher
}
