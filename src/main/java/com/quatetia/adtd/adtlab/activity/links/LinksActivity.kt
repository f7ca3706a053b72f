/*
 * Lists the links stored in the local database and opens a tapped one with a view intent.
 * loadLinks queries the urls table sorted by name and turns each row into a map with name,
 * description and url keys. onCreate adds those maps to links, which the SimpleAdapter shows and
 * the click listener reads by position. openLink adds a scheme when one is missing and shows a
 * toast when no app can open the address.
 */
package com.quatetia.adtd.adtlab.activity.links

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper
import com.quatetia.adtd.adtlab.appCore.log.Log

/**
 * Useful links for the laboratory, kept in the local "urls" table (the database fills in the
 * first one when it is created). A tap opens the link in a browser.
 */
class LinksActivity : ADTD_Activity() {

    /**
     * Keys of the row maps; the adapter shows the values under the name and description keys in
     * its two text lines, and the click listener reads the url key.
     */
    companion object {
        private const val TAG = "LinksActivity"
        private const val KEY_NAME = "name"
        private const val KEY_DESCRIPTION = "description"
        private const val KEY_URL = "url"
    }

    /**
     * The adapter shows this list and the click listener indexes it by position, so both see rows
     * in the same order.
     */
    private val links = ArrayList<Map<String, String>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_links)

        setSupportActionBar(findViewById<Toolbar>(R.id.links_activity_toolbar))
        supportActionBar?.setTitle(R.string.links_title)
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        val linksList = findViewById<ListView>(R.id.links_list)
        val emptyText = findViewById<TextView>(R.id.links_empty_text)
        emptyText.setText(R.string.list_empty)
        // With no rows the ListView hides itself and shows this text instead.
        linksList.emptyView = emptyText

        links.addAll(loadLinks())
        linksList.adapter = SimpleAdapter(
            this, links, android.R.layout.simple_list_item_2,
            arrayOf(KEY_NAME, KEY_DESCRIPTION), intArrayOf(android.R.id.text1, android.R.id.text2)
        )
        // The position indexes links directly, since no header view is added to the list here.
        linksList.setOnItemClickListener { _, _, position, _ ->
            links[position][KEY_URL]?.let { openLink(it) }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * The three columns are read by index in the order of the projection; a null column becomes an
     * empty string, so every map has all three keys.
     */
    private fun loadLinks(): List<Map<String, String>> {
        val result = ArrayList<Map<String, String>>()
        try {
            ADTD_LocalDBHelper.getInstance().readableDatabase.query(
                ADTD_LocalDBHelper._DB_TABLE_URLS_NAME,
                arrayOf(
                    ADTD_LocalDBHelper._DB_URLS_COLUMN_NAME,
                    ADTD_LocalDBHelper._DB_URLS_COLUMN_DESCRIPTION,
                    ADTD_LocalDBHelper._DB_URLS_COLUMN_URL
                ),
                null, null, null, null,
                ADTD_LocalDBHelper._DB_URLS_COLUMN_NAME + " ASC"
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    result.add(
                        mapOf(
                            KEY_NAME to (cursor.getString(0) ?: ""),
                            KEY_DESCRIPTION to (cursor.getString(1) ?: ""),
                            KEY_URL to (cursor.getString(2) ?: "")
                        )
                    )
                }
            }
        } catch (e: Exception) {
            // The error is logged and the rows read so far are returned, so the screen shows those
            // or the empty text.
            Log.e(TAG, "Can't read links: " + e.message)
        }
        return result
    }

    private fun openLink(url: String) {
        // An empty or whitespace-only url does nothing.
        if (url.isBlank()) return
        // Stored addresses may lack the scheme, which a browser intent needs.
        val address = if (url.startsWith("http://") || url.startsWith("https://")) url else "http://$url"
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(address)))
        } catch (e: ActivityNotFoundException) {
            // When no installed app handles the view intent, a toast is shown instead of an
            // uncaught exception.
            makeToast(R.string.no_app_to_open_link)
        }
    }
}
