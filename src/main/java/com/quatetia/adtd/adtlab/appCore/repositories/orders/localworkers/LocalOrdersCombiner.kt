package com.quatetia.adtd.adtlab.appCore.repositories.orders.localworkers

import com.quatetia.adtd.adtlab.activity.details.detail_utils.CombineDetailsHelper
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.ConstantsValues
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource
import com.quatetia.adtd.adtlab.appCore.models.Detail
import com.quatetia.adtd.adtlab.appCore.models.Patient
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator
import java.util.Arrays

/**
 * A null patient means it is derived from the details. A non-null one is the dialog's choice. Once
 * makeJob assigns it, later calls on this instance skip the lookup.
 */
class LocalOrdersCombiner(private val callback: OrdersRepo.OnCombineOrdersCallback, private var patient: Patient? ) {

    fun combineOrders(orders: ArrayList<OrderItem>){

        AppDTLab.appExecutors.diskIO().execute {
            val patients = makeJob(orders)

            AppDTLab.appExecutors.mainThread().execute {
                if (patients == null){//combine is done, it's success
                    callback.onSuccessCombine()
                } else { //dialog for selecting patient info should be shown
                    callback.onProposeSelectPatient(patients, orders)
                }
            }
        }
    }

    /**
     * @param listSelectedOrders All of selected details from details adapter (Using for combining orders)
     *  @return if return not Null than it is List patients which
     *  could be suitable for assign whole of orders (patient param already not had selected)
     */
    private fun makeJob(listSelectedOrders: ArrayList<OrderItem>) : ArrayList<Patient>? {

        // Needs at least one order. The ids are sorted ascending and the largest becomes
        // combinedId. For example, 12, 7 and 30 give 30.
        val detailsIdsArray = IntArray(listSelectedOrders.size)

        for (i in listSelectedOrders.indices)
            detailsIdsArray[i] = listSelectedOrders[i].detail._id.toInt()
        Arrays.sort(detailsIdsArray)
        val combinedId = detailsIdsArray[detailsIdsArray.size - 1]

        //if patient wasn't passed patient from dialog
        if (patient == null) {
            //get patients from details
            val suitablePatients = getPatients(detailsIdsArray)
            //new dialog for selecting patient should be showed if not only one patient
            if (suitablePatients.size > 1) {
                // More than one distinct patient means nothing is combined yet. The caller shows a
                // selection dialog and retries with the chosen patient.
                return suitablePatients
            } else if (suitablePatients.size > 0){
                patient = suitablePatients[0]
                combine(combinedId.toString(), detailsIdsArray)
            } else {
                // None of the details holds patient info, so they are combined under an empty
                // patient.
                patient = Patient("","",0)
                combine(combinedId.toString(), detailsIdsArray)
            }

        } else { // patient was selected via dialog
            combine(combinedId.toString(), detailsIdsArray)
        }
        return null
    }
    private fun combine(combinedId: String, detailsIdsArray: IntArray){
        val hasSyncPossibility = SharedPreferenceHelper.isNearbySyncEnabled(AppDTLab.getContext())
        CombineDetailsHelper.combineDetails(
            combinedId,
            detailsIdsArray,
            patient
        )
        // The sync element is queued only after the combine has run.
        if (hasSyncPossibility){
            tryNearbySync(combinedId, detailsIdsArray)
        }
    }


    private fun tryNearbySync(combinedId: String, detailsIdsArray: IntArray){
        val message = SyncMessageGenerator.getCombineDetailsMessage(combinedId, detailsIdsArray, patient)
        // combinedId was built from an Int, so toInt cannot fail here.
        SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_COMBINE, ConstantsValues.MODE_SYNC_EDIT, combinedId.toInt(), message)
        AppDTLab.haveSyncPossibility = true
    }


    /**
     * @param detailsIdsArray Contain ids of OrderCard details that at the moment selected
     * @return List of Patients that are suitable for assign details (which not has patient yet)
     *  to one or more of this patients (if patients is equals it is considered as one patient)
     */
    private fun getPatients(detailsIdsArray: IntArray): ArrayList<Patient> {
        // Details with no name, gender or age are skipped. Equal patients are kept once, so two
        // details sharing surname, gender and age yield one entry.
        val patients = ArrayList<Patient>()
        val detailsDataSource = DetailsDataSource.getInstance()
        for (integer in detailsIdsArray) {
            val detail:Detail = detailsDataSource.getDetailById(integer.toString())
            val soname = detail.patientSoname
            val gender = detail.patientGander
            val age = detail.patientAge
            //if this detail has patient info that's mean it already assigned to some patient
            val hasName = soname != null && soname.trim { it <= ' ' }.isNotEmpty()
            val hasGender = gender != null && gender.trim { it <= ' ' }.isNotEmpty()
            val hasAge = age != 0
            if (hasName || hasGender || hasAge) {
                //if there is not such patient in list - create it
                val patient = Patient(soname, gender, age)
                var addedToList = false
                for (patient1 in patients) {
                    if (patient1 == patient)
                        addedToList = true
                }
                if (!addedToList) {
                    patients.add(patient)
                }
            }
        }
        return patients
    }
}
