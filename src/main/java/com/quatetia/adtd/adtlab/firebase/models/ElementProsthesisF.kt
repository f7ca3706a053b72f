/*
 * Holds one prosthesis element in the shape used for the Firebase database and lets it pass
 * between Android components as a Parcelable. The secondary constructor builds it from an app-side
 * ElementProsthesis, taking timestamps and maps from that object's elementF when there is one.
 * writeToParcel and Creator.createFromParcel must handle the same fields in the same order, with
 * each map written as a size followed by key and value pairs.
 */
package com.quatetia.adtd.adtlab.firebase.models

import android.os.Parcel
import android.os.Parcelable

import com.google.firebase.database.IgnoreExtraProperties
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis
import com.quatetia.adtd.adtlab.appCore.utils.Util
import com.quatetia.adtd.adtlab.appCore.utils.optional.toPrice

@IgnoreExtraProperties
class ElementProsthesisF(override var firebaseRef: String = "",
                         override var createdDate: Double = 0.0,
                         override var updatedDate: Double = 0.0,
                         override var title: String = "",
                         override var enabled: Boolean = true,
                         override var amount: HashMap<String, Double> = hashMapOf<String, Double>(),
                         override var amountTech: HashMap<String, Double> = hashMapOf<String, Double>()
) : BaseWorkingElementF(), Parcelable {

	/**
	 * When elementF is present, its amount and amountTech maps are used as the same objects rather
	 * than copies, so the "default" entries set below are written into them too; otherwise fresh
	 * empty maps are used.
	 */
	constructor(elementProsthesis: ElementProsthesis): this(
			firebaseRef = elementProsthesis._id,
			createdDate = elementProsthesis.elementF?.createdDate ?: Util.getCurrentDateInServerFormat(),
			updatedDate = Util.getCurrentDateInServerFormat(),
			title = elementProsthesis.name,
			enabled = elementProsthesis.enabled,
			amount = elementProsthesis.elementF?.amount ?: hashMapOf(),
			amountTech = elementProsthesis.elementF?.amountTech ?: hashMapOf()
	) {
		// Only the "default" key is replaced, and any other keys already in the map stay; for a
		// price of 100, amount gets 100.toPrice() and amountTech gets 20.0.toPrice().
		amount.set("default", elementProsthesis.price.toPrice())
		// technician's default amount is 20% of the price
		amountTech.set("default", (elementProsthesis.price*0.2).toPrice())
	}

	override fun toString(): String {
		return "ElementProsthesisF(firebaseRef='$firebaseRef', createdDate=$createdDate, updatedDate=$updatedDate, title='$title', enabled=$enabled, amount=$amount, amountTech=$amountTech)"
	}

	class Creator : Parcelable.Creator<ElementProsthesisF> {
		/**
		 * Reads must follow writeToParcel exactly, and a stored size of 0 makes the loop range
		 * empty, which yields an empty map.
		 */
		override fun createFromParcel(source: Parcel): ElementProsthesisF = ElementProsthesisF(
				firebaseRef = source.readString(),
				createdDate = source.readDouble(),
				updatedDate = source.readDouble(),
				title = source.readString(),
				enabled = source.readInt() != 0,
				amount = source.readInt().let { localSize ->
					HashMap<String, Double>(localSize).apply {
						for ( i in 0..localSize - 1 ) {
							put(source.readString(), source.readDouble())
						}
					}
				},
				amountTech = source.readInt().let { localSize ->
					HashMap<String, Double>(localSize).apply {
						for ( i in 0..localSize - 1 ) {
							put(source.readString(), source.readDouble())
						}
					}
				}
		)
		override fun newArray(size: Int): Array<ElementProsthesisF?> = arrayOfNulls(size)
	}

	companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ElementProsthesisF> = Creator()
    }

	override fun writeToParcel(out: Parcel, flags: Int) {
		out.writeString(firebaseRef)
		out.writeDouble(createdDate)
		out.writeDouble(updatedDate)
		out.writeString(title)
		out.writeInt((if (enabled) 1 else 0))
		out.writeInt(amount.size)
		amount.entries.forEach {
			out.writeString(it.key)
			out.writeDouble(it.value)
		}
		out.writeInt(amountTech.size)
		amountTech.entries.forEach {
			out.writeString(it.key)
			out.writeDouble(it.value)
		}
	}

}
