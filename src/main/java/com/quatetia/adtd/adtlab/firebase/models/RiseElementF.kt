/*
 * Holds a rise element as a Firebase database record and lets it pass between Android components
 * as a Parcelable. The secondary constructor builds one from an app-core RiseElement: it keeps the
 * created date and the element lists from an existing elementF when there is one, stamps a fresh
 * updated date, and writes price-based "default" entries into amount and amountTech. writeToParcel
 * and CREATOR.createFromParcel must stay in step, handling the same fields in the same order, with
 * each map written as a size followed by key/value pairs.
 */
package com.quatetia.adtd.adtlab.firebase.models

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.database.IgnoreExtraProperties
import com.quatetia.adtd.adtlab.appCore.models.RiseElement
import com.quatetia.adtd.adtlab.appCore.utils.Util
import com.quatetia.adtd.adtlab.appCore.utils.optional.toPrice

/**
 * Firebase skips unknown keys in a snapshot when mapping it onto this class, and because every
 * parameter has a default, Kotlin also generates a no-argument constructor for that mapping.
 */
@IgnoreExtraProperties
class RiseElementF(
    override var firebaseRef:String = "",
    override var createdDate: Double = 0.0,
    override var updatedDate: Double = 0.0,
    override var title:String = "",
    override var enabled: Boolean = true,
    override var amount:HashMap<String,Double> = HashMap(),
    override var amountTech:HashMap<String,Double> = HashMap(),
    var elementType:ArrayList<String> = ArrayList(),
    var mainElement:ArrayList<String> = ArrayList()


) : BaseWorkingElementF(), Parcelable {



    /**
     * When elementF is null, both maps start empty and createdDate is now. Otherwise elementF's
     * own map objects are taken as they are, so the puts below also change them in place.
     */
    constructor(riseElement: RiseElement):this(
        firebaseRef = riseElement._id,
        createdDate = riseElement.elementF?.createdDate ?: Util.getCurrentDateInServerFormat(),
        updatedDate = Util.getCurrentDateInServerFormat(),
        title = riseElement.name,
        enabled = riseElement.enabled,
        amount = riseElement.elementF?.amount ?: HashMap(),
        amountTech = riseElement.elementF?.amountTech ?: HashMap()
    ) {
        if (riseElement.elementF != null) {
            // The cast throws ClassCastException if elementF is some other subtype.
            val elem = riseElement.elementF as RiseElementF
            elementType = elem.elementType
            mainElement = elem.mainElement
        }
        // Overwrites any earlier "default" entry. For example, a price of 50.0 stores
        // 50.0.toPrice() here and (50.0 * 0.20) = 10.0, then toPrice(), in amountTech.
        amount.put("default", riseElement.price.toPrice())
        // technical amount is 20% of the price
        amountTech.put("default", (riseElement.price * 0.20).toPrice())
    }


    override fun toString(): String {
        return "RiseElementF(firebaseRef='$firebaseRef', createdDate=$createdDate, updatedDate=$updatedDate, title='$title', enabled=$enabled, amount=$amount, amountTech=$amountTech, elementType=$elementType, mainElement=$mainElement)"
    }


    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(firebaseRef)
        dest.writeDouble(createdDate)
        dest.writeDouble(updatedDate)
        dest.writeString(title)
        // Enabled is written as an int: 1 for true, 0 for false.
        dest.writeInt(if(enabled) 1 else 0)

        // The size goes first so that the reader knows how many key/value pairs follow. HashMap
        // order does not matter because the reader rebuilds a map.
        dest.writeInt(amount.size)
        for( (k,v) in amount) {
            dest.writeString(k)
            dest.writeDouble(v)
        }

        dest.writeInt(amountTech.size)
        for( (k,v) in amountTech) {
            dest.writeString(k)
            dest.writeDouble(v)
        }

        dest.writeStringList(elementType)
        dest.writeStringList(mainElement)


    }


    /**
     * Reads fields in exactly the order writeToParcel writes them. The !! on strings throws if a
     * null was written.
     */
    companion object CREATOR : Parcelable.Creator<RiseElementF> {
        override fun createFromParcel(parcel: Parcel): RiseElementF {
            val firebaseRef = parcel.readString()!!
            val createdDate = parcel.readDouble()
            val updatedDate = parcel.readDouble()
            val title = parcel.readString()!!
            val enabled = parcel.readInt() != 0

            //amount

            val amountSize = parcel.readInt()

            // Presizes the map to the pair count that was read.
            val amount:HashMap<String, Double> = HashMap(amountSize)

            for(i in 0 until amountSize) {
                amount[parcel.readString()!!] = parcel.readDouble()
            }

            //amountTech
            val amountTechSize = parcel.readInt()

            val amountTech:HashMap<String, Double> = HashMap(amountTechSize)

            for(i in 0 until amountTechSize) {
                amountTech[parcel.readString()!!] = parcel.readDouble()
            }


            //elementType
            val elementType = parcel.createStringArrayList()!!

            //mainElement
            val mainElement = parcel.createStringArrayList()!!


            return RiseElementF(firebaseRef, createdDate, updatedDate, title, enabled, amount, amountTech, elementType, mainElement)
        }

        override fun newArray(size: Int): Array<RiseElementF?> {
            return arrayOfNulls(size)
        }
    }

}
