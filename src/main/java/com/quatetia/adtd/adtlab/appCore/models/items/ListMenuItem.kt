/*
 * Menu entry data with an id, a text and an optional nullable icon.
 */
package com.quatetia.adtd.adtlab.appCore.models.items

data class ListMenuItem(val id: Int,
                   val text: String,
                   val icon: Int? = null)
