/*
 * Immutable action entry that pairs an id and a title with an image resource.
 */
package com.quatetia.adtd.adtlab.appCore.models.items

class ActionItem(
    val id: Int,
    val title: String,
    val imageRes: Int
)
