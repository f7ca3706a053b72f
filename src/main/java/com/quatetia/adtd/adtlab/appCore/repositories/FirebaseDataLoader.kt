/*
 * Loads seven reference lists from the Firebase Realtime Database into SessionProvider and calls
 * onLoaded once every list has reported. execute attaches a value listener to each reference. Each
 * listener converts the children into app models, stores the list in the session and sets its own
 * flag, and checkLoading fires onLoaded when all seven flags are true. A cancelled read also sets
 * its flag, so a failed list does not hold back onLoaded. Because the listeners stay attached,
 * later changes run the same path and call onLoaded again.
 */
package com.quatetia.adtd.adtlab.appCore.repositories

import android.util.Log

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM
import com.quatetia.adtd.adtlab.appCore.models.Cast
import com.quatetia.adtd.adtlab.appCore.models.Doctor
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis
import com.quatetia.adtd.adtlab.appCore.models.RiseElement
import com.quatetia.adtd.adtlab.appCore.models.Technician
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis
import com.quatetia.adtd.adtlab.appCore.utils.Util
import com.quatetia.adtd.adtlab.firebase.models.CadCamF
import com.quatetia.adtd.adtlab.firebase.models.CasterF
import com.quatetia.adtd.adtlab.firebase.models.DoctorF
import com.quatetia.adtd.adtlab.firebase.models.ElementProsthesisF
import com.quatetia.adtd.adtlab.firebase.models.RiseElementF
import com.quatetia.adtd.adtlab.firebase.models.TechnicianF
import com.quatetia.adtd.adtlab.firebase.models.TypeProsthesisF
import com.quatetia.adtd.adtlab.session.SessionProvider

class FirebaseDataLoader(private val onLoaded: () -> Unit) {
    /**
     * There is one flag per list. Each is cleared when its loader starts and set by its callback,
     * and checkLoading needs all of them. Firebase delivers these callbacks on the main thread, so
     * the flags are read and written from one thread.
     */
    private var isDoctorsLoaded = false
    private var isTypesProsthesisLoaded = false
    private var isElementsProsthesisLoaded = false
    private var isRiseElementsLoaded = false
    private var isCadCamsLoaded = false
    private var isCastersLoaded = false
    private var isTechniciansLoaded = false

    /**
     * The seven loads start together and finish in any order. No load waits for another, and the
     * order of calls here does not decide the order of the callbacks.
     */
    fun execute() {
        loadDoctors()
        loadTypesProsthesis()
        loadElementsProsthesis()
        loadRiseElements()
        loadCadCams()
        loadCasters()
        loadTechnicians()
    }

    private fun loadDoctors() {
        // Cleared before the listener is attached, so a flag left true from an earlier run cannot
        // complete the check before this list is fetched again.
        isDoctorsLoaded = false
        Log.e(TAG, "loadDoctors")
        // The reference is taken once here. The listener stays on this object even if the session
        // later returns a different reference.
        val doctorsRef = SessionProvider.getInstance().doctorRef
        // addValueEventListener delivers the current data once and then again on every change
        // under the reference, so this body can run many times.
        doctorsRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // The flag is set after the list below is built and stored, so onLoaded sees the
                // new doctors even if they arrive last. The same order holds in every loader.
                val snapshots = dataSnapshot.children
                val doctors = ArrayList<Doctor>()
                for (snapshot in snapshots) {
                    val doctorF = snapshot.getValue(DoctorF::class.java)
                    doctors.add(Doctor(doctorF))
                    Log.e(TAG, "doctor = $doctorF")
                }

                // Doctors with the most active orders come first. For example, counts 2, 7 and 4
                // are stored in the order 7, 4, 2.
                SessionProvider.getInstance().setDoctors(doctors.sortedByDescending{it.activeOrdersCount })
                setDoctorsLoaded()
            }

            // A failed read still marks doctors as loaded, so onLoaded can fire while the session
            // keeps whatever doctor list it held before.
            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                setDoctorsLoaded()
                // Because the flag is set first, onLoaded can run before this warning is logged.
                Log.w(TAG, "Failed to read value.", error.toException())
            }
        })
    }

    private fun loadTypesProsthesis() {
        isTypesProsthesisLoaded = false
        Log.e(TAG, "loadTypesProsthesis")
        val typesProsthesisRef = SessionProvider.getInstance().typesProsthesisRef
        typesProsthesisRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val snapshots = dataSnapshot.children
                val typesProsthesis = ArrayList<TypeProsthesis>()
                for (snapshot in snapshots) {
                    val typeProsthesisF = snapshot.getValue(TypeProsthesisF::class.java)
                    typesProsthesis.add(TypeProsthesis(typeProsthesisF))
                    Log.e(TAG, "typesProsthesis = $typeProsthesisF")
                }

                // Stored in the order Firebase returns the children, with no sorting, unlike the
                // doctors list.
                SessionProvider.getInstance().setTypesProsthesis(typesProsthesis)
                setTypesProsthesisLoaded()
            }

            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                setTypesProsthesisLoaded()
                Log.w(TAG, "Failed to read value.", error.toException())
            }
        })
    }

    private fun loadElementsProsthesis() {
        isElementsProsthesisLoaded = false
        Log.e(TAG, "loadElementsProsthesis")
        val elementsProsthesisRef = SessionProvider.getInstance().elementsProsthesisRef
        elementsProsthesisRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val snapshots = dataSnapshot.children
                val elementsProsthesis = ArrayList<ElementProsthesis>()
                for (snapshot in snapshots) {
                    val elementProsthesisF = snapshot.getValue(ElementProsthesisF::class.java)
                    elementsProsthesis.add(ElementProsthesis(elementProsthesisF))
                    Log.e(TAG, "elementProsthesisF = $elementProsthesisF")
                }

                // Replaces the session's list as a whole on every update. An empty reference
                // stores an empty list rather than keeping the old one.
                SessionProvider.getInstance().setElementsProsthesis(elementsProsthesis)
                setElementsProsthesisLoaded()
            }

            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                setElementsProsthesisLoaded()
                Log.w(TAG, "Failed to read value.", error.toException())
            }
        })
    }

    private fun loadRiseElements() {
        isRiseElementsLoaded = false
        Log.e(TAG, "loadRiseElements")
        val riseElementsRef = SessionProvider.getInstance().riseElementsRef
        riseElementsRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val snapshots = dataSnapshot.children
                val riseElements = ArrayList<RiseElement>()
                for (snapshot in snapshots) {
                    // riseElementF may be null. Only the date log below guards against that;
                    // RiseElement receives the value as it is.
                    val riseElementF = snapshot.getValue(RiseElementF::class.java)
                    val riseElement = RiseElement(riseElementF)
                    riseElements.add(riseElement)
                    Log.e(TAG, "riseElementF = $riseElementF")
                    Log.e(TAG, "riseElement = $riseElement")
                    // Logs null if a child does not map to RiseElementF or has no updated date.
                    Log.e(TAG, "Update date = " + riseElementF?.retrieveUpdatedDate()?.let { Util.dateToString(it) })
                }

                SessionProvider.getInstance().setRiseElements(riseElements)
                setRiseElementsLoaded()
            }

            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                setRiseElementsLoaded()
                Log.w(TAG, "Failed to read value.", error.toException())
            }
        })
    }

    private fun loadCadCams() {
        isCadCamsLoaded = false
        Log.e(TAG, "loadCadCams")
        val cadCamRef = SessionProvider.getInstance().cadCamRef
        cadCamRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val snapshots = dataSnapshot.children
                val cadCams = ArrayList<CAD_CAM>()
                for (snapshot in snapshots) {
                    val cadCamF = snapshot.getValue(CadCamF::class.java)
                    cadCams.add(CAD_CAM(cadCamF))
                    Log.e(TAG, "cadCamF = $cadCamF")
                }

                SessionProvider.getInstance().setCadCams(cadCams)
                setCadCamsLoaded()
            }

            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                setCadCamsLoaded()
                Log.w(TAG, "Failed to read value.", error.toException())
            }
        })
    }

    private fun loadCasters() {
        isCastersLoaded = false
        Log.e(TAG, "loadCasters")
        val casterRef = SessionProvider.getInstance().casterRef
        casterRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val snapshots = dataSnapshot.children
                val casters = ArrayList<Cast>()
                for (snapshot in snapshots) {
                    val casterF = snapshot.getValue(CasterF::class.java)
                    casters.add(Cast(casterF))
                    Log.e(TAG, "casterF = $casterF")
                }

                SessionProvider.getInstance().setCasters(casters)
                setCastersLoaded()
            }

            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                setCastersLoaded()
                Log.w(TAG, "Failed to read value.", error.toException())
            }
        })
    }

    private fun loadTechnicians() {
        isTechniciansLoaded = false
        Log.e(TAG, "loadTechnicians")
        val technicianRef = SessionProvider.getInstance().technicianRef
        technicianRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val snapshots = dataSnapshot.children
                val technicians = ArrayList<Technician>()
                // Read again on every update, so each rebuilt list starts with the current session
                // user.
                val user = SessionProvider.getInstance().user
                // The signed-in user is always the first technician, ahead of the stored ones.
                // Throws if there is no user or its userF is null. This happens before
                // setTechniciansLoaded runs.
                technicians.add(Technician(user?.userF!!))
                for (snapshot in snapshots) {
                    val technicianF = snapshot.getValue(TechnicianF::class.java)
                    technicians.add(Technician(technicianF))
                    Log.e(TAG, "technicianF = $technicianF")
                }

                // The stored list holds one more entry than there are children because of the user
                // added first. With three stored technicians the session gets four.
                SessionProvider.getInstance().setTechnicians(technicians)
                setTechniciansLoaded()
            }

            // This path does not read the user, so a cancelled read marks technicians loaded even
            // when there is no session user.
            override fun onCancelled(error: DatabaseError) {
                setTechniciansLoaded()
                // Failed to read value
                Log.w(TAG, "Failed to read value.", error.toException())
            }
        })
    }

    /**
     * Each setter marks one list and then rechecks all seven, so the setter of whichever list
     * arrives last is the one that calls onLoaded.
     */
    private fun setDoctorsLoaded() {
        this.isDoctorsLoaded = true
        checkLoading()
    }

    private fun setTypesProsthesisLoaded() {
        this.isTypesProsthesisLoaded = true
        checkLoading()
    }

    private fun setElementsProsthesisLoaded() {
        this.isElementsProsthesisLoaded = true
        checkLoading()
    }

    private fun setRiseElementsLoaded() {
        this.isRiseElementsLoaded = true
        checkLoading()
    }

    private fun setCadCamsLoaded() {
        this.isCadCamsLoaded = true
        checkLoading()
    }

    private fun setCastersLoaded() {
        this.isCastersLoaded = true
        checkLoading()
    }

    private fun setTechniciansLoaded() {
        this.isTechniciansLoaded = true
        checkLoading()
    }

    /**
     * For example, if doctors, types, elements, rise elements, CAD/CAM and casters are done,
     * onLoaded waits until the technicians callback runs. After that, any further callback on any
     * list calls onLoaded again, because every flag stays true.
     */
    private fun checkLoading() {
        if (isDoctorsLoaded &&
            isTypesProsthesisLoaded &&
            isElementsProsthesisLoaded &&
            isRiseElementsLoaded &&
            isCadCamsLoaded &&
            isCastersLoaded &&
            isTechniciansLoaded) {
            // Runs on the thread of the Firebase callback that completed the set, which is the
            // main thread.
            onLoaded()
        }
    }

    interface OnFirebaseLoadingListener {
        fun onFirebaseDataLoaded()
    }

    companion object {
        const val TAG = "FirebaseDataLoader"
    }

}
