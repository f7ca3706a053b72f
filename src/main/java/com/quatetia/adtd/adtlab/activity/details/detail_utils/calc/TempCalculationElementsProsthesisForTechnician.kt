/*
 * Computes what one prosthesis element costs for a technician, in the same way as the doctor
 * calculation but priced with technicianId. start fetches the element and its technician price,
 * then scales that price by count to get a base. It then adds, for each listed rise element that
 * applies to this element, a percentage of that fixed base. The surcharges therefore add up rather
 * than compound. Applicability comes from either a JSON criterion list or, without one, elementF's
 * mainElement.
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

// Price of a prosthesis element for a technician, including its rise elements
class TempCalculationElementsProsthesisForTechnician(
    private var idElementProsthesis: String,
    var technicianId: String,
    var riseElements: String?,
    var count: Int?
) {

    /**
     * This is the per-unit technician price. Because it is internal, code in the same module can
     * read it once start has run.
     */
    internal var technicianPrice = 0.0

    private val riseElementList = ArrayList<RiseElement>()

    companion object {
        const val TAG_DEBUG = "TempCalcElPrsForTechnician"
    }

    fun start(): Double {

        var price = 0.0

        val elementProsthesis = ElementProsthesisRepo.getInstance().getElementProsthesis(idElementProsthesis)

        // The doctor slot is null and technicianId fills the third argument, so the lookup targets
        // the technician.
        technicianPrice = PricesRepository.getInstance().getPrice(
            elementProsthesis,
            null,
            technicianId
        )

        Log.d(
            TAG_DEBUG,
            "newPrice ElProsthesis = $technicianPrice originalPrice=${elementProsthesis.price}"
        )

        // A null count counts as 0, so the whole result is then 0. For example, 80.0 × 2 gives a
        // base of 160.0.
        price += (technicianPrice * (count ?: 0))

        Log.d(TAG_DEBUG, "RRR El Prosthesis=$price")

        // rise prices are percentages of the base element price
        val basePrice = price

        // A value of two characters or fewer, such as "{}", is treated as having no rise elements.
        // Otherwise the expected shape is {"riseElements":[{"riseElement":id}, ...]}.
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
                // On a JSONException, entries parsed before the bad one remain in riseElementList
                // and still count.
                e.printStackTrace()
            }
        }

        Log.d(TAG_DEBUG, "riseElementList.size = ${riseElementList.size}")

        for (riseElement in riseElementList) {
            // A criterion string longer than two characters is parsed as
            // {"elementsProsthesis":[{"elementProsthesis":id}, ...]}. In that case elementF is
            // ignored.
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
                        if (elPrsObj.getString("elementProsthesis") == idElementProsthesis) {
                            Log.d(TAG_DEBUG, "current idElP=$idElementProsthesis")
                            // Every criterion entry equal to this id adds one surcharge, so a
                            // duplicated id doubles it.
                            price += getRisePrice(riseElement, basePrice)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else if (riseElement.elementF != null) {
                Log.d(TAG_DEBUG, "riseElement.elementF != null")
                // This applies when elementF's mainElement contains this element's id.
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
     * Returns initialPrice multiplied by a percentage. The percentage is the technician-specific
     * rise price when that is above 0, otherwise the rise element's list price. For example, a
     * base of 160.0 with a technician price of 25 gives 40.0. With a technician price of 0 and a
     * list price of 5, it gives 8.0.
     */
    private fun getRisePrice(riseElement: RiseElement, initialPrice: Double): Double {

        Log.d(TAG_DEBUG, "getRisePrice")

        val price: Double = PricesRepository.getInstance().getPrice(
            riseElement,
            null,
            technicianId,
        )

        return if (price > 0.0) {
            Log.v(TAG_DEBUG, "personalPrice=$initialPrice")
            initialPrice * (price / 100.0)
        } else {
            Log.v(TAG_DEBUG, "originalPrice=$initialPrice")
            initialPrice * (riseElement.price / 100.0)
        }
    }

}
