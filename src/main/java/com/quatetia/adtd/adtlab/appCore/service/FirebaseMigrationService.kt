/*
 * Copies a user's locally stored records into the Firebase Realtime Database, one record at a
 * time, while a bound client watches progress. startService collects the records from the local
 * data sources into one ordered queue and waits for FirebaseDataLoader to report. It then uploads
 * the head of the queue and moves on only when that write succeeds, going back to the disk
 * executor for each next step and posting progress, failure and finish to the main thread. A
 * persisted MigrationCache maps each old local id to its new Firebase key, so later records can
 * rewrite their references and a rerun skips what was already uploaded. Orders run a three-step
 * chain: audio records, then photos, then the order itself.
 */
package com.quatetia.adtd.adtlab.appCore.service

import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.IBinder
import com.google.gson.Gson
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.database.datasource.CAD_CAMsDataSource
import com.quatetia.adtd.adtlab.appCore.database.datasource.CastsDataSource
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource
import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource
import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource
import com.quatetia.adtd.adtlab.appCore.database.datasource.NotesDataSource
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesDataSource
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesForTechniciansDataSource
import com.quatetia.adtd.adtlab.appCore.database.datasource.RiseElementsDataSource
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM
import com.quatetia.adtd.adtlab.appCore.models.Cast
import com.quatetia.adtd.adtlab.appCore.models.Detail
import com.quatetia.adtd.adtlab.appCore.models.Doctor
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis
import com.quatetia.adtd.adtlab.appCore.models.Note
import com.quatetia.adtd.adtlab.appCore.models.RiseElement
import com.quatetia.adtd.adtlab.appCore.models.Technician
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis
import com.quatetia.adtd.adtlab.appCore.models.riseElement.TypeProsthesisCriterion
import com.quatetia.adtd.adtlab.appCore.repositories.FirebaseDataLoader
import com.quatetia.adtd.adtlab.appCore.repositories.cad_cam.CadCamRepo
import com.quatetia.adtd.adtlab.appCore.repositories.cad_cam.workers.CadCamCreator
import com.quatetia.adtd.adtlab.appCore.repositories.cast.CastRepo
import com.quatetia.adtd.adtlab.appCore.repositories.cast.workers.FirebaseCastWorker
import com.quatetia.adtd.adtlab.appCore.repositories.doctor.DoctorRepo
import com.quatetia.adtd.adtlab.appCore.repositories.doctor.workers.FirebaseDoctorWorker
import com.quatetia.adtd.adtlab.appCore.repositories.media.MediaRepo
import com.quatetia.adtd.adtlab.appCore.repositories.technician.TechnicianRepo
import com.quatetia.adtd.adtlab.appCore.repositories.technician.workers.TechnicianCreator
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths
import com.quatetia.adtd.adtlab.appCore.utils.files.isUri
import com.quatetia.adtd.adtlab.appCore.utils.files.parseAvatarUri
import com.quatetia.adtd.adtlab.appCore.utils.optional.toPrice
import com.quatetia.adtd.adtlab.appCore.utils.prefs.PrivatePreferenceHelper
import com.quatetia.adtd.adtlab.firebase.models.CasterF
import com.quatetia.adtd.adtlab.firebase.models.DoctorF
import com.quatetia.adtd.adtlab.firebase.models.ElementProsthesisF
import com.quatetia.adtd.adtlab.firebase.models.NoteF
import com.quatetia.adtd.adtlab.firebase.models.OrderF
import com.quatetia.adtd.adtlab.firebase.models.RiseElementF
import com.quatetia.adtd.adtlab.firebase.models.TechnicianF
import com.quatetia.adtd.adtlab.firebase.models.TypeProsthesisF
import com.quatetia.adtd.adtlab.session.SessionProvider
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.util.UUID

/**
 * Bound service that hosts the migration. Clients get this instance through LocalBinder, register
 * a FirebaseMigrationCallback and then call startService. The work runs on the AppDTLab executors,
 * not in onStartCommand.
 */
class FirebaseMigrationService : Service() {
    companion object {
        const val TAG = "FirebaseMigrationSrvc"
    }

    /**
     * Handed to every binding client, and it returns this same service instance, so all clients
     * share one queue and one progress counter.
     */
    private val mBinder: IBinder = LocalBinder()

    /**
     * Rebuilt from the JSON saved in PrivatePreferenceHelper when the service is constructed, so
     * id mappings and the started/finished flags from an earlier, interrupted run carry into this
     * one.
     */
    private val migrationCache = MigrationCache.getInstance()

    /**
     * Upload queue filled by prepareData. Its order is a dependency order, because each later kind
     * looks up ids that earlier kinds put into migrationCache.
     */
    private val dataElements = ArrayList<DataElement>()

    var isDataUploading: Boolean = false
    /**
     * Index of the queue entry currently being uploaded. Only onElementUploaded raises it, so
     * after a failure it still points at the element that failed.
     */
    private var currentElement: Int = 0
    /**
     * Length of the queue, taken once in startUploadData; uploadElement compares the index against
     * it to decide when to finish.
     */
    private var totalSize = 0

    /**
     * Receives onJobStarted on the caller's thread and every other event through the main-thread
     * executor; when it is null, events are dropped.
     */
    internal var callback: FirebaseMigrationCallback? = null

    override fun onBind(intent: Intent?): IBinder? {
        return mBinder
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "onCreate")
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        Log.d(TAG, "onStartCommand")
        // START_STICKY asks the system to recreate the service after it is killed. No upload
        // starts here; uploads start only through startService.
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy")
    }

    fun setServiceCallback(callback: FirebaseMigrationCallback) {
        this.callback = callback
    }

    /**
     * Entry point for a bound client. onJobStarted fires at once on the calling thread, then queue
     * building and the upload loop move to the disk executor, so local database reads and Firebase
     * setup stay off the calling thread.
     */
    fun startService() {
        callback?.onJobStarted()
        AppDTLab.appExecutors.diskIO().execute {
            prepareData()
            // Runs after prepareData in the same executor task, so the queue is complete before
            // any upload can begin.
            updateFirebaseCache()
        }
    }

    inner class LocalBinder : Binder() {
        fun getService(): FirebaseMigrationService {
            return this@FirebaseMigrationService
        }
        /**
         * Kotlin property view of getService; JvmName makes Java callers see its getter as
         * serviceOf().
         */
        @get:JvmName("serviceOf") val service: FirebaseMigrationService get() = getService()
    }

    /**
     * Events from the upload loop. onProgress carries a readable label and a percent from
     * getUpgradingProgress. onFailure ends the chain, because no further element is scheduled
     * after it.
     */
    interface FirebaseMigrationCallback {
        fun onJobStarted()
        fun onProgress(text: String, percent: Int)
        fun onFinish()
        fun onFailure(errorMsg: String)
    }

    /**
     * Waits for FirebaseDataLoader to finish loading before uploading. The lambda may be invoked
     * more than once, and the local flag stops a second invocation from restarting the queue.
     */
    private fun updateFirebaseCache() {
        Log.v(TAG, "listenFirebaseCache")
        var isCacheLoaded = false
        val firebaseDataLoader = FirebaseDataLoader {
            // starts the upload only once
            if (!isCacheLoaded) {
                isCacheLoaded = true
                // The persisted migrationStarted flag tells a fresh run from a resumed one. Only
                // the first run wipes the user's Firebase nodes; a rerun keeps what was already
                // uploaded so cached entries can be skipped.
                if (!migrationCache.migrationStarted) {
                    clearPreviousUserData()
                    // Set after the wipe and saved at once by its setter, so a crash after this
                    // point does not wipe again on the next start.
                    migrationCache.migrationStarted = true
                }
                // The first upload runs on whatever thread the loader calls back on; each later
                // one is moved to the disk executor by onElementUploaded.
                startUploadData()
            }
        }
        firebaseDataLoader.execute()
    }

    internal fun clearPreviousUserData() {
        // Issues removal of the nine user data nodes under the session's references. The upload
        // queue starts right after these calls without looking at their results.
        SessionProvider.getInstance().technicianRef.removeValue()
        SessionProvider.getInstance().doctorRef.removeValue()
        SessionProvider.getInstance().typesProsthesisRef.removeValue()
        SessionProvider.getInstance().elementsProsthesisRef.removeValue()
        SessionProvider.getInstance().cadCamRef.removeValue()
        SessionProvider.getInstance().casterRef.removeValue()
        SessionProvider.getInstance().riseElementsRef.removeValue()
        SessionProvider.getInstance().ordersRef.removeValue()
        SessionProvider.getInstance().notesRef.removeValue()
    }

    /**
     * Builds the queue in dependency order. Technicians and doctors come first because prices,
     * notes and orders map their ids. Prosthesis types and elements come before rise elements,
     * whose criteria reference them. Casts and CAD/CAM entries come before orders, and the last
     * order number goes at the end.
     */
    private fun prepareData() {
        Log.v(TAG, "prepareData")
        TechniciansDataSource.getInstance().technicians.forEach {
            // Technicians with isAdmin equal to 1 are left out, so they get no mapping. Orders
            // pointing at them fall back to masterTechnicianRef in uploadOrder, and their prices
            // are dropped.
            if (it.isAdmin != 1) {
                dataElements.add(DataElement(it))
            }
        }
        DoctorsDataSource.getInstance().doctorsByRating.forEach {
            dataElements.add(DataElement(it))
        }
        TypesProsthesisDataSource.getInstance().typesProsthesis.forEach {
            dataElements.add(DataElement(it))
        }
        ElementsProsthesisDataSource.getInstance().elementsProsthesisList.forEach {
            dataElements.add(DataElement(it))
        }
        CastsDataSource.getInstance().allCasts.forEach {
            dataElements.add(DataElement(it))
        }
        CAD_CAMsDataSource.getInstance().caD_CAMs.forEach {
            dataElements.add(DataElement(it))
        }
        RiseElementsDataSource.getInstance().riseElementsList.forEach {
            dataElements.add(DataElement(it))
        }
        NotesDataSource.getInstance().notes.forEach {
            dataElements.add(DataElement(it))
        }
        DetailsDataSource.getInstance().allOrders.forEach {
            dataElements.add(DataElement(it))
        }
        // Appended last so the counter is written only after every order. Because of this entry
        // the queue is never empty.
        dataElements.add(DataElement(LastOrderId(DetailsDataSource.getInstance().lastDetailId.toInt())))
    }

    /**
     * Called from the loader callback. It fixes totalSize once and starts the chain at the current
     * index, which is 0 for a fresh service.
     */
    internal fun startUploadData() {
        Log.v(TAG, "starUploadData")
        totalSize = dataElements.size
        Log.v(TAG, "totalSize = $totalSize")
        uploadElement()
    }

    /**
     * Ends the chain: nothing calls onElementUploaded after a failure, so the rest of the queue
     * stays unsent until startService runs again.
     */
    private fun onFailureUploading(errorMsg: String) {
        Log.v(TAG, "onFailureUploading")
        AppDTLab.appExecutors.mainThread().execute { callback?.onFailure(errorMsg) }
    }

    /**
     * Advances the index and schedules the next element as a new disk-executor task. As a result
     * the next upload never runs on a Firebase listener thread, and the call stack does not grow
     * with each element.
     */
    private fun onElementUploaded() {
        currentElement++
        AppDTLab.appExecutors.diskIO().execute { uploadElement() }
    }

    /**
     * Uploads the element at currentElement. Once all totalSize entries are done, it records the
     * finish in the persisted cache and notifies the callback instead.
     */
    private fun uploadElement() {
        if (currentElement < totalSize) {
            uploadNextElement(dataElements[currentElement])
        } else {
            // Persisted through the setter, so the finished state survives an app restart.
            migrationCache.migrationFinished = true
            AppDTLab.appExecutors.mainThread().execute { callback?.onFinish() }
        }
    }

    private fun uploadNextElement(element: DataElement) {
        Log.v(TAG, "uploadNextElement")
        // Dispatches on the runtime type stored in DataElement. A type with no branch here matches
        // nothing, and then nothing advances the chain.
        when (val tmpElement = element.element) {
            is Technician -> {
                uploadTechnician(tmpElement)
            }
            is Doctor -> {
                uploadDoctor(tmpElement)
            }
            is Cast -> {
                uploadCast(tmpElement)
            }
            is CAD_CAM -> {
                uploadCadCam(tmpElement)
            }
            is TypeProsthesis -> {
                uploadTypeProsthesis(tmpElement)
            }
            is ElementProsthesis -> {
                uploadElementProsthesis(tmpElement)
            }
            is RiseElement -> {
                uploadRiseElement(tmpElement)
            }
            is Note -> {
                uploadNote(tmpElement)
            }
            is Detail -> {
                // The nesting fixes the order. Audio uploads fill currentOrderRecords and photo
                // uploads fill currentOrderPhotos; only then does uploadOrder read both lists into
                // the order.
                uploadOrderRecords(tmpElement) {
                    uploadOrderImages(tmpElement) {
                        uploadOrder(tmpElement)
                    }
                }
            }
            is LastOrderId -> {
                setLastOrderId(tmpElement)
            }
        }
    }

    /**
     * Progress is posted before the cache check, so skipped technicians still move the progress
     * bar. currentId is read first because the cache maps the old id to the _id of the technician
     * passed back on save.
     */
    private fun uploadTechnician(currentTechnician: Technician) {
        Log.v(TAG, "uploadTechnician ")
        val currentId = currentTechnician._id
        AppDTLab.appExecutors.mainThread().execute {
            callback?.onProgress(
                "In progress: ${AppDTLab.getResString(R.string.technician)} - ${currentTechnician.shortName}",
                getUpgradingProgress()
            )
        }
        // A cached old id means this technician was uploaded in an earlier run, so it is skipped
        // without a network call.
        if (migrationCache.containsTechnician(currentId)) {
            onElementUploaded()
        } else {
            // Attaches the Firebase form of the technician before TechnicianCreator writes it,
            // using the avatar Uri produced by parseAvatarUri.
            currentTechnician.technicianF = TechnicianF(currentTechnician)
            TechnicianCreator(
                object : TechnicianRepo.OnTechnicianSavedCallback {
                    override fun onTechnicianSaved(technician: Technician) {
                        migrationCache.addTechnician(currentId, technician)
                        onElementUploaded()
                    }

                    override fun onFailure(errorMsg: String) {
                        onFailureUploading(errorMsg)
                    }
                },
                currentTechnician
            ).saveTechnicianToFirebase(currentTechnician.avatar.parseAvatarUri())
        }
    }

    /**
     * Uses the same skip-or-upload pattern as technicians. The resulting doctor key is what price
     * maps and orders later use in place of the local doctor id.
     */
    private fun uploadDoctor(currentDoctor: Doctor) {
        Log.v(TAG, "uploadDoctor")
        val currentId = currentDoctor._id
        AppDTLab.appExecutors.mainThread().execute {
            callback?.onProgress(
                "In progress: ${AppDTLab.getResString(R.string.details_add_doctor)} - ${currentDoctor.shortName}",
                getUpgradingProgress()
            )
        }
        if (migrationCache.containsDoctor(currentId)) {
            onElementUploaded()
        } else {
            currentDoctor.doctorF = DoctorF(currentDoctor)
            val firebaseDoctorWorker = FirebaseDoctorWorker(
                object : DoctorRepo.OnDoctorSavedCallback {
                    override fun onDoctorSaved(doctor: Doctor) {
                        migrationCache.addDoctor(currentId, doctor)
                        onElementUploaded()
                    }

                    override fun onFailure() {
                        onFailureUploading("Error while uploading doctor")
                    }
                }
            )
            // Passes the doctor with its avatar string turned into a Uri by parseAvatarUri; what
            // the final true flag does is decided inside FirebaseDoctorWorker.
            firebaseDoctorWorker.createDoctor(
                currentDoctor,
                currentDoctor.avatar.parseAvatarUri(),
                true
            )
        }
    }

    /**
     * Casts follow the doctor pattern. The mapped key becomes orderF.caster for orders that
     * reference this cast.
     */
    private fun uploadCast(currentCast: Cast) {
        Log.v(TAG, "uploadCast")
        val currentId = currentCast._id
        AppDTLab.appExecutors.mainThread().execute {
            callback?.onProgress(
                "In progress: ${AppDTLab.getResString(R.string.details_add_cast)} - ${currentCast.shortName}",
                getUpgradingProgress()
            )
        }
        if (migrationCache.containsCast(currentId)) {
            onElementUploaded()
        } else {
            currentCast.casterF = CasterF(currentCast)
            val firebaseCastWorker = FirebaseCastWorker(
                object : CastRepo.OnCastSavedCallback {
                    override fun onCastSaved(cast: Cast) {
                        migrationCache.addCast(currentId, cast)
                        onElementUploaded()
                    }

                    override fun onFailure() {
                        onFailureUploading("Error while uploading caster")
                    }
                }
            )
            firebaseCastWorker.createCast(currentCast, currentCast.avatar.parseAvatarUri(), true)
        }
    }

    /**
     * CAD/CAM entries go through CadCamCreator. Unlike technicians, doctors and casts, no Firebase
     * model is attached here before saving.
     */
    private fun uploadCadCam(currentCadCam: CAD_CAM) {
        Log.v(TAG, "uploadCadCam")
        val currentId = currentCadCam._id
        AppDTLab.appExecutors.mainThread().execute {
            callback?.onProgress(
                "In progress: ${AppDTLab.getResString(R.string.details_add_cadCam)} - ${currentCadCam.name}",
                getUpgradingProgress()
            )
        }
        if (migrationCache.containsCadCam(currentId)) {
            onElementUploaded()
        } else {
            CadCamCreator(
                object : CadCamRepo.OnCadCamSavedCallback {
                    override fun onCadCamSaved(cadCam: CAD_CAM) {
                        migrationCache.addCadCam(currentId, cadCam)
                        onElementUploaded()
                    }

                    override fun onFailure() {
                        onFailureUploading("Error while uploading cad cam")
                    }
                },
                currentCadCam
            ).saveCadCamToFirebase(true)
        }
    }

    /**
     * Writes the prosthesis type straight to Firebase under a newly pushed key. Its doctor and
     * technician price tables are keyed by the new doctor and technician keys.
     */
    private fun uploadTypeProsthesis(currentTypeProsthesis: TypeProsthesis) {
        Log.v(TAG, "uploadTypeProsthesis")
        val currentId = currentTypeProsthesis._id
        AppDTLab.appExecutors.mainThread().execute {
            callback?.onProgress(
                "In progress: ${AppDTLab.getResString(R.string.type_prosthesis_title)} - ${currentTypeProsthesis.name}",
                getUpgradingProgress()
            )
        }
        if (migrationCache.containsTypeProsthesis(currentId)) {
            onElementUploaded()
        } else {
            val prosthesisRef = SessionProvider.getInstance().typesProsthesisRef
            // push().key only generates a client-side key; no data is written until setValue
            // below.
            val firebaseKey = prosthesisRef.push().key
            if (firebaseKey == null) {
                onFailureUploading("Error while uploading type of prosthesis")
                return
            } else {
                // Overwriting _id means TypeProsthesisF is built with the new key, and on success
                // addTypeProsthesis stores this new key against the old id kept in currentId.
                currentTypeProsthesis._id = firebaseKey
                val typeProsthesisF = TypeProsthesisF(currentTypeProsthesis)
                // Prices are looked up by the old id in the form "typeProsthesis:<old id>", so
                // this must use currentId, not the reassigned _id.
                val relatedPrices = PricesDataSource.getInstance().getPricesByElement("typeProsthesis:$currentId")
                relatedPrices.forEach { price ->
                    val id = if (migrationCache.containsDoctor(price.doctorId)) {
                        migrationCache.getDoctor(price.doctorId)!!
                    } else {
                        ""
                    }
                    if (id.isNotEmpty()) {
                        typeProsthesisF.amount[id] = price.newPrice.toPrice()
                    }
                }
                // Applies the same mapping to technician prices, using the technician ids stored
                // in migrationCache.
                val relatedTechPrices = PricesForTechniciansDataSource.getInstance()
                    .getPricesByElement("typeProsthesis:$currentId")
                relatedTechPrices.forEach { price ->
                    val id = if (migrationCache.containsTechnician(price.technicianId)) {
                        migrationCache.getTechnician(price.technicianId)!!
                    } else {
                        ""
                    }
                    if (id.isNotEmpty()) {
                        typeProsthesisF.amountTech[id] = price.newPrice.toPrice()
                    }
                }
                // The node name comes from typeProsthesisF.firebaseRef. The cache entry is added
                // only on success, so a failed write is redone in full on the next run.
                prosthesisRef.child(typeProsthesisF.firebaseRef)
                    .setValue(typeProsthesisF)
                    .addOnSuccessListener {
                        migrationCache.addTypeProsthesis(currentId, currentTypeProsthesis)
                        onElementUploaded()
                    }
                    .addOnFailureListener {
                        onFailureUploading("Error while uploading type of prosthesis")
                    }
            }
        }
    }

    /**
     * Mirrors uploadTypeProsthesis for prosthesis elements, with price keys of the form
     * "elementProsthesis:<old id>".
     */
    private fun uploadElementProsthesis(currentElementProsthesis: ElementProsthesis) {
        Log.v(TAG, "uploadTypeProsthesis")
        val currentId = currentElementProsthesis._id
        AppDTLab.appExecutors.mainThread().execute {
            callback?.onProgress(
                "In progress: ${AppDTLab.getResString(R.string.element_prosthesis_title)} - ${currentElementProsthesis.name}",
                getUpgradingProgress()
            )
        }
        if (migrationCache.containsElementProsthesis(currentId)) {
            onElementUploaded()
        } else {
            val elementsProsthesisRef = SessionProvider.getInstance().elementsProsthesisRef
            val firebaseKey = elementsProsthesisRef.push().key
            if (firebaseKey == null) {
                onFailureUploading("Error while uploading element prosthesis")
                return
            } else {
                // As with types, the new key replaces _id, so on success the cache maps the old id
                // to it.
                currentElementProsthesis._id = firebaseKey
                val elementProsthesisF = ElementProsthesisF(currentElementProsthesis)
                val relatedPrices =
                    PricesDataSource.getInstance().getPricesByElement("elementProsthesis:$currentId")
                relatedPrices.forEach { price ->
                    val id = if (migrationCache.containsDoctor(price.doctorId)) {
                        migrationCache.getDoctor(price.doctorId)!!
                    } else {
                        ""
                    }
                    if (id.isNotEmpty()) {
                        elementProsthesisF.amount[id] = price.newPrice.toPrice()
                    }
                }
                val relatedTechPrices = PricesForTechniciansDataSource.getInstance()
                    .getPricesByElement("elementProsthesis:$currentId")
                relatedTechPrices.forEach { price ->
                    val id = if (migrationCache.containsTechnician(price.technicianId)) {
                        migrationCache.getTechnician(price.technicianId)!!
                    } else {
                        ""
                    }
                    if (id.isNotEmpty()) {
                        elementProsthesisF.amountTech[id] = price.newPrice.toPrice()
                    }
                }
                elementsProsthesisRef.child(elementProsthesisF.firebaseRef)
                    .setValue(elementProsthesisF)
                    .addOnSuccessListener {
                        migrationCache.addElementProsthesis(currentId, currentElementProsthesis)
                        onElementUploaded()
                    }
                    .addOnFailureListener {
                        onFailureUploading("Error while uploading element prosthesis")
                    }
            }
        }
    }

    /**
     * Rise elements differ from types in three ways. Their criteria are first translated to new
     * keys by prepareRiseElement, their _id is left unchanged, and the pushed key is set on the
     * Firebase model and stored in the cache directly.
     */
    private fun uploadRiseElement(currentRiseElement: RiseElement) {
        Log.v(TAG, "uploadRiseElement")
        val currentId = currentRiseElement._id
        AppDTLab.appExecutors.mainThread().execute {
            callback?.onProgress(
                "In progress: ${AppDTLab.getResString(R.string.rise_element_title)} - ${currentRiseElement.name}",
                getUpgradingProgress()
            )
        }
        if (migrationCache.containsRiseElement(currentId)) {
            onElementUploaded()
        } else {
            val riseElementsRef = SessionProvider.getInstance().riseElementsRef
            val firebaseKey = riseElementsRef.push().key
            if (firebaseKey == null) {
                onFailureUploading("Error while uploading rise element")
                return
            } else {
                // Relies on every type and element having been uploaded already, which the queue
                // order ensures; criteria that name unmapped items are left out.
                val riseElement = prepareRiseElement(currentRiseElement)
                val riseElementF = RiseElementF(riseElement)
                riseElementF.firebaseRef = firebaseKey
                // Price keys here use the prefix "riseElements:" followed by the old id.
                val relatedPrices = PricesDataSource.getInstance().getPricesByElement("riseElements:$currentId")
                relatedPrices.forEach { price ->
                    val id = if (migrationCache.containsDoctor(price.doctorId)) {
                        migrationCache.getDoctor(price.doctorId)!!
                    } else {
                        ""
                    }
                    if (id.isNotEmpty()) {
                        riseElementF.amount[id] = price.newPrice.toPrice()
                    }
                }
                val relatedTechPrices = PricesForTechniciansDataSource.getInstance()
                    .getPricesByElement("riseElements:$currentId")
                relatedTechPrices.forEach { price ->
                    val id = if (migrationCache.containsTechnician(price.technicianId)) {
                        migrationCache.getTechnician(price.technicianId)!!
                    } else {
                        ""
                    }
                    if (id.isNotEmpty()) {
                        riseElementF.amountTech[id] = price.newPrice.toPrice()
                    }
                }
                riseElementsRef.child(riseElementF.firebaseRef)
                    .setValue(riseElementF)
                    .addOnSuccessListener {
                        Log.e(TAG, "OnFailureListener")
                        // Stores the pushed key string rather than an _id, because the local rise
                        // element keeps its old id.
                        migrationCache.addRiseElement(currentId, firebaseKey)
                        onElementUploaded()
                    }
                    .addOnFailureListener {
                        Log.e(TAG, "OnFailureListener")
                        onFailureUploading("Error while uploading rise element")
                    }
            }
        }
    }

    /**
     * Converts the two JSON criteria strings of a rise element into lists of new Firebase keys on
     * a new RiseElementF. It attaches that as elementF and returns the same object it was given.
     */
    private fun prepareRiseElement(riseElement: RiseElement): RiseElement {
        val elementF = RiseElementF()
        // An empty criterion string means no type criterion. Otherwise Gson reads it into
        // TypeProsthesisCriterion, and each entry's typeProsthesis id that has a mapping is
        // translated.
        if (riseElement.criterion_typeProsthesis != "") {
            val typeCriterion =
                Gson().fromJson(
                    riseElement.criterion_typeProsthesis,
                    TypeProsthesisCriterion::class.java
                )
            typeCriterion.typesProsthesis.forEach {
                if (migrationCache.containsTypeProsthesis(it.typeProsthesis)) {
                    elementF.elementType.add(
                        migrationCache.getTypeProsthesis(it.typeProsthesis)!!
                    )
                }
            }
        }
        // The element criterion is read with org.json as an object holding an "elementsProsthesis"
        // array of objects, each with an "elementProsthesis" id. On a JSONException the stack
        // trace is printed, and entries added before the error stay in the list.
        if (riseElement.criterion_elementProsthesis != "") {
            try {
                val elementsProsthesisJsonArray =
                    JSONObject(riseElement.criterion_elementProsthesis).getJSONArray("elementsProsthesis")
                for (i in 0 until elementsProsthesisJsonArray.length()) {
                    val elementProsthesis = elementsProsthesisJsonArray.getJSONObject(i)
                    val elementProsthesisId = elementProsthesis.getString("elementProsthesis")
                    if (migrationCache.containsElementProsthesis(elementProsthesisId)) {
                        elementF.mainElement.add(
                            migrationCache.getElementProsthesis(elementProsthesisId)!!
                        )
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        riseElement.elementF = elementF
        return riseElement
    }

    /**
     * Notes keep their technician link, translated to the new key; an unmapped technician is
     * stored as an empty string. The cache stores the pushed key.
     */
    private fun uploadNote(currentNote: Note) {
        Log.v(TAG, "uploadNote")
        val currentId = currentNote.id
        AppDTLab.appExecutors.mainThread().execute {
            callback?.onProgress(
                "In progress: ${AppDTLab.getResString(R.string.note)} - ${currentNote.title}",
                getUpgradingProgress()
            )
        }
        if (migrationCache.containsNote(currentId)) {
            onElementUploaded()
        } else {
            val noteF = NoteF(currentNote)
            val techId = if (migrationCache.containsTechnician(currentNote.technicianId)) {
                migrationCache.getTechnician(currentNote.technicianId)!!
            } else {
                ""
            }
            noteF.technician = techId
            // The key comes from a push on ordersRef, while the note itself is written under
            // notesRef with that key.
            val firebaseKey = SessionProvider.getInstance().ordersRef.push().key
            if (firebaseKey == null) {
                onFailureUploading("Error while creating note")
                return
            } else {
                noteF.firebaseRef = firebaseKey
                SessionProvider.getInstance().notesRef
                    .child(noteF.firebaseRef)
                    .setValue(noteF)
                    .addOnSuccessListener {
                        migrationCache.addNote(currentId, firebaseKey)
                        onElementUploaded()
                    }
                    .addOnFailureListener {
                        onFailureUploading("Error while uploading note")
                    }
            }
        }
    }

    /**
     * Download URIs of the current order's saved photos. It is state shared between
     * uploadOrderImages and uploadOrder and is cleared for each order, which works because only
     * one order is in progress at a time.
     */
    internal val currentOrderPhotos = ArrayList<String>()
    /**
     * Clears the photo list, resolves the order's stored photo string into Uris and hands them to
     * the upload.
     */
    private fun uploadOrderImages(currentOrder: Detail, onImagesUploaded: () -> Unit) {
        Log.v(TAG, "uploadOrderImages currentOrder ${currentOrder._id}")
        currentOrderPhotos.clear()
        val photos = getPhotos(currentOrder.photos)
        uploadOrderImages(photos, onImagesUploaded)
    }

    /**
     * Sends all photos in one MediaRepo call. The failure callback also continues the chain, so
     * the order is then uploaded with an empty photo list.
     */
    private fun uploadOrderImages(photos: ArrayList<Uri>, onImagesUploaded: () -> Unit) {
        Log.v(TAG, "uploadOrderImages")
        if (photos.isEmpty()) {
            Log.v(TAG, "uploadOrderImages photos.isEmpty()")
            onImagesUploaded()
        } else {
            Log.v(TAG, "uploadOrderImages photos not Empty")
            val photoPath = photos[0]
            Log.v(TAG, "uploadOrderImages photoPath = $photoPath")
            MediaRepo.saveOrderPhotos(photos, object : MediaRepo.OnFilesSavedCallback {
                override fun onFilesSaved(filesUri: List<Uri>) {
                    filesUri.forEach { currentOrderPhotos.add(it.toString()) }
                    onImagesUploaded()
                }

                override fun onFailure() {
                    onImagesUploaded()
                }
            })
        }
    }

    /**
     * Parses a ";"-separated photo string. Example: "a.jpg;photos;b.jpg;" gives three entries
     * after the trailing empty one is dropped. "photos" is skipped, an entry accepted by isUri()
     * is parsed as it is, and any other name is resolved under FilePaths.FILES_DIRECTORY and kept
     * only if that file exists.
     */
    private fun getPhotos(photos: String): ArrayList<Uri> {
        val uris = ArrayList<Uri>()
        val photolist = photos.split(";".toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray()
        if (photos.isNotEmpty() && photolist.isNotEmpty()) {
            for (photo in photolist) {
                if (photo != "photos") {
                    var uri: Uri
                    if (photo.isUri()) {
                        uri = Uri.parse(photo)
                    } else {
                        val file = File(FilePaths.FILES_DIRECTORY, photo)
                        if (file.exists()) {
                            uri = Uri.fromFile(file)
                        } else {
                            continue
                        }
                    }
                    uris.add(uri)
                }
            }
        }
        return uris
    }

    /**
     * Joins the collected photo URIs with ";" and cuts the trailing separator. Example: ["u1",
     * "u2"] becomes "u1;u2", and an empty list gives an empty string.
     */
    private fun retrievePhotos(): String {
        var str = ""
        for (photo in currentOrderPhotos) {
            str += photo
            str += ";"
        }
        if (str.isNotEmpty()) {
            str = str.substring(0, str.length - 1)
        }
        return str
    }

    /**
     * URIs of the saved audio records for the current order. The list is filled before photos are
     * uploaded and read by uploadOrder.
     */
    private val currentOrderRecords = ArrayList<String>()
    /**
     * First step of an order's chain and also its skip check: an order that already has a mapping
     * advances the queue here and never reaches the photo and order steps.
     */
    private fun uploadOrderRecords(currentOrder: Detail, onRecordsUploaded: () -> Unit) {
        Log.v(TAG, "uploadOrderRecords currentOrder ${currentOrder._id}")
        if (migrationCache.containsOrder(currentOrder._id)) {
            onElementUploaded()
        } else {
            currentOrderRecords.clear()
            val records = getRecords(currentOrder.audios)
            uploadOrderRecords(records, onRecordsUploaded)
        }
    }

    /**
     * Uploads records one at a time: it removes the first, saves it, and recurses on the rest from
     * either callback. A failed record is skipped rather than retried, and the order is still
     * uploaded without it.
     */
    private fun uploadOrderRecords(records: ArrayList<Uri>, onRecordsUploaded: () -> Unit) {
        Log.v(TAG, "uploadOrderRecords")
        if (records.isEmpty()) {
            Log.v(TAG, "uploadOrderRecords records.isEmpty()")
            onRecordsUploaded()
        } else {
            Log.v(TAG, "uploadOrderImages records not Empty")
            val recordPath = records.removeAt(0)
            Log.v(TAG, "uploadOrderRecords recordPath = $recordPath")
            MediaRepo.saveRecord(recordPath, object : MediaRepo.OnFileSavedCallback {
                override fun onFilesSaved(fileUri: Uri) {
                    Log.v(TAG, "onFileSaved $fileUri")
                    currentOrderRecords.add(fileUri.toString())
                    uploadOrderRecords(records, onRecordsUploaded)
                }

                override fun onFailure() {
                    Log.v(TAG, "onFailure Order Record Saving")
                    uploadOrderRecords(records, onRecordsUploaded)
                }
            })
        }
    }

    /**
     * Parses the same way as getPhotos, with "audios" as the entry to ignore. Example:
     * "r1.3gp;audios;" gives one candidate, kept only if that file exists under
     * FilePaths.FILES_DIRECTORY.
     */
    private fun getRecords(records: String): ArrayList<Uri> {
        val uris = ArrayList<Uri>()
        val recordlist = records.split(";".toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray()
        if (records.isNotEmpty() && recordlist.isNotEmpty()) {
            for (record in recordlist) {
                if (record != "audios") {
                    var uri: Uri
                    if (record.isUri()) {
                        uri = Uri.parse(record)
                    } else {
                        val file = File(FilePaths.FILES_DIRECTORY, record)
                        if (file.exists()) {
                            uri = Uri.fromFile(file)
                        } else {
                            continue
                        }
                    }
                    uris.add(uri)
                }
            }
        }
        return uris
    }

    /**
     * Joins the saved record URIs the same way retrievePhotos joins photo URIs.
     */
    private fun retrieveRecords(): String {
        var str = ""
        for (record in currentOrderRecords) {
            str += record
            str += ";"
        }
        if (str.isNotEmpty()) {
            str = str.substring(0, str.length - 1)
        }
        return str
    }

    /**
     * Last step of an order. It replaces the media fields with the uploaded URIs, translates each
     * local reference to its new Firebase key, assigns a group, and writes the order under a newly
     * pushed key.
     */
    internal fun uploadOrder(currentOrder: Detail) {
        Log.v(TAG, "uploadOrder")
        val currentId = currentOrder._id
        // Reads the lists filled by the record and photo steps, so it must run only at the end of
        // that chain.
        currentOrder.photos = retrievePhotos()
        currentOrder.audios = retrieveRecords()
        Log.v(TAG, "retrievePhotos = ${currentOrder.photos}")
        AppDTLab.appExecutors.mainThread().execute {
            callback?.onProgress(
                "In progress: Order№ ${currentOrder._id}", getUpgradingProgress()
            )
        }
        val orderF = OrderF(currentOrder)
        // An order whose technician was not uploaded, such as an admin, gets the session's
        // masterTechnicianRef instead of an empty value.
        val tech = if (migrationCache.containsTechnician(currentOrder.technician)) {
            migrationCache.getTechnician(currentOrder.technician)!!
        } else {
            SessionProvider.getInstance().masterTechnicianRef
        }
        orderF.technician = tech
        val doctor = if (migrationCache.containsDoctor(currentOrder.doctor)) {
            Log.v(TAG, "contains doctorId = ${currentOrder.doctor}")
            migrationCache.getDoctor(currentOrder.doctor)!!
        } else {
            ""
        }
        orderF.doctor = doctor
        // These composite fields join the new ids with the order's states. Example: doctor key D
        // and state 2 give "D:2"; with technician key T and technicianState 1, docTechWithState
        // becomes "D:T:1".
        orderF.doctorWithState = orderF.doctor + ":" + orderF.state
        orderF.docTechWithState =
            orderF.doctor + ":" + orderF.technician + ":" + orderF.technicianState
        Log.v(TAG, "assign doctorId = ${orderF.doctor}")
        val cast = if (migrationCache.containsCast(currentOrder.cast)) {
            migrationCache.getCast(currentOrder.cast)!!
        } else {
            ""
        }
        orderF.caster = cast
        val cadCam = if (migrationCache.containsCadCam(currentOrder.cadCam)) {
            migrationCache.getCadCam(currentOrder.cadCam)!!
        } else {
            ""
        }
        orderF.cadCam = cadCam
        Log.v(TAG, "orderF.elements = ${orderF.elements}")
        // Each element's ref is replaced by the mapped type key, or by an empty string when the
        // type has no mapping; the mainElements loop below does the same against prosthesis
        // elements.
        for (element in orderF.elements) {
            val ref = if (migrationCache.containsTypeProsthesis(element.ref)) {
                migrationCache.getTypeProsthesis(element.ref)!!
            } else {
                ""
            }
            element.ref = ref
        }
        for (element in orderF.mainElements) {
            val ref = if (migrationCache.containsElementProsthesis(element.ref)) {
                migrationCache.getElementProsthesis(element.ref)!!
            } else {
                ""
            }
            element.ref = ref
        }
        // extraElements holds rise element ids. A new list of mapped keys is built in the same
        // order, with empty strings for unmapped ids, so positions are kept.
        val extraRefs = ArrayList<String>()
        for (extraId in orderF.extraElements) {
            val ref = if (migrationCache.containsRiseElement(extraId)) {
                migrationCache.getRiseElement(extraId)!!
            } else {
                ""
            }
            extraRefs.add(ref)
        }
        orderF.extraElements = extraRefs
        // Orders with the same combinedDetailId share one groupId. The first one seen creates a
        // UUID, stores it and becomes group master; later ones reuse it. Example: three orders
        // with combined id 12 give one master and two members with the same groupId. Because the
        // map is persisted, a resumed run keeps the group.
        val groupId =
            if (migrationCache.containsCombinedId(currentOrder.combinedDetailId)) {
                orderF.isGroupMaster = false
                migrationCache.getCombinedId(currentOrder.combinedDetailId)!!
            } else {
                orderF.isGroupMaster = true
                val newCombinedId = UUID.randomUUID().toString()
                migrationCache.addCombinedId(currentOrder.combinedDetailId, newCombinedId)
                newCombinedId
            }
        orderF.groupId = groupId
        val firebaseKey = SessionProvider.getInstance().ordersRef.push().key
        if (firebaseKey == null) {
            onFailureUploading("Error while creating order")
            return
        } else {
            orderF.firebaseRef = firebaseKey
            SessionProvider.getInstance().ordersRef
                .child(orderF.firebaseRef)
                .setValue(orderF)
                .addOnSuccessListener {
                    // The mapping is recorded only on success, so a rerun skips this order in
                    // uploadOrderRecords.
                    migrationCache.addOrder(currentId, firebaseKey)
                    onElementUploaded()
                }
                .addOnFailureListener {
                    onFailureUploading("Error while uploading order № ${currentOrder._id}")
                }
        }
    }

    /**
     * Writes the last local order number under usersRef/<current technician id>/lastOrderId. This
     * entry has no cache mapping, so every run writes it again.
     */
    private fun setLastOrderId(element: LastOrderId) {
        SessionProvider.getInstance().usersRef
            .child(SessionProvider.getInstance().currentTechnicianId)
            .child("lastOrderId")
            .setValue(element.lastOrderId)
            .addOnSuccessListener {
                onElementUploaded()
            }
            .addOnFailureListener {
                onFailureUploading("Error while uploading order last number")
            }
    }

    /**
     * Integer division truncates. For example, 3 of 8 gives 37. totalSize is
     * at least 1, because prepareData always appends LastOrderId.
     */
    private fun getUpgradingProgress(): Int {
        return when {
            currentElement <= totalSize -> {
                (currentElement * 100) / totalSize
            }
            else -> {
                100
            }
        }
    }

    /**
     * Wraps any queue item; uploadNextElement chooses what to do from the runtime type of element.
     */
    data class DataElement(
        val element: Any
    )

    /**
     * Queue marker that carries the last local order number to setLastOrderId.
     */
    data class LastOrderId(
        val lastOrderId: Int
    )

    /**
     * Persistent id translation table: one HashMap per record kind, from local id to new Firebase
     * key, plus the started and finished flags. Every change writes the whole object back as JSON
     * through saveChanges, so the table survives the process being killed.
     */
    class MigrationCache {
        private val technicians = HashMap<String, String>()

        /**
         * Stores the _id of the technician passed back from the save callback, keyed by the old
         * local id.
         */
        fun addTechnician(oldId: String, newElement: Technician) {
            technicians[oldId] = newElement._id
            saveChanges()
        }

        fun containsTechnician(id: String) = technicians.containsKey(id)

        fun getTechnician(id: String) = technicians[id]

        private val doctors = HashMap<String, String>()

        fun addDoctor(oldId: String, newElement: Doctor) {
            doctors[oldId] = newElement._id
            saveChanges()
        }

        fun containsDoctor(id: String) = doctors.containsKey(id)

        fun getDoctor(id: String) = doctors[id]

        private val casters = HashMap<String, String>()

        fun addCast(oldId: String, newElement: Cast) {
            casters[oldId] = newElement._id
            saveChanges()
        }

        /**
         * Accepts a nullable id; a null id returns false.
         */
        fun containsCast(id: String?) = id?.let { casters.containsKey(it) } ?: false

        fun getCast(id: String) = casters[id]

        private val cadCams = HashMap<String, String>()

        fun addCadCam(oldId: String, newElement: CAD_CAM) {
            cadCams[oldId] = newElement._id
            saveChanges()
        }

        fun containsCadCam(id: String?) = id?.let { cadCams.containsKey(it) } ?: false

        fun getCadCam(id: String) = cadCams[id]

        private val typesProstheses = HashMap<String, String>()

        fun addTypeProsthesis(oldId: String, newElement: TypeProsthesis) {
            typesProstheses[oldId] = newElement._id
            saveChanges()
        }

        fun containsTypeProsthesis(id: String) = typesProstheses.containsKey(id)

        fun getTypeProsthesis(id: String) = typesProstheses[id]

        private val elementsProstheses = HashMap<String, String>()

        fun addElementProsthesis(oldId: String, newElement: ElementProsthesis) {
            elementsProstheses[oldId] = newElement._id
            saveChanges()
        }

        fun containsElementProsthesis(id: String) = elementsProstheses.containsKey(id)

        fun getElementProsthesis(id: String) = elementsProstheses[id]

        private val riseElements = HashMap<String, String>()

        /**
         * Unlike the adders that take a model object, this one takes the new key directly.
         */
        fun addRiseElement(oldId: String, newId: String) {
            riseElements[oldId] = newId
            saveChanges()
        }

        fun containsRiseElement(id: String) = riseElements.containsKey(id)

        fun getRiseElement(id: String) = riseElements[id]

        private val notes = HashMap<String, String>()

        fun addNote(oldId: String, newId: String) {
            notes[oldId] = newId
            saveChanges()
        }

        fun containsNote(id: String) = notes.containsKey(id)

        fun getNote(id: String) = notes[id]

        private val orders = HashMap<String, String>()

        fun addOrder(oldId: String, newId: String) {
            orders[oldId] = newId
            saveChanges()
        }

        fun containsOrder(id: String) = orders.containsKey(id)

        fun getOrder(id: String) = orders[id]

        private val combinedIds = HashMap<String, String>()

        fun addCombinedId(old: String, newId: String) {
            combinedIds[old] = newId
            saveChanges()
        }

        fun containsCombinedId(id: String) = combinedIds.containsKey(id)

        fun getCombinedId(id: String) = combinedIds[id]

        /**
         * Saved as soon as it is set; updateFirebaseCache reads it to decide whether to wipe the
         * user's Firebase data.
         */
        var migrationStarted = false
            set(value) {
                field = value
                saveChanges()
            }

        /**
         * Set in uploadElement once the queue is used up, and persisted.
         */
        var migrationFinished = false
            set(value) {
                field = value
                saveChanges()
            }

        /**
         * Resets every map and both flags and persists the empty state, so the next run starts by
         * wiping the Firebase data again.
         */
        fun clear() {
            technicians.clear()
            doctors.clear()
            casters.clear()
            cadCams.clear()
            typesProstheses.clear()
            elementsProstheses.clear()
            riseElements.clear()
            notes.clear()
            orders.clear()
            combinedIds.clear()
            migrationStarted = false
            migrationFinished = false
            saveChanges()
        }

        /**
         * Gson serializes the fields by reflection; getInstance reads this same format back.
         */
        fun retrieveStringFormat(): String {
            return Gson().toJson(this)
        }

        /**
         * Every mutator calls this, so each change costs a full serialization and a preference
         * write.
         */
        private fun saveChanges() {
            PrivatePreferenceHelper.firebaseMigrationCache = retrieveStringFormat()
        }

        override fun toString(): String {
            return "MigrationCache(technicians=$technicians, doctors=$doctors, casters=$casters, cadCams=$cadCams, typesProstheses=$typesProstheses, elementsProstheses=$elementsProstheses, riseElements=$riseElements, notes=$notes, orders=$orders, combinedIds=$combinedIds, migrationFinished=$migrationFinished)"
        }

        companion object {
            /**
             * Each call builds a new object from the stored JSON, so instances are not shared.
             * While the service runs, its own copy is the one whose saves are written.
             */
            fun getInstance(): MigrationCache {
                return Gson().fromJson(
                    PrivatePreferenceHelper.firebaseMigrationCache,
                    MigrationCache::class.java
                )
            }
        }
    }
}
