/*
 * OrderF is the order record stored in the Firebase database, built from an app-side Detail and
 * passed between Android components as a Parcelable. The secondary constructor reads a Detail and
 * fills every field, using DetailParser for colours, teeth, prosthesis elements, media and gender.
 * writeToParcel and CREATOR.createFromParcel must handle the fields in the same order. The two
 * nested lists are written as a count followed by each element's own parcel data.
 */
package com.quatetia.adtd.adtlab.firebase.models

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.database.IgnoreExtraProperties
import com.quatetia.adtd.adtlab.appCore.models.Detail
import com.quatetia.adtd.adtlab.appCore.utils.Util
import com.quatetia.adtd.adtlab.appCore.utils.optional.toPrice
import com.quatetia.adtd.adtlab.firebase.models.parsers.DetailParser

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor
 * for database mapping. IgnoreExtraProperties makes that mapping skip stored keys that have no
 * matching field. JvmField on isGroup and isGroupMaster exposes them as public fields under those
 * exact names instead of getter and setter pairs.
 */
@IgnoreExtraProperties
class OrderF(
    override var firebaseRef: String = "",
    override var createdDate: Double = 0.0,
    override var updatedDate: Double = 0.0,

    var age: Int = 0,
    var caster: String = "",
    var cadCam: String = "",
    var color: String = "",
    var subcolor: String = "",
    var comment: String = "",
    var doctor: String = "",

    var elements: ArrayList<TeethF> = ArrayList(),
    var extraElements: ArrayList<String> = ArrayList(),
    var mainElements: ArrayList<OrderElementsProsthesisF> = ArrayList(),
    var fitDate: Long = 0L,
    var submitDate: Long = 0L,
    var gender: Int = -1,
    var id: String = "",
    var groupId: String = "",

    @JvmField var isGroup: Boolean = false,
    @JvmField var isGroupMaster: Boolean = false,
    var name: String = "",
    var price: Double = 0.0,
    var technicianPrice: Double = 0.0,
    var prepaidAmount: Double = 0.0,
    var state: Int = 0,
    var technicianState: Int = 0,
    var technician: String = "",
    var rowColor: String = "1",
    var media: ArrayList<String> = ArrayList(),
    var enabled: Boolean = true,

    var doctorWithState: String = "",
    var docTechWithState: String = ""
) : BaseModelF(), Parcelable {

    /**
     * firebaseRef and isGroupMaster come from the Detail's earlier OrderF when there is one. Every
     * other field is derived from the Detail itself.
     */
    constructor(detail: Detail) : this() {
        // A Detail with no earlier record gets an empty reference.
        firebaseRef = detail.orderF?.firebaseRef ?: ""
        // milliseconds to whole seconds
        createdDate = (detail.dateCreated / 1_000).toDouble()
        // updatedDate is set to the time of conversion, not copied from the Detail.
        updatedDate = Util.getCurrentDateInServerFormat()
        age = detail.patientAge
        // The string "-1" is treated as unset, the same as null, and both become an empty string.
        caster = if (detail.cast != null && detail.cast != "-1") detail.cast else ""
        cadCam = if (detail.cadCam != null && detail.cadCam != "-1") detail.cadCam else ""
        color = DetailParser.parseColorSystem(detail)
        subcolor = DetailParser.parseSubColor(detail)
        comment = detail.detailInformation
        doctor = detail.doctor

        elements = DetailParser.retrieveTeeth(detail)
        mainElements = DetailParser.retrieveElementsProsthesis(detail)
        extraElements = DetailParser.retrieveRiseElements(detail)
        // A date is kept only when its flag says it is set, and it is converted from milliseconds
        // to seconds. For example, 5_500 becomes 5. An unset date becomes 0.
        fitDate = if (detail.isFirstDate()) detail.firstDate.toLong() / 1_000 else 0L
        submitDate = if (detail.isSecondDate()) detail.secondDate.toLong() / 1_000 else 0L

        gender = DetailParser.parseGander(detail)
        id = detail._id
        groupId = detail.combinedDetailId
        isGroup = detail.isCombined()
        // Defaults to true when the Detail carries no earlier OrderF, so a new order counts as its
        // own group master.
        isGroupMaster = detail.orderF?.isGroupMaster ?: true

        name = detail.patientSoname
        // All three amounts go through toPrice, so price, technicianPrice and prepaidAmount are in
        // the same format.
        price = toPrice(detail.endPrice)
        technicianPrice = toPrice(detail.endPriceForTechnician)
        prepaidAmount = toPrice(detail.payed)
        state = detail.status
        technicianState = detail.fullPayment
        technician = detail.technician
        // rowColor stores the Detail's numeric colour as text.
        rowColor = "${detail.color}"

        media = DetailParser.parseMedia(detail)
        enabled = detail.isVisible()
        // These are composite keys built once from the current values. For doctor "d1", status 2,
        // technician "t1" and fullPayment 0, they are "d1:2" and "d1:t1:0". They are plain vars,
        // so changing doctor, state, technician or technicianState later does not update them.
        doctorWithState = "${detail.doctor}:${detail.status}"
        docTechWithState = "${detail.doctor}:${detail.technician}:${detail.fullPayment}"
    }

    override fun toString(): String {
        return "OrderF(firebaseRef='$firebaseRef', createdDate=$createdDate, updatedDate=$updatedDate, " +
                "age=$age, caster='$caster', cadCam='$cadCam', color='$color', subcolor='$subcolor', " +
                "comment='$comment', doctor='$doctor', elements=$elements, extraElements=$extraElements, " +
                "mainElements=$mainElements, fitDate=$fitDate, submitDate=$submitDate, gender=$gender, " +
                "id='$id', groupId='$groupId', isGroup=$isGroup, isGroupMaster=$isGroupMaster, name='$name', " +
                "price=$price, technicianPrice=$technicianPrice, prepaidAmount=$prepaidAmount, state=$state, " +
                "technicianState=$technicianState, technician='$technician', rowColor='$rowColor', " +
                "media=$media, enabled=$enabled, doctorWithState='$doctorWithState', " +
                "docTechWithState='$docTechWithState')"
    }

    /**
     * The write order here is the read order in createFromParcel. Adding, removing or reordering a
     * field in only one of the two breaks unparcelling.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(firebaseRef)
        parcel.writeDouble(createdDate)
        parcel.writeDouble(updatedDate)
        parcel.writeInt(age)
        parcel.writeString(caster)
        parcel.writeString(cadCam)
        parcel.writeString(color)
        parcel.writeString(subcolor)
        parcel.writeString(comment)
        parcel.writeString(doctor)
        // The list size is written first so the reader knows how many TeethF entries follow.
        parcel.writeInt(elements.size)
        for (e in elements) {
            e.writeToParcel(parcel, flags)
        }
        parcel.writeStringList(extraElements)
        // The prosthesis list uses the same count-then-elements layout as the teeth list.
        parcel.writeInt(mainElements.size)
        for (e in mainElements) {
            e.writeToParcel(parcel, flags)
        }
        parcel.writeLong(fitDate)
        parcel.writeLong(submitDate)
        parcel.writeInt(gender)
        parcel.writeString(id)
        parcel.writeString(groupId)
        // Booleans are written as 1 or 0 and read back as "not equal to 0".
        parcel.writeInt(if (isGroup) 1 else 0)
        parcel.writeInt(if (isGroupMaster) 1 else 0)
        parcel.writeString(name)
        parcel.writeDouble(price)
        parcel.writeDouble(technicianPrice)
        parcel.writeDouble(prepaidAmount)
        parcel.writeInt(state)
        parcel.writeInt(technicianState)
        parcel.writeString(technician)
        parcel.writeString(rowColor)
        parcel.writeStringList(media)
        parcel.writeInt(if (enabled) 1 else 0)
        parcel.writeString(doctorWithState)
        parcel.writeString(docTechWithState)
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderF> {
        /**
         * Arguments are read positionally in the primary constructor's order. Each !! throws if a
         * string or string list in the parcel was null.
         */
        override fun createFromParcel(parcel: Parcel): OrderF {
            return OrderF(
                parcel.readString()!!,
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                ArrayList<TeethF>().apply {
                    // Reads the count written by writeToParcel, then rebuilds each TeethF through
                    // its own CREATOR, which consumes that element's fields.
                    val size = parcel.readInt()
                    for (i in 0 until size) {
                        add(TeethF.CREATOR.createFromParcel(parcel))
                    }
                },
                parcel.createStringArrayList()!!,
                ArrayList<OrderElementsProsthesisF>().apply {
                    // Same count-then-elements read as the teeth list, here for
                    // OrderElementsProsthesisF.
                    val size = parcel.readInt()
                    for (i in 0 until size) {
                        add(OrderElementsProsthesisF.CREATOR.createFromParcel(parcel))
                    }
                },
                parcel.readLong(),
                parcel.readLong(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.createStringArrayList()!!,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        /**
         * Returns an array of nulls of the requested size for the Parcelable framework to fill.
         */
        override fun newArray(size: Int): Array<OrderF?> {
            return arrayOfNulls(size)
        }
    }
}
