/*
 * Wraps one non-null string so it can travel through an Android Parcel. That string is the only
 * field written and read, and CREATOR rebuilds an instance from it.
 */
package com.quatetia.adtd.adtlab.appCore.models.riseElement

import android.os.Parcel
import android.os.Parcelable

class TypeProsthesisElement : Parcelable {

    var typeProsthesis: String

    constructor(typeProsthesis: String) {
        this.typeProsthesis = typeProsthesis
    }

    /**
     * Throws at the !! check if the parcel holds a null string at this position.
     */
    private constructor(`in`: Parcel) {
        this.typeProsthesis = `in`.readString()!!
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A parent parcel, such as TypeProsthesisCriterion's, reads exactly this one string per
     * element.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(typeProsthesis)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TypeProsthesisElement> =
                object : Parcelable.Creator<TypeProsthesisElement> {
                    override fun createFromParcel(source: Parcel): TypeProsthesisElement {
                        return TypeProsthesisElement(source)
                    }

                    override fun newArray(size: Int): Array<TypeProsthesisElement?> {
                        return arrayOfNulls(size)
                    }
                }
    }
}
