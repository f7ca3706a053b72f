/*
 * Reads orders (Detail records) from the local DetailsDataSource and, in several paths, adds
 * temporary orders from TempDetailsForConfirmingDataSource before returning them. Most loaders run
 * the query on the disk-IO executor and then post the result to the main-thread executor, so
 * callbacks run on the main thread. getOrdersListByDoctorByTechnician, getOrderById,
 * getOrdersByCombinedId and getOrdersByDay instead run on the caller's thread and return or call
 * back directly. execute() needs callback and mode to be set first, either by the secondary
 * constructor or by assignment. Temporary orders are added only where device-role or nearby-sync
 * preferences allow, or unconditionally in the doctor path of execute().
 */
package com.quatetia.adtd.adtlab.appCore.repositories.orders.localworkers

import android.util.Log

import com.quatetia.adtd.adtlab.activity.statistic.fragment.data.StatisticSelection
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.ConstantsValues
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource
import com.quatetia.adtd.adtlab.appCore.models.Detail
import com.quatetia.adtd.adtlab.appCore.models.items.ListItem
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo
import com.quatetia.adtd.adtlab.appCore.repositories.orders.helpers.OrderLoadingMode
import com.quatetia.adtd.adtlab.appCore.repositories.orders.helpers.processDetails
import com.quatetia.adtd.adtlab.appCore.utils.OrderVisualiser
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper
import com.quatetia.adtd.adtlab.session.SessionProvider

class LocalOrdersLoader() {

    /**
     * Both lateinit fields are read by execute(); reading either before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var callback: OrdersRepo.OnOrdersLoadedCallback
    lateinit var mode : OrderLoadingMode
    /**
     * In execute() doctorId is checked before technicianId, so it wins when both are set.
     */
    var doctorId: String? = null
    var technicianId: String? = null

    /**
     * The no-arg primary constructor leaves callback and mode unassigned; this constructor fills
     * all four fields in one step.
     */
    constructor(doctorId: String? = null,
                technicianId: String? = null,
                mode : OrderLoadingMode,
                callback: OrdersRepo.OnOrdersLoadedCallback) : this() {
        this.doctorId = doctorId
        this.technicianId = technicianId
        this.mode = mode
        this.callback = callback
    }


    fun execute() {
        AppDTLab.appExecutors.diskIO().execute {
            var result : List<ListItem> =
                    when {
                        // The `!!` is needed because mutable properties cannot be smart-cast. When
                        // neither id is set, an empty list is still delivered to the callback.
                        doctorId != null -> getOrdersListByDoctor(doctorId!!)
                        technicianId != null -> getOrdersListByTechnician(technicianId!!)
                        else -> ArrayList<ListItem>()
                    }
            // Delivery is posted back to the main thread, so onOrdersLoaded does not run on the
            // disk-IO thread.
            AppDTLab.appExecutors.mainThread().execute {
                callback.onOrdersLoaded(result)
            }
        }
    }

    private fun getOrdersListByDoctor(doctorId: String) : List<ListItem> {
        val result = ArrayList<Detail>()
        var details: List<Detail>

        // The when is used as an expression without else, so these two branches must cover every
        // OrderLoadingMode value for it to compile.
        details = when (mode) {
            OrderLoadingMode.MODE_ALL -> DetailsDataSource.getInstance()!!.getAllOrdersByDoctor(doctorId)

            OrderLoadingMode.MODE_NOT_PAYED -> DetailsDataSource.getInstance()!!.getNotPayedOrdersByDoctor(doctorId)
        }

        result.addAll(details)

        //!SYNC MODULE! Adding temp orders for a doctor
        val tempOrders =
                TempDetailsForConfirmingDataSource
                        .getInstance()!!
                        .getAllAddedOrdersByDoctor(doctorId)
        Log.e(TAG, "Temp orders by doctor $doctorId size = ${tempOrders.size}")
        // Temporary orders are appended after the stored ones, and processDetails receives the
        // merged list. This path adds them without checking the main-device or nearby-sync
        // preferences.
        result.addAll(tempOrders)

        return processDetails(result)
    }

    private fun getOrdersListByTechnician(technicianId: String) : List<ListItem> {
        val result = ArrayList<Detail>()
        var details : List<Detail>

        details = when(mode) {
            OrderLoadingMode.MODE_ALL -> DetailsDataSource.getInstance()!!.getAllOrdersByTechnician(technicianId)

            OrderLoadingMode.MODE_NOT_PAYED -> DetailsDataSource.getInstance()!!.getNotPayedOrdersByTechnician(technicianId)
        }

        result.addAll(details)

        // Unlike the doctor path, only stored orders are passed on here; no temporary orders are
        // merged.
        return processDetails(result)
    }



    fun getActiveOrdersListByDoctor(doctorId: String, callback: OrdersRepo.OnDetailsLoadedCallback) {
        // The technician id is passed as null, so non-elevated users query with a null technician.
        getOrdersListByDoctorByTechnician(doctorId, null, callback)
    }

    fun getActiveOrdersListByDoctorForTechnician(doctorId: String, technicianId: String, callback: OrdersRepo.OnDetailsLoadedCallback) {
        getOrdersListByDoctorByTechnician(doctorId, technicianId, callback)
    }

    fun getIndebtedOrdersListByDoctor(doctorId: String, callback: OrdersRepo.OnDetailsLoadedCallback) {
        AppDTLab.appExecutors.diskIO().execute {
            val result = ArrayList<Detail>()
            val debtList = DetailsDataSource.getInstance()!!.getIndebtedOrdersByDoctor(doctorId)

            result.addAll(debtList)

            AppDTLab.appExecutors.mainThread().execute {
                callback.onDetailsLoaded(result)
            }
        }
    }


    /**
     * Runs synchronously on the caller's thread and invokes the callback directly. Admins and
     * moderators get the doctor's orders through the admin query, which ignores technicianId.
     */
    fun getOrdersListByDoctorByTechnician(doctorId: String, technicianId: String?, callback: OrdersRepo.OnDetailsLoadedCallback) {
        val result = ArrayList<Detail>()

        val isElevatedUser = SessionProvider.getInstance().isAdminOrModeratorUser

        val activeList = if (isElevatedUser) {
            DetailsDataSource.getInstance()!!.getOrdersByDoctorForAdmin(doctorId)
        } else {
            DetailsDataSource.getInstance()!!.getOrdersByDoctorForTechnician(doctorId, technicianId)
        }

        result.addAll(activeList)

        // Temporary orders are merged only on a device that is not the main one.
        if (!SharedPreferenceHelper.isMainDevice()) {
            //!SYNC MODULE! Adding temp orders for confirming
            val tempOrders = if (isElevatedUser) {
                TempDetailsForConfirmingDataSource
                        .getInstance()!!
                        .getAddedOrdersByDoctorForAdmin(doctorId)

            } else {
                TempDetailsForConfirmingDataSource
                        .getInstance()!!
                        .getAddedOrdersByDoctorForTechnician(doctorId, technicianId)
            }
            result.addAll(tempOrders)
        }

        callback.onDetailsLoaded(result)
    }


    fun getOrderById(orderId: String, typeDetail : Int): Detail {
        // DEFAULT_DETAIL reads from the main store; any other typeDetail value reads from the
        // temporary store.
        when (typeDetail) {
            ConstantsValues.DEFAULT_DETAIL -> return DetailsDataSource.getInstance()!!.getDetailById(orderId)
            else -> return TempDetailsForConfirmingDataSource.getInstance()!!.getDetailById(orderId)
        }
    }

    fun getOrdersByCombinedId(combinedId: String) : ArrayList<Detail> {
        return DetailsDataSource.getInstance()!!.getDetailsByCombinedId(combinedId)
    }

    fun getOrdersByDay(dateTimeMillis : Long, launchFromNotification: Boolean) : List<ListItem> {

        val detailsDS = DetailsDataSource.getInstance()

        val orders = arrayListOf<Detail>()

        // launchFromNotification chooses between the two date queries on the same data source.
        orders.addAll(
                if (launchFromNotification)
                    detailsDS!!.getDetailsByDateFromNotification(dateTimeMillis)
                else detailsDS!!.getDetailsByDate(dateTimeMillis)
        )

        val tempOrderList = arrayListOf<Detail>()
        orders.forEach {
            // Each order gets the requested day as its sort date. The following sort() then relies
            // on Detail's natural ordering, which uses that date.
            tempOrderList.add(it.withSortDate(dateTimeMillis))
        }
        // The source list is emptied; from here on only the sorted copy is used.
        orders.clear()

        tempOrderList.sort()

        val resultList = arrayListOf<ListItem>()
        tempOrderList.forEach {
            // Each sorted order becomes a list item built for the same day, so the output keeps
            // the sorted order.
            resultList.add(OrderVisualiser.makeOrderItem(it, dateTimeMillis))
        }

        return resultList
    }

    fun getCountOrdersByDay(dateTimeMillis: Long, countCallback: OrdersRepo.OnOrdersCountCallback) {
        AppDTLab.appExecutors.diskIO().execute {
            val count = DetailsDataSource.getInstance()!!.getCountDetailsByDate(dateTimeMillis)
            AppDTLab.appExecutors.mainThread().execute {
                countCallback.onOrdersCountLoaded(count)
            }
        }
    }

    fun loadSumActualWorks(callback : OrdersRepo.OnSumLoadedCallback) {
        AppDTLab.appExecutors.diskIO().execute {
            var sum = DetailsDataSource.getInstance()!!.getSumActualWorks()

            // Temporary sums count only when nearby sync is on and this is not the main device.
            // For example, a stored 100.0 plus a temporary 20.0 delivers 120.0.
            if (SharedPreferenceHelper.isNearbySyncEnabled() && !SharedPreferenceHelper.isMainDevice()) {
                sum += TempDetailsForConfirmingDataSource.getInstance()!!.sumActualWorks
            }

            AppDTLab.appExecutors.mainThread().execute {
                callback.onSumLoaded(sum)
            }

        }
    }

    fun loadSumDebt(callback : OrdersRepo.OnSumLoadedCallback) {
        AppDTLab.appExecutors.diskIO().execute {
            // Mirrors loadSumActualWorks, but adds up debts under the same sync and device gate.
            var sum = DetailsDataSource.getInstance()!!.getSumAllDebts()

            if (SharedPreferenceHelper.isNearbySyncEnabled() && !SharedPreferenceHelper.isMainDevice()) {
                sum += TempDetailsForConfirmingDataSource.getInstance()!!.getSumAllDebts()
            }

            AppDTLab.appExecutors.mainThread().execute {
                callback.onSumLoaded(sum)
            }
        }
    }

    fun loadSumByPeriod(startDate : Long, endDate: Long, callback: OrdersRepo.OnSumLoadedCallback) {
        AppDTLab.appExecutors.diskIO().execute {
            // -1.0 marks an inverted range. If startDate > endDate, both queries are skipped and
            // -1.0 reaches the callback. Otherwise this value is replaced by the stored sum before
            // any temporary sum is added.
            var sum = -1.0

            if (startDate <= endDate) {
                sum = DetailsDataSource.getInstance()!!.getSumPricesForPeriod(startDate, endDate)
            }

            if (SharedPreferenceHelper.isNearbySyncEnabled() && !SharedPreferenceHelper.isMainDevice() && startDate <= endDate) {
                sum += TempDetailsForConfirmingDataSource.getInstance()!!.getSumPricesForPeriod(startDate, endDate)
            }

            AppDTLab.appExecutors.mainThread().execute {
                callback.onSumLoaded(sum)
            }
        }
    }


    fun loadOrdersBySelection(selection: StatisticSelection, onActionDone: (result : List<Detail>) -> Unit) {
        AppDTLab.appExecutors.diskIO().execute {
            // The whole selection is passed to the data source; no temporary orders are merged.
            var result = DetailsDataSource.getInstance()!!.getDetailsBySelection(selection)

            AppDTLab.appExecutors.mainThread().execute {
                onActionDone.invoke(result)
            }
        }
    }

    fun loadOrdersByPatient(patientStr: String, doctorId: String, onActionDone: (result : List<Detail>) -> Unit) {
        AppDTLab.appExecutors.diskIO().execute {
            // Only stored orders for this doctor that match patientStr are returned.
            val result = DetailsDataSource.getInstance()!!.getOrdersByPatient(patientStr, doctorId)

            AppDTLab.appExecutors.mainThread().execute {
                onActionDone.invoke(result)
            }
        }
    }


    fun loadOrdersByCurrentTechnicianForSettleUp(technicianId: String, allOrders: Boolean, callback: (List<Detail>) -> Unit) {
        AppDTLab.appExecutors.diskIO().execute {
            val result = ArrayList<Detail>()
            val dsInstance = DetailsDataSource.getInstance()

            val details = if (allOrders) {
                // technicianId must be numeric. toInt() throws NumberFormatException on the
                // disk-IO thread otherwise, and the callback is then never called.
                dsInstance!!.getTechniciansAllOrdersForFullCalculation(technicianId.toInt())
            } else {
                dsInstance!!.getTechniciansSentOrdersForFullCalculation(technicianId.toInt())
            }

            result.addAll(details)

            AppDTLab.appExecutors.mainThread().execute {
                callback.invoke(result)
            }
        }
    }

    companion object {
        /**
         * Log tag used when reporting temporary order counts.
         */
        const val TAG = "LocalOrdersLoader"
    }
}
