/*
 * Prices one prosthesis item from a doctor's prices. start looks up the prosthesis type and the
 * doctor's price for it, and turns that into a base price using either count or the upper and
 * lower removable flags. It then adds a percentage rise for each listed rise element that applies
 * to this type. The rise element ids in riseElements are resolved into riseElementList, and
 * getRisePrice turns each applicable element into an amount taken from the base. Set the removable
 * flags before calling start, because start reads them once.
 */
package com.quatetia.adtd.adtlab.activity.details.detail_utils.calc

import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.RiseElement
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis
import com.quatetia.adtd.adtlab.appCore.repositories.prices.PricesRepository
import com.quatetia.adtd.adtlab.appCore.repositories.rise_elements.RiseElementsRepo
import com.quatetia.adtd.adtlab.appCore.repositories.type_prosthesis.TypeProsthesisRepo
import com.quatetia.adtd.adtlab.firebase.models.RiseElementF
import org.json.JSONException
import org.json.JSONObject

class TempCalculationTeeth (

        var idTypeProsthesis: String = "",
        var count: Int?,
        var doctorID: String = "",
        var riseElements: String? = null ) {

    // variables
    private var doctorPrice: Double = 0.0
    private var tempTypeProsthesis: TypeProsthesis? = null
    /**
     * The JVM name of the generated setter is changed so that the explicit setDownRemovable below
     * does not clash with it.
     */
    @set:JvmName("downRemovableValue") var downRemovable: Int? =  0
    @set:JvmName("upperRemovableValue") var upperRemovable: Int? =  0
    fun setDownRemovable(value: Int?) { downRemovable = value }
    fun setUpperRemovable(value: Int?) { upperRemovable = value }

    /**
     * start fills this list and nothing clears it, so each further call to start appends the
     * elements again and adds their rises once more.
     */
    private val riseElementList = ArrayList<RiseElement>()

    //==============================================================================================
    //=============================================== START ========================================
    //==============================================================================================

    fun start ( ) :Double {

        this.tempTypeProsthesis = TypeProsthesisRepo.getInstance().getTypeProsthesis(idTypeProsthesis)

        this.doctorPrice = PricesRepository.getInstance()
                .getPrice("typeProsthesis:", idTypeProsthesis, doctorID, null)

        // start needs the repository to return a type for idTypeProsthesis, because the !! here
        // throws on null.
        Log.d(TAG_DEBUG, "doctorPrice = $doctorPrice" + " originalPrice=${this.tempTypeProsthesis!!.price}")
        var resultPrice = 0.0

        // A non-removable type is scaled by count, and a null count gives 0.0: a price of 150.0
        // with count 3 gives 450.0.
        if (this.tempTypeProsthesis!!.removable == 0) {   // non_removable:
            resultPrice = (this.doctorPrice * (this.count ?: 0))
        }
        else{ // removable:
            // A removable type ignores count. With both flags at 0, one price is charged.
            // Otherwise each flag equal to 1 adds one price, so both at 1 give 300.0 for 150.0,
            // and down null with upper 0 gives 0.0.
            resultPrice =
                    if (this.upperRemovable == 0 && this.downRemovable == 0) this.doctorPrice
                    else {
                        Log.e(TAG_DEBUG, "REMOVABLE d = $downRemovable" + " u = $upperRemovable")
                        val d = (if (this.downRemovable != null && this.downRemovable == 1) this.doctorPrice
                            else 0.0)
                        val u = (if (this.upperRemovable == 1) this.doctorPrice
                            else 0.0)
                        (d + u)
                    }
        }

        Log.d(TAG_DEBUG, "resultPrice=$resultPrice")
        Log.e(TAG_DEBUG, "riseElements=$riseElements")

        // A length of 2 or less skips empty and "{}" input. Each entry's "riseElement" id is
        // resolved through RiseElementsRepo.
        if (riseElements != null && riseElements!!.length > 2) {

            try {
                val riseElements = JSONObject(this.riseElements)
                val jsonArray = riseElements.getJSONArray("riseElements")
                for (i in 0 until jsonArray.length()) {
                    val json = jsonArray.getJSONObject(i)
                    riseElementList.add(RiseElementsRepo.getInstance().getRiseElement(json.getString("riseElement")))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        Log.e(TAG_DEBUG, "riseElementList.size() =${riseElementList.size}")

        // base price plus the rise of every matching element
        var price = resultPrice

        for (riseElement in riseElementList) {

            // The criterion JSON lists type ids under "typesProsthesis". The elementF check is
            // used only when this JSON is null or too short.
            if (riseElement.criterion_typeProsthesis != null && riseElement.criterion_typeProsthesis.length > 2) {
                Log.e(TAG_DEBUG, "${riseElement.name} criterion = ${riseElement.criterion_typeProsthesis}")
                try {
                    val typesProsthesis = JSONObject(riseElement.criterion_typeProsthesis)
                    val jsonTP = typesProsthesis.getJSONArray("typesProsthesis")
                    for (i in 0 until jsonTP.length()) {
                        val json = jsonTP.getJSONObject(i)
                        Log.e(TAG_DEBUG, "typePrsId=${json.getString("typeProsthesis")}")
                        // Every matching entry adds the rise, so an id listed twice adds it twice.
                        if (json.getString("typeProsthesis") == idTypeProsthesis) {
                            Log.e(TAG_DEBUG, "current idTP=$idTypeProsthesis")
                            price += getRisePrice(riseElement, resultPrice)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            // check currentVersion RiseElementF
            else if (riseElement.elementF != null){
                val riseElementF = riseElement.elementF as RiseElementF
                if (riseElementF.elementType.contains(idTypeProsthesis)){
                    price += getRisePrice(riseElement, resultPrice)
                }
            }
        }

        Log.d(TAG_DEBUG, "price=$price")
        return price
    }

    //============================================================================================== getRisePrice
    private fun getRisePrice (riseElement: RiseElement, resultPrice: Double): Double {

        // Only a positive doctor-specific price is used. Zero or below falls back to the element's
        // own price.
        var price = PricesRepository.getInstance()
                .getPrice("riseElements:", riseElement._id, doctorID, null)

        if (price > 0) Log.d(TAG_DEBUG, "personalPrice=$resultPrice")
        else {
            price = riseElement.price
            Log.d(TAG_DEBUG, "originalPrice=$resultPrice")
        }
        // The price is read as a percentage of the base: 450.0 with a rise of 10 gives 45.0.
        return (resultPrice * (price / 100))
    }
    //-------------------------------------------------------------------------------------------- getRisePrice

    //==============================================================================================
    //=============================================== END ==========================================
    //==============================================================================================

    companion object {
        const val TAG_DEBUG = "TempCalculationTeeth"
    }
}
