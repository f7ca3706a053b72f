/*
 * Pairs a ref string with an integer amount as a Parcelable value object, written and read as ref
 * then amount. equals and hashCode both use exactly these two fields, so two instances with the
 * same ref and amount count as equal in sets and as map keys.
 */
package com.quatetia.adtd.adtlab.firebase.models

import android.os.Parcel
import android.os.Parcelable

class OrderElementsProsthesisF(var ref: String = "",
                               var amount: Int = 0
) : Parcelable {
	override fun describeContents(): Int {
		return 0
	}

	override fun toString(): String {
        return """OrderElementsProsthesisF(ref='$ref', amount=$amount)"""
	}

	override fun writeToParcel(out: Parcel, flags: Int) {
		out.writeString(ref)
		out.writeInt(amount)
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is OrderElementsProsthesisF) return false

		if (ref != other.ref) return false
		if (amount != other.amount) return false

		return true
	}

	override fun hashCode(): Int {
		var result = ref.hashCode()
		// With ref "a" (hash 97) and amount 2, the result is 31*97+2 = 3009.
		result = 31 * result + amount
		return result
	}

	class Creator : Parcelable.Creator<OrderElementsProsthesisF> {
		override fun createFromParcel(source: Parcel): OrderElementsProsthesisF = OrderElementsProsthesisF(
				ref = source.readString(),
				amount = source.readInt()
		)

		override fun newArray(size: Int): Array<OrderElementsProsthesisF?> = arrayOfNulls(size)
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<OrderElementsProsthesisF> = Creator()
	}

}
