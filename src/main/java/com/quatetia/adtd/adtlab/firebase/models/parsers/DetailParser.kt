/*
 * Converts a locally stored order Detail into the values and lists used by the Firebase order
 * models. Colour and gender become a name, theme and code, media become one list, and three Gson
 * JSON columns are decoded back into typed lists. Colour lookups go through the colour and theme
 * data sources, so those must be loaded before these helpers are called. Each JSON decoder catches
 * every exception and returns whatever it had built so far. It also logs the result at error
 * level.
 */
package com.quatetia.adtd.adtlab.firebase.models.parsers

import com.google.gson.Gson
import com.quatetia.adtd.adtlab.appCore.database.datasource.ColorThemesDataSource
import com.quatetia.adtd.adtlab.appCore.database.datasource.ColorsDataSource
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.Detail
import com.quatetia.adtd.adtlab.appCore.models.order.OrderElementsProsthesis
import com.quatetia.adtd.adtlab.appCore.models.order.OrderRiseElements
import com.quatetia.adtd.adtlab.appCore.models.order.OrderTeeth
import com.quatetia.adtd.adtlab.firebase.models.OrderElementsProsthesisF
import com.quatetia.adtd.adtlab.firebase.models.TeethF

class DetailParser {

    companion object {
        const val TAG = "DetailParser"

        /**
         * Looks up the Detail's colour id and returns its trimmed name. If the colour or its name
         * is missing, it returns an empty string.
         */
        fun parseSubColor(detail: Detail) : String {
            val color = ColorsDataSource.getInstance().getColorById(detail.colorTeeth)
            return color?.color_name?.trim() ?: ""
        }

        /**
         * Follows the colour id to the colour's theme and returns that theme's name. If either
         * lookup misses, it returns an empty string.
         */
        fun parseColorSystem(detail: Detail) : String {
            var colorSystem = ""
            val color = ColorsDataSource.getInstance().getColorById(detail.colorTeeth)
            if (color != null) {
                colorSystem = ColorThemesDataSource.getInstance().getColorThemeById(color.color_theme_id)?.name ?: ""
            }
            return colorSystem
        }

        fun parseGander(detail: Detail) : Int {
            return parseGander(detail.patientGander)
        }

        /**
         * Any value other than the two known strings, including null, maps to 2.
         * OrderParser.parseGander turns 2 back into an empty string, not the original value.
         */
        fun parseGander(gender: String?): Int {
            return when (gender) {
                "male" -> 0
                "female" -> 1
                else -> 2
            }
        }

        /**
         * Decodes the OrderTeeth JSON into TeethF entries of one or more tooth numbers.
         */
        fun retrieveTeeth(detail: Detail) : ArrayList<TeethF> {
            val teethF = arrayListOf<TeethF>()

            if (detail.teeth.isNotEmpty()) {
                try {
                    val teeth = Gson().fromJson(detail.teeth, OrderTeeth::class.java).teeth
                    var lastTooth: TeethF? = null

                    // consecutive teeth with the same ref are merged into one entry
                    for (tooth in teeth) {
                        // Each tooth starts as its own single-number entry. For example, refs A,
                        // A, B give [A: t1, t2] and [B: t3], while A, B, A give three entries
                        // because only neighbours are compared.
                        val currentTeeth = TeethF(
                                tooth.typeProsthesis,
                                arrayListOf(tooth.tooth.toInt())
                        )
                        if (lastTooth != null && currentTeeth.ref == lastTooth.ref) {
                            // Merging goes into the entry already in the list, so the list sees
                            // the new numbers without being touched. If that entry's teeth list is
                            // null, the numbers are dropped.
                            lastTooth.teeth?.addAll(currentTeeth.teeth)
                        } else {
                            teethF.add(currentTeeth)
                            lastTooth = currentTeeth
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            Log.e(TAG, "retrieveTeeth = $teethF")

            return teethF
        }

        /**
         * Decodes the elements-prosthesis JSON into pairs of element and integer count. On a parse
         * or number error it keeps the pairs added so far.
         */
        fun retrieveElementsProsthesis(detail: Detail) : ArrayList<OrderElementsProsthesisF> {
            val elementsProsthesisF = arrayListOf<OrderElementsProsthesisF>()

            if (detail.elementsProsthesis.isNotEmpty()) {
                try {
                    val elementsProsthesis = Gson().fromJson(detail.elementsProsthesis, OrderElementsProsthesis::class.java).elementsProsthesis

                    for (elementProsthesis in elementsProsthesis) {
                        elementsProsthesisF.add(OrderElementsProsthesisF(
                                elementProsthesis.elementProsthesis,
                                elementProsthesis.count.toInt()
                        ))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            Log.e(TAG, "elementsProsthesis = $elementsProsthesisF")

            return elementsProsthesisF
        }

        /**
         * Returns only the rise-element names from the JSON. A null or empty column gives an empty
         * list.
         */
        fun retrieveRiseElements(detail: Detail) : ArrayList<String> {
            val riseElementsF = arrayListOf<String>()

            if (detail.riseElements != null && detail.riseElements!!.isNotEmpty()) {
                try {
                    val riseElements = Gson().fromJson(detail.riseElements, OrderRiseElements::class.java).riseElements

                    for (rise in riseElements) {
                        riseElementsF.add(rise.riseElement)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            Log.e(TAG, "riseElements = $riseElementsF")

            return riseElementsF
        }

        fun parseMedia(detail: Detail) : ArrayList<String> {
            val media = arrayListOf<String>()

            // "photos" and "audios" are placeholders for an empty media list
            val photos = detail.photos.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (detail.photos.isNotEmpty() && photos.isNotEmpty()) {
                // Photos are added before audios, so the result lists all photos first.
                photos.filterTo(media) { it != "photos" }
            }

            val audios = detail.audios.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (detail.audios.isNotEmpty() && audios.isNotEmpty()) {
                audios.filterTo(media) { it != "audios" }
            }

            return media
        }

    }
}
