/*
 * Backs a statistics screen by holding a date range, four filter spinners (doctors, technicians,
 * CAD/CAM units, casts) and the result sections, and exposes them as observable fields and
 * LiveData for data binding. The date bounds and date mode are not kept in fields; they are read
 * from and written to SharedPreferenceHelper, so each selection built later sees the latest stored
 * values. Filter lists load on first access and get a leading "all" placeholder. generateSelection
 * combines the chosen spinner positions, the dates and the mode into a StatisticSelection, and
 * each types or elements load passes it to the shared StatisticRepository. Each load sets three
 * visibility flags per section, and item clicks are forwarded to the navigator given in
 * onActivityCreated.
 */
package com.quatetia.adtd.adtlab.activity.statistic;

import android.app.Application;
import android.util.Log;
import android.view.View;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.statistic.fragment.data.StatisticSelection;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;
import com.quatetia.adtd.adtlab.appCore.models.Cast;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.items.ListItem;
import com.quatetia.adtd.adtlab.appCore.mvvm_utils.SingleLiveEvent;
import com.quatetia.adtd.adtlab.appCore.repositories.cad_cam.CadCamRepo;
import com.quatetia.adtd.adtlab.appCore.repositories.cast.CastRepo;
import com.quatetia.adtd.adtlab.appCore.repositories.doctor.DoctorRepo;
import com.quatetia.adtd.adtlab.appCore.repositories.technician.TechnicianRepo;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StatisticViewModel extends AndroidViewModel {

    private static final String TAG = "StatisticViewModel";

    /**
     * Singleton fetched in the constructor. Every types and elements load goes through it with a
     * selection generated at the moment of the call.
     */
    private StatisticRepository statisticRepository;

    // for calculated period statistics
    private final ObservableField<String> statisticInitialDateObservable;
    private final ObservableField<String> statisticEndDateObservable;
    /**
     * Carry the millisecond value a date picker should open at. onClickDate sets them, and the
     * package-private getters expose them to the activity.
     */
    private final MutableLiveData<Long> onInitialDateClick;
    private final MutableLiveData<Long> onEndDateClick;
    /**
     * Emits the formatted date interval each time the more button is tapped. The string is built
     * from preferences at tap time.
     */
    private final SingleLiveEvent<String> onMoreClick;

    // visible every list for selection
    private final ObservableBoolean doctorsVisible = new ObservableBoolean();
    private final ObservableBoolean techniciansVisible = new ObservableBoolean();
    private final ObservableBoolean cadCamsVisible = new ObservableBoolean();
    private final ObservableBoolean castsVisible = new ObservableBoolean();

    // for visibility observing
    private final ObservableBoolean statisticTypesProsthesisVisible = new ObservableBoolean();
    /**
     * Each section has three flags: its list, its empty-state view and its progress indicator. For
     * the types and elements sections, a running load shows only progress. A finished load shows
     * either the list or the empty view, never both.
     */
    private final ObservableBoolean statisticElementsProsthesisVisible = new ObservableBoolean();
    private final ObservableBoolean statisticOrdersVisible = new ObservableBoolean();

    private final ObservableBoolean statisticTypesProsthesisEmptyVisible = new ObservableBoolean();
    private final ObservableBoolean statisticElementsProsthesisEmptyVisible = new ObservableBoolean();
    private final ObservableBoolean statisticOrdersEmptyVisible = new ObservableBoolean();

    private final ObservableBoolean typesProsthesisProgressVisible = new ObservableBoolean();
    private final ObservableBoolean elementsProsthesisProgressVisible = new ObservableBoolean();
    private final ObservableBoolean ordersProgressVisible = new ObservableBoolean();

    // list for spinners
    private MutableLiveData<List<Doctor>> doctorList;
    /**
     * Each list is created lazily by its getter and stays null until then. A null list makes
     * generateSelection leave that filter's ID empty.
     */
    private MutableLiveData<List<Technician>> technicianList;
    private MutableLiveData<List<CAD_CAM>> cadCamList;
    private MutableLiveData<List<Cast>> castList;

    // selected items
    private Integer selectedDoctorPosition;
    /**
     * The doctor position is a plain Integer starting at 0. These three start as LiveData with no
     * value, so generateSelection ignores a filter until its setter has been called.
     */
    private MutableLiveData<Integer> selectedTechnicianPosition;
    private MutableLiveData<Integer> selectedCadCamPosition;
    private MutableLiveData<Integer> selectedCastPosition;

    // for loaded statistics data
    private MutableLiveData<List<TypeProsthesis>> mTypeProstheses;
    private MutableLiveData<List<ElementProsthesis>> mElementProstheses;
    private MutableLiveData<List<ListItem>> mOrders;

    /**
     * Receives a newly generated selection each time getSelection is called.
     */
    private MutableLiveData<StatisticSelection> mSelection;

    /**
     * Set by onActivityCreated. The navigation methods dereference it without a null check, so
     * that call must come first.
     */
    private StatisticOrdersNavigator mOrdersNavigator;

    public StatisticViewModel(Application application) {
        super(application);
        Log.d(TAG, "StatisticViewModel constructor");

        statisticRepository = StatisticRepository.Companion.getInstance();

        // Built from the stored preference dates. The view therefore shows the persisted range as
        // soon as it binds, before any picker is used.
        statisticInitialDateObservable = getStatisticInitialDate();
        statisticEndDateObservable = getStatisticEndDate();
        onInitialDateClick = new MutableLiveData<>();
        onEndDateClick = new MutableLiveData<>();
        onMoreClick = new SingleLiveEvent<>();

        // Once the doctor list is loaded, position 0 is the all-doctors placeholder.
        selectedDoctorPosition = 0;
        selectedTechnicianPosition = new MutableLiveData<>();
        selectedCadCamPosition = new MutableLiveData<>();
        selectedCastPosition = new MutableLiveData<>();

        mTypeProstheses = new MutableLiveData<>();
        mElementProstheses = new MutableLiveData<>();
        mOrders = new MutableLiveData<>();
        mSelection = new MutableLiveData<>();
    }


    void onActivityCreated(StatisticOrdersNavigator ordersNavigator) {
        mOrdersNavigator = ordersNavigator;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }

    public void onClickDate(View view) {
        // The initial-date picker gets the stored value plus one millisecond. The end-date picker
        // gets the stored value unchanged. Any other view id is ignored.
        switch (view.getId()) {
            case R.id.tv_initial_date:
                onInitialDateClick.setValue(getStatisticInitialDateLong() + 1L);
                break;

            case R.id.tv_end_date:
                onEndDateClick.setValue(getStatisticEndDateLong());
                break;
        }
    }

    public ObservableField<String> getStatisticInitialDateObservable() {
        return statisticInitialDateObservable;
    }

    public void setStatisticInitialDate(long cTime) {

        // The new bound is persisted before the field is updated. The field changed here is the
        // one created in the constructor and returned by getStatisticInitialDateObservable.
        String newDate = updateStatisticInitialDate(cTime);
        statisticInitialDateObservable.set(newDate);

    }

    public ObservableField<String> getStatisticEndDateObservable() {
        return statisticEndDateObservable;
    }

    public void setStatisticEndDate(long cTime) {

        // Same order as the initial date: persist to preferences first, then update the
        // constructor-built end-date field.
        String newDate = updateStatisticEndDate(cTime);
        statisticEndDateObservable.set(newDate);

    }

    MutableLiveData<Long> getInitialDateClick() {
        return onInitialDateClick;
    }

    MutableLiveData<Long> getEndDateClick() {
        return onEndDateClick;
    }

    public void onClickMore(View view) {
        // The interval is read from preferences at tap time and comes out as "<initial> - <end>",
        // formatted with the resource date pattern.
        onMoreClick.setValue(getDateIntervalStr());
    }

    public SingleLiveEvent<String> getOnMoreClick() {
        return onMoreClick;
    }

    // observable variables visibility

    public ObservableBoolean getDoctorsVisible() {
        return doctorsVisible;
    }

    private void setDoctorsVisible(boolean isVisible) {
        doctorsVisible.set(isVisible);
    }

    public ObservableBoolean getTechniciansVisible() {
        return techniciansVisible;
    }

    private void setTechniciansVisible(boolean isVisible) {
        techniciansVisible.set(isVisible);
    }

    public ObservableBoolean getCadCamsVisible() {
        return cadCamsVisible;
    }

    private void setCadCamsVisible(boolean isVisible) {
        cadCamsVisible.set(isVisible);
    }

    public ObservableBoolean getCastsVisible() {
        return castsVisible;
    }

    private void setCastsVisible(boolean isVisible) {
        castsVisible.set(isVisible);
    }

    public ObservableBoolean getStatisticTypesProsthesisVisible() {
        return statisticTypesProsthesisVisible;
    }

    private void setStatisticTypesProsthesisVisible(boolean isVisible) {
        statisticTypesProsthesisVisible.set(isVisible);
    }

    public ObservableBoolean getStatisticElementsProsthesisVisible() {
        return statisticElementsProsthesisVisible;
    }

    private void setStatisticElementsProsthesisVisible(boolean isVisible) {
        statisticElementsProsthesisVisible.set(isVisible);
    }

    public ObservableBoolean getStatisticOrdersVisible() {
        return statisticOrdersVisible;
    }

    private void setStatisticOrdersVisible(boolean isVisible) {
        statisticOrdersVisible.set(isVisible);
    }

    public ObservableBoolean getStatisticTypesProsthesisEmptyVisible() {
        return statisticTypesProsthesisEmptyVisible;
    }

    private void setStatisticTypesProsthesisEmptyVisible(boolean isEmptyVisible) {
        statisticTypesProsthesisEmptyVisible.set(isEmptyVisible);
    }

    public ObservableBoolean getStatisticElementsProsthesisEmptyVisible() {
        return statisticElementsProsthesisEmptyVisible;
    }

    private void setStatisticElementsProsthesisEmptyVisible(boolean isEmptyVisible) {
        statisticElementsProsthesisEmptyVisible.set(isEmptyVisible);
    }

    public ObservableBoolean getStatisticOrdersEmptyVisible() {
        return statisticOrdersEmptyVisible;
    }

    private void setStatisticOrdersEmptyVisible(boolean isEmptyVisible) {
        statisticOrdersEmptyVisible.set(isEmptyVisible);
    }

    public ObservableBoolean getTypesProsthesisProgressVisible() {
        return typesProsthesisProgressVisible;
    }

    private void setTypesProsthesisProgressVisible(boolean isVisible) {
        typesProsthesisProgressVisible.set(isVisible);
    }

    public ObservableBoolean getElementsProsthesisProgressVisible() {
        return elementsProsthesisProgressVisible;
    }

    private void setElementsProsthesisProgressVisible(boolean isVisible) {
        elementsProsthesisProgressVisible.set(isVisible);
    }

    public ObservableBoolean getOrdersProgressVisible() {
        return ordersProgressVisible;
    }

    private void setOrdersProgressVisible(boolean isVisible) {
        ordersProgressVisible.set(isVisible);
    }

    // Selectable lists (for spinners)

    public LiveData<List<Doctor>> getDoctors() {

        // Lazy loading: the first call creates the LiveData and starts the repository load. Later
        // calls return the same instance without reloading, so the list is fetched once per
        // ViewModel.
        if (doctorList == null) {
            doctorList = new MutableLiveData<>();
            loadDoctors();
        }
        return doctorList;
    }

    private void loadDoctors() {
        DoctorRepo doctorRepo = DoctorRepo.Companion.getInstance();
        doctorRepo.getDoctorsList(this::postDoctors);
    }

    /**
     * Callback from DoctorRepo. An empty result hides the spinner and leaves the LiveData value
     * unset, so generateSelection later finds no list. Otherwise a placeholder labelled with the
     * all-doctors string goes at index 0, followed by the loaded doctors, so spinner position n is
     * loaded doctor n-1. Because setValue must run on the main thread, the callback has to arrive
     * there.
     */
    private void postDoctors(List<Doctor> loadList) {
        if (loadList.isEmpty()) {
            setDoctorsVisible(false);
            return;
        }

        List<Doctor> addedDoctors = new ArrayList<>();

        // добавляем пустого/нулевого доктора для выбора всех докторов
        addedDoctors.add(0, new Doctor("",
                AppDTLab.Companion.getResString(R.string.all_doctors), "",
                "", "", "", "", "", "", "",
                0, 0, 0, 0, 0));

        addedDoctors.addAll(loadList);
        doctorList.setValue(addedDoctors);
        setDoctorsVisible(true);
    }

    public LiveData<List<Technician>> getTechnicians() {
        // Same lazy pattern as getDoctors: the first call creates the LiveData and starts the
        // load, and later calls reuse it.
        if (technicianList == null) {
            technicianList = new MutableLiveData<>();
            loadTechnicians();
        }
        return technicianList;
    }

    private void loadTechnicians() {

        TechnicianRepo technicianRepo = TechnicianRepo.Companion.getInstance();
        technicianRepo.getTechniciansList(this::postTechnicians);

    }

    /**
     * Same shape as postDoctors. An empty result hides the spinner; otherwise an all-technicians
     * placeholder is prepended at index 0.
     */
    private void postTechnicians(List<Technician> loadList) {

        if (loadList.isEmpty()) {
            setTechniciansVisible(false);
            return;
        }

        List<Technician> addedTechnicians = new ArrayList<>();

        // добавляем пустого/нулевого технолога для выбора всех технологов
        addedTechnicians.add(0, new Technician("",
                AppDTLab.Companion.getResString(R.string.all_technicians), "", "", "", "",
                "", "", "", "", 0, 0, 0, 0,
                0, "",  0));

        addedTechnicians.addAll(loadList);
        technicianList.setValue(addedTechnicians);
        setTechniciansVisible(true);
    }

    public LiveData<List<CAD_CAM>> getCadCams() {
        // Created and loaded only on the first call, like the other spinner lists.
        if (cadCamList == null) {
            cadCamList = new MutableLiveData<>();
            loadCadCams();
        }
        return cadCamList;
    }

    private void loadCadCams() {

        CadCamRepo cadCamRepo = CadCamRepo.Companion.getInstance();
        cadCamRepo.getCadCamList(this::postCadCams);

    }

    /**
     * An empty result hides the CAD/CAM spinner. Otherwise an all-cad-cams placeholder at index 0
     * shifts each loaded entry up by one position.
     */
    private void postCadCams(List<CAD_CAM> loadList) {

        if (loadList.isEmpty()) {
            setCadCamsVisible(false);
            return;
        }

        List<CAD_CAM> addedCadCams = new ArrayList<>();

        // добавляем пустую cad_cam для выбора всех cad_cam
        addedCadCams.add(0, new CAD_CAM("",
                AppDTLab.Companion.getResString(R.string.all_cad_cams), "", "",
                "", "", 0, 0, 0,true));

        addedCadCams.addAll(loadList);
        cadCamList.setValue(addedCadCams);
        setCadCamsVisible(true);
    }

    public LiveData<List<Cast>> getCasts() {
        if (castList == null) {
            castList = new MutableLiveData<>();
            loadCasts();
        }
        return castList;
    }

    private void loadCasts() {

        CastRepo castRepo = CastRepo.Companion.getInstance();
        // Requests casts through getActiveCasts rather than a full list call.
        castRepo.getActiveCasts(this::postCasts);

    }

    /**
     * Same handling as the other spinners: an empty result hides the spinner, otherwise an
     * all-casts placeholder goes first.
     */
    private void postCasts(List<Cast> loadList) {

        if (loadList.isEmpty()) {
            setCastsVisible(false);
            return;
        }

        List<Cast> addedCasts = new ArrayList<>();

        // добавляем пустую cast для выбора всех cast
        addedCasts.add(0, new Cast("",
                AppDTLab.Companion.getResString(R.string.all_casts), "", "",
                "", "", "", "", "",
                0, 0, 0,  true));

        addedCasts.addAll(loadList);
        castList.setValue(addedCasts);
        setCastsVisible(true);
    }

    public Integer getSelectedDoctorPosition() {
        return selectedDoctorPosition;
    }

    /**
     * Stored directly rather than in LiveData, so setting it notifies no observer. It only affects
     * the next generateSelection.
     */
    public void setSelectedDoctorPosition(Integer position) {
        selectedDoctorPosition = position;
    }

    public MutableLiveData<Integer> getSelectedTechnicianPosition() {
        return selectedTechnicianPosition;
    }

    /**
     * setValue runs on the main thread and notifies any observer of the new position. The next
     * load's selection then uses it.
     */
    public void setSelectedTechnicianPosition(Integer position) {
        selectedTechnicianPosition.setValue(position);
    }

    public MutableLiveData<Integer> getSelectedCadCamPosition() {
        return selectedCadCamPosition;
    }

    public void setSelectedCadCamPosition(Integer position) {
        selectedCadCamPosition.setValue(position);
    }

    public MutableLiveData<Integer> getSelectedCastPosition() {
        return selectedCastPosition;
    }

    public void setSelectedCastPosition(Integer position) {
        selectedCastPosition.setValue(position);
    }

    // Statistics data

    public MutableLiveData<List<TypeProsthesis>> getmTypeProstheses() {
        // Every call starts a new load with the current selection and returns the same LiveData.
        // Calling it again after a filter or date change therefore reloads the section.
        loadTypeProstheses();
        return mTypeProstheses;
    }

    private void loadTypeProstheses() {

        // Hide the list and the empty view and show progress until one of the callbacks resolves.
        setStatisticTypesProsthesisVisible(false);
        setStatisticTypesProsthesisEmptyVisible(false);
        setTypesProsthesisProgressVisible(true);

        statisticRepository.getTypesProsthesis(generateSelection(), new StatisticRepository.LoadTypeProsthesesCallback() {
            @Override
            public void onTypeProsthesesLoaded(List<TypeProsthesis> typeProstheses) {
                setmTypeProstheses(typeProstheses);
                setStatisticTypesProsthesisVisible(true);
                setStatisticTypesProsthesisEmptyVisible(false);
                setTypesProsthesisProgressVisible(false);
            }

            @Override
            public void onDataNotAvailable() {
                // On failure, an empty list replaces any earlier result and the empty view takes
                // the list's place.
                setmTypeProstheses(new ArrayList<>());
                setStatisticTypesProsthesisVisible(false);
                setStatisticTypesProsthesisEmptyVisible(true);
                setTypesProsthesisProgressVisible(false);
            }
        });

    }

    private void setmTypeProstheses(List<TypeProsthesis> typeProstheses) {
        mTypeProstheses.setValue(typeProstheses);
    }

    public MutableLiveData<List<ElementProsthesis>> getmElementProstheses() {
        // Like getmTypeProstheses, each call reloads with the current selection before returning
        // the shared LiveData.
        loadElementProstheses();
        return mElementProstheses;
    }

    private void loadElementProstheses() {
        setStatisticElementsProsthesisVisible(false);
        setStatisticElementsProsthesisEmptyVisible(false);
        setElementsProsthesisProgressVisible(true);

        statisticRepository.getElementsProsthesis(generateSelection(), new StatisticRepository.LoadElementProsthesesCallback() {
            @Override
            public void onElementProsthesesLoaded(List<? extends ElementProsthesis> elementProstheses) {
                // The callback receives List<? extends ElementProsthesis>. The raw List cast lets
                // it pass to the setter typed List<ElementProsthesis> as an unchecked conversion.
                setmElementProstheses((List) elementProstheses);
                setStatisticElementsProsthesisVisible(true);
                setStatisticElementsProsthesisEmptyVisible(false);
                setElementsProsthesisProgressVisible(false);
            }

            @Override
            public void onDataNotAvailable() {
                // Failure posts an empty list and switches the section to its empty view.
                setmElementProstheses(new ArrayList<>());
                setStatisticElementsProsthesisVisible(false);
                setStatisticElementsProsthesisEmptyVisible(true);
                setElementsProsthesisProgressVisible(false);
            }
        });

    }

    private void setmElementProstheses(List<ElementProsthesis> elementProstheses) {
        mElementProstheses.setValue(elementProstheses);
    }

    public MutableLiveData<List<ListItem>> getmOrders() {
        return mOrders;
    }

    public MutableLiveData<StatisticSelection> getSelection() {
        // Recomputed from the current filters and dates before returning, so an observer sees the
        // fresh selection. The same LiveData instance is shared across calls.
        mSelection.setValue(generateSelection());
        return mSelection;
    }

    private void setmOrders(List<ListItem> orders) {
        mOrders.setValue(orders);
    }

    // генерация объекта выборки
    private StatisticSelection generateSelection() {
        // The doctor ID is taken only when the list is loaded and the position lies inside it. For
        // example, with the list [all, A, B], position 2 yields B's _id and position 0 yields the
        // placeholder's.
        List<Doctor> doctors = doctorList != null ? doctorList.getValue() : null;
        String doctorUID = "";
        if (doctors != null && doctors.size() > selectedDoctorPosition) {
            doctorUID = doctors.get(selectedDoctorPosition)._id;
        }

        String technicianID = "";
        // The technician, CAD/CAM and cast IDs are taken only when both the list value and a
        // selected position exist. An unset filter leaves its ID empty.
        if (technicianList != null && technicianList.getValue() != null && selectedTechnicianPosition.getValue() != null) {
            technicianID = technicianList.getValue().get(selectedTechnicianPosition.getValue())._id;
        }

        String cadCamID = "";
        if (cadCamList != null && cadCamList.getValue() != null && selectedCadCamPosition.getValue() != null) {
            cadCamID = cadCamList.getValue().get(selectedCadCamPosition.getValue())._id;
        }

        String castID = "";
        if (castList != null && castList.getValue() != null && selectedCastPosition.getValue() != null) {
            castID = castList.getValue().get(selectedCastPosition.getValue())._id;
        }

        // The date mode and both bounds are read from preferences here, so the selection reflects
        // the persisted state at the moment of the call.
        return new StatisticSelection(SharedPreferenceHelper.getWorksStatisticDateMode(),
                getStatisticInitialDateLong(), getStatisticEndDateLong(),
                doctorUID, technicianID, cadCamID, castID);
    }

    // Navigations

    public void onOrderItemClicked(Detail order) {
        mOrdersNavigator.onOrderItemClicked(order);
    }

    public void onDoctorItemClicked(Doctor doctor) {
        mOrdersNavigator.onDoctorItemClicked(doctor);
    }

    public void onDoctorLongClicked(Doctor doctor) {
        mOrdersNavigator.onDoctorLongClicked(doctor);
    }

    // Date part
    public ObservableField<String> getStatisticInitialDate() {
        // Builds a new field on each call from the stored date. Later setStatisticInitialDate
        // calls update only the constructor's field, not fields returned here.
        ObservableField<String> str = new ObservableField<>();
        str.set(getStatisticDateString(getStatisticInitialDateLong()));
        return str;
    }

    public ObservableField<String> getStatisticEndDate() {
        // Same as getStatisticInitialDate, but for the end bound.
        ObservableField<String> str = new ObservableField<>();
        str.set(getStatisticDateString(getStatisticEndDateLong()));
        return str;
    }

    /**
     * Both bounds are stored in preferences as milliseconds since the epoch, which is the form
     * passed to Date when formatting.
     */
    public long getStatisticInitialDateLong() {
        return SharedPreferenceHelper.getWorksStatisticFirstDate();
    }

    public long getStatisticEndDateLong() {
        return SharedPreferenceHelper.getWorksStatisticSecondDate();
    }

    private String getStatisticDateString(long date) {

        // A new formatter is built on each call, using the day_date_format string resource and the
        // default locale, so no formatter instance is shared.
        SimpleDateFormat format = new SimpleDateFormat(
                AppDTLab.Companion.getResString(R.string.day_date_format), Locale.getDefault());
        return format.format(new Date(date));

    }

    public String updateStatisticInitialDate(long cTime) {

        // Writes before formatting, so the stored value and the returned text match and the caller
        // needs no second read.
        SharedPreferenceHelper.setWorksStatisticFirstDate(cTime);
        return getStatisticDateString(cTime);

    }

    public String updateStatisticEndDate(long cTime) {

        // Persists the end bound, then returns it formatted with the same pattern as the initial
        // date.
        SharedPreferenceHelper.setWorksStatisticSecondDate(cTime);
        return getStatisticDateString(cTime);

    }

    public String getDateIntervalStr() {

        // Joins both stored bounds with " - ". Each side is formatted from the value read at call
        // time.
        String dateIntervalStr = "";
        dateIntervalStr += getStatisticDateString(getStatisticInitialDateLong());
        dateIntervalStr += " - ";
        dateIntervalStr += getStatisticDateString(getStatisticEndDateLong());

        return dateIntervalStr;
    }
}
