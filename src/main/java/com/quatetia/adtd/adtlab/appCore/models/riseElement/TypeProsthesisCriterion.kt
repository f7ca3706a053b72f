/*
 * Carries a text value and a list of TypeProsthesisElement items across Android Parcels.
 * writeToParcel writes the value, then the item count, then each item's own fields. The private
 * Parcel constructor, reached only through CREATOR, reads them back in that same order.
 */
package com.quatetia.adtd.adtlab.appCore.models.riseElement

import android.os.Parcel
import android.os.Parcelable

class TypeProsthesisCriterion : Parcelable {
    var data: String
    var typesProsthesis: ArrayList<TypeProsthesisElement>

    constructor(data: String, typesProsthesis: ArrayList<TypeProsthesisElement>) {
        this.data = data
        this.typesProsthesis = typesProsthesis
    }

    /**
     * Reads in exactly the order writeToParcel writes. For two items the parcel holds the string,
     * the int 2, then each item's string. A null string at the first position throws at the !!
     * check.
     */
    private constructor(source: Parcel) {
        this.data = source.readString()!!
        val foundSize = source.readInt()
        // The capacity is preset to the count read just above. With a count of 0 the loop is
        // skipped and the list stays empty.
        this.typesProsthesis = ArrayList(foundSize)
        for (i in 0 until foundSize) {
            typesProsthesis.add(TypeProsthesisElement.CREATOR.createFromParcel(source))
        }
    }

    override fun toString(): String {
        return "TypeProsthesisCriterion{" +
                "data='" + data + '\'' +
                ", typesProsthesis=" + typesProsthesis +
                '}'
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeString(data)
        parcel.writeInt(typesProsthesis.size)
        for (typeProsthesisElement in typesProsthesis) {
            // Items are written with no type marker, so the reader must decode them with
            // TypeProsthesisElement.CREATOR, as the Parcel constructor does.
            typeProsthesisElement.writeToParcel(parcel, i)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TypeProsthesisCriterion> =
                object : Parcelable.Creator<TypeProsthesisCriterion> {
                    override fun createFromParcel(source: Parcel): TypeProsthesisCriterion {
                        return TypeProsthesisCriterion(source)
                    }

                    override fun newArray(size: Int): Array<TypeProsthesisCriterion?> {
                        return arrayOfNulls(size)
                    }
                }
    }
}
