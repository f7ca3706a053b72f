/*
 * Runs the add/edit screen for a rise element. start stores the UI scope and reads the Firebase
 * flag once, and loadData then fills mRiseElement, which every other method reads or changes. The
 * view is given both prosthesis lists together with parallel Boolean lists marking what is already
 * selected. On save, input is validated and the element is written either to Firebase or to the
 * local database. A local save can also queue a nearby-sync message and send a broadcast.
 */
package com.quatetia.adtd.adtlab.ui.screen.rise_elements.add_edit

import android.content.Intent

import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.ConstantsValues
import com.quatetia.adtd.adtlab.appCore.database.datasource.RiseElementsDataSource
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis
import com.quatetia.adtd.adtlab.appCore.models.RiseElement
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper
import com.quatetia.adtd.adtlab.appCore.repositories.elements_prosthesis.ElementProsthesisRepo
import com.quatetia.adtd.adtlab.appCore.repositories.rise_elements.RiseElementsRepo
import com.quatetia.adtd.adtlab.appCore.repositories.type_prosthesis.TypeProsthesisRepo
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator
import com.quatetia.adtd.adtlab.firebase.models.RiseElementF
import com.quatetia.adtd.adtlab.session.SessionProvider
import com.quatetia.adtd.adtlab.ui.base.UiLifecycleScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONException
import org.json.JSONObject

class RiseElementAddEditPresenter(private val view: RiseElementAddEditContract.View) : RiseElementAddEditContract.Presenter {

    /**
     * Set only by loadData, so any call that touches it before loadData throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mRiseElement: RiseElement
    /**
     * Stays null until start, and every scope?.launch before then silently runs nothing.
     */
    private var scope: UiLifecycleScope? = null

    private var isActiveScreen = false
    /**
     * Read once in start and never refreshed. It picks both the save path and whether selections
     * live in elementF lists or in the JSON criterion strings.
     */
    private var firebaseEnabled = false

    /**
     * start must come before loadData, because loadData's coroutine and initEmptyElement depend on
     * the scope and flag set here.
     */
    override fun start(uiScope: UiLifecycleScope) {
        scope = uiScope
        scope?.onCreate()
        isActiveScreen = true
        val sessionProvider = SessionProvider.getInstance()
        firebaseEnabled = sessionProvider.isFirebaseEnabled
    }

    override fun close() {
        scope?.destroy()
        isActiveScreen = false
    }

    /**
     * A null argument means add mode. A given element with an _id is replaced by a fresh copy from
     * the repository before the lists are matched against it.
     */
    override fun loadData(riseElement: RiseElement?) {
        view.showLoading("")
        mRiseElement = riseElement ?: initEmptyElement()
        scope?.launch {
            if (mRiseElement._id != null) {
                mRiseElement = RiseElementsRepo.getInstance().getRiseElement(mRiseElement._id)
                Log.v(TAG, "mRiseElement = $mRiseElement")
                // toInt truncates, so a stored price of 12.7 is shown as "12".
                view.showRiseElementDetails(mRiseElement.name, mRiseElement.price.toInt().toString())
            }

            val elementsProsthesisList = ElementProsthesisRepo.getInstance().getElementProsthesisList()
            val elementsProsthesisSelectedList = parseElementsProsthesisList(mRiseElement, elementsProsthesisList)
            view.setElementsProsthesisList(elementsProsthesisList, elementsProsthesisSelectedList)

            val typesProsthesisList = TypeProsthesisRepo.getInstance().getTypeProsthesisListActive(null)
            val typesProsthesisSelectedList = parseTypesProsthesisList(mRiseElement, typesProsthesisList)
            view.setTypesProsthesisList(typesProsthesisList, typesProsthesisSelectedList)

            view.hideLoading()
        }
    }

    /**
     * In Firebase mode it attaches an empty RiseElementF so that later casts of elementF to
     * RiseElementF succeed for a new element.
     */
    private fun initEmptyElement(): RiseElement {
        val riseElement = RiseElement(null, null, "", "", 0, 0, true)
        if (firebaseEnabled) {
            riseElement.elementF = RiseElementF()
        }
        return riseElement
    }

    /**
     * Local-mode selection, stored as the raw JSON string that parseTypesProsthesisList later
     * reads.
     */
    override fun onTypesProsthesisSelected(typesProsthesis: String?) {
        mRiseElement.criterion_typeProsthesis = typesProsthesis
    }

    override fun onElementsProsthesisSelected(elementsProsthesis: String?) {
        mRiseElement.criterion_elementProsthesis = elementsProsthesis
    }

    /**
     * Firebase-mode selection. The unchecked cast throws ClassCastException if elementF is not a
     * RiseElementF.
     */
    override fun onTypesProsthesisSelected(selectedTypesProsthesis: ArrayList<String>) {
        (mRiseElement.elementF as RiseElementF).elementType = selectedTypesProsthesis
    }

    override fun onElementsProsthesisSelected(selectedElementsProsthesis: ArrayList<String>) {
        (mRiseElement.elementF as RiseElementF).mainElement = selectedElementsProsthesis
    }

    override fun isFirebaseEnabled(): Boolean {
        return firebaseEnabled
    }

    /**
     * A new element gets its _id only during save, so the title stays "add" until then.
     */
    override fun getTitle(): String {
        return if (mRiseElement._id == null) AppDTLab.getResString(R.string.add_title) else AppDTLab.getResString(R.string.edit_title)
    }

    /**
     * The percent text is stored as the element's price. The Firebase path runs on the calling
     * thread, while the local path runs in the UI scope.
     */
    override fun onSaveClicked(title: String, percent: String) {
        if (validInput(title, percent)) {
            view.showLoading("")
            mRiseElement.name = title
            // validInput has already checked that percent parses as a Double.
            mRiseElement.price = percent.toDouble()

            if (firebaseEnabled) {
                saveRiseElementToFirebase()
            } else {
                scope?.launch {
                    saveRiseElementLocal()
                    view.onElementSaved(mRiseElement)
                }
            }

        } else {
            view.showError(AppDTLab.getResString(R.string.some_required_fields_are_not_filled))
        }
    }

    /**
     * Fails on an empty title or an unparsable number, for example percent "abc". In Firebase mode
     * it also fails when both selection lists are empty. In local mode it needs at least one
     * non-empty criterion string, so "Gold"/"15" with both criteria "" returns false.
     */
    private fun validInput(title: String, percent: String): Boolean {
        val riseElementF = mRiseElement.elementF as? RiseElementF
        if (title == "" || percent.toDoubleOrNull() == null || firebaseEnabled && riseElementF != null && riseElementF.elementType.isEmpty() && riseElementF.mainElement.isEmpty()) {
            return false
        }
        if (firebaseEnabled) {
            return true
        }
        if (mRiseElement.criterion_typeProsthesis.isNotEmpty()) {
            return true
        }
        return mRiseElement.criterion_elementProsthesis.isNotEmpty()
    }

    /**
     * A new element takes its id from push().key before being wrapped in a RiseElementF and
     * written.
     */
    private fun saveRiseElementToFirebase() {
        Log.e(TAG, "Saved Rise Element = $mRiseElement")
        val sessionProvider = SessionProvider.getInstance()
        val riseElementsRef = sessionProvider.riseElementsRef
        if (mRiseElement._id == null) {
            val id = riseElementsRef.push().key
            if (id == null) {
                view.showError(AppDTLab.getResString(R.string.common_error))
                return
            } else {
                mRiseElement._id = id
            }
        }
        val riseElementF = RiseElementF(mRiseElement)
        // The write is asynchronous, so onElementSaved below fires right away, and a later failure
        // only shows an error.
        riseElementsRef.child(riseElementF.firebaseRef).setValue(riseElementF).addOnFailureListener {
            Log.e(TAG, "OnFailureListener")
            view.showError(AppDTLab.getResString(R.string.common_error))
        }
        view.onElementSaved(mRiseElement)
    }

    /**
     * Runs on the IO dispatcher and creates the element when it has no _id, otherwise updates it.
     * The sync steps use the element returned by the data source.
     */
    private suspend fun saveRiseElementLocal() = withContext(Dispatchers.IO) {
        val dataSource = RiseElementsDataSource.getInstance()
        val riseElement = if (mRiseElement._id == null) {
            dataSource.createRiseElement(mRiseElement)
        } else {
            dataSource.updateRiseElement(mRiseElement)
        }
        val context = AppDTLab.getContext()
        val isNearbySyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(context)
        if (isNearbySyncEnabled) {
            val appSyncData = SyncMessageGenerator.getRiseElementMessage(riseElement)
            // The local id must parse as an Int, or toInt throws NumberFormatException.
            val id = riseElement._id.toInt()
            SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_RISE_ELEMENT, 1, id, appSyncData)
            if (isNearbySyncEnabled) {
                // This broadcast tells the nearby-sync receiver that a pending element was queued.
                val intent = Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION")
                intent.putExtra("nsd_service_action", ConstantsValues.NEED_SYNC)
                context.sendBroadcast(intent)
            }
        }
    }

    /**
     * Returns one flag per entry, in the same order as typesProsthesisList. For ids [a, b, c] and
     * JSON {"typesProsthesis":[{"typeProsthesis":"c"}]}, the result is [false, false, true].
     */
    private suspend fun parseTypesProsthesisList(riseElement: RiseElement, typesProsthesisList: List<TypeProsthesis>): List<Boolean> = withContext(Dispatchers.IO) {
        val selectedTypesProsthesis = ArrayList<Boolean>()
        for (ignored in typesProsthesisList) {
            selectedTypesProsthesis.add(false)
        }
        // The Firebase branch reads mRiseElement rather than the parameter; loadData passes the
        // same object to both.
        if (firebaseEnabled) {
            val selectedItems = (mRiseElement.elementF as RiseElementF).elementType
            for (selectedItemId in selectedItems) {
                for (i in typesProsthesisList.indices) {
                    if (typesProsthesisList[i]._id == selectedItemId) {
                        selectedTypesProsthesis[i] = true
                    }
                }
            }
        } else if (riseElement.criterion_typeProsthesis != "") {
            try {
                // On malformed JSON or a missing key, flags already set before the exception stay
                // true, and the rest stay false.
                val jsonArray = JSONObject(riseElement.criterion_typeProsthesis).getJSONArray("typesProsthesis")
                for (i in 0 until jsonArray.length()) {
                    val obj = jsonArray.getJSONObject(i)
                    for (j in typesProsthesisList.indices) {
                        // getString throws JSONException when the key is missing, which lands in
                        // the catch below.
                        val id = obj.getString("typeProsthesis")
                        if (typesProsthesisList[j]._id == id) {
                            selectedTypesProsthesis[j] = true
                        }
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
        return@withContext selectedTypesProsthesis
    }

    /**
     * Mirrors parseTypesProsthesisList, using mainElement in Firebase mode and the keys
     * "elementsProsthesis" and "elementProsthesis" in local mode.
     */
    private suspend fun parseElementsProsthesisList(riseElement: RiseElement, elementsProsthesisList: List<ElementProsthesis>): MutableList<Boolean> = withContext(Dispatchers.IO) {
        val selectedElementsProsthesis = ArrayList<Boolean>()
        for (ignored in elementsProsthesisList) {
            selectedElementsProsthesis.add(false)
        }
        if (firebaseEnabled) {
            val selectedItems = (mRiseElement.elementF as RiseElementF).mainElement
            for (selectedItemId in selectedItems) {
                for (i in elementsProsthesisList.indices) {
                    if (elementsProsthesisList[i]._id == selectedItemId) {
                        selectedElementsProsthesis[i] = true
                    }
                }
            }
        } else if (riseElement.criterion_elementProsthesis != "") {
            try {
                val jsonArray = JSONObject(riseElement.criterion_elementProsthesis).getJSONArray("elementsProsthesis")
                for (i in 0 until jsonArray.length()) {
                    val obj = jsonArray.getJSONObject(i)
                    for (j in elementsProsthesisList.indices) {
                        // Read again for each candidate entry, and a missing key aborts parsing
                        // through the catch below.
                        val id = obj.getString("elementProsthesis")
                        if (elementsProsthesisList[j]._id == id) {
                            selectedElementsProsthesis[j] = true
                        }
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
        return@withContext selectedElementsProsthesis
    }

    companion object {
        /**
         * Log tag for this presenter's Log.v and Log.e calls.
         */
        const val TAG = "RiseElementEditPres"
    }
}
