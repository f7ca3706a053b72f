/*
 * Sends each order request (loading lists, single orders, counts and sums, and creating, editing,
 * deleting, combining, disconnecting, paying for, repricing and coloring orders) either to
 * Firebase workers or to local database workers. A flag read from the session picks the backend.
 * Callers pass one of the nested callback interfaces or a Kotlin lambda, and the chosen worker
 * reports back through it. Firebase loading goes through the shared FirebaseOrdersLoader.instance,
 * while each local load and each write builds a fresh worker bound to that call's callback.
 * Several local branches deliver their result synchronously, and findOrdersByPatient uses
 * OrdersByDoctorsLoader without checking the flag.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.orders

import com.quatetia.adtd.adtlab.activity.statistic.fragment.data.StatisticSelection
import com.quatetia.adtd.adtlab.appCore.ConstantsValues
import com.quatetia.adtd.adtlab.appCore.models.Detail
import com.quatetia.adtd.adtlab.appCore.models.Patient
import com.quatetia.adtd.adtlab.appCore.models.items.ListItem
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem
import com.quatetia.adtd.adtlab.appCore.repositories.orders.firebaseworkers.FirebaseChangePrice
import com.quatetia.adtd.adtlab.appCore.repositories.orders.firebaseworkers.FirebaseOrderColorSaver
import com.quatetia.adtd.adtlab.appCore.repositories.orders.firebaseworkers.FirebaseOrderCreator
import com.quatetia.adtd.adtlab.appCore.repositories.orders.firebaseworkers.FirebaseOrderDeleter
import com.quatetia.adtd.adtlab.appCore.repositories.orders.firebaseworkers.FirebaseOrderPayment
import com.quatetia.adtd.adtlab.appCore.repositories.orders.firebaseworkers.FirebaseOrderUpdater
import com.quatetia.adtd.adtlab.appCore.repositories.orders.firebaseworkers.FirebaseOrdersCombiner
import com.quatetia.adtd.adtlab.appCore.repositories.orders.firebaseworkers.FirebaseOrdersDisconnector
import com.quatetia.adtd.adtlab.appCore.repositories.orders.firebaseworkers.FirebaseOrdersLoader
import com.quatetia.adtd.adtlab.appCore.repositories.orders.helpers.OrderLoadingMode
import com.quatetia.adtd.adtlab.appCore.repositories.orders.helpers.preparePrepaidData
import com.quatetia.adtd.adtlab.appCore.repositories.orders.localworkers.LocalChangePrice
import com.quatetia.adtd.adtlab.appCore.repositories.orders.localworkers.LocalOrderColorSaver
import com.quatetia.adtd.adtlab.appCore.repositories.orders.localworkers.LocalOrderCreator
import com.quatetia.adtd.adtlab.appCore.repositories.orders.localworkers.LocalOrderUpdater
import com.quatetia.adtd.adtlab.appCore.repositories.orders.localworkers.LocalOrdersCombiner
import com.quatetia.adtd.adtlab.appCore.repositories.orders.localworkers.LocalOrdersDeleter
import com.quatetia.adtd.adtlab.appCore.repositories.orders.localworkers.LocalOrdersDisconnector
import com.quatetia.adtd.adtlab.appCore.repositories.orders.localworkers.LocalOrdersLoader
import com.quatetia.adtd.adtlab.appCore.repositories.orders.localworkers.LocalOrdersPayment
import com.quatetia.adtd.adtlab.session.SessionProvider

/**
 * The constructor is private, so the only object is the companion's instance. isFirebaseEnabled is
 * read from the session once, when that instance is built, and this class never reassigns it. A
 * later change to the session flag is therefore not seen by this repository.
 */
class OrdersRepo private constructor() {

    // Selects the Firebase workers or the local database workers
    private var isFirebaseEnabled = SessionProvider.getInstance().isFirebaseEnabled

    /**
     * The instance is created eagerly when the companion is first touched. That happens on the
     * first access to instance or to getInstance.
     */
    companion object {
        val instance = OrdersRepo()
        /**
         * In a companion, the property instance already compiles to a getInstance() getter on the
         * JVM. Renaming this function to instanceOf avoids a clash with that getter, so Java code
         * reaches the repository through instanceOf() or getInstance().
         */
        @JvmName("instanceOf") fun getInstance() = instance
        const val TAG = "OrdersRepo"
    }

    interface OnOrdersCountCallback {
        fun onOrdersCountLoaded(count: Int)
    }

    interface OnOrdersLoadedCallback {
        fun onOrdersLoaded(list: List<@JvmSuppressWildcards ListItem>)
    }

    interface OnDetailsLoadedCallback {
        fun onDetailsLoaded(list: List<Detail>)
    }

    /**
     * The order is nullable, so implementers must handle a null order, for example when nothing
     * matches the id.
     */
    interface OnOrderLoadedCallback {
        fun onOrderLoaded(order: Detail?)
    }

    /**
     * There are three possible outcomes. The third hands back a patient list together with the
     * orders being combined, the same orders that combineOrders receives.
     */
    interface OnCombineOrdersCallback {
        fun onFailure()
        fun onSuccessCombine()
        fun onProposeSelectPatient(patients: ArrayList<Patient>,
                                   listSelectedOrders: ArrayList<OrderItem>)
    }

    interface OnActionDoneCallback {
        fun onActionDone()
        fun onFailure()
    }

    interface OnOrderSavedCallback {
        fun onOrderSaved(order: Detail?, patientEdited: Boolean)
        fun onFailure()
    }

    interface OnSumLoadedCallback {
        fun onSumLoaded(sum: Double)
    }

    interface OnDataLoadingCallback {
        fun onStartLoading()
        fun onDataLoaded(list: ArrayList<ListItem>)
    }

    /**
     * The local loader runs through execute(), with the doctor id passed as its first positional
     * argument. getOrdersByTechnician reaches the same class by naming technicianId instead, so
     * which argument is filled decides whose orders load.
     */
    fun getOrdersByDoctor(doctorId: String,
                          mode: OrderLoadingMode,
                          callback: OnOrdersLoadedCallback) {
        if (isFirebaseEnabled) {
            FirebaseOrdersLoader.instance.loadOrdersByDoctor(doctorId, mode, callback)
        } else {
            LocalOrdersLoader(doctorId, mode = mode, callback = callback).execute()
        }
    }

    fun getOrdersByTechnician(technicianId: String,
                              mode: OrderLoadingMode,
                              callback: OnOrdersLoadedCallback) {
        if (isFirebaseEnabled) {
            FirebaseOrdersLoader.instance.loadOrdersByTechnician(technicianId, mode, callback)
        } else {
            // Naming technicianId leaves the first parameter at its default, so this query is by
            // technician rather than by doctor.
            LocalOrdersLoader(technicianId = technicianId, mode = mode, callback = callback).execute()
        }
    }

    fun getActiveOrdersByDoctor(doctorId: String, callback: OnDetailsLoadedCallback) {
        if (isFirebaseEnabled) {
            FirebaseOrdersLoader.instance.loadActiveOrdersByDoctor(doctorId, callback)
        } else {
            LocalOrdersLoader().getActiveOrdersListByDoctor(doctorId, callback)
        }
    }

    fun getActiveOrdersByDoctorForTechnicianUser(doctorId: String,
                                                 technicianId: String,
                                                 callback: OnDetailsLoadedCallback) {
        if (isFirebaseEnabled) {
            FirebaseOrdersLoader.instance.loadActiveOrdersByDoctorForTechnician(
                doctorId, technicianId, callback
            )
        } else {
            LocalOrdersLoader().getActiveOrdersListByDoctorForTechnician(
                doctorId, technicianId, callback
            )
        }
    }

    fun getIndebtedOrdersByDoctor(doctorId: String, callback: OnDetailsLoadedCallback) {
        if (isFirebaseEnabled) {
            FirebaseOrdersLoader.instance.loadIndebtedOrdersByDoctor(doctorId, callback)
        } else {
            LocalOrdersLoader().getIndebtedOrdersListByDoctor(doctorId, callback)
        }
    }

    fun findOrderById(id: String, callback: OnOrderLoadedCallback) {
        if (isFirebaseEnabled) {
            FirebaseOrdersLoader.instance.findOrderById(id, callback)
        } else {
            // Only an id is available here, so a fixed type of 0 is passed. getOrderById below
            // uses the detail's own typeDetail instead.
            // In the local branch the callback runs synchronously, before this method returns.
            // Callers must not assume it arrives later.
            callback.onOrderLoaded(LocalOrdersLoader().getOrderById(id, ConstantsValues.DEFAULT_DETAIL))
        }
    }

    /**
     * Unlike findOrderById, this takes a whole Detail. The Firebase branch needs
     * detail.orderF.firebaseRef, while the local branch needs _id and typeDetail, so the passed
     * detail must carry the fields of whichever backend is active.
     */
    fun getOrderById(detail: Detail, callback: OnOrderLoadedCallback) {
        if (isFirebaseEnabled) {
            FirebaseOrdersLoader.instance.loadOrderByRef(detail.orderF.firebaseRef, callback)
        } else {
            // As in findOrderById, the local result is delivered synchronously, before this method
            // returns.
            callback.onOrderLoaded(LocalOrdersLoader().getOrderById(detail._id, detail.typeDetail))
        }
    }

    /**
     * In the local branch the list is built in place and handed to the callback synchronously.
     */
    fun getOrdersByCombinedId(combinedId: String, callback: OnDetailsLoadedCallback) {
        if (isFirebaseEnabled) {
            FirebaseOrdersLoader.instance.loadOrdersByCombinedId(combinedId, callback)
        } else {
            callback.onDetailsLoaded(LocalOrdersLoader().getOrdersByCombinedId(combinedId))
        }
    }

    /**
     * isLaunchFromNotification is forwarded unchanged to either backend, which decides how it
     * affects the query.
     */
    fun getOrdersByDay(
        dateTimeMillis: Long,
        isLaunchFromNotification: Boolean,
        callback: OnOrdersLoadedCallback
    ) {
        if (isFirebaseEnabled) {
            FirebaseOrdersLoader.instance.loadOrdersByDay(
                dateTimeMillis,
                isLaunchFromNotification,
                callback)
        } else {
            // The local branch is synchronous, so onOrdersLoaded runs before getOrdersByDay
            // returns.
            callback.onOrdersLoaded(LocalOrdersLoader().getOrdersByDay(dateTimeMillis,
                isLaunchFromNotification))
        }
    }

    fun getCountOrdersByDay(dateTimeMillis: Long, callback: OnOrdersCountCallback) {
        if (isFirebaseEnabled) {
            FirebaseOrdersLoader.instance.loadOrdersCountByDay(dateTimeMillis, callback)
        } else {
            LocalOrdersLoader().getCountOrdersByDay(dateTimeMillis, callback)
        }
    }

    /**
     * Each call builds its own creator holding that call's callback. Overlapping calls therefore
     * report to their own callbacks and share no worker state.
     */
    fun createOrder(order: Detail, callback: OnActionDoneCallback) {
        if (isFirebaseEnabled) {
            FirebaseOrderCreator(callback).createOrder(order)
        } else {
            LocalOrderCreator(callback).createOrder(order)
        }
    }

    /**
     * The worker receives both the edited and the previous detail, in that order.
     * OnOrderSavedCallback reports the saved detail and a flag for whether the patient was edited.
     */
    fun editOrder(
        editedOrder: Detail, oldOrder: Detail,
        callback: OnOrderSavedCallback
    ) {
        if (isFirebaseEnabled) {
            FirebaseOrderUpdater(callback).updateOrder(editedOrder, oldOrder)
        } else {
            LocalOrderUpdater(callback).updateOrder(editedOrder, oldOrder)
        }
    }

    fun deleteOrders(orders: ArrayList<OrderItem>,
                     callback: OnActionDoneCallback) {
        if (isFirebaseEnabled) {
            FirebaseOrderDeleter(callback).deleteOrders(orders)
        } else {
            LocalOrdersDeleter(callback).deleteOrders(orders)
        }
    }

    /**
     * The patient may be null. The combiner is built with the callback and the patient, then given
     * the orders, so the patient choice is fixed before combining starts.
     */
    fun combineOrders(orders: ArrayList<OrderItem>,
                      patient: Patient?,
                      callback: OnCombineOrdersCallback) {
        if (isFirebaseEnabled){
            FirebaseOrdersCombiner(callback, patient)
                .combineOrders(orders)
        } else {
            LocalOrdersCombiner(callback, patient)
                .combineOrders(orders)
        }
    }

    fun disconnectOrders(orders: ArrayList<Detail>, callback: OnActionDoneCallback) {
        if (isFirebaseEnabled) {
            FirebaseOrdersDisconnector(callback).disconnectOrders(orders)
        } else {
            LocalOrdersDisconnector(callback).disconnectOrders(orders)
        }
    }

    /**
     * cashMap is keyed by Detail, so the entries depend on Detail's equals and hashCode: two
     * details that compare equal occupy one entry. modePayment is passed to the worker as is.
     */
    fun makePayment(cashMap: HashMap<Detail, Double>,
                    modePayment: Int,
                    callback: OnActionDoneCallback) {
        if (isFirebaseEnabled) {
            FirebaseOrderPayment(cashMap, modePayment, callback).makePayment()
        } else {
            LocalOrdersPayment(cashMap, modePayment, callback).makePayment()
        }
    }

    /**
     * preparePrepaidData builds the Detail-to-amount map once, before the backend check, so both
     * backends receive identical data. The call then reuses the makePayment workers with the fixed
     * mode PAYMENT_PREPAID_EXPANSE.
     */
    fun makePrepaid(orders: ArrayList<Detail>,
                    price: Double,
                    callback: OnActionDoneCallback) {
        val mapData = preparePrepaidData(orders, price)
        if (isFirebaseEnabled){
            FirebaseOrderPayment(mapData, ConstantsValues.PAYMENT_PREPAID_EXPANSE, callback).makePayment()
        } else {
            LocalOrdersPayment(mapData, ConstantsValues.PAYMENT_PREPAID_EXPANSE, callback).makePayment()
        }
    }

    fun changeOrderPrice(order: Detail, callback: OnActionDoneCallback) {
        if (isFirebaseEnabled){
            FirebaseChangePrice(callback).changePrice(order)
        } else {
            LocalChangePrice(callback).changePrice(order)
        }
    }

    /**
     * This takes any List<ListItem>, not an ArrayList, so read-only lists from adapters can be
     * passed directly.
     */
    fun colorOrders(orders: List<ListItem>, callback: OnActionDoneCallback) {
        if (isFirebaseEnabled){
            FirebaseOrderColorSaver(callback).colorOrders(orders)
        } else {
            LocalOrderColorSaver(callback).colorOrders(orders)
        }
    }

    /**
     * Firebase and local sums come from differently named methods here and in loadSumDebt, so a
     * rename must be made on the correct side.
     */
    fun loadSumActualWorks(callback: OnSumLoadedCallback) {
        if (isFirebaseEnabled){
            FirebaseOrdersLoader.instance.loadSumActualWorks(callback)
        } else {
            LocalOrdersLoader().loadSumActualWorks(callback)
        }
    }

    fun loadSumDebt(callback: OnSumLoadedCallback) {
        if (isFirebaseEnabled){
            FirebaseOrdersLoader.instance.loadSumDebtWorks(callback)
        } else {
            LocalOrdersLoader().loadSumDebt(callback)
        }
    }

    /**
     * Both bounds go to the worker unchanged. How inclusive they are is decided by the loader, not
     * here.
     */
    fun loadSumByPeriod(startDate: Long, endDate: Long, callback: OnSumLoadedCallback) {
        if (isFirebaseEnabled){
            FirebaseOrdersLoader.instance.loadSumByPeriod(startDate, endDate, callback)
        } else {
            LocalOrdersLoader().loadSumByPeriod(startDate, endDate, callback)
        }
    }

    /**
     * Results arrive through a Kotlin lambda rather than a callback interface, as in the other
     * patient and settle-up loaders below.
     */
    fun loadOrdersBySelection(
        selection: StatisticSelection,
        onActionDone: (List<Detail>) -> Unit) {
        if (isFirebaseEnabled){
            FirebaseOrdersLoader
                .instance
                .loadOrdersBySelection(selection,onActionDone)
        } else {
            LocalOrdersLoader().loadOrdersBySelection(selection, onActionDone)
        }
    }

    /**
     * This is the only method that ignores isFirebaseEnabled. It always goes through
     * OrdersByDoctorsLoader and passes on only the loaded list to the caller's callback.
     */
    fun findOrdersByPatient(patientStr: String, callback: OnOrdersLoadedCallback) {
        OrdersByDoctorsLoader(object : OrdersByDoctorsLoader.OrdersLoadingCallback {
            override fun onOrdersLoaded(list: List<ListItem>) {
                callback.onOrdersLoaded(list)
            }

            // The start-of-loading signal is not forwarded, so callers of findOrdersByPatient get
            // no loading notice.
            override fun onLoadingStarted() {
            }
        })
            .findOrdersByPatient(patientStr)
    }

    fun loadOrdersByPatient(
        patientStr: String,
        doctorId: String,
        onActionDone: (List<Detail>) -> Unit
    ) {
        if (isFirebaseEnabled){
            FirebaseOrdersLoader
                .instance
                .loadOrdersByPatient(patientStr, doctorId, onActionDone)
        } else {
            LocalOrdersLoader().loadOrdersByPatient(patientStr, doctorId, onActionDone)
        }
    }

    /**
     * allOrders is forwarded unchanged, so whether the list covers every order or only some of
     * them is decided inside the loader.
     */
    fun loadOrdersByCurrentTechnicianForSettleUp(technicianId: String,
                                                 allOrders: Boolean,
                                                 callback: (List<Detail>) -> Unit) {
        if (isFirebaseEnabled){
            FirebaseOrdersLoader.instance
                .loadOrdersByCurrentTechnicianForSettleUp(technicianId, allOrders, callback)
        } else {
            LocalOrdersLoader()
                .loadOrdersByCurrentTechnicianForSettleUp(technicianId, allOrders ,callback)
        }
    }
}
