package com.quatetia.adtd.adtlab.activity.details.fragment

import android.Manifest
import android.app.TimePickerDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.database.sqlite.SQLiteException
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.quatetia.adtd.adtlab.activity.details.data.ImagesRecyclerViewAdapter
import com.quatetia.adtd.adtlab.activity.details.data.RecordsRecyclerViewAdapter
import com.quatetia.adtd.adtlab.activity.details.detail_utils.calc.TempCalculationElementsProsthesis
import com.quatetia.adtd.adtlab.activity.details.detail_utils.calc.TempCalculationElementsProsthesisForTechnician
import com.quatetia.adtd.adtlab.activity.details.detail_utils.calc.TempCalculationTeeth
import com.quatetia.adtd.adtlab.activity.details.detail_utils.calc.TempCalculationTeethForTechnician
import com.quatetia.adtd.adtlab.activity.voiceRecorder.VoicePlayerActivity
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.adapters.CadCamSpinnerAdapter
import com.quatetia.adtd.adtlab.appCore.adapters.CastSpinnerAdapter
import com.quatetia.adtd.adtlab.appCore.adapters.DoctorSpinnerAdapter
import com.quatetia.adtd.adtlab.appCore.adapters.TechnicianSpinnerAdapter
import com.quatetia.adtd.adtlab.appCore.customViews.multiSelectSpinner.MultiSpinner
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource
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
import com.quatetia.adtd.adtlab.appCore.repositories.media.MediaRepo
import com.quatetia.adtd.adtlab.appCore.utils.CopyFilesHelper
import com.quatetia.adtd.adtlab.appCore.utils.KeyboardUtil
import com.quatetia.adtd.adtlab.appCore.utils.activitycontracts.TakePhotoContract
import com.quatetia.adtd.adtlab.appCore.utils.files.createNewOrderImageFile
import com.quatetia.adtd.adtlab.appCore.utils.getPhotosForGallery
import com.quatetia.adtd.adtlab.appCore.utils.getRecordsForList
import com.quatetia.adtd.adtlab.appCore.utils.optional.isDemoApp
import com.quatetia.adtd.adtlab.appCore.utils.optional.showToast
import com.quatetia.adtd.adtlab.session.SessionProvider
import com.quatetia.adtd.adtlab.ui.base.BaseFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

class DetailAddFragmentPart3 : BaseFragment() {


    // UI references.
    private var scrollView: ScrollView? = null
    private var selectDoctorSpinner: Spinner? = null
    private var doctorName: TextView? = null
    private var selectTechnicianSpinner: Spinner? = null
    private var isAdminOrModerator: Boolean = false

    private var patientSonameEditText: EditText? = null
    private var patientGanderMale: RadioButton? = null
    private var patientGanderFemale: RadioButton? = null
    private var patientAge: EditText? = null

    private var details: EditText? = null

    private var selectColorThemeSpinner: Spinner? = null
    private var selectColorSpinner: Spinner? = null

    private var selectCastTextView: TextView? = null
    private var selectCastOptionSpinner: Spinner? = null
    private var selectCadCamTextView: TextView? = null
    private var selectCadCamOptionSpinner: Spinner? = null

    private var riseElementsMultiSpinner: MultiSpinner? = null
    private var elementsProsthesisMultiSpinner: MultiSpinner? = null

    private var fittingDateLayout: LinearLayout? = null
    private var tvFittingDate: TextView? = null
    private var imgFittingDate: ImageView? = null
    private var fittingTimeLayout: LinearLayout? = null
    private var tvFittingTime: TextView? = null
    private var imgFittingTime: ImageView? = null

    private var deliveryDateLayout: LinearLayout? = null
    private var tvDeliveryDate: TextView? = null
    private var imgDeliveryDate: ImageView? = null
    private var deliveryTimeLayout: LinearLayout? = null
    private var tvDeliveryTime: TextView? = null
    private var imgDeliveryTime: ImageView? = null

    private var btnPhoto: ImageButton? = null
    private var btnSound: ImageButton? = null
    private var btnVideo: Button? = null

    private var myImageRecyclerView: RecyclerView? = null
    private var myRecordsRecyclerView: RecyclerView? = null

    private var floatingActionButton: FloatingActionButton? = null

    private var progressLoading : ConstraintLayout? = null
    private var progressText : TextView? = null

    var photos = ""
    var records = ""

    private var doctor: Doctor? = null
    private var idDoctor: String? = null

    private var idTechnician: String? = null
    private var idCadCam: String? = null
    private var idCast: String? = null

    private var teeth: String? = null
    private var color: String? = null
    private var colorTheme: String? = null
    private var elementsProsthesis: String? = null
    private var riseElements: String? = null
    private var isFirstDate: Boolean = false
    private var isSecondDate: Boolean = false

    interface OnDetailFragmentPart3Listener {
        fun onDetailFragmentPart3DoctorSpinnerLoad()
        fun onDetailFragmentPart3TechnicianSpinnerLoad()
        fun onDetailFragmentPart3CadCamSpinnerLoad()
        fun onDetailFragmentPart3CastSpinnerLoad()
        fun onDetailFragmentPart3RiseElementsLoad()
        fun onDetailFragmentPart3ElementsProsthesisLoad()
        fun onDetailFragmentPart3ColorThemeSpinnerLoad()
        fun onDetailFragmentPart3ColorSpinnerLoad(colorThemeId: String?)
        fun onPressSelectFittingDate()
        fun onPressSelectDeliveryDate()
        fun onPressBtnMakeSoundRecord()
        fun onDetailCreated(newDetail: Detail?)
    }


    private val teethHashMap = HashMap<String, String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // The role is read once per view creation and decides whether the technician spinner is
        // shown.
        isAdminOrModerator = SessionProvider.getInstance().isAdminOrModeratorUser
        // The doctor comes from the "doctor" argument; it is null when the order is not tied to
        // one doctor.
        doctor = arguments?.getParcelable("doctor")
        return inflater.inflate(R.layout.v2_detail_add_fragment_step3, container, false)
    }


    // Initialize listener with empty methods to avoid crashing
    var listener: OnDetailFragmentPart3Listener = sSystemDummyListener

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressLoading = view.findViewById(com.quatetia.adtd.online.R.id.progressLoading)
        progressText = view.findViewById(R.id.progressText)

        scrollView = view.findViewById(R.id.v2_detail_add_fragment_step3_scrollView2)

        // Teeth are parsed only when setTeeth ran before the view was created. Each distinct
        // typeProsthesis becomes one map entry, with the type used as both key and value.
        if (teeth.isNullOrEmpty().not()) {
            try {
                val json = JSONObject(teeth!!)
                val ja = json.getJSONArray("teeth")
                teethHashMap.clear()
                for (i in 0 until ja.length()) {
                    val item = ja.getJSONObject(i)
                    val typeProsthesis = item.getString("typeProsthesis")
                    teethHashMap[typeProsthesis] = item.getString("typeProsthesis")
                }
                //we will generate this info in Coroutines
                generateTeethInfoAsync(teethHashMap)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }

        //set doctors spinner
        selectDoctorSpinner = view.findViewById(R.id.v2_detail_add_fragment_step3_doctor_spinner)
        doctorName = view.findViewById(R.id.detail_add_fragment_step3_doctor_name)
        setDoctor()

        val doctorSpinnerArray = ArrayList<String>()
        // This one "loading" adapter is also put on the colour, theme and multi-select spinners
        // until their lists arrive.
        doctorSpinnerArray.add(AppDTLab.getResString(R.string.loading_text))
        //fill spinner with data
        val adapterAllNull = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, doctorSpinnerArray)
        adapterAllNull.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        selectDoctorSpinner?.setAdapter(adapterAllNull)

        val selectTechnicianTextView = view.findViewById<TextView>(R.id.detail_add_fragment_step3_select_technician_textView)
        selectTechnicianSpinner = view.findViewById(R.id.detail_add_fragment_step3_technician_spinner)
        // Only admins and moderators choose a technician. A technician user gets their own id
        // here.
        if (isAdminOrModerator) {
            selectTechnicianTextView.visibility = View.VISIBLE
            selectTechnicianSpinner?.visibility = View.VISIBLE
            //set technicians spinner
            val technicianSpinnerArray = ArrayList<String>()
            technicianSpinnerArray.add(AppDTLab.getResString(R.string.loading_text))
            //fill spinner with data
            val adapterTechnician = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, technicianSpinnerArray)
            adapterTechnician.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            selectTechnicianSpinner?.setAdapter(adapterTechnician)
        } else if (SessionProvider.getInstance().isTechnicianUser) {
            idTechnician = SessionProvider.getInstance().currentTechnicianId
        }

        patientSonameEditText = view.findViewById(R.id.v2_detail_add_fragment_step3_patientSoname)
        patientSonameEditText?.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                Log.d("my_logs", "patientSonameEditText.setOnFocusChangeListener")
                hideKeyBoard()
            }
        }
        patientGanderMale =  view.findViewById(R.id.v2_detail_add_fragment_step3_gander_male)
        patientGanderMale?.isChecked = false
        patientGanderFemale =  view.findViewById(R.id.v2_detail_add_fragment_step3_gander_female)
        // Each button clears the other, so at most one gender is checked and none is a valid
        // state.
        patientGanderMale?.setOnClickListener {
            patientGanderFemale?.isChecked = false
        }
        patientGanderFemale?.setOnClickListener {
            patientGanderMale?.isChecked = false
        }
        patientAge = view.findViewById(R.id.v2_detail_add_fragment_step3_age)
        patientAge?.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                hideKeyBoard()
            }
        }

        selectColorThemeSpinner = view.findViewById(R.id.v2_detail_add_fragment_step3_colorTheme_spinner)
        selectColorSpinner = view.findViewById(R.id.v2_detail_add_fragment_step3_color_spinner)

        selectColorThemeSpinner?.setAdapter(adapterAllNull)
        selectColorSpinner?.setAdapter(adapterAllNull)

        //dates spinners
        fittingDateLayout = view.findViewById(R.id.fittingDateLayout)
        tvFittingDate = view.findViewById(R.id.tvFittingDate)
        imgFittingDate = view.findViewById(R.id.imgFittingDate)
        fittingTimeLayout = view.findViewById(R.id.fittingTimeLayout)
        tvFittingTime = view.findViewById(R.id.tvFittingTime)
        imgFittingTime = view.findViewById(R.id.imgFittingTime)

        //delivery date / time buttons
        deliveryDateLayout = view.findViewById(R.id.deliveryDateLayout)
        tvDeliveryDate = view.findViewById(R.id.tvDeliveryDate)
        imgDeliveryDate = view.findViewById(R.id.imgDeliveryDate)
        deliveryTimeLayout = view.findViewById(R.id.deliveryTimeLayout)
        tvDeliveryTime = view.findViewById(R.id.tvDeliveryTime)
        imgDeliveryTime  = view.findViewById(R.id.imgDeliveryTime)

        // Focus also opens the picker, so keyboard navigation reaches it as well as a tap.
        fittingDateLayout?.setOnFocusChangeListener(View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                hideKeyBoard()
                listener.onPressSelectFittingDate()
            }
        })
        fittingDateLayout?.setOnClickListener {
            listener.onPressSelectFittingDate()
        }

        fittingTimeLayout?.setOnFocusChangeListener(View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                hideKeyBoard()
                //открываем диалоговое окно с таймпикером
                val timePickerDialog = TimePickerDialog(this.context,
                    TimePickerDialog.OnTimeSetListener { view, hour, min -> setFittingTime(hour, min) },
                    fittingDateAndTime.get(Calendar.HOUR_OF_DAY), fittingDateAndTime.get(Calendar.MINUTE), true)
                timePickerDialog.show()
            }
        })
        fittingTimeLayout?.setOnClickListener {
            hideKeyBoard()
            //открываем диалоговое окно с таймпикером
            val timePickerDialog = TimePickerDialog(this.context,
                TimePickerDialog.OnTimeSetListener { view, hour, min -> setFittingTime(hour, min) },
                fittingDateAndTime.get(Calendar.HOUR_OF_DAY), fittingDateAndTime.get(Calendar.MINUTE), true)
            timePickerDialog.show()
        }

        deliveryDateLayout?.setOnFocusChangeListener(View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                hideKeyBoard()
                listener.onPressSelectDeliveryDate()
            }
        })
        deliveryDateLayout?.setOnClickListener {
            hideKeyBoard()
            listener.onPressSelectDeliveryDate()
        }

        deliveryTimeLayout?.setOnClickListener {
            hideKeyBoard()
            //открываем диалоговое окно с таймпикером
            val timePickerDialog = TimePickerDialog(this.context,
                TimePickerDialog.OnTimeSetListener { view, hour, min -> setDeliveryTime(hour, min) },
                deliveryDateAndTime.get(Calendar.HOUR_OF_DAY), deliveryDateAndTime.get(Calendar.MINUTE), true)
            timePickerDialog.show()
        }

        selectCadCamOptionSpinner = view.findViewById(R.id.v2_detail_add_fragment_step3_spinnerCadCamOption)
        selectCastOptionSpinner = view.findViewById(R.id.v2_detail_add_fragment_step3_spinnerCastOption)
        selectCadCamTextView = view.findViewById(R.id.v2_detail_add_fragment_step3_selectCadCamOptionTextView)
        selectCastTextView = view.findViewById(R.id.v2_detail_add_fragment_step3_selectCastOptionTextView)
        // CAD/CAM and cast stay hidden until their lists are delivered. Their setters show them
        // even when the list is empty.
        selectCadCamOptionSpinner?.setVisibility(View.GONE)
        selectCastOptionSpinner?.setVisibility(View.GONE)
        selectCadCamTextView?.setVisibility(View.GONE)
        selectCastTextView?.setVisibility(View.GONE)

        riseElementsMultiSpinner = view.findViewById(R.id.v2_detail_add_fragment_step3_multiSpinnerRiseElements)
        riseElementsMultiSpinner?.setAdapter(adapterAllNull)
        elementsProsthesisMultiSpinner = view.findViewById(R.id.v2_detail_add_fragment_step3_multiSpinnerElementsProsthesis)
        elementsProsthesisMultiSpinner?.setAdapter(adapterAllNull)

        details = view.findViewById(R.id.v2_detail_add_fragment_step3_details)
        details?.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                hideKeyBoard()
            }
        }

        //add photo, sound record and video buttons
        btnPhoto = view.findViewById(R.id.v2_detail_add_fragment_step3_btnPhoto)
        btnSound = view.findViewById(R.id.v2_detail_add_fragment_step3_btnSound)
        btnVideo = view.findViewById(R.id.v2_detail_add_fragment_step3_btnVideo)

        btnPhoto?.setOnClickListener {
            hideKeyBoard()
            addPhoto()
        }
        btnSound?.setOnClickListener {
            hideKeyBoard()
            listener.onPressBtnMakeSoundRecord()
        }

        //show photos and records
        myImageRecyclerView = view.findViewById(R.id.v2_detail_add_fragment_step3_photosRecycleView)
        val photosLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        // No adapter until prepareGallery finds photos; the list stays hidden until then.
        myImageRecyclerView?.adapter = null
        myImageRecyclerView?.layoutManager = photosLayoutManager
        myImageRecyclerView?.setHasFixedSize(true)//Size of the RecyclerView does not change (re-drawing)
        myImageRecyclerView?.visibility = View.GONE

        myRecordsRecyclerView = view.findViewById(R.id.detail_add_fragment_step3_records_RecycleView)
        val recordsLayoutManager = LinearLayoutManager(activity)
        // The records list is vertical and stays hidden until prepareRecordsList finds records.
        myRecordsRecyclerView?.adapter = null
        myRecordsRecyclerView?.layoutManager = recordsLayoutManager
        myRecordsRecyclerView?.setHasFixedSize(true)//Size of the RecyclerView does not change (re-drawing)
        myRecordsRecyclerView?.visibility = View.GONE

        //floating buttons
        floatingActionButton = view.findViewById(R.id.v2_detail_add_fragment_done)
        // In the demo build a doctor with four or more active orders cannot get another. If the
        // count query throws SQLiteException, the count stays 0 and the order is allowed.
        floatingActionButton?.setOnClickListener {
            if (isDemoApp()) {
                var activeOrders = 0
                try {
                    activeOrders = DetailsDataSource.getInstance().getActiveOrdersCountForDoctor(idDoctor)
                } catch (sqLiteException: SQLiteException) {
                }
                if (activeOrders >= 4) {
                    //Show dialog - we can not allow orders
                    showMessageNotAllowed()
                } else {
                    //Add order
                    onClickFloatingButton()
                }
            } else {
                onClickFloatingButton()
            }
        }

        //и только в конце вызываем заполнение всех спиннеров данными
        listener.onDetailFragmentPart3DoctorSpinnerLoad()
        if (isAdminOrModerator) {
            listener.onDetailFragmentPart3TechnicianSpinnerLoad()
        }

        listener.onDetailFragmentPart3ElementsProsthesisLoad()
        listener.onDetailFragmentPart3RiseElementsLoad()
        listener.onDetailFragmentPart3ColorThemeSpinnerLoad()
        prepareGallery()
        prepareRecordsList()
        Log.d(TAG_DEBUG, "onActivityCreated")
    }

    private fun onClickFloatingButton() {
        // A tap after detach is ignored.
        val context = this.context ?: return

        hideKeyBoard()
        // With Firebase enabled, saving needs a connection; otherwise only a message is shown and
        // nothing is saved.
        if (SessionProvider.getInstance().isFirebaseEnabled
                && SessionProvider.getInstance().hasInternetConnection().not()) {
            showErrorMessage(AppDTLab.getResString(R.string.check_connection), null)
        } else {
            // No gender chosen is saved as an empty string.
            val patientGender: String = when {
                patientGanderMale?.isChecked == true -> "male"
                patientGanderFemale?.isChecked == true -> "female"
                else -> ""
            }

            // Both timestamps come from the shared calendars whether or not a date was picked. The
            // isFirstDate and isSecondDate flags record whether the user chose one.
            val fittingDateMilisec = fittingDateAndTime.timeInMillis.toString()
            val deliveryDateMilisec = deliveryDateAndTime.timeInMillis.toString()

            //if idTechnician is not set then take the technician id from the session as technician or show a toast otherwise
            if (idTechnician.isNullOrEmpty() || idTechnician == "-1") {
                if (SessionProvider.getInstance().hasTechnicianRole()) {
                    idTechnician = SessionProvider.getInstance().currentTechnicianId
                } else {
                    Toast.makeText(context.applicationContext, AppDTLab.getResString(R.string.detail_add_technician_not_selected), Toast.LENGTH_LONG).show()
                    return
                }
            }
            if (teeth != null) {
                if (!idDoctor.isNullOrEmpty() && idDoctor != "-1") {


                    // The button is disabled and the loading overlay shown before the async
                    // pricing, so a second tap cannot start another save.
                    floatingActionButton?.isEnabled = false
                    showLoading(getString(R.string.saving))
                    var age = 0
                    // A non-numeric age aborts the save. An empty field stores age 0.
                    if (patientAge?.text?.isNotEmpty() == true) {
                        try {
                            age = patientAge!!.text.toString().toInt()
                        } catch (e: NumberFormatException) {
                            floatingActionButton?.isEnabled = true
                            hideLoading()
                            return
                        }

                    }
                    //Создание объекта подготовкита и передача его родительской активности для сохранения в БД
                    // 1 means the user picked the date, 0 means the timestamp is just the
                    // calendar's default.
                    val isFittingDateSet = if (isFirstDate) 1 else 0
                    val isDeliveryDateSet = if (isSecondDate) 1 else 0
                    val added_date = System.currentTimeMillis()
                    val last_edit_date = System.currentTimeMillis()
                    val patientSoname = patientSonameEditText?.text?.toString() ?: ""
                    val details = details!!.text.toString()
                    val addVideos = "videos"
                    val status = Detail.STATUS_DEFAULT
                    val payed = 0.0
                    // These two price fields are replaced by generateOrderDetails before the
                    // detail reaches the listener.
                    val endPrice = 900.8
                    val visible = 1
                    val needSync = 0
                    val fullPayment = 0
                    val endPriceForTechnician = 300.851
                    val combinedDetailId = "0"
                    val isCombined = 0
                    val typeDetail = 0
                    val rowColor = 1
                    // "-1" marks a detail not yet stored.
                    val newDetailTemp = Detail("-1", teeth, color, elementsProsthesis, riseElements,
                        fittingDateMilisec, deliveryDateMilisec, isFittingDateSet, isDeliveryDateSet, added_date, last_edit_date,
                        status, idDoctor, patientSoname, patientGender, age, details, idCast,
                        idCadCam, photos, addVideos, records, payed, endPrice, visible, needSync,
                        idTechnician, fullPayment, endPriceForTechnician, combinedDetailId, isCombined,
                        typeDetail, rowColor)

                    generateOrderDetailsAsync(newDetailTemp)

                } else {
                    //show error about doctor
                    Toast.makeText(context.applicationContext, this.getString(R.string.detail_add_doctor_not_selected), Toast.LENGTH_LONG).show()
                }
            } else {
                //show error about teeth
                Toast.makeText(context.applicationContext, this.getString(R.string.detail_add_teethError), Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val baseActivity = activity
        // The host activity must implement the listener; attaching to any other activity fails
        // immediately.
        listener = if (baseActivity is OnDetailFragmentPart3Listener) {
            baseActivity
        } else {
            throw IllegalStateException("Activity must implement fragment's OnDetailFragmentPart3Listener.")
        }
    }


    override fun onResume() {
        super.onResume()
        Log.v("ContentValues", "Detail ADD Fragment onResume")
    }

    override fun onDetach() {
        super.onDetach()

        // Restoring the no-op listener means late callbacks, such as a finished pricing job, do
        // nothing once the fragment is detached.
        listener = sSystemDummyListener
        btnPhoto?.setOnClickListener(null)
        btnSound?.setOnClickListener(null)
        btnVideo?.setOnClickListener(null)
        patientGanderMale?.setOnClickListener(null)
        patientGanderFemale?.setOnClickListener(null)
        fittingDateLayout?.onFocusChangeListener = null
        fittingDateLayout?.setOnClickListener(null)
        fittingTimeLayout?.onFocusChangeListener = null
        fittingTimeLayout?.setOnClickListener(null)
        deliveryDateLayout?.onFocusChangeListener = null
        deliveryDateLayout?.setOnClickListener(null)
        deliveryTimeLayout?.onFocusChangeListener = null
        deliveryTimeLayout?.setOnClickListener(null)
        teethHashMap.clear()
    }

    override fun setupView(view: View) {}


    private fun hideKeyBoard() {
        KeyboardUtil.hideKeyboard(view)
    }

    //Set Fitting date
    fun setFittingDate(year: Int, month: Int, day: Int) {
        // Calendar months are zero-based, so month 5 means June. Hour and minute set earlier are
        // kept.
        fittingDateAndTime[Calendar.YEAR] = year
        fittingDateAndTime[Calendar.MONTH] = month
        fittingDateAndTime[Calendar.DAY_OF_MONTH] = day

        // Two-digit day, abbreviated month name in the device locale, and four-digit year,
        // separated by dots.
        val format = SimpleDateFormat("dd.MMM.yyyy", Locale.getDefault())
        val date = format.format(fittingDateAndTime.time)
        if (tvFittingDate != null) {
            tvFittingDate?.text = date
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imgFittingDate?.setImageTintList(ColorStateList.valueOf(AppDTLab.getResColor(R.color.green)))
            }
        }
        // The flag is set even when the view is gone, so the chosen date still counts at save.
        isFirstDate = true
    }

    //Set Delivery date
    fun setDeliveryDate(year: Int, month: Int, day: Int) {
        deliveryDateAndTime[Calendar.YEAR] = year
        deliveryDateAndTime[Calendar.MONTH] = month
        deliveryDateAndTime[Calendar.DAY_OF_MONTH] = day

        val format = SimpleDateFormat("dd.MMM.yyyy", Locale.getDefault())
        val date = format.format(deliveryDateAndTime.time)
        if (tvDeliveryDate != null) {
            tvDeliveryDate?.text = date
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imgDeliveryDate?.setImageTintList(ColorStateList.valueOf(AppDTLab.getResColor(R.color.green)))
            }
        }
        // Marks the delivery date as chosen for the saved detail.
        isSecondDate = true
    }


    //функция получения списка всех докторов и укладка их в спиннер
    private val doctorsList = ArrayList<Doctor>()

    fun setDoctorsList(doctors: List<Doctor>) {
        doctorsList.clear()
        // The placeholder with id "-1" sits at position 0, so spinner positions index doctorsList
        // directly. Save rejects "-1" as "no doctor".
        val addItem = Doctor("-1", AppDTLab.getResString(R.string.detail_add_doctor_not_selected_item), "", "", "",
                "", "", "", "", "", 0, 0.0, 0, 0, 0)

        doctorsList.add(addItem)
        doctorsList.addAll(doctors)
        val context = context ?: return
        // The incoming list is tested, not doctorsList, because doctorsList always holds the
        // placeholder.
        if (doctors.isNotEmpty()) {
            //fill spinner with data
            val adapter = DoctorSpinnerAdapter(context, android.R.layout.simple_spinner_item, doctorsList)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            selectDoctorSpinner?.setAdapter(adapter)
            selectDoctorSpinner?.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {

                /**
                 * Callback method to be invoked when an item in this view has been
                 * selected. This callback is invoked only when the newly selected position is different from
                 * the previously selected position or if there was no selected item.
                 *
                 * Implementers can call getItemAtPosition(position) if they need to access the
                 * data associated with the selected item.
                 *
                 * @param parent   The AdapterView where the selection happened
                 * @param view     The view within the AdapterView that was clicked
                 * @param position The position of the view in the adapter
                 * @param id       The row id of the item that is selected
                 */
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Selecting the placeholder row stores "-1", which onClickFloatingButton
                    // treats as no doctor chosen.
                    idDoctor = doctorsList[position]._id
                }

                /**
                 * Callback method to be invoked when the selection disappears from this
                 * view. The selection can disappear for instance when touch is activated
                 * or when the adapter becomes empty.
                 *
                 * @param parent The AdapterView that now contains no selected item.
                 */
                override fun onNothingSelected(parent: AdapterView<*>?) {
                    idDoctor = null
                }
            })
        } else {
            val doctorSpinnerArray = ArrayList<String>()
            doctorSpinnerArray.add(AppDTLab.getResString(R.string.list_empty))
            //fill spinner with data
            val adapterAllNull = ArrayAdapter(context, android.R.layout.simple_spinner_item, doctorSpinnerArray)
            adapterAllNull.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            selectDoctorSpinner?.setAdapter(adapterAllNull)
        }
    }

    /**
     * With a doctor passed in the arguments, the spinner is hidden and the id is fixed to that
     * doctor.
     */
    private fun setDoctor() {
        if (doctor != null) {
            //we have selected doctor
            idDoctor = doctor!!._id
            selectDoctorSpinner?.setVisibility(View.GONE)
            //show only name / surname of the doctor
            var docName = if (doctor!!.soname.isNullOrEmpty()) "" else doctor!!.soname + " "
            // The label is the surname followed by initials, e.g. "Surname N. P.". Without a
            // surname, the full first name is followed by the patronymic initial, e.g. "Name P.".
            docName += if (docName.isNotEmpty()) {
                if (doctor!!.name.isNullOrEmpty()) {
                    ""
                } else {
                    doctor!!.name.substring(0, 1) + ". "
                }
            } else {
                if (doctor!!.name.isNullOrEmpty()) {
                    ""
                } else {
                    doctor!!.name + " "
                }
            }
            docName += if (doctor!!.patronymic.isNullOrEmpty()) "" else doctor!!.patronymic.substring(0, 1) + "."
            doctorName?.text = docName
            doctorName?.visibility = View.VISIBLE
        }
    }


    //функция получения списка всех техников и укладка их в спиннер
    private val techniciansList = ArrayList<Technician>()

    fun setTechniciansList(technicians: List<Technician>) {
        techniciansList.clear()
        // The placeholder id "-1" is what onClickFloatingButton treats as "no technician".
        val addItem = Technician("-1", AppDTLab.getResString(R.string.detail_add_technician_not_selected_item), "", "",
                "", "", "", "", "", "", 0, 0.0, 0, 0, 0, "", 0)

        techniciansList.add(addItem)
        techniciansList.addAll(technicians)
        val context = context ?: return
        if (technicians.isNotEmpty()) {
            //fill spinner with data
            val adapterSelectList = TechnicianSpinnerAdapter(context, android.R.layout.simple_spinner_item, techniciansList)
            adapterSelectList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            selectTechnicianSpinner?.setAdapter(adapterSelectList)
            selectTechnicianSpinner?.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {

                /**
                 * Callback method to be invoked when an item in this view has been
                 * selected. This callback is invoked only when the newly selected position is different from
                 * the previously selected position or if there was no selected item.
                 *
                 * Implementers can call getItemAtPosition(position) if they need to access the
                 * data associated with the selected item.
                 *
                 * @param parent   The AdapterView where the selection happened
                 * @param view     The view within the AdapterView that was clicked
                 * @param position The position of the view in the adapter
                 * @param id       The row id of the item that is selected
                 */
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Position 0 yields "-1". Save then falls back to the session technician or
                    // refuses.
                    idTechnician = techniciansList[position]._id
                }

                /**
                 * Callback method to be invoked when the selection disappears from this
                 * view. The selection can disappear for instance when touch is activated
                 * or when the adapter becomes empty.
                 *
                 * @param parent The AdapterView that now contains no selected item.
                 */
                override fun onNothingSelected(parent: AdapterView<*>?) {
                    idTechnician = null
                }
            })
        } else {
            val technicianSpinnerArray = ArrayList<String>()
            technicianSpinnerArray.add(AppDTLab.getResString(R.string.list_empty))
            //fill spinner with data
            val adapterAllNull = ArrayAdapter(context, android.R.layout.simple_spinner_item, technicianSpinnerArray)
            adapterAllNull.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            selectTechnicianSpinner?.setAdapter(adapterAllNull)
        }
    }


    //функция получения списка вариантов cad/cam и укладка их в спиннер
    private val cadCamList = ArrayList<CAD_CAM>()

    fun setCadCamsList(cadCamsList: List<CAD_CAM>) {
        cadCamList.clear()
        val addItem = CAD_CAM("-1", AppDTLab.getResString(R.string.detail_add_cadCam_not_selected_item),
                "", "", "", "", 0, 0, 0, true)

        cadCamList.add(addItem)
        cadCamList.addAll(cadCamsList)
        val context = context
        if (context != null) {
            if (cadCamsList.isNotEmpty()) {
                //fill spinner with data
                val adapter = CadCamSpinnerAdapter(context, android.R.layout.simple_spinner_item, cadCamList)
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                selectCadCamOptionSpinner?.setAdapter(adapter)

                // Only position 1 is checked for isDefault, so a default item is honoured only
                // when it comes first in the incoming list.
                if (cadCamList.size > 1) {
                    if (cadCamList[1].isDefault == 1) {
                        selectCadCamOptionSpinner?.setSelection(1)
                    }
                }
                selectCadCamOptionSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

                    /**
                     * Callback method to be invoked when an item in this view has been
                     * selected. This callback is invoked only when the newly selected position is different from
                     * the previously selected position or if there was no selected item.
                     *
                     * Implementers can call getItemAtPosition(position) if they need to access the
                     * data associated with the selected item.
                     *
                     * @param parent   The AdapterView where the selection happened
                     * @param view     The view within the AdapterView that was clicked
                     * @param position The position of the view in the adapter
                     * @param id       The row id of the item that is selected
                     */
                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        // Position 0 is the "not selected" row. When the first real entry is
                        // marked default, choosing the placeholder still stores the default's id,
                        // so an order never goes out without the default CAD/CAM.
                        if (position == 0 && cadCamList.size > 1) {
                            if (cadCamList[1].isDefault == 1) {
                                idCadCam = cadCamList[1]._id
                                return
                            }
                        }
                        idCadCam = cadCamList[position]._id
                    }

                    /**
                     * Callback method to be invoked when the selection disappears from this
                     * view. The selection can disappear for instance when touch is activated
                     * or when the adapter becomes empty.
                     *
                     * @param parent The AdapterView that now contains no selected item.
                     */
                    override fun onNothingSelected(parent: AdapterView<*>?) {
                        // falls back to the default item when there is one
                        idCadCam = if (cadCamList.size > 1) {
                            if (cadCamList[1].isDefault == 1) {
                                cadCamList[1]._id
                            } else {
                                cadCamList[0]._id
                            }
                        } else {
                            cadCamList[0]._id
                        }
                    }
                }
            } else {
                //fill spinner with data
                val cadsSpinnerArray = ArrayList<String>()
                cadsSpinnerArray.add(AppDTLab.getResString(R.string.list_empty))
                val adapterAllCadsNull = ArrayAdapter(context, android.R.layout.simple_spinner_item, cadsSpinnerArray)
                adapterAllCadsNull.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                selectCadCamOptionSpinner?.setAdapter(adapterAllCadsNull)
            }
        }
        // Shown even for an empty list, where the spinner reads "list empty".
        selectCadCamOptionSpinner?.let {
            it.visibility = View.VISIBLE
            selectCadCamTextView?.visibility = View.VISIBLE
        }
    }

    //функция получения списка вариантов cast и укладка их в спиннер
    private val castList = ArrayList<Cast>()

    fun setCastsList(casts: List<Cast>) {
        castList.clear()
        val addItem = Cast()
        addItem._id = "-1"
        addItem.soname = this.getString(R.string.detail_add_cast_not_selected_item)
        addItem.name = ""
        addItem.patronymic = ""

        castList.add(addItem)
        castList.addAll(casts)
        val context = context
        if (context != null) {
            if (casts.isNotEmpty()) {
                //fill spinner with data
                val adapter = CastSpinnerAdapter(context, android.R.layout.simple_spinner_item, castList)
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                selectCastOptionSpinner?.setAdapter(adapter)
                // Only the first real entry can be preselected as default.
                if (castList.size > 1) {
                    if (castList[1].isDefault == 1) {
                        selectCastOptionSpinner?.setSelection(1)
                    }
                }
                selectCastOptionSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

                    /**
                     * Callback method to be invoked when an item in this view has been
                     * selected. This callback is invoked only when the newly selected position is different from
                     * the previously selected position or if there was no selected item.
                     *
                     * Implementers can call getItemAtPosition(position) if they need to access the
                     * data associated with the selected item.
                     *
                     * @param parent   The AdapterView where the selection happened
                     * @param view     The view within the AdapterView that was clicked
                     * @param position The position of the view in the adapter
                     * @param id       The row id of the item that is selected
                     */
                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        // The placeholder row maps to the default cast when position 1 is the
                        // default, as for CAD/CAM.
                        if (position == 0 && castList.size > 1) {
                            if (castList[1].isDefault == 1) {
                                idCast = castList[1]._id
                                return
                            }
                        }
                        idCast = castList[position]._id
                    }

                    /**
                     * Callback method to be invoked when the selection disappears from this
                     * view. The selection can disappear for instance when touch is activated
                     * or when the adapter becomes empty.
                     *
                     * @param parent The AdapterView that now contains no selected item.
                     */
                    override fun onNothingSelected(parent: AdapterView<*>?) {
                        // falls back to the default item when there is one
                        idCast = if (castList.size > 1) {
                            if (castList[1].isDefault == 1) {
                                castList[1]._id
                            } else {
                                castList[0]._id
                            }
                        } else {
                            castList[0]._id
                        }
                    }
                }
            } else {
                //fill spinner with data
                val castsSpinnerArray = ArrayList<String>()
                castsSpinnerArray.add(AppDTLab.getResString(R.string.list_empty))
                val adapterAllCastsNull = ArrayAdapter(context, android.R.layout.simple_spinner_item, castsSpinnerArray)
                adapterAllCastsNull.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                selectCastOptionSpinner?.setAdapter(adapterAllCastsNull)
            }
        }
        // Shown once the cast list has arrived, even if empty.
        selectCastOptionSpinner?.let {
            it.visibility = View.VISIBLE
            selectCastTextView?.visibility = View.VISIBLE
        }
    }

    //функция получения списка вариантов цвета и укладка их в спиннер
    private val colorList = ArrayList<Color>()

    fun setColorsList(colors: List<Color>) {
        colorList.clear()
        val addItem = Color("-1", "", AppDTLab.getResString(R.string.detail_add_color_not_selected_item), 0)

        colorList.add(addItem)
        colorList.addAll(colors)
        val context = context ?: return
        if (colorList.size > 0) {
            //fill spinner with data
            val adapter = ColorSpinnerAdapter(context, android.R.layout.simple_spinner_item, colorList)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            selectColorSpinner?.setAdapter(adapter)
            selectColorSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

                /**
                 * Callback method to be invoked when an item in this view has been
                 * selected. This callback is invoked only when the newly selected position is different from
                 * the previously selected position or if there was no selected item.
                 *
                 * Implementers can call getItemAtPosition(position) if they need to access the
                 * data associated with the selected item.
                 *
                 * @param parent   The AdapterView where the selection happened
                 * @param view     The view within the AdapterView that was clicked
                 * @param position The position of the view in the adapter
                 * @param id       The row id of the item that is selected
                 */
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    color = colorList[position]._id
                }

                /**
                 * Callback method to be invoked when the selection disappears from this
                 * view. The selection can disappear for instance when touch is activated
                 * or when the adapter becomes empty.
                 *
                 * @param parent The AdapterView that now contains no selected item.
                 */
                override fun onNothingSelected(parent: AdapterView<*>?) {
                    color = null
                }
            }
        } else {
            // fill spinner with data
            val colorSpinnerArray = ArrayList<String>()
            colorSpinnerArray.add(AppDTLab.getResString(R.string.list_empty))
            val adapterAll = ArrayAdapter(context, android.R.layout.simple_spinner_item, colorSpinnerArray)
            adapterAll.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            selectColorSpinner?.setAdapter(adapterAll)
        }
    }

    //функция получения списка цветовых тем и укладка их в спиннер
    private val colorThemeList = ArrayList<ColorTheme>()

    /**
     * Themes get no placeholder row, so position 0 is a real theme.
     */
    fun setColorsThemesList(colorThemesList: List<ColorTheme>) {
        colorThemeList.clear()
        colorThemeList.addAll(colorThemesList)
        val context = context ?: return
        if (colorThemeList.size > 0) {
            //fill spinner with data
            val colorThemeSpinnerAdapter = ColorThemeSpinnerAdapter(context, android.R.layout.simple_spinner_item, colorThemeList)
            colorThemeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            selectColorThemeSpinner?.setAdapter(colorThemeSpinnerAdapter)

            selectColorThemeSpinner?.setSelection(0)

            selectColorThemeSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

                /**
                 * Callback method to be invoked when an item in this view has been
                 * selected. This callback is invoked only when the newly selected position is different from
                 * the previously selected position or if there was no selected item.
                 *
                 * Implementers can call getItemAtPosition(position) if they need to access the
                 * data associated with the selected item.
                 *
                 * @param parent   The AdapterView where the selection happened
                 * @param view     The view within the AdapterView that was clicked
                 * @param position The position of the view in the adapter
                 * @param id       The row id of the item that is selected
                 */
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Choosing a theme asks the listener for that theme's colours, so the colour
                    // spinner is refilled on every theme change.
                    colorTheme = colorThemeList[position]._id
                    // when user select the theme - we load the Color Spinner with the particular colors
                    listener.onDetailFragmentPart3ColorSpinnerLoad(colorTheme)
                }

                /**
                 * Callback method to be invoked when the selection disappears from this
                 * view. The selection can disappear for instance when touch is activated
                 * or when the adapter becomes empty.
                 *
                 * @param parent The AdapterView that now contains no selected item.
                 */
                override fun onNothingSelected(parent: AdapterView<*>?) {
                    colorTheme = null
                }
            }
        } else {
            // fill spinner with data
            val colorThemeSpinnerArray = ArrayList<String>()
            colorThemeSpinnerArray.add(AppDTLab.getResString(R.string.list_empty))
            val adapterAll = ArrayAdapter(context, android.R.layout.simple_spinner_item, colorThemeSpinnerArray)
            adapterAll.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            selectColorThemeSpinner?.setAdapter(adapterAll)
        }
    }


    //функция получения списка всех элементов и укладка их в спиннер
    private val elementProsthesisList = ArrayList<ElementProsthesis>()

    fun setElementsProsthesisList(elementsProsthesisList: List<ElementProsthesis>) {
        elementProsthesisList.clear()
        elementProsthesisList.addAll(elementsProsthesisList)
        val context = context ?: return
        if (elementsProsthesisList.isNotEmpty()) {
            // The adapter is cleared before setItems replaces the contents with the element names.
            elementsProsthesisMultiSpinner?.setAdapter(null)
            //Initializing the item names for MultiSpinner
            val names = ArrayList<String>()
            // Names are added in list order, so a selection index maps back to the same element.
            for (i in elementProsthesisList.indices) {
                val name = elementProsthesisList[i].name
                names.add(name)
            }
            elementsProsthesisMultiSpinner?.setItems(names,AppDTLab.getResString(R.string.detail_add_elementProsthesis_not_selected_item),
                    AppDTLab.getResString(R.string.detail_add_elementProsthesis_selectedAll_item),
                    AppDTLab.getResString(R.string.detail_add_elementProsthesis_not_selected_item),
                    AppDTLab.getResString(R.string.detail_add_elementProsthesis_dialogCount),
                    AppDTLab.getResString(R.string.detail_add_elementProsthesis_dialogCountText),
                    object : MultiSpinner.MultiSpinnerListener {
                        override fun onItemsSelected(selected: BooleanArray, selectedCount : IntArray) {
                            Log.v("ContentValues", "elementsProsthesisMultiSpinner hideKeyBoard")
                            hideKeyBoard()
                            // This builds the selection JSON by hand. Two chosen elements with ids
                            // a and b and counts 2 and 1 give {"data":
                            // "elementsProsthesisSelected", "elementsProsthesis":
                            // [{"elementProsthesis": "a", "count": "2"}, {"elementProsthesis":
                            // "b", "count": "1"}]}.
                            elementsProsthesis = "{\n" +
                                    "\"data\": \"elementsProsthesisSelected\",\n" +
                                    "\"elementsProsthesis\": ["
                            var noneSelected = 1
                            val size = elementProsthesisList.size
                            var elementStr = ""
                            // selected and selectedCount are indexed in list order, so both arrays
                            // must be at least as long as the element list.
                            for (i in 0 until size) {
                                // Variable selected[i] tells whether the element in this position was selected
                                if (selected[i]) { // element was selected

                                    if (elementStr != "") elementStr = "$elementStr, "
                                    elementStr += """

                        {"elementProsthesis": "${elementsProsthesisList[i]._id}",
                        "count": "${selectedCount[i]}"}
                        """.trimIndent()
                                    noneSelected = 0
                                }
                            }
                            elementsProsthesis = "$elementsProsthesis$elementStr"
                            elementsProsthesis = "$elementsProsthesis]}"
                            // When nothing is selected the string becomes empty rather than a JSON
                            // object with an empty array. generateOrderDetails relies on that to
                            // skip element pricing.
                            if (noneSelected == 1) {
                                elementsProsthesis = ""
                            }
                            Log.e("ContentValues", "elProsthesis=$elementsProsthesis")
                        }
                    })
        } else {
            val elProsthesisSpinnerArray = ArrayList<String>()
            elProsthesisSpinnerArray.add(AppDTLab.getResString(R.string.list_empty))
            //fill spinner with data
            val elProsthesisSpinnerArrayAdapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, elProsthesisSpinnerArray)
            elProsthesisSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            elementsProsthesisMultiSpinner?.setAdapter(elProsthesisSpinnerArrayAdapter)
        }
    }


    //функция получения списка всех элементов и укладка их в спиннер
    private val riseElementList = ArrayList<RiseElement>()

    fun setRiseElementsList(riseElementsList: List<RiseElement>) {
        riseElementList.clear()
        riseElementList.addAll(riseElementsList)
        val context = context ?: return
        if (riseElementList.size > 0) {
            riseElementsMultiSpinner?.setAdapter(null)
            //Initializing the item names for MultiSpinner
            val elementNames = ArrayList<String>()
            // Index order here matches the selected[] array used below.
            for (i in riseElementList.indices) {
                val name = riseElementList[i].name
                elementNames.add(name)
            }

            riseElementsMultiSpinner?.setItems(elementNames, AppDTLab.getResString(R.string.detail_add_riseElement_not_selected_item),
                    AppDTLab.getResString(R.string.detail_add_riseElement_selectedAll_item),
                    AppDTLab.getResString(R.string.detail_add_riseElement_not_selected_item), object : MultiSpinner.MultiSpinnerListener {
                override fun onItemsSelected(selected: BooleanArray, selectedCount : IntArray?) {
                    hideKeyBoard()
                    // Same hand-built shape as the prosthesis elements, without counts, e.g.
                    // {"data": "riseElementsSelected", "riseElements": [{"riseElement": "a"}]}.
                    riseElements = "{\n" +
                            "\"data\": \"riseElementsSelected\",\n" +
                            "\"riseElements\": ["
                    var noneSelected = 1
                    var riseElementStr = ""
                    val size = riseElementList.size
                    for (i in 0 until size) {
                        // Variable selected[i] tells whether the element in this position was selected
                        if (selected[i]) { // element was selected
                            if (riseElementStr != "") riseElementStr = "$riseElementStr, "
                            riseElementStr += """

                        {"riseElement": "${riseElementList[i]._id}"}
                        """.trimIndent()
                            noneSelected = 0
                        }
                    }
                    riseElements = "$riseElements$riseElementStr"
                    riseElements = "$riseElements]}"
                    // No selection stores an empty string, matching the prosthesis elements.
                    if (noneSelected == 1) {
                        riseElements = ""
                    }
                    Log.e(TAG_DEBUG, "riseEl=$riseElements")
                }
            })
        } else {
            val riseElementsSpinnerArray = ArrayList<String>()
            riseElementsSpinnerArray.add(AppDTLab.getResString(R.string.list_empty))
            //fill spinner with data
            val riseElementsSpinnerArrayAdapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, riseElementsSpinnerArray)
            riseElementsSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            riseElementsMultiSpinner?.setAdapter(riseElementsSpinnerArrayAdapter)
        }
    }

    /**
     * This resets all per-order choices to their empty or "-1" values. It has to run before the
     * view is created for the teeth to be parsed in onViewCreated.
     */
    fun setTeeth(teeth: String?) {
        this.teeth = teeth
        this.idDoctor = ""
        this.idCadCam = "-1"
        this.idCast = "-1"
        this.riseElements = ""
        this.elementsProsthesis = ""
        this.color = ""
        this.colorTheme = ""
    }

    private fun setFittingTime(hourOfDay: Int, minute: Int) {

        // Only hour and minute change; the date part picked earlier stays.
        fittingDateAndTime.set(Calendar.HOUR_OF_DAY, hourOfDay)
        fittingDateAndTime.set(Calendar.MINUTE, minute)

        val format = SimpleDateFormat("HH:mm", Locale.getDefault())
        tvFittingTime?.text = format.format(fittingDateAndTime.time)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imgFittingTime?.setImageTintList(ColorStateList.valueOf(AppDTLab.getResColor(R.color.green)))
        }
    }

    private fun setDeliveryTime(hourOfDay: Int, minute: Int) {

        // Only hour and minute change on the shared delivery calendar.
        deliveryDateAndTime.set(Calendar.HOUR_OF_DAY, hourOfDay)
        deliveryDateAndTime.set(Calendar.MINUTE, minute)

        val format = SimpleDateFormat("HH:mm", Locale.getDefault())
        tvDeliveryTime?.text = format.format(deliveryDateAndTime.time)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imgDeliveryTime?.setImageTintList(ColorStateList.valueOf(AppDTLab.getResColor(R.color.green)))
        }
    }

    /**
     * Calculate and generate order details
     * The UI is only touched on the main dispatcher after the computation is done
     */
    private fun generateOrderDetailsAsync(newDetailTemp: Detail) {
        // Pricing runs off the main thread and only the listener call goes back to Main. The scope
        // is created per call, so the job is not cancelled with the fragment. After onDetach the
        // result reaches the no-op listener.
        CoroutineScope(Dispatchers.Default).launch {
            val pricedDetail = generateOrderDetails(newDetailTemp)
            withContext(Dispatchers.Main) {
                listener.onDetailCreated(pricedDetail)
            }
        }
    }

    /**
     * Parses the order's teeth and prosthesis elements
     * and computes the order prices for the doctor and the technician
     *
     * @param newDetailTemp
     * @return the same detail with the prices set
     */
    private fun generateOrderDetails(newDetailTemp : Detail): Detail {
        var totalPriceForDoctor = 0.0
        var totalPriceForTechnician = 0.0
        val teeth = newDetailTemp.teeth

        val mapTeeth = HashMap<String, Int>()
        val mapTeethUpperJaw = HashMap<String, Int>()
        val mapTeethDownJaw = HashMap<String, Int>()

        // compute amount of Types
        try {
            // The teeth JSON is expected as {"teeth":[{"typeProsthesis":..,"tooth":".."},...]}. If
            // parsing fails part way, the counts gathered before the failure are kept and still
            // priced.
            val jo = JSONObject(teeth)
            val ja = jo.getJSONArray("teeth")
            for (i in 0 until ja.length()) {
                val item = ja.getJSONObject(i)
                val typeProsthesis = item.getString("typeProsthesis")
                val tooth = item.getString("tooth")
                // Each tooth adds one to its type's count.
                val count = mapTeeth[typeProsthesis]?:0
                // A non-numeric "tooth" throws NumberFormatException. Only JSONException is caught
                // below, so that input escapes this method.
                val toothInt = tooth.toInt()
                // Teeth 11–28 count as upper jaw and 31–48 as lower, following the two-digit FDI
                // numbering. A type is flagged 1 per jaw, not counted. For example, type A on
                // teeth 11, 12 and 36 gives mapTeeth[A]=3, upper[A]=1 and down[A]=1.
                if (11 <= toothInt && toothInt < 29) {
                    mapTeethUpperJaw[typeProsthesis] = 1
                }
                if (31 <= toothInt && toothInt < 49) {
                    mapTeethDownJaw[typeProsthesis] = 1
                }
                mapTeeth[typeProsthesis] = count + 1
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // now we have the hashMap with amount of every type of prosthesis

        for (type in mapTeeth.keys) {
            // Each prosthesis type is priced twice: with the doctor's rates for endPrice and with
            // the technician's rates for endPriceForTechnician. Both totals are sums over all
            // types.
            val teethCalculation = TempCalculationTeeth(type, mapTeeth[type],
                newDetailTemp.doctor,
                newDetailTemp.riseElements)
            if (mapTeethUpperJaw.containsKey(type)) {
                teethCalculation.setUpperRemovable(mapTeethUpperJaw[type]!!)
            }
            if (mapTeethDownJaw.containsKey(type)) {
                teethCalculation.setDownRemovable(mapTeethDownJaw[type]!!)
            }
            totalPriceForDoctor += teethCalculation.start()

            val teethCalculationForTechnician = TempCalculationTeethForTechnician(type, mapTeeth[type],
                newDetailTemp.technician,
                newDetailTemp.riseElements)
            if (mapTeethUpperJaw.containsKey(type)) {
                teethCalculationForTechnician.setUpperRemovable(mapTeethUpperJaw[type]!!)
            }
            if (mapTeethDownJaw.containsKey(type)) {
                teethCalculationForTechnician.setDownRemovable(mapTeethDownJaw[type]!!)
            }
            totalPriceForTechnician += teethCalculationForTechnician.start()
        }
        //теперь мы имеем элементы протезов, и тепеь мы на основе них высчитываем их цену

        val elProsthesis = newDetailTemp.elementsProsthesis

        // An empty elementsProsthesis string means nothing was selected, and only tooth prices are
        // summed.
        if (!(elProsthesis == null || elProsthesis == "")) {
            //тут мы имеем выбранные элементы для конкретного заказа - теперь их нужно рассчитать
            val mapElements = HashMap<String, Int>()

            // compute amount of Types
            try {
                val jo = JSONObject(elProsthesis)
                val ja = jo.getJSONArray("elementsProsthesis")
                for (i in 0 until ja.length()) {
                    val item = ja.getJSONObject(i)
                    val typeElement = item.getString("elementProsthesis")
                    val count = item.getString("count")
                    // A repeated element id overwrites the earlier count instead of adding to it.
                    // The count travels as a string and is parsed back to an int here.
                    mapElements[typeElement] = Integer.parseInt(count)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // now we have the hashMap with amount of every type of Elements
            for (type in mapElements.keys) {
                val elementCalculation = TempCalculationElementsProsthesis(type, mapElements[type],
                    newDetailTemp.doctor,
                    newDetailTemp.riseElements)
                totalPriceForDoctor += elementCalculation.start()

                val elementCalculationForTechnician = TempCalculationElementsProsthesisForTechnician(type,
                    newDetailTemp.technician,
                    newDetailTemp.riseElements,
                    mapElements[type]!!)
                totalPriceForTechnician += elementCalculationForTechnician.start()
            }
        }



        //Рассчитали цену для варианта
        newDetailTemp.endPrice = totalPriceForDoctor
        newDetailTemp.endPriceForTechnician = totalPriceForTechnician
        Log.e(TAG_DEBUG, "endPriceOrder=$totalPriceForDoctor")
        // The same object is returned, now carrying both totals.
        return newDetailTemp
    }

    /**
     * Generate Teeth Info
     * @param teethHashMap - map of the teeth
     */
    private fun generateTeethInfoAsync(teethHashMap : HashMap<String, String>) {
        CoroutineScope(Dispatchers.Default).launch {
            TeethInfoAsyncLoader(teethHashMap,this@DetailAddFragmentPart3).load()
        }
    }

    /**
     *         Photo and sound record  handling
     */
    /**
     * Show the order photos in the gallery list
     */
    fun prepareGallery() {
        // photos is a ";"-separated list of saved paths. Without a base activity nothing is
        // rebuilt.
        val baseActivity = getBaseActivity() ?: return
        // An empty photos string yields an empty list, and the gallery stays hidden.
        val listPhotos = getPhotosForGallery(photos)
        Log.v("DetailAddFragmentPart3", "listPhotos = $listPhotos")
        if (listPhotos.size > 0) {
            val adapter = ImagesRecyclerViewAdapter(activity as Context, listPhotos)
            adapter.setOnItemClickListener { model, position ->
                //Open picture on View Screen
                baseActivity.showImage(model.itemUri)
            }
            adapter.setOnItemLongClickListener { model, position ->
                //Delete photo where user long press the image
                val uri = model.itemUri
                val builder = AlertDialog.Builder(baseActivity)
                builder.setTitle(AppDTLab.getResString(R.string.dialog_delete_title))
                builder.setPositiveButton(AppDTLab.getResString(R.string.yes)) { dialogInterface, i ->
                    showLoading(getString(R.string.deleting))
                    // The position is passed so the callback knows which gallery entry was
                    // removed.
                    MediaRepo.deleteOrderImage(uri, false, GalleryPhotoDeleteCallback(this@DetailAddFragmentPart3, baseActivity, position))
                }
                builder.setNegativeButton(AppDTLab.getResString(android.R.string.cancel)) { dialogInterface, _ -> dialogInterface?.dismiss() }
                builder.show()
            }
            myImageRecyclerView?.adapter = adapter
            if (listPhotos.size > 0) {
                myImageRecyclerView?.visibility = View.VISIBLE
                myImageRecyclerView?.adapter = adapter
            } else {
                myImageRecyclerView?.adapter = null
                myImageRecyclerView?.visibility = View.GONE
            }
        } else {
            myImageRecyclerView?.visibility = View.GONE
        }
    }

    /**
     * Show the order sound records in the records list
     */
    fun prepareRecordsList() {
        val baseActivity = getBaseActivity() ?: return
        // Records use the same ";"-separated path string as photos.
        val listRecords = getRecordsForList(this.records)
        if (listRecords.size > 0) {
            val adapter = RecordsRecyclerViewAdapter(activity as Context, listRecords, -1)
            adapter.setOnItemClickListener { model, position ->
                //Open the record in the voice player
                val myIntent = Intent(baseActivity, VoicePlayerActivity::class.java)
                // The whole record list goes to the player with the tapped position, so it can
                // move between records.
                myIntent.putStringArrayListExtra("order", listRecords)
                myIntent.putExtra("item_position", position)
                this@DetailAddFragmentPart3.startActivity(myIntent)
            }
            adapter.setOnItemLongClickListener { model, position ->
                //Delete record where user long press the item
                val uri = model.itemUri
                val builder = AlertDialog.Builder(baseActivity)
                builder.setTitle(AppDTLab.getResString(R.string.dialog_delete_title))
                builder.setPositiveButton(AppDTLab.getResString(R.string.yes)) { dialogInterface, i ->
                    showLoading(getString(R.string.deleting))
                    MediaRepo.deleteRecord(uri, false, RecordDeletedCallback(this@DetailAddFragmentPart3, baseActivity))
                }
                builder.setNegativeButton(AppDTLab.getResString(android.R.string.cancel)) { dialog, which -> }
                builder.show()
            }
            myRecordsRecyclerView?.adapter = adapter
            if (listRecords.size > 0) {
                myRecordsRecyclerView?.visibility = View.VISIBLE
                myRecordsRecyclerView?.adapter = adapter
            } else {
                myRecordsRecyclerView?.adapter = null
                myRecordsRecyclerView?.visibility = View.GONE
            }
        } else {
            myRecordsRecyclerView?.visibility = View.GONE
        }
    }

    /**
     * Tells the user that no more orders are allowed
     * and offers to open the app's store page
     */
    private fun showMessageNotAllowed() {
        val context = activity ?: return
        val builder = AlertDialog.Builder(context)
        // This dialog is shown only in the demo build once a doctor has reached the order limit.
        builder.setTitle(R.string.insufficient_rights_title)
        builder.setMessage(R.string.insufficient_rights_message)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.close)) { dialog, id -> dialog.cancel() }
                .setPositiveButton(R.string.buy) { dialog, id ->
                    dialog.cancel()
                    try {
                        // If no app handles the market scheme, the same store page opens in a
                        // browser.
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.quatetia.adtd.adtlab")))
                        Log.d("my_logs", "try google play")
                    } catch (anfe: ActivityNotFoundException) {
                        startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.quatetia.adtd.adtlab")))
                    }
                }
        // The dialog cannot be dismissed by tapping outside it; only its buttons close it.
        val alert = builder.create()
        alert.show()

    }
    /**
     * The action button is hidden while loading, so no save can start during an upload or delete.
     */
    fun showLoading(text:String?) {
        floatingActionButton?.hide()
        progressText?.text = text
        progressLoading?.setVisibility(View.VISIBLE)
    }

    fun hideLoading() {
        // This reverses showLoading, hiding the overlay and bringing back the save button.
        progressLoading?.setVisibility(View.GONE)
        floatingActionButton?.show()
    }

    fun moveToDown() {
        val handler = Handler(Looper.getMainLooper())
        // Posted with a 200 ms delay on the main looper, so the scroll runs after the pending
        // layout and reaches new content.
        handler.postDelayed({ scrollView?.fullScroll(View.FOCUS_DOWN) }, 200)
    }

    private fun addPhoto() {
        val baseActivity = activity ?: return

        val choosePhotoDialogItems = arrayOf<CharSequence>(
                AppDTLab.getResString(R.string.detail_add_getPhotoFromCamera),
                AppDTLab.getResString(R.string.detail_add_getPhotoFromGallery))

        val getPhotoDialogBuilder = AlertDialog.Builder(baseActivity)
        getPhotoDialogBuilder.setTitle(AppDTLab.getResString(R.string.detail_add_getPhotoDialogText))
        getPhotoDialogBuilder.setIcon(R.mipmap.ic_launcher)
        // Item 0 is the camera and any other item the gallery. The guard drops the choice if the
        // fragment lost its activity while the dialog was open.
        getPhotoDialogBuilder.setItems(choosePhotoDialogItems) { dialog, which ->
            if (getBaseActivity() == null) return@setItems
            when (which) {
                0 -> tryCapturePhoto()
                else -> tryPickImages()
            }
        }
        val getPhotoAlert = getPhotoDialogBuilder.create()
        getPhotoAlert.show()
    }

    /**
     * Launchers are registered as property initialisers because AndroidX requires registration
     * before the fragment is started. The result re-runs the check whatever it is, and
     * checkPermission decides the next step.
     */
    private val requestGalleryPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        tryPickImages()
    }

    private val getMultipleImages = registerForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        savePhotos(uris)
    }

    private fun tryPickImages(): Unit =
        checkPermission(
            permission = Manifest.permission.READ_EXTERNAL_STORAGE,
            granted = { getMultipleImages.launch("image/*") },
            requestPermission = { requestGalleryPermission.launch(Manifest.permission.READ_EXTERNAL_STORAGE) },
            showRationale = ::showGalleryRationaleDialog
        )

    private fun showGalleryRationaleDialog() {
        showRationaleDialog(R.string.images_rationale_title, R.string.images_rationale_desc)
    }

    private val requestCameraPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        tryCapturePhoto()
    }

    /**
     * A null URI means the capture was cancelled, and nothing is saved.
     */
    private val takePhoto = registerForActivityResult(TakePhotoContract()) { resultUri ->
        Log.v(TAG, "resultUri = $resultUri")
        resultUri?.let {
            // The camera writes to a temporary file, which is removed after the copy is saved.
            savePhotos(listOf(it), deleteSource = true)
        }
    }

    private fun tryCapturePhoto(): Unit =
        checkPermission(
            permission = Manifest.permission.CAMERA,
            granted = { takePhoto.launch(createNewOrderImageFile()) },
            requestPermission = { requestCameraPermission.launch(Manifest.permission.CAMERA) },
            showRationale = ::showCameraRationaleDialog
        )

    private fun showCameraRationaleDialog() {
        showRationaleDialog(R.string.camera_rationale_title, R.string.camera_rationale_desc)
    }

    /**
     * A separator is added only once some path is present. For example, "" then "a" gives "a", and
     * adding "b" gives "a;b".
     */
    private fun addPhotoPath(photoPath: String) {
        if (photos.length > 1) {
            photos += ";"
        }
        photos += photoPath
    }

    /**
     * Record paths use the same ";"-joined format as photos.
     */
    fun addRecordPath(filePath: String) {
        if (records.length > 1) {
            records += ";"
        }
        records += filePath
    }

    /**
     * The parameter shadows the `photos` property. Saved paths are appended to the property
     * through addPhotoPath, while this list stays the input URIs.
     */
    private fun savePhotos(photos: List<Uri>, deleteSource: Boolean = false) {
        photos.forEach {
            Log.v(TAG, "savePhotos photoPath = $it")
        }
        showLoading(getString(R.string.photo_uploading))
        scrollView?.fullScroll(View.FOCUS_DOWN)
        MediaRepo.saveOrderPhotos(photos, object : MediaRepo.OnFilesSavedCallback {
            override fun onFilesSaved(filePaths: List<Uri>) {
                filePaths.forEach {
                    Log.v(TAG, "onFilesSaved = $it")
                }
                // Loading is hidden before the paths are added, so the gallery rebuild below runs
                // with the button back.
                hideLoading()
                filePaths.forEach {
                    val photoPathOnly = it.toString()
                    addPhotoPath(photoPathOnly)
                }
                Log.v(TAG, "onFilesSaved photos = ${this@DetailAddFragmentPart3.photos}")
                prepareGallery()
                if (deleteSource) {
                    // `photos` here is the parameter holding the source URIs, not the property. So
                    // with deleteSource only the camera's temporary capture is removed, after the
                    // copies have been saved.
                    CopyFilesHelper.deleteRecursive(photos)
                }
            }

            override fun onFailure() {
                hideLoading()
                // The failure only shows a toast; photos keeps its previous value.
                context.showToast(R.string.can_not_add_photo)
            }
        })
    }

    /**
     * Cached child view stored in an item view's tag by the spinner adapters.
     */
    private class ViewHolder {
        var textView: TextView? = null
    }

    /**
     * context must be non-null or construction throws. The list is copied into the adapter, so
     * later changes to colorList do not reach it.
     */
    private inner class ColorSpinnerAdapter(context: Context?, resource: Int, objects: List<Color>) : ArrayAdapter<Color>(context!!, resource, objects) {
        private val colors = ArrayList<Color>()
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            return buildItemView(position, convertView, parent)
        }

        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            return buildItemView(position, convertView, parent)
        }

        /**
         * The closed and drop-down views share one layout. The holder in the view tag lets
         * recycled rows skip findViewById.
         */
        private fun buildItemView(
                position: Int,
                itemView: View?,
                parent: ViewGroup
        ): View {
            val baseActivity = getBaseActivity()
            var view = itemView
            val viewHolder: ViewHolder
            if (view == null && baseActivity != null) {
                val inflater = baseActivity.layoutInflater
                view = inflater.inflate(R.layout.v2_details_spinner_list_item, parent, false)
                viewHolder = ViewHolder()
                viewHolder.textView = view.findViewById(R.id.v2_details_spinner_list_item_name)
                view.tag = viewHolder
            } else {
                viewHolder = view!!.tag as ViewHolder
            }
            val colorName = colors[position].color_name
            viewHolder.textView?.text = colorName
            return view!!
        }

        init {
            colors.clear()
            colors.addAll(objects)
        }
    }

    /**
     * Same recycling scheme as the colour adapter, showing the theme name.
     */
    private inner class ColorThemeSpinnerAdapter(context: Context?, resource: Int, objects: List<ColorTheme>) : ArrayAdapter<ColorTheme>(context!!, resource, objects) {
        private val colorThemes = ArrayList<ColorTheme>()
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            return buildItemView(position, convertView, parent)
        }

        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            return buildItemView(position, convertView, parent)
        }

        private fun buildItemView(
                position: Int,
                itemView: View?,
                parent: ViewGroup
        ): View {
            val baseActivity = getBaseActivity()
            var view = itemView
            val viewHolder: ViewHolder
            if (view == null && baseActivity != null) {
                val inflater = baseActivity.layoutInflater
                view = inflater.inflate(R.layout.v2_details_spinner_list_item, parent, false)
                viewHolder = ViewHolder()
                viewHolder.textView = view.findViewById(R.id.v2_details_spinner_list_item_name)
                view.tag = viewHolder
            } else {
                viewHolder = view!!.tag as ViewHolder
            }
            val colorThemeName = colorThemes[position].name
            viewHolder.textView?.text = colorThemeName
            return view!!
        }

        init {
            colorThemes.clear()
            colorThemes.addAll(objects)
        }
    }

    companion object {
        const val TAG = "DetailAddFragmentPart3"
        private const val TAG_DEBUG = ".activity.details.fragment.DetailAddFragmentPart3"

        /**
         * These calendars live in the companion object, so every instance of this fragment in the
         * process shares them. A date or time picked on one screen is still set when the next
         * order form opens. Until something is picked, they hold the moment the class was first
         * loaded.
         */
        private val fittingDateAndTime = Calendar.getInstance()   // set fitting date and time to current
        private val deliveryDateAndTime = Calendar.getInstance()   // set delivery date and time to current

        //Set dummy listener instead of null
        private val sSystemDummyListener : OnDetailFragmentPart3Listener = object : OnDetailFragmentPart3Listener {
            override fun onDetailFragmentPart3DoctorSpinnerLoad() {}
            override fun onDetailFragmentPart3TechnicianSpinnerLoad() {}
            override fun onDetailFragmentPart3CadCamSpinnerLoad() {}
            override fun onDetailFragmentPart3CastSpinnerLoad() {}
            override fun onDetailFragmentPart3RiseElementsLoad() {}
            override fun onDetailFragmentPart3ElementsProsthesisLoad() {}
            override fun onDetailFragmentPart3ColorThemeSpinnerLoad() {}
            override fun onDetailFragmentPart3ColorSpinnerLoad(colorThemeId: String?) {}
            override fun onPressSelectFittingDate() {}
            override fun onPressSelectDeliveryDate() {}
            override fun onPressBtnMakeSoundRecord() {}
            override fun onDetailCreated(newDetail: Detail?) {}
        }
    }


}
