/*
 * Priced work element with a title, an enabled flag and two price maps keyed by name, where the
 * "default" key is the base price. Extra database fields are skipped when reading.
 */
package com.quatetia.adtd.adtlab.firebase.models

import android.os.Parcelable

import com.google.firebase.database.IgnoreExtraProperties

import kotlinx.parcelize.Parcelize

@Suppress("unused")
@IgnoreExtraProperties
@Parcelize
open class BaseWorkingElementF(
    open var title: String = "",
    open var enabled: Boolean = true,
    open var amount: HashMap<String, Double> = hashMapOf(),
    open var amountTech: HashMap<String, Double> = hashMapOf()
)
: BaseModelF(), Parcelable {
    /**
     * A missing "default" key gives 0.0.
     */
    fun retrieveDefaultAmount(): Double {
        return this.amount["default"] ?: 0.0
    }

    // Falls back to a fifth of the default amount when no technician amount is set
    fun retrieveDefaultAmountTech(): Double {
        // For example, an amount default of 250.0 with no technician entry gives 50.0, and neither
        // key gives 0.0.
        return this.amountTech["default"] ?: this.amount["default"]?.div(5) ?: 0.0
    }

    /**
     * Leaves out the base fields such as firebaseRef and the dates.
     */
    override fun toString(): String {
        return "BaseWorkingElementF(title='$title', enabled=$enabled, amount=$amount, amountTech=$amountTech)"
    }


}
