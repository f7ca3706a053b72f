/*
 * Keeps the signed-in user and in-memory lists of working elements (doctors, prosthesis types and
 * elements, rise elements, CAD/CAM entries, casters, technicians) for the whole process, and
 * builds Firebase database and storage references from them. The user is restored lazily from the
 * private preference cache, and every setUser overload writes it back there. Role, subscription
 * and path getters all read through that user. Database paths sit under
 * Users/<masterTechnicianRef>, so they change when the user changes. The lists are filled with set
 * or add calls and searched by id.
 */
package com.quatetia.adtd.adtlab.session

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.BaseWorkingElement
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM
import com.quatetia.adtd.adtlab.appCore.models.Cast
import com.quatetia.adtd.adtlab.appCore.models.Doctor
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis
import com.quatetia.adtd.adtlab.appCore.models.RiseElement
import com.quatetia.adtd.adtlab.appCore.models.Technician
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis
import com.quatetia.adtd.adtlab.appCore.models.UserModel
import com.quatetia.adtd.adtlab.appCore.repositories.billing.getBillingProviderId
import com.quatetia.adtd.adtlab.appCore.utils.optional.getCurrentTime
import com.quatetia.adtd.adtlab.appCore.utils.optional.isInternetAvailable
import com.quatetia.adtd.adtlab.appCore.utils.prefs.PrivatePreferenceHelper
import com.quatetia.adtd.adtlab.firebase.models.SubsError
import com.quatetia.adtd.adtlab.firebase.models.SubscriptionF
import com.quatetia.adtd.adtlab.firebase.models.UserF
import com.quatetia.adtd.adtlab.firebase.models.UserRole

/**
 * Singleton that provides the current user member of the application
 */
class SessionProvider private constructor() {
    /**
     * Null means no user has been loaded yet, or none is cached. The user getter fills it on
     * demand, and the setUser overloads replace it.
     */
    private var mCurrentUser: UserModel? = null

    /**
     * The getters return these mutable lists themselves rather than copies. The set methods clear
     * and refill them in place, so a list a caller got earlier shows later set and add calls.
     */
    private val mDoctors: ArrayList<Doctor> = ArrayList()
    private val mTypesProsthesis: ArrayList<TypeProsthesis> = ArrayList()
    private val mElementsProsthesis: ArrayList<ElementProsthesis> = ArrayList()
    private val mRiseElements: ArrayList<RiseElement> = ArrayList()
    private val mCadCams: ArrayList<CAD_CAM> = ArrayList()
    private val mCasters: ArrayList<Cast> = ArrayList()
    private val mTechnicians: ArrayList<Technician> = ArrayList()

    /**
     * Falls back to "-1" when there is no user, so callers always get a non-null id.
     */
    val currentTechnicianId: String
        get() = user?.currentTechnicianId ?: "-1"
    /**
     * The property getter already compiles to getCurrentTechnicianId on the JVM. Renaming this
     * function to currentTechnicianIdOf avoids a signature clash. The same pattern is used for the
     * other JvmName wrappers below.
     */
    @JvmName("currentTechnicianIdOf") fun getCurrentTechnicianId() = currentTechnicianId


    /**
     * getDataRef builds every per-lab database path from this value. With no user, paths resolve
     * under Users/-1.
     */
    val masterTechnicianRef: String
        get() = user?.masterTechnicianRef ?: "-1"

    val isFirebaseEnabled: Boolean
        get() = PrivatePreferenceHelper.isFirebaseEnabled()
    @JvmName("isFirebaseEnabledOf") fun isFirebaseEnabled() = isFirebaseEnabled

    val user:UserModel?
        get() {
            // If the cache also returns null, the field stays null and the cache is read again on
            // the next access.
            if (mCurrentUser == null) {
                mCurrentUser = PrivatePreferenceHelper.getCurrentUserCache()
            }
            return mCurrentUser
        }

    fun setUser(technician:Technician, userRole: UserRole) {
        // Each overload builds a fresh UserModel and persists it, so the user getter can restore
        // it after a restart.
        mCurrentUser = UserModel(technician, userRole)
        mCurrentUser!!.saveToCache()
    }

    fun setUser(technician: Technician, masterUser: UserF, userRole: UserRole) {
        mCurrentUser = UserModel(technician, masterUser, userRole)
        mCurrentUser!!.saveToCache()
    }

    fun setUser(user: UserF) {
        mCurrentUser = UserModel(user)
        mCurrentUser!!.saveToCache()
    }

    fun updateServerMasterUser(user:UserF) {
        setUser(user)
        // An empty list is left alone, because set(0, ...) on an empty ArrayList throws
        // IndexOutOfBoundsException.
        if (!mTechnicians.isEmpty()) {
            mTechnicians.set(0, Technician(user)) // Master server user update
        }
    }

    fun updateUser(technician: Technician) {
        // This reads the field directly, not the user getter. If the cached user has not been
        // loaded into memory yet, nothing is updated or saved.
        mCurrentUser?.technician = technician
        mCurrentUser?.saveToCache()
    }

    fun updateSubscription(subscriptionF: SubscriptionF) {
        // Nothing happens when there is no user or the user has no userF.
        mCurrentUser?.userF?.subscription = subscriptionF
        mCurrentUser?.saveToCache()
    }

    val isAdminUser:Boolean
        get() = user?.isAdminUser ?: false
    @JvmName("isAdminUserOf") fun isAdminUser() = isAdminUser

    val isServerUser:Boolean
        get() = user?.isServerUser ?: false


    /**
     * Relies on the two role getters, so it is false when there is no user.
     */
    val isAdminOrModeratorUser:Boolean
        get() = isAdminUser || isModeratorUser
    @JvmName("isAdminOrModeratorUserOf") fun isAdminOrModeratorUser() = isAdminOrModeratorUser

    val isTechnicianUser:Boolean
        get() = user?.isTechnicianUser ?: false
    @JvmName("isTechnicianUserOf") fun isTechnicianUser() = isTechnicianUser

    fun hasTechnicianRole(): Boolean = (user?.hasTechnicianRole() ?: false)

    val isModeratorUser:Boolean
        get() = user?.isModeratorUser ?: false

    /**
     * Premium plans are always active; other plans are checked against the current time,
     * the next payment date being stored in seconds.
     */
    fun isSubscriptionActive(onActive: (SubscriptionF) -> Unit, onError: (SubsError) -> Unit) {
        // Checks run in this order: a missing subscription reports ABSENT_ERROR, a premium plan
        // succeeds at once, and any other plan waits for the current time.
        val subscription = user?.userF?.subscription
        if (subscription == null) {
            onError(SubsError.ABSENT_ERROR)
        } else if (subscription.premiumPlan) {
            onActive(subscription)
        } else {
            // The result arrives through getCurrentTime's callbacks, not as a return value. If the
            // time cannot be obtained, OBTAIN_CURRENT_TIME_ERROR is reported. The seconds value is
            // multiplied by 1000 before the comparison, so nextPaymentDate 100 becomes 100000 and
            // counts as active only while currentTime is below 100000. A null nextPaymentDate
            // throws NullPointerException inside the callback.
            getCurrentTime({ currentTime: Long ->
                if ((subscription.nextPaymentDate!! * 1000).toLong() > currentTime) {
                    Log.v(TAG, "Subscription is Active now")
                    onActive(subscription)
                } else {
                    onError(SubsError.EXPIRED_ERROR)
                }
            }, {
                onError(SubsError.OBTAIN_CURRENT_TIME_ERROR)
            })
        }
    }

    /**
     * True only when the stored providerId equals the id returned by getBillingProviderId.
     */
    val isAndroidSubscription:Boolean
        get() = user?.userF?.subscription?.providerId == getBillingProviderId()

    // Working Elements
    fun setDoctors(doctors: List<Doctor>) {
        // Clear then addAll replaces the contents but keeps the same list instance.
        with(mDoctors) { clear(); addAll(doctors)}
    }

    fun addDoctor (doctor: Doctor) {
        mDoctors.add(doctor)
    }

    fun getDoctors():List<Doctor> {
        return mDoctors
    }
    /**
     * Exposed to Java as doctorsOf and doctorsTo, because the explicit getDoctors and setDoctors
     * already take the default accessor names.
     */
    @get:JvmName("doctorsOf") @set:JvmName("doctorsTo") var doctors: List<Doctor> get() = getDoctors(); set(value) = setDoctors(value)

    /**
     * Linear scan by _id. With duplicate ids the first one added wins, and null comes back when
     * nothing matches.
     */
    fun getDoctorById(id: String): Doctor? {
        for (item in mDoctors) {
            if (item._id == id) {
                return item
            }
        }
        return null
    }

    fun setTypesProsthesis(typesProsthesis: List<TypeProsthesis>) {
        with(mTypesProsthesis) { clear(); addAll(typesProsthesis)}
    }

    fun addTypeProsthesis(typeProsthesis: TypeProsthesis) {
        mTypesProsthesis.add(typeProsthesis)
    }

    fun getTypesProsthesis():List<TypeProsthesis> {
        return mTypesProsthesis
    }
    @get:JvmName("typesProsthesisOf") val typesProsthesis: List<TypeProsthesis> get() = getTypesProsthesis()

    fun getTypeProsthesisById(id: String): TypeProsthesis? {
        for (item in mTypesProsthesis) {
            if (item._id == id) {
                return item
            }
        }
        return null
    }

    fun setElementsProsthesis(elementsProsthesis: List<ElementProsthesis>) {
        with(mElementsProsthesis) { clear(); addAll(elementsProsthesis)}
    }

    fun addElementProsthesis(elementProsthesis: ElementProsthesis) {
        mElementsProsthesis.add(elementProsthesis)
    }

    fun getElementsProsthesis():List<ElementProsthesis> {
        return mElementsProsthesis
    }
    @get:JvmName("elementsProsthesisOf") val elementsProsthesis: List<ElementProsthesis> get() = getElementsProsthesis()

    fun getElementProsthesisById(id: String): ElementProsthesis? {
        for (item in mElementsProsthesis) {
            if (item._id == id) {
                return item
            }
        }
        return null
    }

    fun setRiseElements(riseElements: List<RiseElement>) {
        with(mRiseElements) { clear(); addAll(riseElements)}
    }

    fun addRiseElement(riseElement: RiseElement) {
        mRiseElements.add(riseElement)
    }

    fun getRiseElements():List<RiseElement> {
        return mRiseElements
    }
    @get:JvmName("riseElementsOf") val riseElements: List<RiseElement> get() = getRiseElements()

    fun getRiseElementById(id: String): RiseElement? {
        for (item in mRiseElements) {
            if (item._id == id) {
                return item
            }
        }
        return null
    }

    /**
     * Keys must match exactly, trailing colon included. For example, "typeProsthesis:" with id "7"
     * searches only the prosthesis types. Any other key returns null. The lookups go through
     * instance, which is the only SessionProvider, since the constructor is private.
     */
    fun getWorkingElementById(elementType: String, elementId: String): BaseWorkingElement? {
        when(elementType) {
            "typeProsthesis:" -> {
                return instance.getTypeProsthesisById(elementId)
            }
            "elementProsthesis:" -> {
                return instance.getElementProsthesisById(elementId)
            }
            "riseElements:" -> {
                return instance.getRiseElementById(elementId)
            }
        }
        return null
    }

    /**
     * Same replace-in-place rule as the other set methods. CAD/CAM entries have no Java-named
     * property wrapper.
     */
    fun setCadCams(cadCams: List<CAD_CAM>) {
        with(mCadCams) { clear(); addAll(cadCams)}
    }

    fun addCadCam(cadCam: CAD_CAM) {
        mCadCams.add(cadCam)
    }

    fun getCadCams():List<CAD_CAM> {
        return mCadCams
    }

    fun getCadCamById(id: String): CAD_CAM? {
        for (item in mCadCams) {
            if (item._id == id) {
                return item
            }
        }
        return null
    }

    fun setCasters(casters: List<Cast>) {
        with(mCasters) { clear(); addAll(casters)}
    }

    fun addCaster(caster: Cast) {
        mCasters.add(caster)
    }

    fun getCasters():List<Cast> {
        return mCasters
    }
    @get:JvmName("castersOf") val casters: List<Cast> get() = getCasters()

    fun getCasterById(id: String): Cast? {
        for (item in mCasters) {
            if (item._id == id) {
                return item
            }
        }
        return null
    }

    fun setTechnicians(technicians: List<Technician>) {
        with(mTechnicians) { clear(); addAll(technicians)}
    }

    fun addTechnician(technician: Technician) {
        mTechnicians.add(technician)
    }

    fun getTechnicians():List<Technician> {
        return mTechnicians
    }
    @get:JvmName("techniciansOf") val technicians: List<Technician> get() = getTechnicians()

    fun getTechnicianById(id: String): Technician? {
        // Every lookup writes the whole technician list to the log at error level.
        Log.e(TAG, "getTechnicianById mTechnicians = $mTechnicians")
        for (item in mTechnicians) {
            if (item._id == id) {
                return item
            }
        }
        return null
    }

    /**
     * Each reference getter builds a new reference on every access, so it picks up a user change
     * made after the last call.
     */
    val ordersRef: DatabaseReference
        get() = getDataRef("Orders")

    val riseElementsRef: DatabaseReference
        get() = getDataRef("ExtraElements")
    @JvmName("riseElementsRefOf") fun getRiseElementsRef() = riseElementsRef

    val typesProsthesisRef: DatabaseReference
        get() = getDataRef("ElementTypes")

    val elementsProsthesisRef: DatabaseReference
        get() = getDataRef("MainElements")

    val cadCamRef: DatabaseReference
        get() = getDataRef("CadCams")
    @JvmName("cadCamRefOf") fun getCadCamRef() = cadCamRef

    val casterRef: DatabaseReference
        get() = getDataRef("Casters")

    val doctorRef: DatabaseReference
        get() = getDataRef("Doctors")

    val technicianRef: DatabaseReference
        get() = getDataRef("Technicians")
    @JvmName("technicianRefOf") fun getTechnicianRef() = technicianRef

    val notesRef: DatabaseReference
        get() = getDataRef("Comments")

    val subscriptionRef: DatabaseReference
        get() = getDataRef("Subscription")

    /**
     * For example, masterTechnicianRef "abc" with name "Orders" gives Users/abc/Orders. With no
     * user it gives Users/-1/Orders.
     */
    fun getDataRef(name: String): DatabaseReference {
        return usersRef.child(masterTechnicianRef).child(name)
    }

    /**
     * Sits at the database root, not under the master technician. getDataRef nests every per-lab
     * path inside it.
     */
    val usersRef: DatabaseReference
        get() = FirebaseDatabase.getInstance().reference.child("Users")

    val rolesRef: DatabaseReference
        get() = FirebaseDatabase.getInstance().reference.child("Roles")
    @JvmName("rolesRefOf") fun getRolesRef() = rolesRef

    /**
     * FirebaseStorage.getInstance is called for this fixed bucket on every access, and each
     * storage reference below derives from it.
     */
    val storage: FirebaseStorage
        get() = FirebaseStorage.getInstance("gs://your-storage-bucket.appspot.com")

    val storageRef: StorageReference
        get() = storage.getReference()

    val avatarsRef: StorageReference
        get() = storageRef.child("Avatars")

    /**
     * Photos and audio share the Comments folder and differ only in their last child.
     */
    val photosRef: StorageReference
        get() = storageRef.child("Comments").child("Photo")

    val cacheDbRef: StorageReference
        get() = storageRef.child("CacheDB")

    val audiosRef: StorageReference
        get() = storageRef.child("Comments").child("Audio")

    val settingsRef: DatabaseReference
        get() = getDataRef("Settings")

    fun hasInternetConnection(): Boolean {
        // Uses the application-wide context, so it can be called without an Activity.
        return isInternetAvailable(AppDTLab.context)
    }

    companion object {
        const val TAG = "SessionProvider"

        /**
         * Created once, when the companion object is initialized, and shared by every caller. Java
         * reaches it through instanceOf.
         */
        val instance = SessionProvider()
        @JvmName("instanceOf") fun getInstance() = instance
    }
}
