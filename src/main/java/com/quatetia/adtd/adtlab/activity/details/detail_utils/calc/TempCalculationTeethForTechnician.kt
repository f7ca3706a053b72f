/*
 * Computes the same item price as TempCalculationTeeth, but from a technician's prices: each
 * lookup passes technicianId as the fourth argument and null for the doctor. start builds a base
 * from the type price and either count or the removable flags. It then resolves the ids listed in
 * riseElements into riseElementList and adds a percentage rise for each element that applies to
 * idTypeProsthesis. The flags must be set before start runs. riseElementList keeps everything
 * earlier calls gathered, so a second start call re-adds those elements and their rises.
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

class TempCalculationTeethForTechnician(

        var idTypeProsthesis: String,
        var count: Int?,
        var technicianId: String,
        var riseElements: String?) {

    // variables
    private var technicianPrice: Double = 0.0
    private var tempTypeProsthesis: TypeProsthesis? = null
    /**
     * The generated setters get other JVM names so that the explicit setDownRemovable and
     * setUpperRemovable functions can use the plain names without a signature clash.
     */
    @set:JvmName("downRemovableValue") var downRemovable: Int? =  0
    @set:JvmName("upperRemovableValue") var upperRemovable: Int? =  0
    fun setDownRemovable(value: Int?) { downRemovable = value }
    fun setUpperRemovable(value: Int?) { upperRemovable = value }

    /**
     * Only start adds to this list, and it is never emptied.
     */
    private val riseElementList = ArrayList<RiseElement>()

    //==============================================================================================
    //=============================================== START ========================================
    //==============================================================================================

    fun start ( ) :Double {

        // to get typeProsthesis price
        this.tempTypeProsthesis = TypeProsthesisRepo.getInstance().getTypeProsthesis(idTypeProsthesis)

        this.technicianPrice = PricesRepository.getInstance()
                .getPrice("typeProsthesis:", idTypeProsthesis, null, technicianId)

        // The !! throws if TypeProsthesisRepo finds no type for idTypeProsthesis, so a valid id is
        // a precondition of start.
        Log.d(TAG_DEBUG, "newPrice = $technicianPrice" + " originalPrice=${this.tempTypeProsthesis!!.price}")
        var resultPrice = 0.0

        // Count only matters for non-removable types: a price of 200.0 with count 2 gives 400.0,
        // and a null count gives 0.0.
        if (this.tempTypeProsthesis!!.removable == 0) {   // non_removable:
            resultPrice = (this.technicianPrice * (this.count ?: 0))
        }
        else{ // removable:
            // With both flags at 0, one technician price is charged as a whole. Otherwise only
            // flags equal to 1 count: down 1 with upper 0 gives 200.0 for a price of 200.0, and a
            // null flag next to a 0 flag gives 0.0.
            resultPrice =
                    if (this.upperRemovable == 0 && this.downRemovable == 0) this.technicianPrice
                    else {
                        Log.e(TAG_DEBUG, "REMOVABLE d = $downRemovable" + " u = $upperRemovable")
                        val d = (if (this.downRemovable != null && this.downRemovable == 1) this.technicianPrice
                        else 0.0)
                        val u = (if (this.upperRemovable == 1) this.technicianPrice
                        else 0.0)
                        (d + u)
                    }
        }

        Log.d(TAG_DEBUG, "RRR=$resultPrice")

        // -------------------------------------------------------------------------- parse riseElement

        if (riseElements != null && riseElements!!.length > 2) {

            // The expected shape is {"riseElements":[{"riseElement":id},...]}. A JSONException
            // stops parsing, but elements already added are kept and still priced.
            try {
                // The !! cannot throw here, because the null and length check above has already
                // passed.
                val riseElements = JSONObject(this.riseElements!!)
                val jsonArray = riseElements.getJSONArray("riseElements")
                for (i in 0 until jsonArray.length()) {
                    val json = jsonArray.getJSONObject(i)
                    riseElementList.add(RiseElementsRepo.getInstance().getRiseElement(json.getString("riseElement")))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        // The local JSONObject is out of scope here, so this logs the property string.
        Log.v(TAG_DEBUG, "riseElements = $riseElements")
        Log.v(TAG_DEBUG, "riseElementList = $riseElementList")
        // set rise Elements
        var price = resultPrice

        for (riseElement in riseElementList) {

            Log.v(TAG_DEBUG, "criterion_typeProsthesis = ${riseElement.criterion_typeProsthesis}")

            // An element applies through its criterion list when that JSON is longer than 2
            // characters. Only when the JSON is missing or shorter does its elementF decide.
            if (riseElement.criterion_typeProsthesis != null && riseElement.criterion_typeProsthesis.length > 2) {
                Log.e(TAG_DEBUG, "${riseElement.name} criterion = ${riseElement.criterion_typeProsthesis}")
                try {
                    val typesProsthesis = JSONObject(riseElement.criterion_typeProsthesis)
                    val jsonTP = typesProsthesis.getJSONArray("typesProsthesis")
                    for (i in 0 until jsonTP.length()) {
                        val json = jsonTP.getJSONObject(i)
                        Log.d(TAG_DEBUG, "typePrsId=${json.getString("typeProsthesis")}")
                        // Each matching entry adds a rise, so a type id repeated in the criterion
                        // adds the rise again.
                        if (json.getString("typeProsthesis") == idTypeProsthesis) {
                            Log.d(TAG_DEBUG, "current idTP=$idTypeProsthesis")
                            // Each rise is computed from resultPrice, not from the running price: resultPrice
                            // 300.0 with rises of 10 and 20 gives 300 + 30 + 60 = 390.0.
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
                // For elementF elements, the rise applies when elementType contains
                // idTypeProsthesis.
                if (riseElementF.elementType.contains(idTypeProsthesis)){
                    price += getRisePrice(riseElement, resultPrice)
                }
            }
        }

        Log.d(TAG_DEBUG, "price=$price")
        return price
    }


    /**================================================================================= getRisePrice
    Input: riseElement,     which rise price we calculate
           resultPrice      type prosthesis price + removable price (if in protez removable)

    If current technician has personal price for selected riseElement then RIO's price calculated with
    this personal price.
    Otherwise selected RIO's price will be calculated according to riseElements' original price

    return: rise price
     */
    private fun getRisePrice (riseElement: RiseElement, resultPrice: Double): Double {
        // get price for rise
        var price = PricesRepository.getInstance().getPrice("riseElements:", riseElement._id, null, technicianId)

        // A personal price counts only when it is above zero. Zero or a negative value falls back
        // to the element's own price.
        if (price > 0) Log.d(TAG_DEBUG, "personalPrice=$resultPrice")
        else {
            price = riseElement.price
            Log.d(TAG_DEBUG, "originalPrice=$resultPrice")
        }
        // Both prices are read as percentages, so an element price of 0 adds nothing.
        return (resultPrice * (price / 100))
    }
    //-------------------------------------------------------------------------------------------- getRisePrice

    //==============================================================================================
    //=============================================== END ==========================================
    //==============================================================================================

    companion object {
        const val TAG_DEBUG = "TempCalcTeethForTech"
    }
}
