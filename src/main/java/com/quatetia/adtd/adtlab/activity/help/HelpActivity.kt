package com.quatetia.adtd.adtlab.activity.help

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity

/**
 * Help screen opened from the main menu: a short guide to the app's sections. Addresses in the
 * text open in a browser or mail app.
 */
class HelpActivity : ADTD_Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)

        setSupportActionBar(findViewById<Toolbar>(R.id.help_activity_toolbar))
        supportActionBar?.setTitle(R.string.help_title)
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        val helpText = findViewById<TextView>(R.id.help_text)
        helpText.setText(R.string.help_text)
        Linkify.addLinks(helpText, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES)
        // The guide is longer than a screen; the text view scrolls by itself.
        helpText.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
