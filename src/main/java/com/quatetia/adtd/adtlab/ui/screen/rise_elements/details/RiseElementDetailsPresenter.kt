/*
 * Shows one rise element on the details screen and deletes it. start binds the UiLifecycleScope
 * and reads the Firebase flag. setRiseElement stores the element and launches a coroutine that
 * builds the price, type and element-prosthesis text on the IO dispatcher, then passes it to the
 * view. The flag decides whether names come from the session's Firebase lists or from local JSON
 * criteria and data sources, and whether deletion is a Firebase soft-disable or a local delete
 * with an optional nearby-sync broadcast. close destroys the scope and clears the flag that gates
 * late Firebase error messages.
 */
package com.quatetia.adtd.adtlab.ui.screen.rise_elements.details

import android.content.Intent
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.ConstantsValues
import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource
import com.quatetia.adtd.adtlab.appCore.database.datasource.RiseElementsDataSource
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis
import com.quatetia.adtd.adtlab.appCore.models.RiseElement
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper
import com.quatetia.adtd.adtlab.appCore.repositories.type_prosthesis.TypeProsthesisRepo
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator
import com.quatetia.adtd.adtlab.firebase.models.RiseElementF
import com.quatetia.adtd.adtlab.session.SessionProvider
import com.quatetia.adtd.adtlab.ui.base.UiLifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class RiseElementDetailsPresenter(private val view: RiseElementDetailsContract.View) : RiseElementDetailsContract.Presenter{

    /**
     * Set only by setRiseElement; onEditRiseElementClicked and deleteRiseElement read it, so
     * calling either first throws UninitializedPropertyAccessException.
     */
    private lateinit var mRiseElement: RiseElement

    private var isFirebaseEnabled: Boolean = false
    /**
     * True between start and close; only the Firebase failure listener checks it, because that
     * callback can arrive after the screen has closed.
     */
    private var isActiveScreen = false
    /**
     * Null until start; every launch goes through ?., so setRiseElement and the local delete do
     * nothing before start has run.
     */
    private var scope: UiLifecycleScope? = null

    companion object {
        const val TAG = "RiseElementDetailsPres"
    }

    override fun start(uiScope: UiLifecycleScope) {
        this.scope = uiScope
        this.scope?.onCreate()
        isActiveScreen = true
        // Read once per start, so both display and deletion use the mode that was active when the
        // screen started.
        isFirebaseEnabled = SessionProvider.getInstance().isFirebaseEnabled()
    }

    override fun close() {
        this.scope?.destroy()
        isActiveScreen = false
    }


    override fun setRiseElement(riseElement: RiseElement) {
        this.mRiseElement = riseElement
        this.scope?.launch {
            val name = riseElement.name
            val price: String =
                java.lang.String.format(AppDTLab.getResString(R.string.percentFormat), riseElement.price.toInt())
            // The two parse calls run one after the other, each switching to IO, and both finish
            // before the view is updated.
            val typesProsthesis: String = parseTypesProsthesis(riseElement)
            val elementsProsthesis: String = parseElementsProsthesis(riseElement)
            view.showRiseElementDetails(name, price, typesProsthesis, elementsProsthesis)
            view.hideLoading()
        }
    }

    override fun onEditRiseElementClicked() {
        this.view.goToEditRiseElementScreen(this.mRiseElement)
    }

    override fun deleteRiseElement() {
        view.showLoading("")
        if(isFirebaseEnabled){
            deleteRiseElementFirebase()
        } else {
            // withContext in deleteRiseElementLocal suspends this coroutine, so the view is told
            // of the deletion only after the database work and any sync broadcast are done.
            this.scope?.launch {
                deleteRiseElementLocal()
                // Runs once the local delete has finished.
                view.onRiseElementDeleted()
            }
        }
    }

    private fun deleteRiseElementFirebase() {
        val riseElementsRef = SessionProvider.getInstance().getRiseElementsRef()
        // Firebase deletion is a soft delete: the in-memory element is marked disabled and written
        // back under its firebaseRef instead of being removed.
        mRiseElement.enabled = false
        val riseElementF = RiseElementF(mRiseElement)
        riseElementsRef.child(riseElementF.firebaseRef).setValue(riseElementF)
            .addOnFailureListener {
                Log.e(TAG, "OnFailureListener")
                if (isActiveScreen) {
                    view.showError(AppDTLab.getResString(R.string.common_error))
                }
            }
        // Called as soon as setValue is issued, without waiting for the write. A failure is
        // reported later through the listener, and only while isActiveScreen is true.
        view.onRiseElementDeleted()
    }

    private suspend fun deleteRiseElementLocal() {
        withContext(Dispatchers.IO) {
            RiseElementsDataSource.getInstance().deleteRiseElement(mRiseElement)
            // After the local row is removed, the deletion is queued as a nearby-sync item keyed
            // by the element's _id as an Int.
            if (SharedPreferenceHelper.isNearbySyncEnabled()) {
                // Queue the deletion for nearby sync and notify the sync receiver
                val nearbyObject = SyncMessageGenerator.getRiseElementDeleteMessage(mRiseElement)
                SyncHelper.addNeedSyncElement(
                    ConstantsValues.TYPE_SYNC_DELETE_RISE_ELEMENT,
                    ConstantsValues.MODE_SYNC_DELETE,
                    mRiseElement._id.toInt(),
                    nearbyObject
                )
                // Tells the sync receiver that a pending item exists; the extra carries NEED_SYNC
                // as the requested service action.
                val intent = Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION")
                intent.putExtra(
                    "nsd_service_action",
                    ConstantsValues.NEED_SYNC
                )
                AppDTLab.getContext().sendBroadcast(intent)
            }
        }
    }

    private suspend fun parseElementsProsthesis(riseElement: RiseElement): String {
        return withContext(Dispatchers.IO){
            // Each matched name is appended followed by ",\n"; the flag below records whether
            // anything was appended, so the trailing separator can be trimmed.
            var elementsProsthesisString = ""
            var isElementsProsthesisExists = false
            if (isFirebaseEnabled) {
                val elementsProsthesisList: List<ElementProsthesis> =
                    SessionProvider.getInstance().getElementsProsthesis()
                // Reads elementF from mRiseElement, not from the parameter; the cast throws
                // ClassCastException if elementF is not a RiseElementF.
                val criterion = mRiseElement.elementF as RiseElementF
                // Output follows the order of mainElement ids, and every list entry with a
                // matching _id is appended, so duplicate ids repeat names.
                for (mainElement in criterion.mainElement) {
                    for (elementsProsthesis in elementsProsthesisList) {
                        if (elementsProsthesis._id == mainElement) {
                            elementsProsthesisString += elementsProsthesis.name + ",\n"
                            isElementsProsthesisExists = true
                        }
                    }
                }
            } else {
                // A null or empty criterion skips parsing, and the result is an empty string.
                if (riseElement.criterion_elementProsthesis != null
                    && riseElement.criterion_elementProsthesis != ""
                ) {
                    val elementsProsthesisDataSource =
                        ElementsProsthesisDataSource.getInstance()
                    val criterionJSON: JSONObject
                    val jsonArray: JSONArray
                    try {
                        // Expects an object whose "elementsProsthesis" array holds objects with an
                        // "elementProsthesis" id. If a JSONException occurs partway, names
                        // appended before it are kept and still trimmed.
                        criterionJSON = JSONObject(riseElement.criterion_elementProsthesis)
                        jsonArray = criterionJSON.getJSONArray("elementsProsthesis")
                        val length = jsonArray.length()
                        for (i in 0 until length) {
                            val jsonObject = jsonArray.getJSONObject(i)
                            elementsProsthesisString +=
                                elementsProsthesisDataSource.getElementProsthesisById(
                                    jsonObject.getString(
                                        "elementProsthesis"
                                    )
                                ).name + ",\n"
                            isElementsProsthesisExists = true
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
            if (isElementsProsthesisExists) {
                // Removes the last ",\n"; for names A and B, "A,\nB,\n" becomes "A,\nB".
                elementsProsthesisString = elementsProsthesisString.substring(
                    0,
                    elementsProsthesisString.length - 2
                )
            }
            elementsProsthesisString
        }
    }

    /**
     * Mirrors parseElementsProsthesis, but matches criterion.elementType against the session's
     * types in Firebase mode. Locally it reads the "typesProsthesis" array and resolves each
     * "typeProsthesis" id through TypeProsthesisRepo.
     */
    private suspend fun parseTypesProsthesis(riseElement: RiseElement): String {
        return withContext(Dispatchers.IO){
            var typesProsthesisString = ""
            var isTypesProsthesisExists = false
            if (isFirebaseEnabled) {
                val typesProsthesisList: List<TypeProsthesis> =
                    SessionProvider.getInstance().getTypesProsthesis()
                val criterion = mRiseElement.elementF as RiseElementF
                for (elementType in criterion.elementType) {
                    for (typesProsthesis in typesProsthesisList) {
                        if (typesProsthesis._id == elementType) {
                            typesProsthesisString += typesProsthesis.name + ",\n"
                            isTypesProsthesisExists = true
                        }
                    }
                }
            } else {
                if (riseElement.criterion_typeProsthesis != null
                    && riseElement.criterion_typeProsthesis != ""
                ) {
                    val criterionJSON: JSONObject
                    val jsonArray: JSONArray
                    try {
                        criterionJSON = JSONObject(riseElement.criterion_typeProsthesis)
                        jsonArray = criterionJSON.getJSONArray("typesProsthesis")
                        val length = jsonArray.length()
                        for (i in 0 until length) {
                            val jsonObject = jsonArray.getJSONObject(i)
                            typesProsthesisString +=
                                TypeProsthesisRepo.getInstance()
                                    .getTypeProsthesis(jsonObject.getString("typeProsthesis")).name + ",\n"
                            isTypesProsthesisExists = true
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
            // Strips the trailing two-character separator only when at least one name was added,
            // so an empty result stays empty.
            if (isTypesProsthesisExists) {
                typesProsthesisString = typesProsthesisString.substring(
                    0,
                    typesProsthesisString.length - 2
                )
            }
            typesProsthesisString
        }
    }
}
