package com.quatetia.adtd.adtlab.appCore.utils.optional

import android.view.View
import androidx.databinding.BindingAdapter

/**
 * Binding adapter for app:goneUnless="@{condition}": the view is shown while the condition holds
 * and gone (taking no space) otherwise.
 */
@BindingAdapter("goneUnless")
fun goneUnless(view: View, visible: Boolean) {
    view.visibility = if (visible) View.VISIBLE else View.GONE
}
