/*
 * Mirrors an app-side Note as a record for the Firebase database and makes it Parcelable. The
 * secondary constructor copies the Note fields across, dividing the two dates by 1000 on the way
 * in, and retrieveAlarmDate multiplies by 1000 on the way out. Creator reads the parcel back in
 * the same order that writeToParcel writes it.
 */
package com.quatetia.adtd.adtlab.firebase.models

import android.os.Parcel
import android.os.Parcelable

import com.google.firebase.database.IgnoreExtraProperties
import com.quatetia.adtd.adtlab.appCore.models.Note
import com.quatetia.adtd.adtlab.appCore.utils.Util

@IgnoreExtraProperties
class NoteF(override var firebaseRef: String = "",
            override var createdDate: Double = 0.0,
            override var updatedDate: Double = 0.0,
			var technician: String = "",
			var alarmDate: Double = 0.0,
			var body: String = "",
			var title: String = "",
			var favorite: Boolean = false,
			var done: Boolean = false
) : BaseModelF(), Parcelable {

	/**
	 * firebaseRef and technician come from the note's existing noteF, or an empty string when
	 * there is none, while updatedDate is always set fresh.
	 */
	constructor(note: Note): this(
			firebaseRef = note.noteF?.firebaseRef ?: "",
			createdDate = (note.dateCreated/1000).toDouble(),
			updatedDate = Util.getCurrentDateInServerFormat(),
			technician = note.noteF?.technician ?: "",
			alarmDate = (note.dateAttached/1000).toDouble(),
			body = note.content,
			title = note.title,
			favorite = note.isFavorite,
			done = note.isDone

	)

	/**
	 * toLong truncates toward zero, so an alarmDate of 2.5 gives 2500 and 1.0004 gives 1000.
	 */
	fun retrieveAlarmDate(): Long {
		return (alarmDate * 1000).toLong()
	}

	override fun describeContents(): Int {
		return 0
	}

	override fun toString(): String {
		return "NoteF(firebaseRef='$firebaseRef', createdDate=$createdDate, updatedDate=$updatedDate, technician='$technician', alarmDate=$alarmDate, body='$body', title='$title', favorite=$favorite, done=$done)"
	}

	class Creator : Parcelable.Creator<NoteF> {
		override fun createFromParcel(source: Parcel): NoteF = NoteF(
				firebaseRef = source.readString(),
				createdDate = source.readDouble(),
				updatedDate = source.readDouble(),
				technician = source.readString(),
				alarmDate = source.readDouble(),
				body = source.readString(),
				title = source.readString(),
				favorite = source.readInt() != 0,
				done = source.readInt() != 0
		)

		override fun newArray(size: Int): Array<NoteF?> = arrayOfNulls(size)

	}

	companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NoteF> = Creator()
    }

	override fun writeToParcel(out: Parcel, flags: Int) {
		out.writeString(firebaseRef)
		out.writeDouble(createdDate)
		out.writeDouble(updatedDate)

		out.writeString(technician)
		out.writeDouble(alarmDate)
		out.writeString(body)
		out.writeString(title)
		// Booleans are written as 1 or 0, and Creator reads any non-zero value as true.
		out.writeInt(if (favorite) 1 else 0)
		out.writeInt(if (done) 1 else 0)
	}
}
