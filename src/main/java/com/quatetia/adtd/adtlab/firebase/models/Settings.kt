/*
 * Holds settings with creation and update times, currency name and symbol, an image URL and a
 * nullable allow flag. Its two map builders give different subsets of these fields.
 */
package com.quatetia.adtd.adtlab.firebase.models

import com.google.firebase.database.Exclude

class Settings {
    /**
     * Current time in whole seconds: the Long division drops milliseconds before converting, so
     * 12345678 ms becomes 12345.0.
     */
    var createdDate: Double? = (System.currentTimeMillis()/1000).toDouble()
    var updatedDate: Double? = (System.currentTimeMillis()/1000).toDouble()
    var currencyName: String? = "Dollar"
    var currencySymbol: String? = "$"
    var imageUrl: String? = null
    @JvmField var isAllowed: Boolean? = null

    @Exclude
    fun toCurrencyMap(): Map<String, Any?> {
        return mapOf(
            "currencyName" to this.currencyName,
            "currencySymbol" to this.currencySymbol,
            "createdDate" to this.createdDate,
            "updatedDate" to this.updatedDate
        )
    }

    @Exclude
    fun toMap(): Map<String, Any?> {
        return mapOf(
            "currencyName" to this.currencyName,
            "currencySymbol" to this.currencySymbol,
            "createdDate" to this.createdDate,
            "updatedDate" to this.updatedDate,
            "imageUrl" to this.imageUrl
        )
    }

    override fun toString(): String {
        return "Settings(createdDate=$createdDate, updatedDate=$updatedDate, currencyName=$currencyName, currencySymbol=$currencySymbol, imageUrl=$imageUrl, isAllowed=$isAllowed)"
    }


}
