/*
 * Holds Firebase read helpers that serve doctors from the session cache when it has them, and
 * otherwise make a single-value read on the session's doctor reference. Results go to the given
 * lambda, either synchronously from the cache or later from the listener. Missing records and
 * cancelled reads are only logged, so in those cases the lambda never runs.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.doctor.workers

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.quatetia.adtd.adtlab.appCore.models.Doctor
import com.quatetia.adtd.adtlab.firebase.models.DoctorF
import com.quatetia.adtd.adtlab.session.SessionProvider

private const val LOG_TAG = "DoctorLoading"

fun loadDoctorById(doctorId: String, onDoctorLoaded: (Doctor) -> Unit) {
    val doctor = SessionProvider.getInstance().getDoctorById(doctorId);
    if (doctor != null) {
        onDoctorLoaded.invoke(doctor);
    } else {
        SessionProvider.getInstance().doctorRef
            .child(doctorId)
            .addListenerForSingleValueEvent(object : ValueEventListener {

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // The snapshot is mapped to DoctorF and then wrapped in Doctor; this fetched
                    // doctor is not stored back into the session cache.
                    val newDoctor = dataSnapshot.getValue(DoctorF::class.java)
                    if (newDoctor != null) {
                        onDoctorLoaded.invoke(Doctor(newDoctor))
                    } else {
                        // No record at this id: only logged, and the callback is not called.
                        Log.v(LOG_TAG, "Can not loadDoctorById $doctorId")
                    }

                }

                override fun onCancelled(databaseError: DatabaseError) {
                    Log.v(LOG_TAG, "loadDoctorById onCancelled");
                }
            })
    }

}

fun loadDoctorsListByRating(onDoctorsLoaded: (List<Doctor>) -> Unit) {
    val doctorsList = SessionProvider.getInstance().doctors;
    // Any non-empty cache is returned as it is, without a refresh; only an empty cache leads to a
    // database read.
    if (doctorsList.isNotEmpty()) {
        onDoctorsLoaded.invoke(doctorsList)
    } else {
        SessionProvider.getInstance().doctorRef
            .addListenerForSingleValueEvent(object : ValueEventListener {

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    val loadedList = ArrayList<Doctor>()
                    for (doctorSnapshot in dataSnapshot.children) {
                        val doctor = doctorSnapshot.getValue(DoctorF::class.java)
                        loadedList.add(Doctor(doctor))
                    }
                    // Sorts by activeOrdersCount from high to low, so counts 2, 7, 0 become 7, 2,
                    // 0; visibility is not filtered.
                    val sortedList = loadedList.sortedByDescending { it.activeOrdersCount }
                    // Storing the result in the session lets later calls, and getDoctorsList in
                    // Firebase mode, use the cache without another read.
                    SessionProvider.getInstance().doctors = sortedList;
                    onDoctorsLoaded.invoke(sortedList)
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    Log.v(LOG_TAG, "loadDoctorsListByRating onCancelled");
                }
            })
    }

}
