/*
 * Converts a Firebase OrderF into the values stored in a local order row: a colour id, a gender
 * string, JSON strings and ";"-joined media paths. Teeth, elements and rise elements are wrapped
 * with the matching catalogues from SessionProvider, then serialized with Gson. DetailParser reads
 * these back with the same OrderTeeth, OrderElementsProsthesis and OrderRiseElements types. Empty
 * media lists are stored as the "photos" or "audios" placeholder that DetailParser.parseMedia
 * filters out.
 */
package com.quatetia.adtd.adtlab.firebase.models.parsers

import android.graphics.Color
import com.google.gson.Gson
import com.quatetia.adtd.adtlab.appCore.database.datasource.ColorThemesDataSource
import com.quatetia.adtd.adtlab.appCore.database.datasource.ColorsDataSource
import com.quatetia.adtd.adtlab.appCore.models.order.OrderElementsProsthesis
import com.quatetia.adtd.adtlab.appCore.models.order.OrderRiseElements
import com.quatetia.adtd.adtlab.appCore.models.order.OrderTeeth
import com.quatetia.adtd.adtlab.appCore.utils.Util
import com.quatetia.adtd.adtlab.appCore.utils.optional.getOrderColorById
import com.quatetia.adtd.adtlab.firebase.models.OrderF
import com.quatetia.adtd.adtlab.session.SessionProvider

class OrderParser {

    companion object {
        /**
         * Treats subcolor as a name within the theme when the theme name resolves, and as a raw
         * colour id otherwise. Returns "-1" when no colour is found.
         */
        fun parseTeethColor(orderF: OrderF) : String? {
            val colorTheme = ColorThemesDataSource.getInstance().getColorThemeByName(orderF.color)
            val teethColor =
                    if (colorTheme != null) {
                        ColorsDataSource.getInstance().getColor(orderF.subcolor, colorTheme._id)
                    } else {
                        ColorsDataSource.getInstance().getColorById(orderF.subcolor)
                    }
            return teethColor?._id ?: "-1"
        }

        fun parseGander(orderF: OrderF) : String {
            return when (orderF.gender) {
                0 -> "male"
                1 -> "female"
                else -> ""
            }
        }

        fun retrieveTeeth(orderF: OrderF) : String {
            val orderTeeth = OrderTeeth(orderF.elements, SessionProvider.getInstance().typesProsthesis)

            return Gson().toJson(orderTeeth)
        }

        fun retrieveElementsProsthesis(orderF: OrderF) : String {
            val elementsProsthesis = OrderElementsProsthesis(orderF.mainElements, SessionProvider.getInstance().elementsProsthesis)

            return Gson().toJson(elementsProsthesis)
        }

        fun retrieveRiseElements(orderF: OrderF) : String {
            val riseElements = OrderRiseElements(orderF.extraElements, SessionProvider.getInstance().riseElements)

            return Gson().toJson(riseElements)
        }

        /**
         * Keeps media paths that contain "Audio" (case-sensitive) and joins them with ";". For
         * example, ["a/Audio1", "b/Photo2", "c/Audio3"] becomes "a/Audio1;c/Audio3".
         */
        fun parseAudios(orderF: OrderF) : String {
            var audios = ""

            for (audio in orderF.media) {
                if (audio.contains("Audio")) {
                    if (audios.isNotEmpty()) {
                        audios += ";"
                    }
                    audios += audio
                }
            }

            return if (audios.isNotEmpty()) audios else "audios"
        }

        /**
         * Same joining as parseAudios but for paths containing "Photo". A path containing both
         * words ends up in both strings.
         */
        fun parsePhotos(orderF: OrderF) : String {
            var photos = ""

            for (photo in orderF.media) {
                if (photo.contains("Photo")) {
                    if (photos.isNotEmpty()) {
                        photos += ";"
                    }
                    photos += photo
                }
            }

            return if (photos.isNotEmpty()) photos else "photos"
        }

        fun parseRowColor(orderF: OrderF) : Int {
            // rowColor is either a hex string or the id of a predefined order color
            val hexColor = if (orderF.rowColor.isNotEmpty()) {
                if (orderF.rowColor.contains("#")) {
                    orderF.rowColor
                } else {
                    // A non-numeric value without "#" makes toInt throw NumberFormatException.
                    Util.getHexColor(getOrderColorById(orderF.rowColor.toInt()))
                }
            } else {
                "#ffffff"
            }

            // Color.parseColor throws IllegalArgumentException for strings it cannot read. For
            // example, "#ff0000" returns the int for opaque red.
            return Color.parseColor(hexColor)
        }
    }
}
