package com.quatetia.adtd.adtlab.activity.settings.theme

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity
import com.quatetia.adtd.adtlab.appCore.database.datasource.ColorThemesDataSource
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper

/**
 * Chooses the colour theme (shade guide, e.g. VITA classic) the laboratory works with. The
 * themes come from ColorThemesDataSource; the chosen theme's name is kept with
 * SharedPreferenceHelper.setTheme. Until one is chosen the stored value is "default_theme",
 * which matches no theme, so the first theme is shown as chosen.
 */
class ThemeActivity : ADTD_Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_theme)

        setSupportActionBar(findViewById<Toolbar>(R.id.theme_activity_toolbar))
        supportActionBar?.setTitle(R.string.theme)
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        findViewById<TextView>(R.id.theme_description).setText(R.string.theme_description)

        val themeNames = ColorThemesDataSource.getInstance().colorThemes.mapNotNull { it.name }
        val themesList = findViewById<ListView>(R.id.theme_list)
        themesList.choiceMode = ListView.CHOICE_MODE_SINGLE
        themesList.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, themeNames)

        val current = themeNames.indexOf(SharedPreferenceHelper.getTheme(this))
        if (themeNames.isNotEmpty()) {
            themesList.setItemChecked(if (current >= 0) current else 0, true)
        }
        themesList.setOnItemClickListener { _, _, position, _ ->
            SharedPreferenceHelper.setTheme(this, themeNames[position])
            makeToast(R.string.theme_saved)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
