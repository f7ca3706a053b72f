/*
 * Edits one order (a Detail) in a single form. The form holds doctor, technician, CAD/CAM, cast,
 * colour theme and colour, rise elements, prosthesis elements with counts, fitting and delivery
 * date and time, patient data, a free-text description, photos and sound records. Lists are not
 * fetched here: setupView asks the host activity for them through OnDetailFragmentPart3Listener,
 * and the public set...List methods swap placeholder adapters for real ones and wire selection
 * listeners that write the chosen ids into fields. Parsing the order's teeth JSON on a background
 * coroutine decides whether the CAD/CAM and cast sections are requested at all. save validates the
 * form, builds a new Detail, prices it in generateAsync on Dispatchers.IO and hands it to the
 * activity through onDetailEdited on the main thread. The two date-and-time Calendars live in the
 * companion, so every instance in the process shares them.
 */
package com.quatetia.adtd.adtlab.activity.details.fragment

import android.Manifest
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.activity.details.DetailEditTabsActivity
import com.quatetia.adtd.adtlab.activity.details.data.ImagesRecyclerViewAdapter
import com.quatetia.adtd.adtlab.activity.details.data.RecordsRecyclerViewAdapter
import com.quatetia.adtd.adtlab.activity.details.detail_utils.calc.TempCalculationElementsProsthesis
import com.quatetia.adtd.adtlab.activity.details.detail_utils.calc.TempCalculationElementsProsthesisForTechnician
import com.quatetia.adtd.adtlab.activity.details.detail_utils.calc.TempCalculationTeeth
import com.quatetia.adtd.adtlab.activity.details.detail_utils.calc.TempCalculationTeethForTechnician
import com.quatetia.adtd.adtlab.activity.voiceRecorder.VoicePlayerActivity
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.adapters.CadCamSpinnerAdapter
import com.quatetia.adtd.adtlab.appCore.adapters.CastSpinnerAdapter
import com.quatetia.adtd.adtlab.appCore.adapters.ColorSpinnerAdapter
import com.quatetia.adtd.adtlab.appCore.adapters.ColorThemeSpinnerAdapter
import com.quatetia.adtd.adtlab.appCore.adapters.DoctorSpinnerAdapter
import com.quatetia.adtd.adtlab.appCore.adapters.TechnicianSpinnerAdapter
import com.quatetia.adtd.adtlab.appCore.customViews.multiSelectSpinner.MultiSpinner
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM
import com.quatetia.adtd.adtlab.appCore.models.Cast
import com.quatetia.adtd.adtlab.appCore.models.Color
import com.quatetia.adtd.adtlab.appCore.models.ColorTheme
import com.quatetia.adtd.adtlab.appCore.models.Detail
import com.quatetia.adtd.adtlab.appCore.models.Doctor
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis
import com.quatetia.adtd.adtlab.appCore.models.RiseElement
import com.quatetia.adtd.adtlab.appCore.models.Technician
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis
import com.quatetia.adtd.adtlab.appCore.repositories.media.MediaRepo
import com.quatetia.adtd.adtlab.appCore.repositories.type_prosthesis.TypeProsthesisRepo
import com.quatetia.adtd.adtlab.appCore.utils.CopyFilesHelper
import com.quatetia.adtd.adtlab.appCore.utils.KeyboardUtil
import com.quatetia.adtd.adtlab.appCore.utils.OrderVisualiser
import com.quatetia.adtd.adtlab.appCore.utils.activitycontracts.TakePhotoContract
import com.quatetia.adtd.adtlab.appCore.utils.files.createNewOrderImageFile
import com.quatetia.adtd.adtlab.appCore.utils.getPhotosForGallery
import com.quatetia.adtd.adtlab.appCore.utils.getRecordsForList
import com.quatetia.adtd.adtlab.appCore.utils.optional.showToast
import com.quatetia.adtd.adtlab.firebase.models.parsers.DetailParser
import com.quatetia.adtd.adtlab.session.SessionProvider
import com.quatetia.adtd.adtlab.ui.base.BaseFragment

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Must be hosted by an activity that implements OnDetailFragmentPart3Listener, because onAttach
 * throws otherwise. Most of the wiring in setupView also needs targetActivity, which is set only
 * when the host is an ADTD_Activity. Without it the spinners, patient fields and date pickers are
 * never bound and their fields stay null, so every later call on them through ?. does nothing. The
 * description, media lists and done button are still bound.
 */
class DetailEditFragmentPart3 : BaseFragment() {
    private var scrollView: ScrollView? = null
    private var selectDoctorSpinner: Spinner? = null
    private var selectTechnicianSpinner: Spinner? = null
    private var selectCastTextView: TextView? = null
    private var selectCastOptionSpinner: Spinner? = null
    private var selectCadCamTextView: TextView? = null
    private var selectCadCamOptionSpinner: Spinner? = null
    private var tvRiseElementsTitle: TextView? = null
    private var tvSelectedRiseElements: TextView? = null
    private var riseElementsMultiSpinner: MultiSpinner? = null
    private var tvElementsProsthesisTitle: TextView? = null
    private var tvSelectedElementsProsthesis: TextView? = null
    private var elementsProsthesisMultiSpinner: MultiSpinner? = null
    private var selectColorThemeSpinner: Spinner? = null
    private var selectColorSpinner: Spinner? = null
    private var floatingActionButton: FloatingActionButton? = null
    private var progressLoading: ConstraintLayout? = null
    private var progressText: TextView? = null
    /**
     * Starts as the no-op systemDummyListener, so calls made before onAttach are silently dropped.
     * onAttach replaces it with the host activity.
     */
    var listener: OnDetailFragmentPart3Listener = systemDummyListener
    /**
     * Order being edited. onCreate sets it from the arguments and setTeeth may replace it later.
     * The set...List methods read the stored selections from it, and save copies its id, dates,
     * status, media and payment fields into the new Detail.
     */
    var detail: Detail? = null

    /**
     * Free-text description of the order; save stores its text as detailInformation.
     */
    private var details: EditText? = null
    private var patientSonameEditText: EditText? = null
    private var patientAge: EditText? = null
    private var patientGanderMale: RadioButton? = null
    private var patientGanderFemale: RadioButton? = null

    private var myRecyclerView: RecyclerView? = null
    private var btnPhoto: ImageButton? = null
    private var btnVideo: Button? = null
    private var btnSound: ImageButton? = null
    private var myRecordsRecyclerView: RecyclerView? = null
    /**
     * Read from the session in onCreateView. It decides whether the technician spinner is shown
     * and whether its list is requested.
     */
    private var isAdminOrModerator: Boolean = false
    private var deliveryDateLayout: LinearLayout? = null
    private var fittingDateLayout: LinearLayout? = null
    private var fittingTimeLayout: LinearLayout? = null
    private var deliveryTimeLayout: LinearLayout? = null

    private var tvFittingTime: TextView? = null
    private var tvDeliveryTime: TextView? = null
    private var tvFittingDate: TextView? = null
    private var tvDeliveryDate: TextView? = null
    private var imgFittingTime: ImageView? = null
    private var imgFittingDate: ImageView? = null
    private var imgDeliveryTime: ImageView? = null
    private var imgDeliveryDate: ImageView? = null
    /**
     * Set in onAttach only when the context is an ADTD_Activity, and cleared in onDetach. Adapter
     * creation and several dialogs check it first.
     */
    private var targetActivity: ADTD_Activity? = null


    /**
     * MODE_EDIT_LIMITED is edit mode, where teeth, elements and rise elements stay locked. Without arguments the
     * value stays MODE_EDIT_FULL; with arguments but no mode key, getInt reads 0.
     */
    private var modeEdit: Int = DetailEditTabsActivity.MODE_EDIT_FULL
    /**
     * True once a fitting date has been chosen through setFittingDate or restored from the order.
     * save writes it as 1 or 0; picking only a time leaves it unchanged.
     */
    private var isFirstDate = false
    /**
     * Delivery counterpart of isFirstDate. setDeliveryDate and the delivery restore in setupView
     * set it.
     */
    private var isSecondDate = false
    /**
     * Index into techniciansList, where 0 is the placeholder, so a match at technicians[i] is
     * stored as i + 1. The technician spinner snaps back to this index when a change is not
     * allowed.
     */
    private var selectedTechnicianPosition = 0
    /**
     * Order exactly as passed in the arguments; unlike detail, setTeeth never replaces it. save
     * copies its orderF and passes it to generateOrder as the old order, which decides whether the
     * stored prices are kept.
     */
    private var initialOrder: Detail? = null

    /**
     * Backing lists for the spinners. Each set...List method clears and refills its own list, and
     * the selection listeners read it by spinner position. Each list must therefore stay in step
     * with the adapter that was built from it.
     */
    private val doctorsList = ArrayList<Doctor>()
    private val techniciansList = ArrayList<Technician>()
    private val cadCamList = ArrayList<CAD_CAM>()
    private val castList = ArrayList<Cast>()
    private val riseElementList = ArrayList<RiseElement>()
    private val elementProsthesisList = ArrayList<ElementProsthesis>()
    private val colorThemeList = ArrayList<ColorTheme>()
    private val colorList = ArrayList<Color>()
    /**
     * Null until the doctor spinner reports a selection. save rejects null, empty and "-1".
     */
    private var idDoctor: String? = null
    /**
     * "-1" is the not-selected sentinel and matches the placeholder technician's id. save refuses
     * to continue while the value is empty or "-1". A technician user gets their own id in
     * setupView; admins and moderators set it through the spinner.
     */
    private var idTechnician: String? = "-1"
    /**
     * Set by the CAD/CAM and cast spinners, or forced to "-1" by processTeethInfoResult when no
     * prosthesis type needs them. save stores them as they stand.
     */
    private var idCadCam: String? = null
    private var idCast: String? = null
    /**
     * Selection JSON built by setRiseElementsList and its MultiSpinner callback, or "" when
     * nothing is selected. elementsProsthesis works the same way but also carries counts. In
     * limited mode save overwrites both from the order.
     */
    private var riseElements = ""
    private var elementsProsthesis = ""
    /**
     * Ids chosen in the colour and theme spinners, or null after onNothingSelected. Only color is
     * passed into the new Detail by save.
     */
    private var color: String? = null
    private var colorTheme: String? = null
    /**
     * Teeth JSON taken from the order by setTeeth. save refuses to run while it is null, and in
     * limited mode resets it to the order's value.
     */
    private var teeth: String? = null
    /**
     * Filled by updateTeeth from the teeth JSON and cleared in onDetach.
     */
    private val teethHashMap = HashMap<String, String>()

    /**
     * Reads the mode and the order from the arguments that newInstance packs. At this point detail
     * and initialOrder are the same object.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args: Bundle? = arguments
        if (args != null) {
            modeEdit = args.getInt(ARG_MODE_EDIT)
            detail = args.getParcelable(ARG_DETAIL)
            initialOrder = detail
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The session role is read once each time the view is created; setupView relies on this
        // value for the whole view.
        isAdminOrModerator = SessionProvider.getInstance().isAdminOrModeratorUser()
        return inflater.inflate(R.layout.v2_detail_add_fragment_step3, container, false)
    }

    /**
     * Binds the views and fills them from detail, then asks the listener for every list the form
     * needs. The set...List methods fill in the real data later, in whatever order the activity
     * delivers it.
     */
    override fun setupView(rootView: View) {
        // Runs first so the teeth JSON is parsed and the CAD/CAM and cast check starts. Its result
        // is posted to the main thread, which is busy with this method, so processTeethInfoResult
        // runs only after the spinners below are found and hidden.
        setTeeth(detail)
        progressLoading = rootView.findViewById(com.quatetia.adtd.online.R.id.progressLoading)
        progressText = rootView.findViewById(R.id.progressText)
        scrollView = rootView.findViewById(R.id.v2_detail_add_fragment_step3_scrollView2)
        selectDoctorSpinner = rootView.findViewById(R.id.v2_detail_add_fragment_step3_doctor_spinner)
        // One-row "loading" adapter. The same adapter object is shared by the doctor, colour
        // theme, colour and both multi-spinners until their set...List methods replace it.
        val loadingDoctorsArrayList = ArrayList<String>()
        loadingDoctorsArrayList.add(AppDTLab.getResString(R.string.loading_text))
        if (targetActivity != null) {
            val adapter = ArrayAdapter(
                targetActivity as Context,
                android.R.layout.simple_spinner_item, loadingDoctorsArrayList
            )
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            selectDoctorSpinner?.adapter = adapter

            // selectTechnician
            val selectTechnicianTextView: TextView =
                rootView.findViewById(R.id.detail_add_fragment_step3_select_technician_textView)
            selectTechnicianSpinner =
                rootView.findViewById(R.id.detail_add_fragment_step3_technician_spinner)
            // Admins and moderators see and pick the technician. Technician users get their own id
            // fixed and no spinner. For any other role idTechnician keeps its initial "-1".
            if (isAdminOrModerator) {
                selectTechnicianTextView.visibility = View.VISIBLE
                selectTechnicianSpinner?.visibility = View.VISIBLE
                val loadingTechniciansArrayList = ArrayList<String>()
                loadingTechniciansArrayList.add(AppDTLab.getResString(R.string.loading_text))
                val techniciansAdapter = ArrayAdapter(
                    targetActivity as Context,
                    android.R.layout.simple_spinner_item, loadingTechniciansArrayList
                )
                techniciansAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                selectTechnicianSpinner?.adapter = techniciansAdapter
            } else if (SessionProvider.getInstance().isTechnicianUser()) {
                Log.e("my_logs", "SessionProvider.Companion.getInstance().isTechnicianUser()")
                // The technician's own id is taken from the session, so save passes the technician
                // check without any spinner.
                idTechnician = SessionProvider.getInstance().getCurrentTechnicianId()
                Log.e(
                    "my_logs",
                    "SessionProvider.Companion.getInstance().getCurrentTechnicianId() = $idTechnician"
                )
            }

            // v_patient_soname
            patientSonameEditText =
                rootView.findViewById(R.id.v2_detail_add_fragment_step3_patientSoname)
            patientSonameEditText?.setText(detail?.patientSoname ?: "")
            // v_patient_gander
            patientGanderMale =
                rootView.findViewById<RadioButton>(R.id.v2_detail_add_fragment_step3_gander_male)?.apply {
                    isChecked = detail?.patientGander == "male"
                }
            patientGanderFemale =
                rootView.findViewById<RadioButton>(R.id.v2_detail_add_fragment_step3_gander_female)?.apply {
                    isChecked = detail?.patientGander == "female"
                }
            // At most one gender button starts checked, since patientGander can equal only one of
            // the two strings. Each click listener clears the other button, so at most one stays
            // checked; save maps "neither" to "".
            patientGanderMale?.setOnClickListener {
                patientGanderFemale?.isChecked = false
            }
            patientGanderFemale?.setOnClickListener {
                patientGanderMale?.isChecked = false
            }
            patientAge = rootView.findViewById(R.id.v2_detail_add_fragment_step3_age)
            // Age 0 is shown as an empty field: patientAge 42 shows "42" and 0 shows "". With no
            // order the field is also empty. save turns an empty field back into 0.
            var age = if (detail == null) "" else detail?.patientAge.toString()
            detail?.apply {
                if (patientAge == 0) {
                    age = ""
                }
            }
            patientAge?.setText(age)

            // selectColorTheme
            selectColorThemeSpinner =
                rootView.findViewById(R.id.v2_detail_add_fragment_step3_colorTheme_spinner)

            // selectColorTag
            selectColorSpinner = rootView.findViewById(R.id.v2_detail_add_fragment_step3_color_spinner)

            // Colour theme and colour show the shared loading adapter until setColorsThemesList
            // and setColorsList replace it.
            selectColorThemeSpinner?.adapter = adapter
            selectColorSpinner?.adapter = adapter

            ///Fitting date
            fittingDateLayout = rootView.findViewById(R.id.fittingDateLayout)
            tvFittingDate = rootView.findViewById(R.id.tvFittingDate)
            imgFittingDate = rootView.findViewById(R.id.imgFittingDate)

            ///Fitting time
            fittingTimeLayout = rootView.findViewById(R.id.fittingTimeLayout)
            tvFittingTime = rootView.findViewById(R.id.tvFittingTime)
            imgFittingTime = rootView.findViewById(R.id.imgFittingTime)

            //Delivery date
            deliveryDateLayout = rootView.findViewById(R.id.deliveryDateLayout)
            tvDeliveryDate = rootView.findViewById(R.id.tvDeliveryDate)
            imgDeliveryDate = rootView.findViewById(R.id.imgDeliveryDate)

            //Delivery time
            deliveryTimeLayout = rootView.findViewById(R.id.deliveryTimeLayout)
            tvDeliveryTime = rootView.findViewById(R.id.tvDeliveryTime)
            imgDeliveryTime = rootView.findViewById(R.id.imgDeliveryTime)

            // Restore the saved fitting and delivery dates
            detail?.apply {
                // Inside apply, isFirstDate is the order's Int flag, not the fragment's Boolean;
                // that is why the assignment below is qualified with this@DetailEditFragmentPart3.
                // A flag of 1 loads firstDate, epoch milliseconds stored as a string, into the
                // shared fittingDateAndTime. A null firstDate gives 0, the epoch start.
                if (isFirstDate == 1) {
                    fittingDateAndTime.timeInMillis = detail?.firstDate?.toLong() ?: 0
                    var sdf = SimpleDateFormat("dd.MMM.yyyy", Locale.getDefault())
                    val currentDateString = sdf.format(fittingDateAndTime.time)
                    tvFittingDate?.text = currentDateString
                    // imageTintList needs API 21, so older devices keep the untinted icon. Green
                    // marks a date or time field that holds a value.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        imgFittingDate?.imageTintList =
                            ColorStateList.valueOf(AppDTLab.getResColor(R.color.green))
                    }
                    sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
                    val fittingTimeString = sdf.format(fittingDateAndTime.time)
                    tvFittingTime?.text = fittingTimeString
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        imgFittingTime?.imageTintList =
                            ColorStateList.valueOf(AppDTLab.getResColor(R.color.green))
                    }
                    this@DetailEditFragmentPart3.isFirstDate = true
                }
            }

            detail?.apply {
                // Same restore for the delivery date from secondDate into the shared
                // deliveryDateAndTime. When the flag is not 1 the calendar keeps its current
                // value, which, being in the companion, may have been set by an earlier instance.
                if (isSecondDate == 1) {
                    deliveryDateAndTime.timeInMillis = detail?.secondDate?.toLong() ?: 0
                    var sdf = SimpleDateFormat("dd.MMM.yyyy", Locale.getDefault())
                    val nextDateString = sdf.format(deliveryDateAndTime.time)
                    tvDeliveryDate?.text = nextDateString
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        imgDeliveryDate?.imageTintList =
                            ColorStateList.valueOf(AppDTLab.getResColor(R.color.green))
                    }
                    sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
                    val deliveryTimeString = sdf.format(deliveryDateAndTime.time)
                    tvDeliveryTime?.text = deliveryTimeString
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        imgDeliveryTime?.imageTintList =
                            ColorStateList.valueOf(AppDTLab.getResColor(R.color.green))
                    }
                    this@DetailEditFragmentPart3.isSecondDate = true
                }
            }
            // Both gaining focus and a click open the picker. The date dialog belongs to the
            // activity; setFittingDate is where the chosen day comes back in.
            fittingDateLayout?.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    listener.onPressSelectFittingDate()
                }
            }
            fittingDateLayout?.setOnClickListener {
                listener.onPressSelectFittingDate()
            }
            // The time is picked here in 24-hour form, starting from the calendar's current hour
            // and minute. Only HOUR_OF_DAY and MINUTE change, so a day set by setFittingDate is
            // kept. A time pick alone does not set isFirstDate, so save writes the fitting flag as
            // 0 until a date is chosen or restored.
            fittingTimeLayout?.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    TimePickerDialog(
                        context, { _, hour, minute ->
                            fittingDateAndTime[Calendar.HOUR_OF_DAY] = hour
                            fittingDateAndTime[Calendar.MINUTE] = minute
                            val fittingTimeText = SimpleDateFormat(
                                "HH:mm",
                                Locale.getDefault()).format(fittingDateAndTime.time)
                            tvFittingTime?.text = fittingTimeText
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                imgFittingTime?.imageTintList =
                                    ColorStateList.valueOf(AppDTLab.getResColor(R.color.green))
                            }
                        },
                        fittingDateAndTime[Calendar.HOUR_OF_DAY],
                        fittingDateAndTime[Calendar.MINUTE],
                        true
                    ).show()
                }
            }
            // Same picker as the focus handler above, opened by a tap.
            fittingTimeLayout?.setOnClickListener {
                TimePickerDialog(
                    context, { _, hour, minute ->
                        fittingDateAndTime[Calendar.HOUR_OF_DAY] = hour
                        fittingDateAndTime[Calendar.MINUTE] = minute
                        val fittingTimeText = SimpleDateFormat(
                            "HH:mm",
                            Locale.getDefault()).format(fittingDateAndTime.time)
                        tvFittingTime?.text = fittingTimeText
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            imgFittingTime?.imageTintList =
                                ColorStateList.valueOf(AppDTLab.getResColor(R.color.green))
                        }
                    },
                    fittingDateAndTime[Calendar.HOUR_OF_DAY],
                    fittingDateAndTime[Calendar.MINUTE],
                    true
                ).show()
            }
            // The delivery date is picked by the activity as well, and setDeliveryDate receives
            // the result.
            deliveryDateLayout?.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    listener.onPressSelectDeliveryDate()
                }
            }
            deliveryDateLayout?.setOnClickListener {
                listener.onPressSelectDeliveryDate()
            }
            // Mirrors the fitting time picker but writes deliveryDateAndTime. Like that picker, it
            // leaves isSecondDate unchanged.
            deliveryTimeLayout?.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    TimePickerDialog(
                        context, { _, hour, minute ->
                            deliveryDateAndTime[Calendar.HOUR_OF_DAY] = hour
                            deliveryDateAndTime[Calendar.MINUTE] = minute
                            val deliveryTimeText = SimpleDateFormat(
                                "HH:mm",
                                Locale.getDefault()).format(deliveryDateAndTime.time)
                            tvDeliveryTime?.text = deliveryTimeText
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                imgDeliveryTime?.imageTintList =
                                    ColorStateList.valueOf(AppDTLab.getResColor(R.color.green))
                            }
                        },
                        deliveryDateAndTime[Calendar.HOUR_OF_DAY],
                        deliveryDateAndTime[Calendar.MINUTE],
                        true
                    ).show()
                }
            }
            deliveryTimeLayout?.setOnClickListener {
                TimePickerDialog(
                    context, { _, hour, minute ->
                        deliveryDateAndTime[Calendar.HOUR_OF_DAY] = hour
                        deliveryDateAndTime[Calendar.MINUTE] = minute
                        val deliveryTimeText = SimpleDateFormat(
                            "HH:mm",
                            Locale.getDefault()).format(deliveryDateAndTime.time)
                        tvDeliveryTime?.text = deliveryTimeText
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            imgDeliveryTime?.imageTintList =
                                ColorStateList.valueOf(AppDTLab.getResColor(R.color.green))
                        }
                    },
                    deliveryDateAndTime[Calendar.HOUR_OF_DAY],
                    deliveryDateAndTime[Calendar.MINUTE],
                    true
                ).show()
            }

            // CAD/CAM
            selectCadCamOptionSpinner =
                rootView.findViewById(R.id.v2_detail_add_fragment_step3_spinnerCadCamOption)

            // Cast
            selectCastOptionSpinner =
                rootView.findViewById(R.id.v2_detail_add_fragment_step3_spinnerCastOption)

            selectCadCamTextView =
                rootView.findViewById(R.id.v2_detail_add_fragment_step3_selectCadCamOptionTextView)

            selectCastTextView =
                rootView.findViewById(R.id.v2_detail_add_fragment_step3_selectCastOptionTextView)
            // CAD/CAM and cast start hidden. They become visible only after processTeethInfoResult
            // finds a prosthesis type that needs them and the list arrives in setCadCamsList or
            // setCastsList.
            selectCadCamOptionSpinner?.visibility = View.GONE
            selectCastOptionSpinner?.visibility = View.GONE
            selectCadCamTextView?.visibility = View.GONE
            selectCastTextView?.visibility = View.GONE


            // selectRiseElements
            tvRiseElementsTitle =
                rootView.findViewById(R.id.v2_detail_add_fragment_step3_selectRiseElementsTextView)
            tvSelectedRiseElements =
                rootView.findViewById(R.id.tv_detail_add_fragment_step3_selected_rise_elements)
            riseElementsMultiSpinner =
                rootView.findViewById(R.id.v2_detail_add_fragment_step3_multiSpinnerRiseElements)
            riseElementsMultiSpinner?.adapter = adapter

            // selectElementsProsthesis
            tvElementsProsthesisTitle =
                rootView.findViewById(R.id.v2_detail_add_fragment_step3_selectElementsProsthesisTextView)
            tvSelectedElementsProsthesis =
                rootView.findViewById(R.id.tv_detail_add_fragment_step3_selected_elements_prosthesis)
            elementsProsthesisMultiSpinner =
                rootView.findViewById(R.id.v2_detail_add_fragment_step3_multiSpinnerElementsProsthesis)
            elementsProsthesisMultiSpinner?.adapter = adapter
        }

        // Details
        details = rootView.findViewById(R.id.v2_detail_add_fragment_step3_details)
        // The description is bound even when targetActivity is null.
        details?.setText(detail?.detailInformation ?: "")

        // Picture
        btnPhoto = rootView.findViewById(R.id.v2_detail_add_fragment_step3_btnPhoto)

        // Sound
        btnSound = rootView.findViewById(R.id.v2_detail_add_fragment_step3_btnSound)

        // Video
        btnVideo = rootView.findViewById(R.id.v2_detail_add_fragment_step3_btnVideo)
        // The photo button first offers a camera or gallery choice. The sound button leaves
        // recording entirely to the activity.
        btnPhoto?.setOnClickListener { addPhoto() }
        btnSound?.setOnClickListener {
            listener.onPressBtnMakeSoundRecord()
        }
        myRecyclerView = rootView.findViewById(R.id.v2_detail_add_fragment_step3_photosRecycleView)
        // Photos scroll horizontally and records vertically. Both lists start hidden with no
        // adapter; prepareGallery and prepareRecordsList at the end of this method show them when
        // detail has items.
        val myLinearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL,false)
        myRecyclerView?.adapter = null
        myRecyclerView?.layoutManager = myLinearLayoutManager
        myRecyclerView?.setHasFixedSize(true)
        myRecyclerView?.visibility = View.GONE

        myRecordsRecyclerView = rootView
            .findViewById(R.id.detail_add_fragment_step3_records_RecycleView)
        val myRecordsLinearLayoutManager = LinearLayoutManager(activity)
        myRecordsRecyclerView?.adapter = null
        myRecordsRecyclerView?.layoutManager = myRecordsLinearLayoutManager
        myRecordsRecyclerView?.setHasFixedSize(true)
        myRecordsRecyclerView?.visibility = View.GONE
        floatingActionButton = rootView.findViewById(R.id.v2_detail_add_fragment_done)
        // Closes the keyboard using the root view's window token, then saves. When the fragment is
        // not attached to an ADTD_Activity, the click does nothing.
        floatingActionButton?.setOnClickListener {
            targetActivity?.let {
                val imm = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(rootView.windowToken, 0)
                save()
            }
        }
        // Requests the lists from the activity; the answers come back through the matching
        // set...List methods. Colours are requested later, each time a theme is selected. CAD/CAM
        // and cast are requested only from processTeethInfoResult. Technicians are requested only
        // for admins and moderators.
        listener.onDetailFragmentPart3DoctorSpinnerLoad()
        if (isAdminOrModerator) listener.onDetailFragmentPart3TechnicianSpinnerLoad()
        listener.onDetailFragmentPart3ElementsProsthesisLoad()
        listener.onDetailFragmentPart3RiseElementsLoad()
        // Passes the order's colorTeeth as the argument.
        listener.onDetailFragmentPart3ColorThemeSpinnerLoad(detail?.colorTeeth)
        Log.d(TAG_DEBUG, "onActivityCreated")
        prepareGallery()
        prepareRecordsList()
    }

    /**
     * Checks run in this order: order and teeth present, doctor chosen, technician chosen, age
     * parses. Each failure shows a toast and returns. Only the age check runs after the button was
     * disabled and the overlay shown, so only that path re-enables the button and hides the
     * overlay.
     */
    private fun save() {
        val gender: String? =
            if (patientGanderMale?.isChecked == true) {
                "male"
            } else if (patientGanderFemale?.isChecked == true) {
                "female"
            } else {
                ""
            }
        // The dates are read from the shared calendars even when no date was chosen. The
        // isFirstDate and isSecondDate flags written into the Detail tell whether those values
        // were set.
        val fittingDate = fittingDateAndTime.timeInMillis.toString()
        val deliveryDate = deliveryDateAndTime.timeInMillis.toString()

        if (detail != null && teeth != null) {
            // "-1" is the id of the placeholder row that setDoctorsList puts first, so picking
            // that row counts as no doctor.
            if (idDoctor.isNullOrEmpty() || idDoctor == "-1") {
                showToast(context, R.string.detail_add_doctor_not_selected)
                return
            }
            if (idTechnician.isNullOrEmpty() || idTechnician == "-1") {
                showToast(context, R.string.detail_add_technician_not_selected)
                return
            }

            var age = 0
            floatingActionButton?.isEnabled = false
            showLoading(getString(R.string.saving))
            val patientSoname = patientSonameEditText?.text?.toString() ?: ""
            val detailText = details?.text?.toString() ?: ""
            // An empty age field saves as 0. Text such as "4a" throws NumberFormatException and
            // stops the save with a toast.
            if (patientAge != null && (patientAge?.text?.length ?: 0) > 0) {
                try {
                    age = patientAge?.text.toString().toInt()
                } catch (e: NumberFormatException) {
                    System.out.println("Could not parse $e")
                    showToast(context, R.string.detail_add_notIntAge)
                    floatingActionButton?.isEnabled = true
                    hideLoading()
                    return
                }
            }

            // In edit mode the teeth, elements and rise elements of the order stay unchanged
            if (modeEdit == DetailEditTabsActivity.MODE_EDIT_LIMITED) {
                teeth = detail?.teeth
                elementsProsthesis = detail?.elementsProsthesis ?: ""
                riseElements = detail?.riseElements ?: ""
                // In limited mode, a fully paid order (fullPayment 1) also keeps its stored
                // technician, whatever the spinner shows.
                if (detail?.fullPayment == 1) idTechnician = detail?.technician
            }
            Log.v("my_logs", "Order before save: technicianId = $idTechnician")

            // The arguments are positional and must follow the Detail constructor's order. Id,
            // creation date, status, media, payment and combination fields come from the current
            // detail. Teeth, colour, selections, dates with their flags, doctor, patient data,
            // description, cast, CAD/CAM and technician come from this form. The update time is
            // the current time.
            val newDetail = detail?.let {
                Detail(
                    it._id,
                    teeth,
                    color,
                    elementsProsthesis,
                    riseElements,
                    fittingDate,
                    deliveryDate,
                    if (isFirstDate) 1 else 0,
                    if (isSecondDate) 1 else 0,
                    it.dateCreated,
                    System.currentTimeMillis(),
                    it.getStatus(),
                    idDoctor,
                    patientSoname, gender, age, detailText, idCast, idCadCam,
                    it.photos, "videos", it.audios, it.payed, 0.0, 1,
                    it.needSync, idTechnician, it.fullPayment, 0.0, it.combinedDetailId,
                    it.isCombined, it.typeDetail, it.color)
            } ?: return
            // orderF comes from the argument order, not from detail, so a detail swapped in by
            // setTeeth does not change it.
            newDetail.apply { orderF = initialOrder?.orderF }
            // Pricing compares the new order against initialOrder; generateAsync decides from that
            // comparison whether the old prices are kept.
            generateOrder(newDetail, initialOrder)
        } else {
            showToast(context, R.string.detail_add_teethError)
        }
    }

    /**
     * Throws when the host activity does not implement OnDetailFragmentPart3Listener, so a wrong
     * host fails at attach time rather than on the first callback.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = activity
        if (activity !is OnDetailFragmentPart3Listener) {
            throw IllegalStateException("Activity must implement fragment's OnDetailFragmentPart3Listener.")
        }
        if (context is ADTD_Activity) {
            targetActivity = context
        }
        this.listener = activity
    }

    /**
     * Clears the parsed teeth and drops the activity reference; the views and the listener are
     * left in place.
     */
    override fun onDetach() {
        super.onDetach()
        this.teethHashMap.clear()
        targetActivity = null
    }

    /**
     * Callbacks to the host activity. Each ...Load method asks for a list, which comes back
     * through the matching set...List method. onDetailEdited receives the priced order produced by
     * save.
     */
    interface OnDetailFragmentPart3Listener {
        fun onPressSelectFittingDate()
        fun onPressSelectDeliveryDate()
        fun onDetailEdited(newDetail: Detail)
        fun onDetailFragmentPart3DoctorSpinnerLoad()
        fun onDetailFragmentPart3TechnicianSpinnerLoad()
        fun onDetailFragmentPart3CadCamSpinnerLoad()
        fun onDetailFragmentPart3CastSpinnerLoad()
        fun onDetailFragmentPart3ElementsProsthesisLoad()
        fun onDetailFragmentPart3RiseElementsLoad()
        fun onDetailFragmentPart3ColorSpinnerLoad(colorThemeId: String?)
        fun onDetailFragmentPart3ColorThemeSpinnerLoad(colorId: String?)
        fun onPressBtnMakeSoundRecord()
    }

    /**
     * Ignored when the fragment is not added. Only the day part of the shared calendar changes, so
     * an earlier time pick is kept. Calendar.MONTH counts from zero, so the caller passes 0 for
     * January. It sets isFirstDate, so save records the fitting date.
     */
    fun setFittingDate(year: Int, month: Int, day: Int) {
        if (!isAdded) {
            return
        }
        fittingDateAndTime[Calendar.YEAR] = year
        fittingDateAndTime[Calendar.MONTH] = month
        fittingDateAndTime[Calendar.DAY_OF_MONTH] = day
        val fittingDateText = SimpleDateFormat(
            "dd.MMM.yyyy", Locale.getDefault()).format(fittingDateAndTime.time)
        tvFittingDate?.text = fittingDateText
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imgFittingDate?.imageTintList =
                ColorStateList.valueOf(AppDTLab.getResColor(R.color.green))
        }
        isFirstDate = true
    }

    /**
     * Delivery counterpart of setFittingDate: it writes deliveryDateAndTime and sets isSecondDate.
     */
    fun setDeliveryDate(year: Int, month: Int, day: Int) {
        if (!isAdded) {
            return
        }
        deliveryDateAndTime[Calendar.YEAR] = year
        deliveryDateAndTime[Calendar.MONTH] = month
        deliveryDateAndTime[Calendar.DAY_OF_MONTH] = day
        val deliveryDateText = SimpleDateFormat(
            "dd.MMM.yyyy", Locale.getDefault()).format(deliveryDateAndTime.time)
        tvDeliveryDate?.text = deliveryDateText
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imgDeliveryDate?.imageTintList =
                ColorStateList.valueOf(AppDTLab.getResColor(R.color.green))
        }
        isSecondDate = true
    }

    /**
     * Without an order there is nothing to edit, so the host activity is finished. An order whose
     * doctor id is null finishes it as well.
     */
    fun setDoctorsList(doctors: List<Doctor>) {
        if (detail == null) {
            if (targetActivity != null) {
                targetActivity?.finish()
            }
            return
        }
        doctorsList.clear()
        // Placeholder row at index 0. Its "-1" id is what save treats as no doctor.
        val emptyDoctor = Doctor("-1", AppDTLab.getResString(R.string.detail_add_doctor_not_selected_item),
            "","","","","","", "", "", 0, 0.0, 0, 0, 0)
        this.doctorsList.add(emptyDoctor)
        doctorsList.addAll(doctors)
        // When the input is empty, the spinner shows a single "list empty" row and gets no
        // selection listener, so idDoctor keeps whatever value it had.
        if (doctors.isNotEmpty()) {
            val uuidDoctor: String = detail?.doctor ?: run {
                targetActivity?.finish()
                return
            }
            // Positions are offset by the placeholder, so doctors[i] sits at spinner position i +
            // 1. With doctors A, B, C and the order's doctor B the spinner selects 2; with no
            // match it stays on 0, the placeholder.
            var selectedIndex = 0
            for (i in doctors.indices) {
                if (doctors[i]._id == uuidDoctor) {
                    selectedIndex = i + 1
                    break
                }
            }
            val spinnerDoctors = DoctorSpinnerAdapter(
                targetActivity as Context,
                android.R.layout.simple_spinner_item, this.doctorsList
            )
            spinnerDoctors.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            selectDoctorSpinner?.adapter = spinnerDoctors
            // The selection is set before the listener is attached. The spinner reports its
            // current selection to the listener once it lays out, and that report fills idDoctor
            // even if the user changes nothing.
            selectDoctorSpinner?.setSelection(selectedIndex)
            selectDoctorSpinner?.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?, view: View?, position: Int,
                        id: Long
                    ) {
                        // Positions index doctorsList, which includes the placeholder, so position
                        // 0 yields "-1".
                        idDoctor = doctorsList[position]._id
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {
                        idDoctor = null
                    }
                }
        } else {
            if (targetActivity != null) {
                val emptyListItems = ArrayList<String>()
                emptyListItems.add(AppDTLab.getResString(R.string.list_empty))
                val spinnerArrayAdapter = ArrayAdapter(
                    targetActivity as Context,
                    android.R.layout.simple_spinner_item, emptyListItems
                )
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                selectDoctorSpinner?.adapter = spinnerArrayAdapter
            }
        }
    }

    /**
     * Uses the same placeholder scheme as setDoctorsList, but a missing order does not finish the
     * activity. In that case detail?.technician is null and the placeholder stays selected. For
     * technicians A and B with an order assigned to B, selectedTechnicianPosition becomes 2.
     */
    fun setTechniciansList(technicians: List<Technician>) {
        techniciansList.clear()
        val emptyTechnician = Technician("-1", AppDTLab.getResString(R.string.detail_add_technician_not_selected_item),
            "","","","","","","","",0,0.0,0,0,0,"",0)

        techniciansList.add(emptyTechnician)
        techniciansList.addAll(technicians)
        if (technicians.isNotEmpty()) {
            selectedTechnicianPosition = 0
            for (i in technicians.indices) {
                if (technicians[i]._id == detail?.technician) {
                    selectedTechnicianPosition = i + 1
                    break
                }
            }
            val spinnerTechnicianArrayAdapter =
                TechnicianSpinnerAdapter(AppDTLab.getContext(), android.R.layout.simple_spinner_item, techniciansList)
            spinnerTechnicianArrayAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            selectTechnicianSpinner?.adapter = spinnerTechnicianArrayAdapter
            selectTechnicianSpinner?.setSelection(selectedTechnicianPosition)
            selectTechnicianSpinner?.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?, view: View?, position: Int,
                        id: Long
                    ) {
                        // The technician may change in mode MODE_EDIT_FULL or while the order is not fully
                        // paid. Otherwise the spinner snaps back to the original position with a
                        // hint. The snap-back reselects selectedTechnicianPosition, so the
                        // position check below keeps it from repeating.
                        if (modeEdit == DetailEditTabsActivity.MODE_EDIT_FULL || detail?.fullPayment == 0) {
                            // Position 0 stores the placeholder's "-1", which save rejects.
                            idTechnician = techniciansList[position]._id
                        } else {
                            if (position != selectedTechnicianPosition) {
                                selectTechnicianSpinner
                                    ?. setSelection(selectedTechnicianPosition)
                                Toast.makeText(
                                    context,
                                    R.string.hint_can_not_change_technician, Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {
                        idTechnician = "-1"
                    }
                }
        } else {
            if (targetActivity != null) {
                val emptyListItems =
                    ArrayList<String>()
                emptyListItems.add(AppDTLab.getResString(R.string.list_empty))
                val spinnerArrayAdapter: ArrayAdapter<String> = ArrayAdapter(
                    targetActivity as Context,
                    android.R.layout.simple_spinner_item, emptyListItems
                )
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                selectTechnicianSpinner?.adapter = spinnerArrayAdapter
            }
        }
    }

    /**
     * Requested only when processTeethInfoResult found a type that needs CAD/CAM. It always ends
     * by showing the spinner and its label. Unlike the doctor list, the loop walks cadCamList
     * itself, placeholder included, so indexes need no offset.
     */
    fun setCadCamsList(cadCamsList: List<CAD_CAM>) {
        cadCamList.clear()
        val emptyCadCam = CAD_CAM("-1", AppDTLab.getResString(R.string.detail_add_cadCam_not_selected_item),
            "", "", "", "", 0, 0, 0, true)
        cadCamList.add(emptyCadCam)
        cadCamList.addAll(cadCamsList)
        android.util.Log.e("my_logs", "setCadCamsList cadCamList.size() = " + cadCamList.size)
        if (cadCamsList.isNotEmpty()) {
            // Rules per row: a row whose id equals the order's cadCam takes the selection and
            // stops the loop, unless that id is "-1". Any row with isDefault 1 takes the selection
            // until a real match stops the loop. Example list: placeholder, X (default), Y. With
            // cadCam Y the index goes to 1, then 2, and stops. With cadCam null no row matches and
            // X at 1 is chosen. With cadCam "-1" the placeholder sets 0 and X then moves it to 1.
            var selectedIndex = 0
            for (i in cadCamList.indices) {
                if (cadCamList[i]._id == detail?.cadCam) {
                    if (cadCamList[i]._id != "-1") {
                        selectedIndex = i
                        break
                    }
                    selectedIndex = i
                }
                if (cadCamList[i].isDefault == 1) {
                    selectedIndex = i
                }
            }
            val cadCamAdapter = CadCamSpinnerAdapter(
                requireContext(),
                android.R.layout.simple_spinner_item, cadCamList
            )
            cadCamAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            selectCadCamOptionSpinner?.adapter = cadCamAdapter
            selectCadCamOptionSpinner?.setSelection(selectedIndex)
            selectCadCamOptionSpinner?.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        adapterView: AdapterView<*>?, view: View?, i: Int,
                        l: Long
                    ) {
                        // Position 0 stores "-1", the placeholder id.
                        idCadCam = cadCamList[i]._id
                    }

                    override fun onNothingSelected(adapterView: AdapterView<*>?) {
                        // With no selection the id falls back to the row at index 1 when that row
                        // is the default, otherwise to "-1". Only index 1 is checked here.
                        idCadCam = if (cadCamList.size > 1 && cadCamList[1].isDefault == 1) {
                            cadCamList[1]._id
                        } else {
                            "-1"
                        }
                    }
                }
        } else {
            if (targetActivity != null) {
                val emptyListItems = ArrayList<String>()
                emptyListItems.add(AppDTLab.getResString(R.string.list_empty))
                val spinnerArrayAdapter = ArrayAdapter(
                    targetActivity as Context,
                    android.R.layout.simple_spinner_item, emptyListItems
                )
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                selectCadCamOptionSpinner?.adapter = spinnerArrayAdapter
            }
        }
        // Shown on every call, even when only the "list empty" row is present.
        selectCadCamOptionSpinner?.visibility = View.VISIBLE
        selectCadCamTextView?.visibility = View.VISIBLE
    }

    /**
     * Mirrors setCadCamsList for casts: the same placeholder, the same selection rules against the
     * order's cast id and the same onNothingSelected fallback to index 1. It also ends by showing
     * the section.
     */
    fun setCastsList(casts: List<Cast>) {
        castList.clear()
        val emptyCast = Cast("-1", AppDTLab.getResString(R.string.detail_add_cast_not_selected_item),
            "","","","","","","",0,
            0,0,true)
        castList.add(emptyCast)
        castList.addAll(casts)
        if (casts.isNotEmpty()) {
            var selectedIndex = 0
            for (i in castList.indices) {
                if (castList[i]._id == detail?.cast) {
                    if (castList[i]._id != "-1") {
                        selectedIndex = i
                        break
                    }
                    selectedIndex = i
                }
                if (castList[i].isDefault == 1) {
                    selectedIndex = i
                }
            }
            val castAdapter = CastSpinnerAdapter(
                requireContext(),
                android.R.layout.simple_spinner_item, castList
            )
            castAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            selectCastOptionSpinner?.adapter = castAdapter
            selectCastOptionSpinner?.setSelection(selectedIndex)
            selectCastOptionSpinner?.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        adapterView: AdapterView<*>?, view: View?, i: Int,
                        l: Long
                    ) {
                        idCast = castList[i]._id
                    }

                    override fun onNothingSelected(adapterView: AdapterView<*>?) {
                        idCast = if (castList.size > 1 && castList[1].isDefault == 1) {
                            castList[1]._id
                        } else {
                            "-1"
                        }
                    }
                }
        } else {
            if (targetActivity != null) {
                val emptyListItems = ArrayList<String>()
                emptyListItems.add(AppDTLab.getResString(R.string.list_empty))
                val spinnerArrayAdapter = ArrayAdapter(
                    targetActivity as Context,
                    android.R.layout.simple_spinner_item, emptyListItems
                )
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                selectCastOptionSpinner?.adapter = spinnerArrayAdapter
            }
        }
        selectCastOptionSpinner?.visibility = View.VISIBLE
        selectCastTextView?.visibility = View.VISIBLE
    }

    /**
     * The theme spinner asks for colours on every theme selection, so this list may be rebuilt
     * many times. The loop searches colorList itself, placeholder included, so a match at
     * colorList[i] is selected directly. With no match the placeholder stays selected and color
     * becomes "-1".
     */
    fun setColorsList(colors: List<Color>) {
        colorList.clear()
        val emptyColor = Color("-1", "", AppDTLab.getResString(R.string.detail_add_color_not_selected_item),
        0)
        colorList.add(emptyColor)
        colorList.addAll(colors)
        var colorId = 0
        if (colorList.isNotEmpty()) {
            for (i in colorList.indices) {
                if (colorList[i]._id == detail?.colorTeeth) {
                    colorId = i
                    break
                }
            }
            val colorAdapter = ColorSpinnerAdapter(
                targetActivity as Context, android.R.layout.simple_spinner_item, colorList)
            colorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            selectColorSpinner?.adapter = colorAdapter
            selectColorSpinner?.setSelection(colorId)
            selectColorSpinner?.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        adapterView: AdapterView<*>?, view: View?, i: Int,
                        l: Long
                    ) {
                        // The placeholder's "-1" becomes the colour id when it is selected; save
                        // passes color unchanged into the new Detail.
                        color = colorList[i]._id
                    }

                    override fun onNothingSelected(adapterView: AdapterView<*>?) {
                        color = null
                    }
                }
        } else {
            if (targetActivity != null) {
                val emptyListItems =
                    ArrayList<String>()
                emptyListItems.add(AppDTLab.getResString(R.string.list_empty))
                val spinnerArrayAdapter: ArrayAdapter<String> = ArrayAdapter(
                    targetActivity as Context,
                    android.R.layout.simple_spinner_item, emptyListItems
                )
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                selectColorSpinner?.adapter = spinnerArrayAdapter
            }
        }
    }

    /**
     * There is no placeholder here: index 0 is the first real theme, and it is also selected when
     * colorThemeId matches nothing. colorThemeId must be non-null.
     */
    fun setColorsThemesList(colorThemesList: List<ColorTheme>, colorThemeId: String) {
        colorThemeList.clear()
        colorThemeList.addAll(colorThemesList)
        var colorThemeIndex = 0
        Log.e("my_logs", " setColorsThemesList colorThemeId = $colorThemeId")
        if (colorThemeList.isNotEmpty()) {
            for (i in colorThemeList.indices) {
                if (colorThemeList[i]._id == colorThemeId) {
                    colorThemeIndex = i
                    break
                }
            }
            val colorThemeAdapter = ColorThemeSpinnerAdapter(
                targetActivity, android.R.layout.simple_spinner_item, colorThemeList)
            colorThemeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            selectColorThemeSpinner?.adapter = colorThemeAdapter
            selectColorThemeSpinner?.setSelection(colorThemeIndex)
            selectColorThemeSpinner?.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        adapterView: AdapterView<*>?, view: View?, i: Int,
                        l: Long
                    ) {
                        // Each theme selection asks the activity for that theme's colours. This
                        // includes the selection the spinner reports after its adapter is set, so
                        // the colour list is requested without any user action.
                        colorTheme = colorThemeList[i]._id
                        listener.onDetailFragmentPart3ColorSpinnerLoad(colorTheme)
                    }

                    override fun onNothingSelected(adapterView: AdapterView<*>?) {
                        colorTheme = null
                    }
                }
        } else {
            if (targetActivity != null) {
                val emptyListItems = ArrayList<String>()
                emptyListItems.add(AppDTLab.getResString(R.string.list_empty))
                val spinnerArrayAdapter = ArrayAdapter(
                    targetActivity as Context,
                    android.R.layout.simple_spinner_item, emptyListItems
                )
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                selectColorThemeSpinner?.adapter = spinnerArrayAdapter
            }
        }
    }

    /**
     * In limited mode the picker is replaced by read-only text and elementsProsthesis is left
     * alone, since save takes it from the order anyway. In full mode the stored selection JSON is
     * parsed and matched against the loaded catalogue, then rebuilt. The MultiSpinner callback
     * rebuilds it again on every change.
     */
    fun setElementsProsthesisList(elementsProsthesisList: List<ElementProsthesis>) {
        elementProsthesisList.clear()
        elementProsthesisList.addAll(elementsProsthesisList)
        // The read-only text appears only when the catalogue is non-empty, the stored JSON is
        // longer than "{}" and the visualiser string has more than two characters. That string is
        // then shown without its first character and its last three. In every other case both the
        // title and the text are hidden.
        if (modeEdit == DetailEditTabsActivity.MODE_EDIT_LIMITED) {
            elementsProsthesisMultiSpinner?.visibility = View.GONE
            if (elementProsthesisList.size > 0 && detail?.elementsProsthesis?.length ?: 0 > 2) {
                val strCountElementsProsthesis =
                    OrderVisualiser.countElementsProsthesis(detail)
                if (strCountElementsProsthesis.length > 2) {
                    val strVisibleElementsProsthesis = strCountElementsProsthesis.substring(
                        1,
                        strCountElementsProsthesis.length - 3
                    )
                    tvSelectedElementsProsthesis?.visibility = View.VISIBLE
                    tvSelectedElementsProsthesis?.text = strVisibleElementsProsthesis
                    // A tap on the read-only text only shows a hint that the value cannot be
                    // changed.
                    tvSelectedElementsProsthesis?.setOnClickListener {
                        showToast(context, R.string.hint_can_not_change)
                    }
                    // Returning here keeps the section title visible next to the read-only text.
                    return
                }
            }
            tvSelectedElementsProsthesis?.visibility = View.GONE
            tvElementsProsthesisTitle?.visibility = View.GONE
        } else {
            if (elementsProsthesisList.isNotEmpty()) {
                elementsProsthesisMultiSpinner?.adapter = null
                val spinnerArray = ArrayList<String>()
                val checkedItems =
                    BooleanArray(elementProsthesisList.size)
                val valuesArray = IntArray(elementProsthesisList.size)
                val selectedElementsProsthesis: MutableMap<String, Int> =
                    HashMap()
                // Stored format, as read here and written below: {"data":
                // "elementsProsthesisSelected", "elementsProsthesis": [{"elementProsthesis":
                // "<id>", "count": "<n>"}, ...]}. count is written as a string, and getInt accepts
                // a numeric string. A malformed JSON only logs, and the map keeps the entries read
                // before the error.
                if (detail?.elementsProsthesis?.length ?: 0 > 2) {
                    try {
                        val jsonObject: JSONObject = detail?.elementsProsthesis?.let {
                            JSONObject(
                                it
                            )
                        } ?: return
                        val jsonArray: JSONArray = jsonObject.getJSONArray("elementsProsthesis")
                        for (i in 0 until jsonArray.length()) {
                            val jo_inside = jsonArray.getJSONObject(i)
                            val jsonElementProsthesisUUID = jo_inside.getString("elementProsthesis")
                            val jsonCountValue = jo_inside.getInt("count")
                            selectedElementsProsthesis[jsonElementProsthesisUUID] = jsonCountValue
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                val purposeStrBld = StringBuilder()
                val jsonStrBld = StringBuilder()
                var isFirst = true
                val divider = ", "
                var strCount: String
                // The selection is rebuilt in catalogue order, so stored ids missing from the
                // loaded list are dropped and the string is regenerated even if the user changes
                // nothing. Example: catalogue E1, E2, E3 with stored E3=1 and E1=2 rebuilds as E1
                // with count 2, then E3 with count 1. The button then shows "E1 - <count>; E3 -
                // <count>" once the trailing "; " is cut.
                elementsProsthesis =
                    "{\n" + "\"data\": \"elementsProsthesisSelected\",\n\"elementsProsthesis\": ["
                for (i in elementProsthesisList.indices) {
                    // name!! requires every catalogue entry to have a name.
                    spinnerArray.add(elementProsthesisList[i].name!!)
                    checkedItems[i] = selectedElementsProsthesis
                        .containsKey(elementProsthesisList[i]._id)
                    if (checkedItems[i]) {
                        valuesArray[i] = selectedElementsProsthesis[elementProsthesisList[i]._id]!!
                        strCount = String.format(
                            AppDTLab.getResString(R.string.countFormat),
                            valuesArray[i]
                        )
                        purposeStrBld.append(elementProsthesisList[i].name).append(" - ")
                            .append(strCount).append("; ")
                        // Separators go only between entries: the builder is checked for content
                        // before each append.
                        if (jsonStrBld.toString() != "") {
                            jsonStrBld.append(divider)
                        }
                        jsonStrBld.append("\n{\"elementProsthesis\": \"")
                            .append(elementsProsthesisList[i]._id).append("\",\n")
                            .append("\"count\": \"").append(valuesArray[i]).append("\"}")
                        isFirst = false
                    }
                }
                elementsProsthesis += jsonStrBld
                elementsProsthesis += "]}"
                // When nothing matched, the field becomes "" rather than an empty array.
                // generateAsync then skips element pricing, and isPaymentDetailsEdited compares it
                // as plain text.
                if (isFirst) elementsProsthesis =
                    ""
                val buttonText: StringBuilder
                if (purposeStrBld.length > 0) {
                    val visibleStr = purposeStrBld.substring(0, purposeStrBld.length - 2)
                    buttonText = StringBuilder(visibleStr)
                } else {
                    buttonText = StringBuilder(AppDTLab
                        .getResString(R.string.detail_add_elementProsthesis_not_selected_item))
                }
                // The callback receives the selection flags and counts in catalogue order and
                // rebuilds the JSON from scratch. It reuses jsonStrBld, so it empties it first,
                // and it sets "" when no row is checked. The keyboard is closed before the
                // rebuild.
                elementsProsthesisMultiSpinner?.setItems(
                    spinnerArray, buttonText.toString(),
                    AppDTLab.getResString(R.string.detail_add_elementProsthesis_selectedAll_item),
                    AppDTLab.getResString(R.string.detail_add_elementProsthesis_not_selected_item),
                    AppDTLab.getResString(R.string.detail_add_elementProsthesis_dialogCount),
                    AppDTLab.getResString(R.string.detail_add_elementProsthesis_dialogCountText),
                    { selected, selectedCounts ->
                        hideKeyBoard(elementsProsthesisMultiSpinner)
                        jsonStrBld.delete(0, jsonStrBld.length)
                        elementsProsthesis =
                            "{\n" + "\"data\": \"elementsProsthesisSelected\",\n" +
                                    "\"elementsProsthesis\": ["
                        var noneChecked = true
                        for (i1 in elementProsthesisList.indices) {
                            if (selected[i1]) {
                                if (jsonStrBld.toString() != "") {
                                    jsonStrBld.append(divider)
                                }
                                jsonStrBld.append("\n{\"elementProsthesis\": \"")
                                    .append(elementsProsthesisList[i1]._id).append("\",\n")
                                    .append("\"count\": \"").append(selectedCounts[i1])
                                    .append("\"}")
                                noneChecked = false
                            }
                        }
                        elementsProsthesis += jsonStrBld
                        elementsProsthesis += "]}"
                        if (noneChecked) elementsProsthesis =
                            ""
                    }
                )
                // Pre-checks the stored rows and their counts, so the dialog opens with the
                // current selection.
                elementsProsthesisMultiSpinner?.setValues(checkedItems, valuesArray)
            } else {
                if (targetActivity != null) {
                    val emptyListItems =
                        ArrayList<String>()
                    emptyListItems.add(AppDTLab.getResString(R.string.list_empty))
                    val spinnerArrayAdapter = ArrayAdapter(
                        targetActivity as Context,
                        android.R.layout.simple_spinner_item, emptyListItems
                    )
                    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    elementsProsthesisMultiSpinner?.adapter = spinnerArrayAdapter
                }
            }
        }
    }

    /**
     * Same structure as setElementsProsthesisList without counts. In limited mode it shows
     * read-only text, cut by two leading and three trailing characters of the visualiser string.
     * In full mode it parses the stored JSON, rebuilds it and writes it out again on every change.
     */
    fun setRiseElementsList(riseElementsList: List<RiseElement>) {
        riseElementList.clear()
        riseElementList.addAll(riseElementsList)
        if (modeEdit == DetailEditTabsActivity.MODE_EDIT_LIMITED) {
            riseElementsMultiSpinner?.visibility = View.GONE
            if (riseElementList.size > 0 && detail?.riseElements?.length ?: 0 > 2) {
                val strCountRiseElements = OrderVisualiser.countRiseElements(detail)
                if (strCountRiseElements.length > 2) {
                    val strVisibleRiseElements = strCountRiseElements.substring(2, strCountRiseElements.length - 3)
                    tvSelectedRiseElements?.visibility = View.VISIBLE
                    tvSelectedRiseElements?.text = strVisibleRiseElements
                    // As with the elements, a tap on the locked text only shows the cannot-change
                    // hint.
                    tvSelectedRiseElements?.setOnClickListener {
                        showToast(
                            context, R.string.hint_can_not_change)
                    }
                    return
                }
            }
            tvSelectedRiseElements?.visibility = View.GONE
            tvRiseElementsTitle?.visibility = View.GONE
        } else {
            if (riseElementList.size > 0) {
                riseElementsMultiSpinner?.adapter = null
                val spinnerArray = ArrayList<String>()
                val checkedItems =
                    BooleanArray(riseElementsList.size)
                // Used as a set of selected ids, so key and value hold the same id.
                val selectedRiseElements: MutableMap<String, String> = HashMap()
                if (detail?.riseElements?.length ?: 0 > 2) {
                    try {
                        val jsonObject: JSONObject = detail?.riseElements?.let {
                            JSONObject(
                                it
                            )
                        } ?: return
                        val jsonRiseElementsArray: JSONArray = jsonObject.getJSONArray("riseElements")
                        for (i in 0 until jsonRiseElementsArray.length()) {
                            val riseElement = jsonRiseElementsArray.getJSONObject(i).getString("riseElement")
                            selectedRiseElements[riseElement] = riseElement
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                val jsonStrBld = StringBuilder()
                val purposeStrBld = StringBuilder()
                val divider = ", "
                // Written format: {"data": "riseElementsSelected", "riseElements":
                // [{"riseElement": "<id>"}, ...]}, or "" when nothing is selected. Example:
                // catalogue R1, R2 with R2 stored gives one entry for R2, and the button text "R2"
                // once the trailing ", " is cut.
                riseElements = "{\n" + "\"data\": \"riseElementsSelected\",\n" + "\"riseElements\": ["
                var isFirst = true
                for (i in riseElementList.indices) {
                    spinnerArray.add(riseElementList[i].name!!)
                    val elementId = riseElementList[i]._id
                    checkedItems[i] = selectedRiseElements.containsKey(elementId)
                    if (checkedItems[i]) {
                        purposeStrBld.append(riseElementList[i].name).append(divider)
                        if (jsonStrBld.toString() != "") {
                            jsonStrBld.append(divider)
                        }
                        jsonStrBld.append("\n{\"riseElement\": \"")
                            .append(riseElementList[i]._id).append("\"")
                            .append("}")
                        isFirst = false
                    }
                }
                riseElements += jsonStrBld
                riseElements += "]}"
                if (isFirst) riseElements = ""
                val buttonText: StringBuilder
                if (purposeStrBld.length > 0) {
                    val visibleStr = purposeStrBld.substring(0, purposeStrBld.length - 2)
                    buttonText = StringBuilder(visibleStr)
                } else {
                    buttonText = StringBuilder(AppDTLab
                        .getResString(R.string.detail_add_riseElement_not_selected_item))
                }
                // The counts passed to the callback are ignored; only the selection flags rebuild
                // the JSON.
                riseElementsMultiSpinner?.setItems(
                    spinnerArray, buttonText.toString(),
                    AppDTLab.getResString(R.string.detail_add_riseElement_selectedAll_item),
                    AppDTLab.getResString(R.string.detail_add_riseElement_not_selected_item)
                ) { selected, _ ->
                    hideKeyBoard(riseElementsMultiSpinner)
                    jsonStrBld.delete(0, jsonStrBld.length)
                    riseElements =
                        "{\n" + "\"data\": \"riseElementsSelected\",\n" + "\"riseElements\": ["
                    var noneChecked = true
                    for (i in riseElementList.indices) {
                        if (selected[i]) {
                            if (jsonStrBld.toString() != "") {
                                jsonStrBld.append(divider)
                            }
                            jsonStrBld.append("\n{\"riseElement\": \"")
                                .append(riseElementList[i]._id).append("\"")
                                .append("}")
                            noneChecked = false
                        }
                    }
                    riseElements += jsonStrBld
                    riseElements += "]}"
                    if (noneChecked) riseElements = ""
                }
                riseElementsMultiSpinner?.setValues(checkedItems)
            } else {
                if (targetActivity != null) {
                    val emptyListItems = ArrayList<String>()
                    emptyListItems.add(AppDTLab.getResString(R.string.list_empty))
                    val spinnerArrayAdapter = ArrayAdapter(
                        targetActivity as Context,
                        android.R.layout.simple_spinner_item, emptyListItems
                    )
                    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    riseElementsMultiSpinner?.adapter = spinnerArrayAdapter
                }
            }
        }
    }

    /**
     * Replaces detail, but not initialOrder, with the given order and takes its teeth JSON. It
     * then re-runs the check for whether CAD/CAM and cast are needed.
     */
    fun setTeeth(detail: Detail?) {
        this.detail = detail
        this.teeth = detail?.teeth
        updateTeeth()
    }

    /**
     * Skips null or empty teeth, so the CAD/CAM and cast sections keep their state. It reads the
     * "teeth" array and keys the map by each entry's typeProsthesis, which is also stored as the
     * value, so the map holds one entry per distinct type. processTeethInfoAsync uses only the
     * values. A JSON error is logged and the check is skipped.
     */
    private fun updateTeeth() {
        Log.e("my_logs", "updateTeeth")
        if (teeth != null) {
            if (teeth?.length ?: 0 > 0) {
                try {
                    val jsonObject: JSONObject = teeth?.let { JSONObject(it) } ?: return
                    val jsonArray: JSONArray = jsonObject.getJSONArray("teeth")
                    teethHashMap.clear()
                    for (i in 0 until jsonArray.length()) {
                        val jo_inside = jsonArray.getJSONObject(i)
                        val type = jo_inside.getString("typeProsthesis")
                        val value = jo_inside.getString("typeProsthesis")
                        teethHashMap[type] = value
                    }
                    processTeethInfo(teethHashMap)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Prices the order on Dispatchers.IO and posts the result to the listener on the main thread.
     * The scope is not bound to the fragment's lifecycle, so the callback runs through whatever
     * listener the fragment holds when pricing finishes.
     */
    private fun generateOrder(newDetail: Detail, oldDetail: Detail?) {
        CoroutineScope(Dispatchers.IO).launch {
            val result = generateAsync(newDetail, oldDetail)
            withContext(Dispatchers.Main) {
                listener.onDetailEdited(result)
            }
        }
    }

    /**
     * Instance entry points over the companion's private helpers. The instance generateAsync has
     * the same name as the companion's, so the call is qualified with Companion.
     */
    suspend fun processAsync(teeth: HashMap<String, String>) = processTeethInfoAsync(teeth)
    fun showResult(needs: Pair<Boolean, Boolean>) = processTeethInfoResult(this, needs)
    suspend fun generateAsync(newDetail: Detail, oldDetail: Detail?) = Companion.generateAsync(newDetail, oldDetail)

    /**
     * The result is applied on the main thread because processTeethInfoResult changes view
     * visibility and calls the listener.
     */
    private fun processTeethInfo(teeth: HashMap<String, String>) {
        CoroutineScope(Dispatchers.IO).launch {
            val result = processTeethInfoAsync(teeth)
            withContext(Dispatchers.Main) {
                processTeethInfoResult(this@DetailEditFragmentPart3, result)
            }
        }
    }

    /**
     * Rebuilds the photo strip from detail on every call; after a photo is added or deleted the
     * adapter is replaced rather than updated. Tapping a photo asks the activity to show it, and a
     * long press offers deletion after a confirmation dialog.
     */
    fun prepareGallery() {
        val list = getPhotosForGallery(detail)
        if (list.isNotEmpty()) {
            val myRecyclerViewAdapter = ImagesRecyclerViewAdapter(activity, list)
            myRecyclerViewAdapter.setOnItemClickListener { item, _ ->
                targetActivity?.showImage(item.itemUri)
            }
            myRecyclerViewAdapter.setOnItemLongClickListener { item, position ->
                val selectedItemUri = item.itemUri
                val builder = AlertDialog.Builder((targetActivity)!!)
                builder.setTitle(AppDTLab.getResString(R.string.dialog_delete_title))
                    .setPositiveButton(
                        AppDTLab.getResString(R.string.yes)
                    ) { _, _ ->
                        this@DetailEditFragmentPart3.showLoading(
                            this@DetailEditFragmentPart3
                                .getString(R.string.deleting)
                        )
                        // Sync is requested only for orders whose typeDetail is 0.
                        val isNeedSync = detail != null && detail?.typeDetail == 0
                        MediaRepo.deleteOrderImage(
                            selectedItemUri,
                            isNeedSync,
                            object : MediaRepo.OnMediaDeletedCallback {
                                // Both outcomes hide the overlay, but only success rebuilds the
                                // gallery from detail.
                                override fun onMediaDeleted(photoPath: String) {
                                    hideLoading()
                                    prepareGallery()
                                }

                                override fun onFailure() {
                                    hideLoading()
                                }
                            }
                        )
                    }
                    .setNegativeButton(AppDTLab.getResString(R.string.cancel)) { dialog, _ -> dialog.cancel() }
                builder.show()
            }
            myRecyclerView?.adapter = myRecyclerViewAdapter
            if (list.isNotEmpty()) {
                myRecyclerView?.visibility = View.VISIBLE
                myRecyclerView?.adapter = myRecyclerViewAdapter
            } else {
                myRecyclerView?.adapter = null
                myRecyclerView?.visibility = View.GONE
            }
        } else {
            myRecyclerView?.visibility = View.GONE
        }
    }

    /**
     * Same pattern for sound records, listed vertically. A tap starts VoicePlayerActivity with the
     * whole list under "order" and the tapped index under "item_position". A long press offers
     * deletion through MediaRepo.deleteRecord.
     */
    fun prepareRecordsList() {
        val list = getRecordsForList(detail)
        if (list.size > 0) {
            val myRecyclerViewAdapter =
                RecordsRecyclerViewAdapter(activity, list, -1)
            myRecyclerViewAdapter.setOnItemClickListener { _, position ->
                Log.v("my_logs", "myRecyclerViewAdapter onItemClick")
                val intent = Intent(context, VoicePlayerActivity::class.java)
                intent.putStringArrayListExtra("order", list)
                intent.putExtra("item_position", position)
                startActivity(intent)
            }
            // Deletion is offered only while targetActivity is set. On success the list is rebuilt
            // from detail.
            myRecyclerViewAdapter.setOnItemLongClickListener { item, position ->
                val selectedItemUri = item.itemUri
                if (targetActivity != null) {
                    val builder: AlertDialog.Builder = AlertDialog.Builder((targetActivity)!!)
                    builder.setTitle(AppDTLab.getResString(R.string.dialog_delete_title))
                        .setPositiveButton(
                            AppDTLab.getResString(R.string.yes)
                        ) { _, _ ->
                            showLoading(
                                getString(R.string.deleting)
                            )
                            val isNeedSync = detail != null && detail?.typeDetail == 0
                            MediaRepo.deleteRecord(
                                selectedItemUri,
                                isNeedSync,
                                object : MediaRepo.OnMediaDeletedCallback {
                                    override fun onMediaDeleted(photoPath: String) {
                                        hideLoading()
                                        prepareRecordsList()
                                    }

                                    override fun onFailure() {
                                        hideLoading()
                                    }
                                }
                            )
                        }
                    builder.setNegativeButton(AppDTLab.getResString(android.R.string.cancel)) { dialog, _ -> dialog?.cancel() }
                    builder.show()
                }
            }
            myRecordsRecyclerView?.adapter = myRecyclerViewAdapter
            if (list.size > 0) {
                myRecordsRecyclerView?.visibility = View.VISIBLE
                myRecordsRecyclerView?.adapter = myRecyclerViewAdapter
            } else {
                myRecordsRecyclerView?.adapter = null
                myRecordsRecyclerView?.visibility = View.GONE
            }
        } else {
            myRecordsRecyclerView?.visibility = View.GONE
        }
    }

    /**
     * Does nothing unless the fragment is added and both the overlay and the done button were
     * found, so calls before setupView are ignored. The done button is hidden while the overlay is
     * visible.
     */
    fun showLoading(text: String) {
        if (isAdded) {
            if (progressLoading != null && floatingActionButton != null) {
                floatingActionButton?.hide()
                progressText?.text = text
                progressLoading?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Shows the done button again; its enabled state is handled separately in save.
     */
    fun hideLoading() {
        if (isAdded) {
            progressLoading?.visibility = View.GONE
            floatingActionButton?.show()
        }
    }

    /**
     * Scrolls to the bottom 200 ms later on the main looper. The isAdded check covers a fragment
     * that was removed during the delay.
     */
    fun moveToDown() {
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(
            {
                if (!isAdded) return@postDelayed
                scrollView?.fullScroll(ScrollView.FOCUS_DOWN) },
            200
        )
    }

    private fun hideKeyBoard(view: View?) {
        KeyboardUtil.hideKeyboard(view)
    }

    /**
     * In the chooser, item 0 is the camera and any other item is the gallery.
     */
    private fun addPhoto() {
        val activity = activity
        if (activity != null) {
            val items = arrayOf<CharSequence>(
                AppDTLab.getResString(R.string.detail_add_getPhotoFromCamera),
                AppDTLab.getResString(R.string.detail_add_getPhotoFromGallery)
            )

            val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
            builder.setIcon(R.mipmap.ic_launcher)
            builder.setTitle(AppDTLab.getResString(R.string.detail_add_getPhotoDialogText))
            // The dialog passes the index of the tapped item.
            builder.setItems(items) { _, item ->
                if (item == 0) {
                    tryCapturePhoto()
                } else {
                    tryPickImages()
                }
            }
            val alert: AlertDialog = builder.create()
            alert.show()
        }

    }

    /**
     * The activity-result launchers are registered as property initialisers, because the Activity
     * Result API requires registration before the fragment is started. This callback ignores the
     * granted flag and calls tryPickImages again, which checks the permission once more.
     */
    private val requestGalleryPermission = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) {
        tryPickImages()
    }

    /**
     * Passes the picked content URIs to savePhotos, which leaves their sources in place.
     */
    private val getMultipleImages =
        registerForActivityResult(ActivityResultContracts.GetMultipleContents()) {
            savePhotos(it)
        }

    /**
     * checkPermission receives three lambdas: open the image picker when granted, request the
     * permission, or show the rationale dialog.
     */
    private fun tryPickImages() {
        checkPermission(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            granted = { getMultipleImages.launch("image/*") },
            requestPermission = { requestGalleryPermission.launch(Manifest.permission.READ_EXTERNAL_STORAGE) },
            showRationale = { showGalleryRationaleDialog() }
        )
    }

    private fun showGalleryRationaleDialog() {
        showRationaleDialog(R.string.images_rationale_title, R.string.images_rationale_desc)
    }

    /**
     * Like the gallery callback, this ignores the result and calls tryCapturePhoto again, so the
     * permission is checked anew.
     */
    private val requestCameraPermission = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) {
        tryCapturePhoto()
    }
    /**
     * Launched with a new order image file; a null URI saves nothing. A returned photo is saved
     * with deleteSource true, so its source is deleted after a successful save.
     */
    private val takePhoto = registerForActivityResult(TakePhotoContract()) { uri ->
        Log.v("DetailAddFragmentPart3", "resultUri = $uri")
        uri?.let { savePhotos(listOf(it), true) }
    }

    /**
     * Same three-way permission flow as tryPickImages, for the camera. When granted it creates a
     * new order image file and hands it to the camera contract.
     */
    private fun tryCapturePhoto() {
        checkPermission(
            Manifest.permission.CAMERA,
            granted = { takePhoto.launch(createNewOrderImageFile()) },
            requestPermission = { requestCameraPermission.launch(Manifest.permission.CAMERA) },
            showRationale = { showCameraRationaleDialog() }
        )
    }

    private fun showCameraRationaleDialog() {
        showRationaleDialog(R.string.camera_rationale_title, R.string.camera_rationale_desc)
    }

    /**
     * Shows the uploading overlay and scrolls down before calling the repository. On success the
     * new URIs are added to detail so the rebuilt gallery includes them, and the view scrolls
     * again after a delay. Sources are deleted only on success and only when deleteSource is set;
     * a failure keeps them and shows a toast.
     */
    private fun savePhotos(photos: List<Uri>, deleteSource: Boolean = false) {
        photos.forEach { Log.v("my_logs", "savePhotos photoPath = $it") }
        showLoading(getString(R.string.photo_uploading))
        scrollView?.fullScroll(ScrollView.FOCUS_DOWN)
        MediaRepo.saveOrderPhotos(photos, object : MediaRepo.OnFilesSavedCallback {
            override fun onFailure() {
                this@DetailEditFragmentPart3.hideLoading()
                showToast(context, R.string.can_not_add_photo)
            }

            override fun onFilesSaved(filePaths: List<Uri>) {
                filePaths.forEach { Log.v("my_logs", "onFilesSaved = $it") }
                this@DetailEditFragmentPart3.hideLoading()
                detail?.addPhotos(filePaths)
                prepareGallery()
                moveToDown()
                if (deleteSource) CopyFilesHelper.deleteRecursive(photos)
            }
        })
    }

    /**
     * Holds the argument keys, the no-op listener, the two shared calendars and the pricing and
     * teeth-check helpers, which take all their inputs as parameters.
     */
    companion object {
        private const val TAG = "my_logs"
        private const val TAG_DEBUG = ".activity.details.fragment.DetailEditFragmentPart3"
        private const val ARG_DETAIL = "detail"
        /**
         * Default listener whose methods do nothing. It lets the fragment call listener before
         * onAttach without null checks.
         */
        private val systemDummyListener: OnDetailFragmentPart3Listener =
            object : OnDetailFragmentPart3Listener {
                override fun onPressSelectFittingDate() {}
                override fun onPressSelectDeliveryDate() {}
                override fun onDetailEdited(newDetail: Detail) {}
                override fun onDetailFragmentPart3DoctorSpinnerLoad() {}
                override fun onDetailFragmentPart3TechnicianSpinnerLoad() {}
                override fun onDetailFragmentPart3CadCamSpinnerLoad() {}
                override fun onDetailFragmentPart3CastSpinnerLoad() {}
                override fun onDetailFragmentPart3ElementsProsthesisLoad() {}
                override fun onDetailFragmentPart3RiseElementsLoad() {}
                override fun onDetailFragmentPart3ColorSpinnerLoad(colorThemeId: String?) {}
                override fun onDetailFragmentPart3ColorThemeSpinnerLoad(colorId: String?) {}
                override fun onPressBtnMakeSoundRecord() {}
            }

        /**
         * Shared by every instance in the process. They are created once, start at the time the
         * class is loaded, and keep whatever an earlier fragment set unless this fragment restores
         * or picks new values.
         */
        private val fittingDateAndTime = Calendar.getInstance()
        private val deliveryDateAndTime = Calendar.getInstance()

        /**
         * Packs the mode and the order under ARG_MODE_EDIT and ARG_DETAIL, the keys onCreate reads
         * back.
         */
        @JvmStatic
        fun newInstance(detail: Detail?, modeEdit: Int): DetailEditFragmentPart3 {
            val fragment = DetailEditFragmentPart3()
            val args = Bundle()
            args.putInt(ARG_MODE_EDIT, modeEdit)
            args.putParcelable(ARG_DETAIL, detail)
            fragment.arguments = args
            return fragment
        }

        private const val ARG_MODE_EDIT = "mode_edit"

        /**
         * Computes the doctor price (endPrice) and the technician price (endPriceForTechnician) of
         * the new order, then decides which of them to keep. Teeth are grouped and priced per
         * prosthesis type, elements are priced per element id and count, and both totals are added
         * up. The Detail passed in is modified and returned.
         */
        private suspend fun generateAsync(newDetail: Detail, oldDetail: Detail?): Detail =
            withContext(Dispatchers.IO) {
                val data = newDetail.teeth
                var countDoctor = HashMap<String, Int>()
                var upperRemovable =
                    HashMap<String, Int>()
                var downRemovable =
                    HashMap<String, Int>()
                try {
                    // A malformed teeth string only logs, so no teeth are priced. Example: entries
                    // (T, 11), (T, 21), (T, 36) give countDoctor[T] = 3, upperRemovable[T] = 1 and
                    // downRemovable[T] = 1.
                    val jsonObject = JSONObject(data)
                    val jsonArray = jsonObject.getJSONArray("teeth")
                    for (i in 0 until jsonArray.length()) {
                        val jsonInsideObject = jsonArray.getJSONObject(i)
                        val typeProsthesis = jsonInsideObject.getString("typeProsthesis")
                        val strTooth = jsonInsideObject.getString("tooth")
                        var prosthesisCount = 0
                        if (countDoctor.containsKey(typeProsthesis)) {
                            countDoctor[typeProsthesis]?.let { prosthesisCount = it }
                        }
                        // Teeth 11 to 28 count as the upper jaw and 31 to 48 as the lower jaw. The
                        // flag is stored per type, so one tooth in a jaw is enough to set it.
                        val tooth = strTooth.toInt()
                        if (tooth in 11..28) {
                            upperRemovable[typeProsthesis] = 1
                        }
                        if (tooth in 31..48) {
                            downRemovable[typeProsthesis] = 1
                        }
                        prosthesisCount++
                        countDoctor[typeProsthesis] = prosthesisCount
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                var endPrice = 0.0
                var endPriceForTechnician = 0.0
                // Each type is priced twice: once with the doctor's id and once with the
                // technician's, both with the rise elements JSON. The upper and lower flags are
                // passed only when set.
                for (key in countDoctor.keys) {
                    val tempCalculationTeeth = TempCalculationTeeth(
                        key, countDoctor[key], newDetail.doctor,
                        newDetail.riseElements
                    )
                    if (upperRemovable.containsKey(key)) {
                        tempCalculationTeeth.setUpperRemovable(
                            upperRemovable[key]
                        )
                    }
                    if (downRemovable.containsKey(key)) {
                        tempCalculationTeeth.setDownRemovable(
                            downRemovable[key]
                        )
                    }
                    endPrice += tempCalculationTeeth.start()
                    val forTechnician = TempCalculationTeethForTechnician(
                        key, countDoctor[key], newDetail.technician,
                        newDetail.riseElements
                    )
                    if (upperRemovable.containsKey(key)) {
                        forTechnician.setUpperRemovable(
                            upperRemovable[key]
                        )
                    }
                    if (downRemovable.containsKey(key)) {
                        forTechnician.setDownRemovable(
                            downRemovable[key]
                        )
                    }
                    endPriceForTechnician += forTechnician.start()
                }
                val elementProsthesis = newDetail.elementsProsthesis
                if (!elementProsthesis.isNullOrEmpty()) {
                    // countDoctor is reused, now keyed by element id with the stored count. Counts
                    // are read as strings and converted with Integer.valueOf, so [{E1, "2"}, {E2,
                    // "1"}] gives E1 = 2 and E2 = 1.
                    countDoctor = HashMap()
                    try {
                        val jsonObject = JSONObject(elementProsthesis)
                        val jsonArray = jsonObject.getJSONArray("elementsProsthesis")
                        for (i in 0 until jsonArray.length()) {
                            val jsonInsideObject = jsonArray.getJSONObject(i)
                            val elementProsthesisUUID =
                                jsonInsideObject.getString("elementProsthesis")
                            val elementProsthesisCountString =
                                jsonInsideObject.getString("count")
                            val elementProsthesisCount = Integer.valueOf(
                                elementProsthesisCountString
                            )
                            countDoctor[elementProsthesisUUID] = elementProsthesisCount
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    for (key in countDoctor.keys) {
                        val tempCalculationElementsProsthesis = TempCalculationElementsProsthesis(
                            key, countDoctor[key],
                            newDetail.doctor, newDetail.riseElements
                        )
                        endPrice += tempCalculationElementsProsthesis.start()
                        endPriceForTechnician += TempCalculationElementsProsthesisForTechnician(key,
                            newDetail.technician, newDetail.riseElements, countDoctor[key]).start()
                    }
                }
                // Prices of an existing order are kept unless its payment details changed
                return@withContext if (oldDetail != null && !isPaymentDetailsEdited(newDetail,
                        oldDetail)) {
                    // When payment details are unchanged, the doctor price is kept from the old
                    // order. The technician price is kept too, unless the technician changed, in
                    // which case the new computed value is used. Example: old prices 100 and 40, a
                    // different technician and a computed technician price of 35 leave the order
                    // at 100 and 35.
                    if ((newDetail.technician) == (oldDetail.technician)) {
                        newDetail.endPriceForTechnician = oldDetail.endPriceForTechnician
                    } else {
                        newDetail.endPriceForTechnician = endPriceForTechnician
                    }
                    newDetail.endPrice = oldDetail.endPrice
                    newDetail
                } else {
                    // With no old order, or with changed teeth, elements or rise elements, both
                    // prices are the newly computed ones.
                    newDetail.endPriceForTechnician = endPriceForTechnician
                    newDetail.endPrice = endPrice
                    newDetail
                }
            }

        /**
         * Reports whether teeth, elements or rise elements differ once all whitespace is removed,
         * so reformatted JSON with the same content counts as equal. Null element and rise strings
         * are first set to "" on both orders, in place. With Firebase enabled, elements are
         * compared by the values DetailParser returns for each order instead of as text.
         */
        private fun isPaymentDetailsEdited(newOrder: Detail, oldOrder: Detail): Boolean {
            if (newOrder.elementsProsthesis == null) newOrder.elementsProsthesis = ""
            val newElementProsthesis =
                newOrder.elementsProsthesis!!.replace("\\s+".toRegex(), "")
            if (oldOrder.elementsProsthesis == null) oldOrder.elementsProsthesis = ""
            val oldElementProsthesis =
                oldOrder.elementsProsthesis!!.replace("\\s+".toRegex(), "")
            if (newOrder.riseElements == null) newOrder.riseElements = ""
            val newRiseElements = newOrder.riseElements!!.replace("\\s+".toRegex(), "")
            if (oldOrder.riseElements == null) oldOrder.riseElements = ""
            val oldRiseElements = oldOrder.riseElements!!.replace("\\s+".toRegex(), "")
            val newTeeth = newOrder.teeth!!.replace("\\s+".toRegex(), "")
            val oldTeeth = oldOrder.teeth!!.replace("\\s+".toRegex(), "")
            val newElementsEqualOld = if (SessionProvider.getInstance().isFirebaseEnabled) {
                val oldElements = DetailParser.retrieveElementsProsthesis(oldOrder)
                val newElements = DetailParser.retrieveElementsProsthesis(newOrder)
                newElements == oldElements
            } else {
                newElementProsthesis == oldElementProsthesis
            }
            return ((newTeeth != oldTeeth) || !newElementsEqualOld || (newRiseElements != oldRiseElements))
        }

        /**
         * Looks up each prosthesis type from the teeth map in TypeProsthesisRepo on
         * Dispatchers.IO. It reports whether at least one type needs CAD/CAM (first) and whether
         * at least one needs a cast (second). Types A (needCAD_CAM 1) and B (needCast 1) give
         * (true, true), and an empty map gives (false, false).
         */
        private suspend fun processTeethInfoAsync(teeth: HashMap<String, String>): Pair<Boolean, Boolean> =
            withContext(Dispatchers.IO) {
            val list = ArrayList<TypeProsthesis>()
            var needCadCam = 0
            var needCast = 0
            val typesProsthesis = ArrayList(teeth.values)
            val typesProsthesisSize = typesProsthesis.size
            for (j in 0 until typesProsthesisSize) {
                val iteratorTypeProsthesis =
                    TypeProsthesisRepo.getInstance().getTypeProsthesis(typesProsthesis[j])
                if (iteratorTypeProsthesis.needCAD_CAM == 1) {
                    needCadCam++
                }
                if (iteratorTypeProsthesis.needCast == 1) {
                    needCast++
                }
                list.add(iteratorTypeProsthesis)
            }
            Log.d(TAG, ("needCadCam =" + (needCadCam > 0) + " needCast =" + (needCast > 0)))
            return@withContext Pair(needCadCam > 0, needCast > 0)
        }

        /**
         * For each need, the activity is asked for the list, and setCadCamsList or setCastsList
         * makes the section visible when the list arrives. Without the need, the section is hidden
         * and its id set to "-1", the value save then stores.
         */
        private fun processTeethInfoResult(
            fragment: DetailEditFragmentPart3,
            needs: Pair<Boolean, Boolean>
        ) {
            if (needs.first) {
                fragment.listener.onDetailFragmentPart3CadCamSpinnerLoad()
            } else {
                fragment.selectCadCamOptionSpinner?.visibility = View.GONE
                fragment.selectCadCamTextView?.visibility = View.GONE
                fragment.idCadCam = "-1"
            }
            if (needs.second) {
                fragment.listener.onDetailFragmentPart3CastSpinnerLoad()
            } else {
                fragment.selectCastOptionSpinner?.visibility = View.GONE
                fragment.selectCastTextView?.visibility = View.GONE
                fragment.idCast = "-1"
            }
        }
    }
}
