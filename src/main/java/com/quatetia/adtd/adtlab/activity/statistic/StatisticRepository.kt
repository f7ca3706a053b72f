/*
 * Computes per-type and per-element prosthesis counts for a StatisticSelection and reports them
 * through callbacks on the main thread. Each getter first compares the selection with its own
 * cached key and, on a hit, answers at once. On a miss, it reads the reference list on the disk
 * executor and asks OrdersRepo for the selection's order details. It then tallies counts into each
 * item's needSync and passes the filtered list to an on…Loaded method, which caches it only when
 * it is non-empty. The two caches have separate keys, so loading types never makes an element
 * request a hit, and both are written only inside main-thread tasks.
 */
package com.quatetia.adtd.adtlab.activity.statistic

import com.quatetia.adtd.adtlab.activity.statistic.fragment.data.StatisticSelection
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.Detail
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis
import com.quatetia.adtd.adtlab.appCore.models.items.ListItem
import com.quatetia.adtd.adtlab.appCore.repositories.elements_prosthesis.ElementProsthesisRepo
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo
import com.quatetia.adtd.adtlab.appCore.repositories.type_prosthesis.TypeProsthesisRepo
import com.quatetia.adtd.adtlab.appCore.utils.OrderVisualiser
import org.json.JSONException
import org.json.JSONObject

/**
 * One StatisticRepository.instance holds these caches. mCachedTypesSelection is the key for the
 * type list and mCachedSelection is the key for the element list.
 */
class StatisticRepository private constructor() {
    private var mCachedTypesProsthesis: MutableList<TypeProsthesis>? = null
    private var mCachedElementsProsthesis: MutableList<ElementProsthesis>? = null
    private var mCachedOrders: MutableList<ListItem>? = null
    private var mCachedSelection: StatisticSelection? = null
    private var mCachedTypesSelection: StatisticSelection? = null

    /**
     * onDataNotAvailable is called when no type is counted for the selection;
     * onTypeProsthesesLoaded then never runs for that request.
     */
    interface LoadTypeProsthesesCallback {

        /**
         * The list passed here is the cache list itself, so a later successful load clears and
         * refills the same object the receiver holds.
         */
        fun onTypeProsthesesLoaded(typeProstheses: List<@JvmSuppressWildcards TypeProsthesis>?)

        fun onDataNotAvailable()
    }

    interface LoadElementProsthesesCallback {

        fun onElementProsthesesLoaded(elementProstheses: List<ElementProsthesis>?)

        fun onDataNotAvailable()
    }

    interface LoadOrdersCallback {

        fun onOrdersLoaded(orders: List<ListItem>)

        fun onDataNotAvailable()
    }

    /**
     * A hit uses StatisticSelection's equals; while mCachedTypesSelection is still null, a
     * non-null selection always misses and triggers a fresh load.
     */
    fun getTypesProsthesis(selection: StatisticSelection, callback: LoadTypeProsthesesCallback) {
        // Only a selection whose types were loaded counts as a hit here. The callback then gets
        // the list as held.
        if (selection == mCachedTypesSelection) {
            Log.e(TAG, "Return Cached Type Prosthesis")
            callback.onTypeProsthesesLoaded(mCachedTypesProsthesis)
            return
        }

        AppDTLab.appExecutors.diskIO().execute {
            val typeProsthesisList = TypeProsthesisRepo.getInstance().getTypeProsthesisListSyncActive(null)
            val runnable = { details: List<Detail> ->
                onTypeProsthesisLoaded(selection,
                        calculateTypeProsthesis(selection, details, typeProsthesisList), callback)
            }
            // The counting and the callback run only once OrdersRepo hands the selection's details
            // to this lambda, not before execute returns.
            OrdersRepo.getInstance().loadOrdersBySelection(selection, runnable)
        }
    }

    /**
     * Each detail gets a fresh map from OrderVisualiser.countTypeProsthesis, merged into
     * hashMapCount; hashMapType is shared across details, and its keys decide which types are
     * kept. Example: detail A gives {t1:2} and B gives {t1:1, t2:4}, so t1 ends at 3 and t2 at 4.
     * The result keeps the order of typesProsthesis and overwrites needSync on those same objects.
     */
    internal fun calculateTypeProsthesis(selection: StatisticSelection, listDetails: List<Detail>, typesProsthesis: List<TypeProsthesis>): ArrayList<TypeProsthesis> {
        val hashMapCount = hashMapOf<String, Int>()
        val hashMapType = HashMap<String, String>()
        for (detail in listDetails) {
            val map = hashMapOf<String, Int>()
            OrderVisualiser.countTypeProsthesis(detail, map, hashMapType, null)
            for (key in map.keys) {
                if (hashMapCount.containsKey(key)) {
                    // Adds this detail's count to the running total, so a type that appears in
                    // several details gets their sum.
                    hashMapCount[key] = hashMapCount[key]!! + map[key]!!
                } else {
                    hashMapCount[key] = map[key]!!
                }
            }
        }
        val listTypesProsthesis = arrayListOf<TypeProsthesis>()
        for (typeProsthesis in typesProsthesis) {
            if (hashMapType.containsKey(typeProsthesis._id)) {
                // cadCamId is checked before castId, so when both are set only needCAD_CAM decides
                // and castId is ignored; when both are empty every counted type is kept.
                if (selection.cadCamId.isNotEmpty()) {
                    if (typeProsthesis.needCAD_CAM == 1) {
                        typeProsthesis.needSync = hashMapCount[typeProsthesis._id]!!
                        listTypesProsthesis.add(typeProsthesis)
                    }
                    continue
                }

                if (selection.castId.isNotEmpty()) {
                    if (typeProsthesis.needCast == 1) {
                        typeProsthesis.needSync = hashMapCount[typeProsthesis._id]!!
                        listTypesProsthesis.add(typeProsthesis)
                    }
                    continue
                }

                typeProsthesis.needSync = hashMapCount[typeProsthesis._id]!!
                listTypesProsthesis.add(typeProsthesis)
            }
        }
        return listTypesProsthesis
    }

    internal fun onTypeProsthesisLoaded(selection: StatisticSelection, typesProsthesis: ArrayList<TypeProsthesis>,
                                        callback: LoadTypeProsthesesCallback) {
        AppDTLab.appExecutors.mainThread().execute {
            // An empty result leaves the cached list and mCachedTypesSelection unchanged, so
            // asking again with the same selection fetches again.
            if (typesProsthesis.isEmpty()) {
                callback.onDataNotAvailable()
            } else {
                refreshTypesProsthesisCache(typesProsthesis)
                // The key is set only after the list is refilled, so a later hit always returns
                // the list built for this selection.
                mCachedTypesSelection = selection
                callback.onTypeProsthesesLoaded(mCachedTypesProsthesis)
            }
        }
    }

    /**
     * Keeps one list instance across loads by clearing and refilling it, so callers holding the
     * earlier reference see the new contents.
     */
    private fun refreshTypesProsthesisCache(typeProsthesisList: List<TypeProsthesis>) {
        if (mCachedTypesProsthesis == null) {
            mCachedTypesProsthesis = ArrayList()
        } else {
            mCachedTypesProsthesis!!.clear()
        }
        mCachedTypesProsthesis!!.addAll(typeProsthesisList)
    }

    /**
     * Same flow as getTypesProsthesis, but keyed by mCachedSelection and with no CAD/CAM or cast
     * filtering.
     */
    fun getElementsProsthesis(selection: StatisticSelection, callback: LoadElementProsthesesCallback) {
        if (selection == mCachedSelection) {
            callback.onElementProsthesesLoaded(mCachedElementsProsthesis)
            return
        }

        AppDTLab.appExecutors.diskIO().execute {
            val elementProsthesisList = ElementProsthesisRepo.getInstance().elementProsthesisListSync
            val runnable = { details: List<Detail> ->
                onElementsProsthesisLoaded(selection, calculateElementsProsthesis(details, elementProsthesisList), callback)
            }
            OrdersRepo.getInstance().loadOrdersBySelection(selection, runnable)
        }
    }

    /**
     * Each detail's elementsProsthesis is a JSON object whose "elementsProsthesis" array holds
     * entries with an element id and a count string; counts are summed per id across all details.
     * Example: counts "2" and "3" for the same id give 5. Only ids found in elementsProsthesis are
     * returned, in that list's order, with needSync overwritten.
     */
    internal fun calculateElementsProsthesis(listDetails: List<Detail>,
                                             elementsProsthesis: List<ElementProsthesis>): ArrayList<ElementProsthesis> {
        val hashMapCount = HashMap<String, Int>()
        for (detail in listDetails) {
            try {
                // Null or empty JSON is skipped without touching the totals.
                if (detail.elementsProsthesis?.isNotEmpty() == true) {
                    val jObjectElements = JSONObject(detail.elementsProsthesis).getJSONArray("elementsProsthesis")
                    for (i in 0 until jObjectElements.length()) {
                        val jObject = jObjectElements.getJSONObject(i)
                        val elementId = jObject.getString("elementProsthesis")
                        val count = jObject.getString("count")
                        val temp = if (hashMapCount.containsKey(elementId))
                            hashMapCount[elementId]!! else 0
                        hashMapCount[elementId] = temp + count.toInt()
                    }
                }
            } catch (ex: JSONException) {
                ex.printStackTrace()
            }
        }
        val listElementProsthesis = arrayListOf<ElementProsthesis>()
        for (elementProsthesis in elementsProsthesis) {
            if (hashMapCount.containsKey(elementProsthesis._id)) {
                elementProsthesis.needSync = hashMapCount[elementProsthesis._id]!!
                listElementProsthesis.add(elementProsthesis)
            }
        }
        Log.e(TAG, "ListElementProsthesis.size() = ${listElementProsthesis.size}")
        return listElementProsthesis
    }

    internal fun onElementsProsthesisLoaded(selection: StatisticSelection, elementsProsthesis: ArrayList<ElementProsthesis>,
                                            callback: LoadElementProsthesesCallback) {
        AppDTLab.appExecutors.mainThread().execute {
            // An empty result reports no data and keeps the previous cache and key.
            if (elementsProsthesis.isEmpty()) {
                callback.onDataNotAvailable()
            } else {
                refreshElementsProsthesisCache(elementsProsthesis)
                // Sets mCachedSelection, the key that getElementsProsthesis checks for a hit.
                refreshSelectionCache(selection)
                callback.onElementProsthesesLoaded(mCachedElementsProsthesis)
            }
        }
    }

    private fun refreshElementsProsthesisCache(elementProsthesisList: List<ElementProsthesis>) {
        if (mCachedElementsProsthesis == null) {
            mCachedElementsProsthesis = ArrayList()
        } else {
            mCachedElementsProsthesis!!.clear()
        }
        mCachedElementsProsthesis!!.addAll(elementProsthesisList)
    }

    /**
     * Uses the same clear-and-refill pattern for mCachedOrders as the other two caches.
     */
    private fun refreshOrdersCache(ordersList: List<ListItem>) {
        if (mCachedOrders == null) {
            mCachedOrders = ArrayList()
        } else {
            mCachedOrders!!.clear()
        }
        mCachedOrders!!.addAll(ordersList)
    }

    private fun refreshSelectionCache(selection: StatisticSelection) {
        mCachedSelection = selection
    }

    companion object {
        private val TAG = StatisticRepository::class.java.simpleName
        /**
         * The private constructor makes this eagerly created object the only instance, so all
         * callers share one set of caches.
         */
        val instance = StatisticRepository()
    }
}
