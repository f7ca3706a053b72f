/*
 * Bundles an optional technician price, an optional doctor price and a required working element so
 * that they can pass between Android components as a Parcelable. writeToParcel and
 * createFromParcel must handle the three fields in the same order, because parcel reads are
 * positional. Each field is written as a nested Parcelable, so its own class handles its contents.
 */
package com.quatetia.adtd.adtlab.appCore.models.items

import android.os.Parcel
import android.os.Parcelable
import com.quatetia.adtd.adtlab.appCore.models.BaseWorkingElement
import com.quatetia.adtd.adtlab.appCore.models.Price
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician

class PriceModel (
        val priceForTechnician: PriceForTechnician? = null,
        val priceForDoctor: Price? = null,
        val workingElement: BaseWorkingElement
) : Parcelable {
        companion object CREATOR : Parcelable.Creator<PriceModel> {
                override fun createFromParcel(parcel: Parcel): PriceModel {
                                // Reads the fields back in write order. The working element is
                                // asserted non-null, so a parcel that holds null in that slot
                                // throws here.
                                return PriceModel(
                                    parcel.readParcelable(PriceModel::class.java.classLoader),
                                    parcel.readParcelable(PriceModel::class.java.classLoader),
                                    parcel.readParcelable(PriceModel::class.java.classLoader)!!
                                )
                        }

                /**
                 * Required by the Parcelable contract for building arrays; every slot starts out
                 * null.
                 */
                override fun newArray(size: Int): Array<PriceModel?> {
                                return arrayOfNulls(size)
                        }
                }

        override fun describeContents(): Int {
                return 0
        }

        /**
         * Nullable prices are written as null markers, which keeps the later slots aligned.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeParcelable(priceForTechnician, flags)
                parcel.writeParcelable(priceForDoctor, flags)
                parcel.writeParcelable(workingElement, flags)
        }
}
