/*
 * Maps URLs to local file paths and persists that map as JSON through PrivatePreferenceHelper.
 * Lookups read only the in-memory map, while addRecord writes the whole object back after every
 * change. instance builds a new cache from the stored preference value each time it is read.
 */
package com.quatetia.adtd.adtlab.appCore.models

import com.google.gson.Gson
import com.quatetia.adtd.adtlab.appCore.utils.prefs.PrivatePreferenceHelper
import java.io.File

class RecordsCache(private val cacheMap: HashMap<String, String> = HashMap()) {

    companion object {
        val instance: RecordsCache get() {
            return RecordsCache(PrivatePreferenceHelper.recordsCache)
        }
    }

    /**
     * Parses a JSON string into a temporary RecordsCache and keeps only its map.
     */
    constructor(json: String) : this(Gson().fromJson<RecordsCache>(json, RecordsCache::class.java).cacheMap)

    fun retrieveStringFormat(): String = Gson().toJson(this)

    /**
     * A URL that is already present has its path replaced, and the save still runs.
     */
    fun addRecord(url: String, file: File) {
        cacheMap[url] = file.path

        saveChanges()
    }

    fun containsRecord(url: String) = cacheMap.containsKey(url)

    fun getRecord(url: String): String? = cacheMap[url]

    private fun saveChanges() {
        PrivatePreferenceHelper.recordsCache = Gson().toJson(this)
    }

    override fun toString(): String {
        return "RecordsCache(cacheMap=$cacheMap)"
    }
}
