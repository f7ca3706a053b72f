/*
 * Counts how many selected teeth types need CAD/CAM and how many need casting, then asks the
 * fragment part's listener to load the matching spinners.
 */
package com.quatetia.adtd.adtlab.activity.details.fragment

import com.quatetia.adtd.adtlab.appCore.repositories.type_prosthesis.TypeProsthesisRepo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TeethInfoAsyncLoader(private val teeth: HashMap<String, String>, private val part: DetailAddFragmentPart3) {

    suspend fun load() {
        // Copies only the map values, so keys are ignored and a repeated type is looked up and
        // counted again.
        val teethTypes = ArrayList(teeth.values)
        var needCadCamCounter = 0
        var needCastCounter = 0
        for (i in 0 until teethTypes.size) {
            val type = TypeProsthesisRepo.getInstance().getTypeProsthesis(teethTypes[i])
            if (type.needCAD_CAM == 1) needCadCamCounter++
            if (type.needCast == 1) needCastCounter++
        }
        // Listener callbacks touch the UI, so they run on the main thread
        withContext(Dispatchers.Main) {
            // Each spinner is requested at most once, whether one type or several need it, and an
            // empty map requests neither.
            if (needCadCamCounter > 0) part.listener.onDetailFragmentPart3CadCamSpinnerLoad()
            if (needCastCounter > 0) part.listener.onDetailFragmentPart3CastSpinnerLoad()
        }
    }

}
