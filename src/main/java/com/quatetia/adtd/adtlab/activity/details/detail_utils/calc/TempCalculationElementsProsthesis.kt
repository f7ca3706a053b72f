/*
 * Computes what one prosthesis element costs for a doctor, including its surcharges. start looks
 * up the element and asks PricesRepository for its price for doctorID, then multiplies that price
 * by count. It then adds a surcharge for each rise element listed in the riseElements JSON that
 * applies to this element. Each surcharge is a percentage of the count-scaled base rather than of
 * the running total, so surcharges do not compound. getRisePrice picks the percentage.
 */
package com.quatetia.adtd.adtlab.activity.details.detail_utils.calc

import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.RiseElement
import com.quatetia.adtd.adtlab.appCore.repositories.elements_prosthesis.ElementProsthesisRepo
import com.quatetia.adtd.adtlab.appCore.repositories.prices.PricesRepository
import com.quatetia.adtd.adtlab.appCore.repositories.rise_elements.RiseElementsRepo
import com.quatetia.adtd.adtlab.firebase.models.RiseElementF

import org.json.JSONException
import org.json.JSONObject

// Price of a prosthesis element for a doctor, including its rise elements
class TempCalculationElementsProsthesis(
    var idElementProsthesis: String,
    var count: Int? = 0,
    var doctorID: String? = null,
    var riseElements: String? = null
) {

    /**
     * This is the per-unit price for this doctor, with doctorID in the doctor slot and no
     * technician. It is set only by start.
     */
    private var doctorPrice = 0.0

    /**
     * start fills this list from riseElements, in the same order as the JSON array.
     */
    private val riseElementList = ArrayList<RiseElement>()

    companion object {
        const val TAG_DEBUG = "TempCalcElsProsthesis"
    }

    fun start(): Double {

        var price = 0.0

        val elementProsthesis = ElementProsthesisRepo.getInstance().getElementProsthesis(idElementProsthesis)

        doctorPrice = PricesRepository.getInstance().getPrice(
            elementProsthesis,
            doctorID,
            null
        )

        Log.d(
            TAG_DEBUG,
            "newPrice ElProsthesis = $doctorPrice originalPrice=${elementProsthesis.price}"
        )

        // A null count is treated as 0, which makes the base and every surcharge 0. For example,
        // 120.0 × 3 gives 360.0.
        price += (doctorPrice * (count ?: 0))

        Log.d(TAG_DEBUG, "RRR El Prosthesis=$price")

        // rise prices are percentages of the base element price
        val basePrice = price

        // Strings of two characters or fewer, such as "{}", are skipped without parsing. Otherwise
        // the expected shape is {"riseElements":[{"riseElement":id}, ...]}.
        if (riseElements != null && riseElements!!.length > 2) {
            try {
                val riseElementsJSONArray = JSONObject(riseElements).getJSONArray("riseElements")
                for (i in 0 until riseElementsJSONArray.length()) {
                    val riseElementObj = riseElementsJSONArray.getJSONObject(i)
                    val riseElement = RiseElementsRepo.getInstance().getRiseElement(
                        riseElementObj.getString("riseElement")
                    )
                    riseElementList.add(riseElement)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        for (riseElement in riseElementList) {
            // When a criterion of more than two characters is present, it decides whether the rise
            // element applies, and elementF is then never consulted.
            if (riseElement.criterion_elementProsthesis != null && riseElement.criterion_elementProsthesis!!.length > 2) {
                Log.e(
                    TAG_DEBUG,
                    riseElement.name + " criterion = " + riseElement.criterion_elementProsthesis
                )
                try {
                    val elementsProsthesisArr =
                        JSONObject(riseElement.criterion_elementProsthesis)
                            .getJSONArray("elementsProsthesis")
                    for (j in 0 until elementsProsthesisArr.length()) {
                        val elPrsObj = elementsProsthesisArr.getJSONObject(j)
                        Log.d(TAG_DEBUG, "elPrsId=" + elPrsObj.getString("elementProsthesis"))
                        // Each matching entry adds the surcharge once, so an id listed twice in
                        // one criterion adds it twice.
                        if (elPrsObj.getString("elementProsthesis") == idElementProsthesis) {
                            Log.d(TAG_DEBUG, "current idElP=$idElementProsthesis")
                            price += getRisePrice(riseElement, basePrice)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else if (riseElement.elementF != null) {
                // This branch is the fallback with no criterion: the rise element applies when its
                // mainElement contains this element's id.
                if ((riseElement.elementF as RiseElementF).mainElement.contains(
                        idElementProsthesis
                    )
                ) {
                    price += getRisePrice(riseElement, basePrice)
                }
            }
        }

        Log.d(TAG_DEBUG, "price=$price")

        return price

    }

    /**
     * Returns initialPrice times a percentage. The percentage is the per-doctor rise price when
     * that is above 0, and otherwise the rise element's own price. For example, a base of 360.0
     * with a doctor price of 10 gives 36.0. With a doctor price of 0 and a list price of 15, it
     * gives 54.0.
     */
    private fun getRisePrice(riseElement: RiseElement, initialPrice: Double): Double {

        val price: Double = PricesRepository.getInstance().getPrice(
            riseElement,
            doctorID,
            null
        )

        return if (price > 0.0) {
            Log.d(TAG_DEBUG, "personalPrice=$initialPrice")
            initialPrice * (price / 100.0)
        } else {
            Log.d(TAG_DEBUG, "originalPrice=$initialPrice")
            initialPrice * (riseElement.price / 100.0)
        }
    }

}
