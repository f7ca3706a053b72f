/*
 * Turns a list of record URLs into playable entries and hands them to a MediaRepo callback. When
 * the session has Firebase enabled, URLs are handled one at a time: a cached file is reused if it
 * still exists, otherwise the record is downloaded to a temp file and cached, and each finished
 * item advances the queue. Otherwise local paths and URIs are checked in one synchronous pass.
 * Both paths end by passing two index-aligned lists, the URLs and their title/path maps, to
 * onRecordsLoaded.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.media.workers

import android.net.Uri
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.RecordsCache
import com.quatetia.adtd.adtlab.appCore.repositories.media.MediaRepo
import com.quatetia.adtd.adtlab.appCore.repositories.media.helpers.createTempRecordFile
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths
import com.quatetia.adtd.adtlab.appCore.utils.files.isUri
import com.quatetia.adtd.adtlab.session.SessionProvider
import java.io.File
import java.io.IOException

class RecordsLoader(private val callback: MediaRepo.OnLoadedRecordsCallback) {

    /**
     * Working queue; its head is the URL in flight and is removed only after that item finishes.
     */
    private var listUrl = ArrayList<String>()
    /**
     * Grows in step with downloadedListUrl, so entry i there is the source URL of entry i here;
     * addSong appends to both together.
     */
    private val downloadedRecordsList = ArrayList<HashMap<String, String>>()
    private var downloadedListUrl = ArrayList<String>()

    fun loadRecordsList(listUrl: List<String>) {
        this.listUrl.clear()
        this.listUrl.addAll(listUrl)
        if (SessionProvider.instance.isFirebaseEnabled)
            loadFirebaseRecordFiles()
        else
            loadLocalRecordFiles()
    }

    /**
     * Loads the head, or reports all results once the queue is empty, so the callback fires after
     * the last item.
     */
    private fun loadFirebaseRecordFiles() {
        if (listUrl.isNotEmpty())
            loadNextRecord(listUrl.first())
        else
            callback.onRecordsLoaded(downloadedListUrl, downloadedRecordsList)
    }

    private fun onFileProcessed() {
        // Dropping the finished head before recursing is what moves the queue on; without it the
        // same URL repeats.
        listUrl.removeAt(0)
        loadFirebaseRecordFiles()
    }

    private fun loadNextRecord(urlPath: String){
        // A cache hit counts only if its file still exists on disk; otherwise the record is
        // downloaded again.
        if (RecordsCache.instance.containsRecord(urlPath)) {
            val file = File(RecordsCache.instance.getRecord(urlPath)!!)

            if (file.exists()) {
                addSong(urlPath, file)
                onFileProcessed()
            } else downloadRecord(urlPath)

        } else downloadRecord(urlPath)
    }

    private fun downloadRecord(urlPath: String) {
        Log.v(TAG, "downloadRecord")

        var tempFile: File? = null

        try {
            tempFile = createTempRecordFile()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // With no temp file the URL is skipped and the rest of the list still loads.
        if (tempFile != null) {
            try {
                val recordRef = SessionProvider.instance.storage.getReferenceFromUrl(urlPath)
                // The download is asynchronous, so the queue advances from these listeners, and a
                // failed download just leaves that record out.
                recordRef.getFile(tempFile).addOnSuccessListener {
                    saveToRecordCache(urlPath, tempFile)
                    addSong(urlPath, tempFile)
                    onFileProcessed()
                }.addOnFailureListener { onFileProcessed() }
            } catch (e: IOException) {
                e.printStackTrace()
            }

        } else {
            onFileProcessed()
        }
    }

    private fun saveToRecordCache(url: String, record: File) {
        RecordsCache.instance.addRecord(url, record)
    }

    /**
     * URIs are kept as given; plain names resolve under FILES_DIRECTORY and are dropped if
     * missing, so "a.3gp" becomes FILES_DIRECTORY/a.3gp.
     */
    private fun loadLocalRecordFiles() {
        if (listUrl.isNotEmpty()) {
            for(path in listUrl) {
                if (isUri(path))
                    addSong(path, path)
                else {
                    val file = File(FilePaths.FILES_DIRECTORY, path)
                    if (file.exists())
                        addSong(path, file)
                }
            }
            callback.onRecordsLoaded(downloadedListUrl, downloadedRecordsList)

        } else {
            callback.onRecordsLoaded(downloadedListUrl, downloadedRecordsList)
        }
    }

    private fun addSong(url: String, uri: String) {
        var filename = uri
        val lastSlashIndex = filename.lastIndexOf('/')

        if (lastSlashIndex != -1) {
            filename = filename.substring(lastSlashIndex + 1)
        }

        val song = HashMap<String, String>()
        song["songTitle"] = filename
        song["songPath"] = uri

        downloadedListUrl.add(url)
        downloadedRecordsList.add(song)
    }

    private fun addSong(url: String, file: File) {

        addSong(url, Uri.fromFile(file).toString())
    }

    companion object {
        const val TAG = "RecordsLoader"
    }
}
