/*
 * Recognises a contacts-provider contact URI by a substring match. A null URI gives false.
 */
package com.quatetia.adtd.adtlab.appCore.utils

import android.net.Uri

fun Uri?.isContactUri(): Boolean = this?.toString().orEmpty()
    .contains("com.android.contacts/contacts")
