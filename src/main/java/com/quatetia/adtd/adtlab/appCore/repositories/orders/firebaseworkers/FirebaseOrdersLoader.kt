/*
 * Runs Firebase Realtime Database queries on the orders node and turns the matching OrderF records
 * into Detail lists, list items, single orders, counts or sums for OrdersRepo callbacks. Each
 * public loader builds a Query and hands it to the private Query-based loadOrdersBySelection. That
 * method waits for withUpdatedCache, which fetches data first when the session's doctor cache is
 * empty, then reads the query once. It parses the children, drops records that fail to parse and,
 * unless asked otherwise, disabled ones. Read failures produce an empty list, so callbacks still
 * fire.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.orders.firebaseworkers

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.quatetia.adtd.adtlab.activity.statistic.fragment.data.StatisticSelection
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.models.Detail
import com.quatetia.adtd.adtlab.appCore.models.items.ListItem
import com.quatetia.adtd.adtlab.appCore.repositories.FirebaseDataLoader
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo
import com.quatetia.adtd.adtlab.appCore.repositories.orders.helpers.OrderLoadingMode
import com.quatetia.adtd.adtlab.appCore.repositories.orders.helpers.countActualWorks
import com.quatetia.adtd.adtlab.appCore.repositories.orders.helpers.countDebt
import com.quatetia.adtd.adtlab.appCore.repositories.orders.helpers.distinctOrders
import com.quatetia.adtd.adtlab.appCore.repositories.orders.helpers.filterOrdersByDay
import com.quatetia.adtd.adtlab.appCore.repositories.orders.helpers.filterOrdersBySelection
import com.quatetia.adtd.adtlab.appCore.repositories.orders.helpers.processDetails
import com.quatetia.adtd.adtlab.appCore.repositories.orders.helpers.processOrders
import com.quatetia.adtd.adtlab.appCore.repositories.orders.helpers.retrieveDetails
import com.quatetia.adtd.adtlab.appCore.utils.OrderVisualiser
import com.quatetia.adtd.adtlab.appCore.utils.optional.getDayBounds
import com.quatetia.adtd.adtlab.firebase.models.OrderF
import com.quatetia.adtd.adtlab.session.SessionProvider
import java.util.Locale

class FirebaseOrdersLoader private constructor() {

  /**
   * Queries by doctor on the disk IO executor, then posts the processed items back through the
   * main-thread executor; the other loaders call their callbacks from inside the listener without
   * switching executors.
   */
  fun loadOrdersByDoctor(doctorId: String, mode: OrderLoadingMode, callback: OrdersRepo.OnOrdersLoadedCallback) {
    Log.e("FirebaseOrdersLoader", "loadOrdersByDoctor = ${mode.name}")
    AppDTLab.appExecutors.diskIO().execute {
      val orderSelectionRef = SessionProvider.instance.ordersRef.orderByChild("doctor").equalTo(doctorId)
      loadOrdersBySelection(orderSelectionRef, onActionDone = { results ->
        val onlyActual = results.filter { order ->
          if (SessionProvider.instance.isTechnicianUser) {
            // && binds tighter than ||, so a technician user sees every order in MODE_ALL but only
            // those with technicianState 0 in MODE_NOT_PAYED; any other mode yields an empty list.
            val modeCondition = mode == OrderLoadingMode.MODE_ALL ||
                mode == OrderLoadingMode.MODE_NOT_PAYED && order.technicianState == 0
            // Technician users see only orders assigned to the current technician, whatever the
            // mode.
            modeCondition && order.technician == SessionProvider.instance.currentTechnicianId
          } else mode == OrderLoadingMode.MODE_ALL ||
              mode == OrderLoadingMode.MODE_NOT_PAYED && order.state == Detail.STATUS_DEFAULT
        }
        val tempDetailsSorted: MutableList<Detail> = OrderVisualiser.sortCombinedOrdersById(onlyActual.retrieveDetails())
        tempDetailsSorted.sortByDescending { it.sortId }
        val items = tempDetailsSorted.processDetails()

        AppDTLab.appExecutors.mainThread().execute { callback.onOrdersLoaded(items) }
      })
    }
  }

  // Load orders by technician ------------------------------------------------------
  fun loadOrdersByTechnician(technicianId: String, mode: OrderLoadingMode, callback: OrdersRepo.OnOrdersLoadedCallback) {
    // Keeps orders by the order's own state rather than technicianState, then sorts by _id
    // descending before building items.
    Log.e("FirebaseOrdersLoader", "loadOrdersByTechnician = ${mode.name}")
    val orderSelectionRef = SessionProvider.instance.ordersRef.orderByChild("technician").equalTo(technicianId)
    loadOrdersBySelection(orderSelectionRef, onActionDone = { results ->
      val onlyActual = results.filter { order ->
        mode == OrderLoadingMode.MODE_ALL || mode == OrderLoadingMode.MODE_NOT_PAYED && order.state == Detail.STATUS_DEFAULT
      }
      callback.onOrdersLoaded(onlyActual.retrieveDetails().sortedByDescending { it._id }.processDetails())
    })
  }

  /**
   * Matches a combined index key of doctor id and state, e.g. doctor "d1" gives the key "d1:0", so
   * the server does the state filtering.
   */
  fun loadActiveOrdersByDoctor(doctorId: String, callback: OrdersRepo.OnDetailsLoadedCallback) {
    Log.d("FirebaseOrdersLoader", "loadActiveOrdersByDoctor")
    val orderSelectionRef = SessionProvider.instance.ordersRef.orderByChild("doctorWithState").equalTo("$doctorId:0")
    loadOrdersBySelection(orderSelectionRef, onActionDone = { results ->
      callback.onDetailsLoaded(results.retrieveDetails())
    })
  }

  /**
   * Uses a three-part key, e.g. doctor "d1" and technician "t7" give "d1:t7:0"; both ids must
   * match exactly.
   */
  fun loadActiveOrdersByDoctorForTechnician(doctorId: String, technicianId: String, callback: OrdersRepo.OnDetailsLoadedCallback) {
    Log.d("FirebaseOrdersLoader", "loadActiveOrdersByDoctorForTechnician")
    val orderSelectionRef = SessionProvider.instance.ordersRef
        .orderByChild("docTechWithState")
        .equalTo("$doctorId:$technicianId:0")
    loadOrdersBySelection(orderSelectionRef, onActionDone = { results ->
      callback.onDetailsLoaded(results.retrieveDetails())
    })
  }

  /**
   * Same combined key as the active query but with state 2, e.g. "d1:2".
   */
  fun loadIndebtedOrdersByDoctor(doctorId: String, callback: OrdersRepo.OnDetailsLoadedCallback) {
    Log.d("FirebaseOrdersLoader", "loadIndebtedOrdersByDoctor")
    val orderSelectionRef = SessionProvider.instance.ordersRef.orderByChild("doctorWithState").equalTo("$doctorId:2")
    loadOrdersBySelection(orderSelectionRef, onActionDone = { results -> callback.onDetailsLoaded(results.retrieveDetails()) })
  }

  /**
   * Reads one order directly by its child key instead of a query, so it bypasses withUpdatedCache
   * and the enabled filter.
   */
  fun loadOrderByRef(firebaseRef: String, callback: OrdersRepo.OnOrderLoadedCallback) {
    Log.d("FirebaseOrdersLoader", "loadOrderByRef")
    val ordersRefChild = SessionProvider.instance.ordersRef.child(firebaseRef)
    ordersRefChild.addListenerForSingleValueEvent(object : ValueEventListener {
      override fun onDataChange(dataSnapshot: DataSnapshot) {
        try {
          // Any exception while building the Detail is reported as a null order rather than
          // propagated.
          callback.onOrderLoaded(Detail(dataSnapshot.getValue(OrderF::class.java)))
        } catch (e: Exception) {
          e.printStackTrace()
          callback.onOrderLoaded(null)
        }
      }

      override fun onCancelled(error: DatabaseError) {
        // Failures also give null, so callers must treat null as not found or not readable.
        callback.onOrderLoaded(null)
        Log.v("FirebaseOrdersLoader", "Failed to read value.", error.toException())
      }
    })
  }

  fun findOrderById(id: String, callback: OrdersRepo.OnOrderLoadedCallback) {
    Log.d("FirebaseOrdersLoader", "findOrderById")
    // Passes all = true so disabled orders can still be found; only the first match is used and no
    // match gives null.
    val orderSelectionRef = SessionProvider.instance.ordersRef.orderByChild("id").equalTo(id)
    loadOrdersBySelection(orderSelectionRef, true, onActionDone = { results ->
      callback.onOrderLoaded(results.firstOrNull()?.let(::Detail))
    })
  }

  fun loadOrdersByCombinedId(combinedId: String, callback: OrdersRepo.OnDetailsLoadedCallback) {
    Log.d("FirebaseOrdersLoader", "loadOrdersByCombinedId")
    // Returns every enabled order that shares the given groupId.
    val orderSelectionRef = SessionProvider.instance.ordersRef.orderByChild("groupId").equalTo(combinedId)
    loadOrdersBySelection(orderSelectionRef, onActionDone = { results ->
      callback.onDetailsLoaded(results.retrieveDetails())
    })
  }

  fun loadOrdersByDay(dateTimeMillis: Long, launchFromNotification: Boolean, callback: OrdersRepo.OnOrdersLoadedCallback) {
    Log.d("FirebaseOrdersLoader", "loadOrdersByDay")
    // Day bounds are in milliseconds while fitDate and submitDate are stored in seconds, hence the
    // integer division; e.g. 86_399_999 ms becomes 86_399.0.
    val dayTimeBounds = dateTimeMillis.getDayBounds()

    val fitDateSelectionRef = SessionProvider.instance.ordersRef.orderByChild("fitDate")
        .startAt((dayTimeBounds.first / 1000).toDouble())
        .endAt((dayTimeBounds.second / 1000).toDouble())
    val submitDateSelectionRef = SessionProvider.instance.ordersRef.orderByChild("submitDate")
        .startAt((dayTimeBounds.first / 1000).toDouble())
        .endAt((dayTimeBounds.second / 1000).toDouble())

    // Runs the submitDate query only after the fitDate query returns, then merges both
    // day-filtered lists with distinctOrders, so an order matching both dates is kept once.
    loadOrdersBySelection(fitDateSelectionRef, onActionDone = { fitDateResults ->
      loadOrdersBySelection(submitDateSelectionRef, onActionDone = { submitDateResults ->
        filterOrdersByDay(launchFromNotification, fitDateResults)
            .distinctOrders(filterOrdersByDay(launchFromNotification, submitDateResults))
            .processOrders()
            .also(callback::onOrdersLoaded)
      })
    })
  }

  fun loadOrdersCountByDay(dateTimeMillis: Long, callback: OrdersRepo.OnOrdersCountCallback) {
    Log.d("FirebaseOrdersLoader", "loadOrdersCountByDay")
    // The count is the number of ListItem entries loadOrdersByDay delivers, not a raw count of
    // orders.
    loadOrdersByDay(dateTimeMillis, false, object : OrdersRepo.OnOrdersLoadedCallback {
      override fun onOrdersLoaded(list: List<ListItem>) {
        callback.onOrdersCountLoaded(list.size)
      }
    })
  }

  fun loadSumActualWorks(callback: OrdersRepo.OnSumLoadedCallback) {
    Log.d("FirebaseOrdersLoader", "loadSumActualWorks")
    // startAt and endAt with the same value select only orders whose state equals exactly 0.
    val orderSelectionRef = SessionProvider.instance.ordersRef.orderByChild("state")
        .startAt(0.0)
        .endAt(0.0)
    loadOrdersBySelection(orderSelectionRef, onActionDone = { results -> callback.onSumLoaded(results.countActualWorks()) })
  }

  fun loadSumDebtWorks(callback: OrdersRepo.OnSumLoadedCallback) {
    Log.d("FirebaseOrdersLoader", "loadSumDebtWorks")
    // Selects only orders whose state is exactly 2 and sums them with countDebt.
    val orderSelectionRef = SessionProvider.instance.ordersRef.orderByChild("state")
        .startAt(2.0)
        .endAt(2.0)
    loadOrdersBySelection(orderSelectionRef, onActionDone = { results -> callback.onSumLoaded(results.countDebt()) })
  }

  fun loadSumByPeriod(startDate: Long, endDate: Long, callback: OrdersRepo.OnSumLoadedCallback) {
    Log.d("FirebaseOrdersLoader", "loadSumByPeriod")
    // Same millisecond-to-second conversion as loadOrdersByDay, with the caller's own start and
    // end in place of day bounds.
    val fitDateSelectionRef = SessionProvider.instance.ordersRef
        .orderByChild("fitDate")
        .startAt((startDate / 1000).toDouble())
        .endAt((endDate / 1000).toDouble())
    val submitDateSelectionRef = SessionProvider.instance.ordersRef
        .orderByChild("submitDate")
        .startAt((startDate / 1000).toDouble())
        .endAt((endDate / 1000).toDouble())

    // The two queries run one after the other; the merged, de-duplicated list is summed with
    // countActualWorks.
    loadOrdersBySelection(fitDateSelectionRef, onActionDone = { fitDateResults ->
      loadOrdersBySelection(submitDateSelectionRef, onActionDone = { submitDateResults ->
        fitDateResults.distinctOrders(submitDateResults)
            .countActualWorks()
            .also(callback::onSumLoaded)
      })
    })
  }

  fun loadOrdersByPatient(patientStr: String, doctorId: String, onActionDone: (ArrayList<Detail>) -> Unit) {
    Log.d("FirebaseOrdersLoader", "loadOrdersByPatient $patientStr")
    val ordersRefChild = SessionProvider.instance.ordersRef.orderByChild("doctor").equalTo(doctorId)
    // Lowercasing both sides with Locale.ROOT makes the match case-insensitive and independent of
    // the device locale; an empty patientStr matches every order of the doctor.
    val patientLowerCase = patientStr.lowercase(Locale.ROOT)
    loadOrdersBySelection(ordersRefChild, onActionDone = { arrayListOrders ->
      arrayListOrders.filter {
        it.name.lowercase(Locale.ROOT).contains(patientLowerCase)
      }.retrieveDetails().let(onActionDone)
    })
  }

  fun loadOrdersBySelection(selection: StatisticSelection, onActionDone: (ArrayList<Detail>) -> Unit) {
    Log.d("FirebaseOrdersLoader", "loadOrdersBySelection StatisticSelection = $selection")
    val ordersRef = SessionProvider.instance.ordersRef

    // When dateSelectionMode equals 903 the range applies to createdDate, otherwise to submitDate;
    // both bounds are converted from milliseconds to seconds.
    val orderSelectionRef: Query = if (selection.dateSelectionMode == 903) {
      ordersRef.orderByChild("createdDate")
          .startAt((selection.initialDate / 1000).toDouble())
          .endAt((selection.endDate / 1000).toDouble())
    } else {
      ordersRef.orderByChild("submitDate")
          .startAt((selection.initialDate / 1000).toDouble())
          .endAt((selection.endDate / 1000).toDouble())
    }
    // The server only narrows by date; filterOrdersBySelection applies the rest of the selection
    // on the client.
    loadOrdersBySelection(orderSelectionRef, onActionDone = { ordersList ->
      filterOrdersBySelection(selection, ordersList).retrieveDetails().let(onActionDone)
    })
  }

  /**
   * Central reader for every Query-based loader; onActionDone receives an empty list on read
   * errors, so callers do not need their own error path.
   */
  private fun loadOrdersBySelection(orderSelectionRef: Query, all: Boolean = false, onActionDone: (ArrayList<OrderF>) -> Unit) {
    withUpdatedCache {
      val ordersListener: ValueEventListener = object : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
          try {
            val results = ArrayList(
                dataSnapshot.children.mapNotNull {
                  try {
                    it.getValue(OrderF::class.java)
                  } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e("FirebaseOrdersLoader", "Exception while parse orderF = $it")
                    null
                  }
                }.filter { all || it.enabled })
            onActionDone.invoke(results)
          } catch (e: Exception) {
            e.printStackTrace()
            onActionDone.invoke(arrayListOf())
          }
        }

        override fun onCancelled(error: DatabaseError) {
          onActionDone.invoke(arrayListOf())
          Log.w("FirebaseOrdersLoader", "Failed to read value.", error.toException())
        }
      }
      // Single-value read: the listener fires once with the current data and does not stay
      // subscribed.
      orderSelectionRef.addListenerForSingleValueEvent(ordersListener)
    }
  }

  /**
   * Always requires technicianState 0; allOrders only lifts the requirement that the order state
   * be STATUS_PAYED.
   */
  fun loadOrdersByCurrentTechnicianForSettleUp(technicianId: String, allOrders: Boolean, callback: (List<Detail>) -> Unit) {
    Log.d("FirebaseOrdersLoader", "loadOrdersByCurrentTechnicianForSettleUp")
    val orderSelectionRef = SessionProvider.instance.ordersRef.orderByChild("technician").equalTo(technicianId)
    loadOrdersBySelection(orderSelectionRef, onActionDone = { results ->
      results.filter {
        (allOrders || it.state == Detail.STATUS_PAYED) && it.technicianState == 0
      }.also {
        callback.invoke(it.retrieveDetails())
      }
    })
  }

  /**
   * Delays the task until FirebaseDataLoader has run when the session has no doctors cached, so
   * later processing can rely on that cache.
   */
  private fun withUpdatedCache(task: () -> Unit) {
    if (SessionProvider.instance.doctors.isEmpty()) {
      // Runs the task only on the first loader callback
      var cacheUpdated = false
      // The flag guards against the loader's callback firing more than once, which would otherwise
      // repeat the query.
      FirebaseDataLoader {
        if (!cacheUpdated) {
          cacheUpdated = true
          task()
        }
      }.execute()
    } else {
      // Doctors are already cached, so the task runs at once on the calling thread.
      task()
    }
  }

  companion object {
    const val TAG = "FirebaseOrdersLoader"

    /**
     * The single shared loader; the private constructor leaves this as the only way to get one.
     */
    val instance = FirebaseOrdersLoader()
  }
}
