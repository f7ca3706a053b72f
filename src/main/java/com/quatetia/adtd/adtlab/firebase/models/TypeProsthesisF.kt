/*
 * Describes a prosthesis type for Firebase, built from the local TypeProsthesis model and passed
 * between Android components as a Parcel. The local constructor maps integer flags and the kind
 * string to booleans, turns the color int into a hex string and overwrites the default prices in
 * both price maps. createFromParcel and writeToParcel share one fixed field order, and each price
 * map is written as a size followed by key-value pairs. parseColor() reads the stored hex string
 * back as a color int for display.
 */
package com.quatetia.adtd.adtlab.firebase.models

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.database.IgnoreExtraProperties
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis
import com.quatetia.adtd.adtlab.appCore.utils.Util
import com.quatetia.adtd.adtlab.appCore.utils.optional.toPrice

/**
 * When stored data has properties with no matching member here, Firebase Realtime Database skips
 * them instead of warning about them.
 */
@IgnoreExtraProperties
class TypeProsthesisF(
    override var firebaseRef: String = "",
    override var createdDate: Double = 0.0,
    override var updatedDate: Double = 0.0,
    override var title: String = "",
    override var enabled: Boolean = true,
    var color: String = "#787777",
    override var amount: HashMap<String, Double> = hashMapOf(),
    override var amountTech: HashMap<String, Double> = hashMapOf(),
    @JvmField var isDetachable: Boolean = false,
    @JvmField var isInterim: Boolean = false,
    var needsCadcam: Boolean = false,
    var needsCaster: Boolean = false
): BaseWorkingElementF(), Parcelable
{
    companion object CREATOR : Parcelable.Creator<TypeProsthesisF> {
        const val TAG = "TypeProsthesisF"

        override fun createFromParcel(parcel: Parcel): TypeProsthesisF {
            return TypeProsthesisF(
                parcel.readString()!!, // firebaseRef
                parcel.readDouble(),        // createdDate
                parcel.readDouble(),        // updatedDate
                parcel.readString()!!, // title
                parcel.readInt() != 0,      // enabled
                parcel.readString()!!, // color

                HashMap<String, Double>().apply{
                // Entries are put back one by one, so the HashMap iteration order at write time
                // does not matter, and a size of 0 yields an empty map.
                val size = parcel.readInt()
                repeat(size) {
                    put(parcel.readString()!!, parcel.readDouble())
                }
            },
                HashMap<String, Double>().apply{
                    val size = parcel.readInt()
                    repeat(size) {
                        put(parcel.readString()!!, parcel.readDouble())
                    }
                },

                parcel.readInt() != 0,      // isDetachable
                parcel.readInt() != 0,      // isInterim
                parcel.readInt() != 0,      // needsCadcam
                parcel.readInt() != 0       // needsCaster
            )
        }

        override fun newArray(size: Int): Array<TypeProsthesisF?> {
            return arrayOfNulls(size)
        }
    }

    constructor(
        typeProsthesis: TypeProsthesis
    ) : this(
        // Prices of prosthesis are set to a new default value
        firebaseRef = typeProsthesis._id,
        createdDate = typeProsthesis.elementF?.createdDate ?: Util.getCurrentDateInServerFormat(),
        updatedDate = Util.getCurrentDateInServerFormat(),
        title = typeProsthesis.name,
        enabled = typeProsthesis.enabled,
        amount = typeProsthesis.elementF?.amount ?: HashMap(),
        amountTech = typeProsthesis.elementF?.amountTech ?: HashMap(),
        isDetachable = typeProsthesis.removable == 1,
        isInterim = typeProsthesis.kind == "interim",
        needsCadcam = typeProsthesis.needCAD_CAM == 1,
        needsCaster = typeProsthesis.needCast == 1
     ) {
        // This runs in the body because color has no named argument above and the two maps come
        // from elementF first. The default entries are then written over whatever the maps held.
        color = parseColor(typeProsthesis.colorTypeProsthesis)
        amount["default"] = typeProsthesis.price.toPrice()
        // The technician default price is 20% of the prosthesis price; a price of 1000 gives
        // toPrice applied to 200.0.
        amountTech["default"] = (typeProsthesis.price * 0.2).toPrice()
    }

    // Masking with 0xFFFFFF drops the alpha byte, so an opaque color with RGB 336699 becomes
    // "#336699" and any alpha is lost.
    fun parseColor(color: Int): String {
        // @ColorInt -> "#RRGGBB"
        return String.format("#%06X", 0xFFFFFF and color)
    }

    // Invalid color strings make Color.parseColor throw; the error is logged and the gray
    // background resource color is returned instead.
    fun parseColor(): Int {
        return try {
            Color.parseColor(color)
        } catch (e: Exception) {
            Log.e(TAG, "color = $color")
            e.printStackTrace()
            AppDTLab.getResColor(R.color.background_gray)
        }
    }

    // The price maps and enabled are left out of the text.
    override fun toString(): String {
        return "$TAG(" +
                "color='$color', " +
                "firebaseRef='$firebaseRef', " +
                "isDetachable='$isDetachable', " +
                "isInterim='$isInterim', " +
                "needsCadcam='$needsCadcam', " +
                "needsCaster='$needsCaster', " +
                "title='$title', " +
                "createdDate='$createdDate', " +
                "updatedDate='$updatedDate'" +
                ")"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(firebaseRef)
        parcel.writeDouble(createdDate)
        parcel.writeDouble(updatedDate)
        parcel.writeString(title)
        parcel.writeInt(if (enabled) 1 else 0)
        parcel.writeString(color)

        parcel.writeInt(amount.size)
        for ((key, value) in amount) {
            parcel.writeString(key)
            parcel.writeDouble(value)
        }

        parcel.writeInt(amountTech.size)
        for ((key, value) in amountTech) {
            parcel.writeString(key)
            parcel.writeDouble(value)
        }

        // The four flags go last, in the order createFromParcel passes them to the constructor;
        // reordering either side would swap their values.
        parcel.writeInt(if (isDetachable) 1 else 0)
        parcel.writeInt(if (isInterim) 1 else 0)
        parcel.writeInt(if (needsCadcam) 1 else 0)
        parcel.writeInt(if (needsCaster) 1 else 0)
    }
}
