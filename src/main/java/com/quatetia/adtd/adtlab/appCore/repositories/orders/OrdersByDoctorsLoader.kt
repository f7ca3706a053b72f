/*
 * Loads orders page by page, grouped under doctor headers, working through one doctor at a time. A
 * public entry point sets the mode and runs initLoading on the disk executor. initLoading fills
 * the doctor queue, then loadOrders passes the head doctor to loadOrdersByDoctor, which queries
 * OrdersRepo. processOrders adds the results to listItems, and onDoctorProcessed drops that doctor
 * and calls processResult. processResult either posts a page to the main thread or fetches the
 * next doctor. listItems, doctorsList, emptyDoctors, mode and loadingState hold the state shared
 * across these callbacks.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.orders

import com.quatetia.adtd.adtlab.activity.statistic.fragment.data.StatisticSelection
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.Detail
import com.quatetia.adtd.adtlab.appCore.models.Doctor
import com.quatetia.adtd.adtlab.appCore.models.items.DoctorItem
import com.quatetia.adtd.adtlab.appCore.models.items.ListItem
import com.quatetia.adtd.adtlab.appCore.repositories.doctor.DoctorRepo
import com.quatetia.adtd.adtlab.appCore.utils.optional.isFullApp
import com.quatetia.adtd.adtlab.appCore.utils.optional.sortOrders
import com.quatetia.adtd.adtlab.session.SessionProvider

class OrdersByDoctorsLoader(private val callback: OrdersLoadingCallback) {
    companion object {
        const val TAG = "OrdersListLoader"
        const val PAGE_SIZE = 15
        const val PAGE_SIZE_LOCAL = 20
        const val MODE_PATIENT = "patient"
        const val MODE_ACTIVE = "active"
        const val MODE_DEBT = "debt"
        const val MODE_STATISTIC = "statistic"
        const val STATISTIC_PAGE_SIZE = 9
    }

    /**
     * Set to true by each entry point and by loadNextPage, and set back to false only when a page
     * is posted, so loadNextPage does nothing while a page is still being built.
     */
    var loadingState = false
    /**
     * Passed to sortOrders. In active mode it also keeps doctors with no orders out of the final
     * page.
     */
    private var isInterimStagesNeedFilter = false
    /**
     * Reading mode, for example in loadNextPage, before any entry point has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mode: String
    /**
     * Only findOrdersByPatient assigns this, and only patient mode reads it.
     */
    private lateinit var patient: String
    private lateinit var selection: StatisticSelection

    /**
     * Holds the page being built. It is cleared before the first page and before each later page.
     */
    private val listItems = arrayListOf<ListItem>()
    /**
     * Queue of doctors still to process. The head is always the doctor currently being loaded.
     */
    private val doctorsList = arrayListOf<Doctor>()
    /**
     * Headers of doctors whose order list came back empty. They are added only when the queue runs
     * out.
     */
    private val emptyDoctors = arrayListOf<ListItem>()

    /**
     * loadIndebtedList and findOrdersByPatient do not set this, so they keep whatever value an
     * earlier load left.
     */
    private var pageSize = PAGE_SIZE

    interface OrdersLoadingCallback {
        fun onLoadingStarted()
        fun onOrdersLoaded(orderList: List<ListItem>)
    }

    fun loadActiveOrdersList(isInterimStagesNeedFilter: Boolean) {
        Log.v(TAG, "loadActiveOrdersList")
        loadingState = true
        this.isInterimStagesNeedFilter = isInterimStagesNeedFilter
        mode = MODE_ACTIVE
        pageSize = if (isFullApp()) PAGE_SIZE_LOCAL else PAGE_SIZE
        AppDTLab.appExecutors.diskIO().execute {
            initLoading()
        }
    }

    fun loadStatisticList(selection :StatisticSelection) {
        Log.v(TAG, "loadStatisticList")
        loadingState = true
        this.selection = selection
        pageSize = STATISTIC_PAGE_SIZE
        mode = MODE_STATISTIC
        AppDTLab.appExecutors.diskIO().execute {
            initLoading()
        }
    }

    fun loadIndebtedList() {
        Log.v(TAG, "loadIndebtedList")
        loadingState = true
        mode = MODE_DEBT
        AppDTLab.appExecutors.diskIO().execute {
            initLoading()
            // Cleared after initLoading returns, on the same executor thread.
            AppDTLab.dataChanges.hasChangesDebt = false
        }
    }

    fun findOrdersByPatient(patientStr: String) {
        Log.v(TAG, "findOrdersByPatient")
        loadingState = true
        this.patient = patientStr
        mode = MODE_PATIENT
        AppDTLab.appExecutors.diskIO().execute {
            initLoading()
        }
    }

    /**
     * Continues from the doctors left in the queue. This runs on the caller's thread, not on the
     * disk executor.
     */
    fun loadNextPage() {
        if (loadingState)
            return
        loadingState = true
        Log.v(TAG, "loadNextPage  mode = $mode")
        listItems.clear()
        loadOrders()
    }

    private fun onDoctorProcessed() {
        Log.v(TAG, "onDoctorProcessed mode = $mode")
        // Safe to remove the head because loadOrders always processes doctorsList.first().
        doctorsList.removeAt(0)
        processResult()
    }

    private fun processResult() {
        Log.v(TAG, "listItems.size = ${listItems.size}")
        Log.v(TAG, "PAGE_SIZE = $pageSize")
        // The size is checked only after a doctor's whole block is added, so a page can be larger
        // than pageSize. For example, with pageSize 15, 12 items plus a header and 5 orders gives
        // 18 items, and all 18 are posted. Patient mode never stops early, so it collects every
        // doctor into one list.
        if (listItems.size >= pageSize && mode != MODE_PATIENT) {
            Log.v(TAG, "listItems.size >=  PAGE_SIZE")
            loadingState = false
            // A copy is posted because listItems is cleared and refilled by the next page.
            val list = ArrayList(listItems)
            AppDTLab.appExecutors.mainThread().execute {
                callback.onOrdersLoaded(list)
            }
        } else {
            loadOrders()
        }
    }

    private fun loadOrders() {
        Log.v(TAG, "doctorsList.size = ${doctorsList.size}")
        if (doctorsList.isNotEmpty()) {
            callback.onLoadingStarted()
            loadOrdersByDoctor(doctorsList.first())
        } else {
            finishLoading()
        }
    }

    private fun finishLoading() {
        Log.v(TAG, "finishLoading")
        if (emptyDoctors.isNotEmpty()) {
            // Empty doctors are shown only in active mode without interim filtering, and only in
            // the final page.
            if (mode == MODE_ACTIVE && !isInterimStagesNeedFilter) {
                listItems.addAll(emptyDoctors)
                emptyDoctors.clear()
            }
        }
        loadingState = false
        val list = ArrayList(listItems)
        AppDTLab.appExecutors.mainThread().execute {
            callback.onOrdersLoaded(list)
        }
    }

    private fun initLoading() {
        doctorsList.clear()
        emptyDoctors.clear()

        Log.d(TAG, "Before retrieving doctors")
        // A statistic selection that names a doctor limits the queue to that one doctor. Otherwise
        // every doctor is queued in rating order.
        if (mode == MODE_STATISTIC && selection.doctorId.isNotEmpty()) {
            DoctorRepo.instance.getDoctorById(selection.doctorId) { doctor ->
                doctorsList.add(doctor)
                listItems.clear()
                loadOrders()
            }
        }else {
            DoctorRepo.instance.getDoctorsListByRating { doctors ->
                doctorsList.addAll(doctors)
                listItems.clear()
                loadOrders()
            }
        }
        Log.d(TAG, "doctorsList = $doctorsList")
    }

    /**
     * When onOrdersLoaded is given, the sorted result goes only to it, and the queue and page
     * state are left unchanged.
     */
    fun loadOrdersByDoctor(doctor: Doctor, onOrdersLoaded: ((ArrayList<ListItem>)-> Unit)? = null) {
        Log.v(TAG, "loadOrdersByDoctor mode = $mode, doctorId = ${doctor._id}")
        var blocker = false
        // Only the first delivered result is processed
        val detailsCallback = object : OrdersRepo.OnDetailsLoadedCallback {
            override fun onDetailsLoaded(list: List<Detail>) {
                // A second delivery would otherwise remove another doctor from the queue and start
                // processResult again.
                if (blocker)
                    return
                blocker = true
                processOrders(doctor, list, onOrdersLoaded)
            }
        }
        when (mode) {
            MODE_ACTIVE -> {
                if (SessionProvider.instance.isAdminOrModeratorUser()) {
                    OrdersRepo.instance.getActiveOrdersByDoctor(doctor._id, detailsCallback)
                } else {
                    OrdersRepo.instance.getActiveOrdersByDoctorForTechnicianUser(doctor._id, SessionProvider.instance.getCurrentTechnicianId(), detailsCallback)
                }
            }
            MODE_DEBT ->
                OrdersRepo.instance.getIndebtedOrdersByDoctor(doctor._id, detailsCallback)
            MODE_PATIENT ->
                OrdersRepo.instance.loadOrdersByPatient(patient, doctor._id) { details ->
                    detailsCallback.onDetailsLoaded(details)
                }
            else -> {
                // Copies the selection, replacing its doctor id with this doctor's id.
                val newSelection = StatisticSelection(selection.dateSelectionMode,selection.initialDate,selection.endDate, doctor._id, selection.technicianId,selection.cadCamId,selection.castId)
                OrdersRepo.instance.loadOrdersBySelection(newSelection) { details ->
                    detailsCallback.onDetailsLoaded(details)
                }
            }
        }
    }


    private fun processOrders(doctor: Doctor, details: List<Detail>, onOrdersProcessed: ((ArrayList<ListItem>)->Unit)? = null) {
        Log.v(TAG, "processOrders mode = $mode")
        val result = sortOrders(details, isInterimStagesNeedFilter)
        if (onOrdersProcessed != null) {
            onOrdersProcessed.invoke(result)
        } else {
            if (result.isNotEmpty()) {
                // The doctor's header comes first, followed by that doctor's sorted orders.
                listItems.add(DoctorItem(doctor))
                listItems.addAll(result)
            } else {
                emptyDoctors.add(DoctorItem(doctor))
            }
            onDoctorProcessed()
        }
    }
}
