/*
 * Lets the user choose a doctor, technician, CAD/CAM and cast for the statistics from four
 * spinners, keeping them and the shared StatisticViewModel in step in both directions. Lists
 * arrive through LiveData observers that are registered in onActivityCreated. Each list setter
 * builds an adapter for its spinner, reapplies the position stored in the view model, and then
 * attaches a listener that writes every new pick back into the view model. Technician, CAD/CAM and
 * cast exclude one another: when any of them reports a nonzero position, its observer resets the
 * other two spinners to 0. An empty doctor list only shows a toast, while an empty list of any of
 * the other three shows a single placeholder entry.
 */
package com.quatetia.adtd.adtlab.activity.statistic.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.statistic.StatisticActivity;
import com.quatetia.adtd.adtlab.activity.statistic.StatisticViewModel;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.adapters.CadCamSpinnerAdapter;
import com.quatetia.adtd.adtlab.appCore.adapters.CastSpinnerAdapter;
import com.quatetia.adtd.adtlab.appCore.adapters.DoctorSpinnerAdapter;
import com.quatetia.adtd.adtlab.appCore.adapters.TechnicianSpinnerAdapter;
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;
import com.quatetia.adtd.adtlab.appCore.models.Cast;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.databinding.FragmentStatisticSelectionBinding;

import java.util.ArrayList;
import java.util.List;

public class StatisticSelectionFragment extends Fragment{

    private final static String TAG = "StatisticSelectionFragment";

    /**
     * Set in onAttach only when the host is a StatisticActivity, and cleared in onDetach. It is
     * used as the view model owner, as the context for the adapters, and to show the toast.
     */
    StatisticActivity targetActivity;
    StatisticViewModel viewModel;

    /**
     * Looked up in onCreateView. The position handlers call setSelection on these spinners without
     * null checks, so observation starts only after the lookup.
     */
    private Spinner selectDoctorSpinner;
    private Spinner selectTechnicianSpinner;
    private Spinner selectCadCamSpinner;
    private Spinner selectCastSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {

        FragmentStatisticSelectionBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_statistic_selection, container, false);
        // Owned by the activity, so the selections stored here outlive this fragment's view and
        // are shared with every fragment that requests StatisticViewModel from the same activity.
        viewModel = new ViewModelProvider(targetActivity).get(StatisticViewModel.class);
        binding.setStatisticViewModel(viewModel);
        binding.setHandler(viewModel);
        View rootView = binding.getRoot();

        selectDoctorSpinner = rootView.findViewById(R.id.spinner_doctor);
        selectTechnicianSpinner = rootView.findViewById(R.id.spinner_technician);
        selectCadCamSpinner = rootView.findViewById(R.id.spinner_cad_cam);
        selectCastSpinner = rootView.findViewById(R.id.spinner_cast);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the spinners have already been looked up and
        // getViewLifecycleOwner returns the new view's owner.
        observeViewModel(viewModel);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof StatisticActivity){
            targetActivity = (StatisticActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        targetActivity = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes observers that have this fragment as owner from the four lists and three
        // positions. The doctor position has no observer, because it is read directly as a value.
        viewModel.getDoctors().removeObservers(this);
        viewModel.getTechnicians().removeObservers(this);
        viewModel.getCadCams().removeObservers(this);
        viewModel.getCasts().removeObservers(this);

        viewModel.getSelectedTechnicianPosition().removeObservers(this);
        viewModel.getSelectedCadCamPosition().removeObservers(this);
        viewModel.getSelectedCastPosition().removeObservers(this);
    }

    /**
     * Observes the ViewModel selection lists and selected positions
     * @param model StatisticViewModel
     */
    private void observeViewModel(StatisticViewModel model) {
        // Each list observer rebuilds its spinner's adapter, so a new list from the view model
        // replaces the spinner's contents and reapplies the stored selection.
        model.getDoctors()
                .observe(getViewLifecycleOwner(), this::setDoctorsList);
        model.getTechnicians()
                .observe(getViewLifecycleOwner(), this::setTechniciansList);
        model.getCadCams()
                .observe(getViewLifecycleOwner(), this::setCadCamsList);
        model.getCasts()
                .observe(getViewLifecycleOwner(), this::setCastsList);

        // The position observers enforce exclusivity. For example, a technician position of 2
        // makes onTechnicianSelected(2) set CAD/CAM and cast to 0. Those spinners then report 0,
        // and the observers return at once on 0, so the resets go no further.
        model.getSelectedTechnicianPosition()
                .observe(getViewLifecycleOwner(), this::onTechnicianSelected);
        model.getSelectedCadCamPosition()
                .observe(getViewLifecycleOwner(), this::onCadCamSelected);
        model.getSelectedCastPosition()
                .observe(getViewLifecycleOwner(), this::onCastSelected);
    }

    private void setDoctorsList(List<Doctor> doctors){
        // When the doctor list is empty, the spinner keeps its current adapter and listener, and
        // only the no_statistic toast appears. targetActivity must still be attached for the
        // toast.
        if (doctors.size() > 0){
            DoctorSpinnerAdapter doctorAdapter = new DoctorSpinnerAdapter(
                    this.targetActivity,
                    android.R.layout.simple_spinner_item,
                    doctors
            );
            doctorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            if (selectDoctorSpinner != null) {
                selectDoctorSpinner.setAdapter(doctorAdapter);
                //Select item which was selected last
                setDoctorRetainedSelection();

                // Attached after the stored position has been reapplied, so the stored value is
                // read before this listener starts writing into the view model. Every later pick,
                // including position 0, is written back.
                selectDoctorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        viewModel.setSelectedDoctorPosition(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
        } else {
            targetActivity.makeToast(R.string.no_statistic);
        }
    }

    public void setTechniciansList(List<Technician> technicians){
        if (technicians.size() > 0){
            TechnicianSpinnerAdapter technicianAdapter = new TechnicianSpinnerAdapter(
                    this.targetActivity,
                    android.R.layout.simple_spinner_item,
                    technicians
            );
            technicianAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            if (selectTechnicianSpinner != null) {
                selectTechnicianSpinner.setAdapter(technicianAdapter);
                //Select item which was selected last
                setTechnicianRetainedSelection();

                selectTechnicianSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        viewModel.setSelectedTechnicianPosition(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
        } else {
            // Placeholder branch: a plain ArrayAdapter with one list_empty entry, and no listener
            // is attached here.
            List<String> list = new ArrayList<>();
            list.add(AppDTLab.Companion.getResString(R.string.list_empty));
            ArrayAdapter<String> technicianAdapter = new ArrayAdapter<>(
                    this.targetActivity,
                    android.R.layout.simple_spinner_item,
                    list
            );
            technicianAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            if (selectTechnicianSpinner != null) {
                selectTechnicianSpinner.setAdapter(technicianAdapter);
            }
        }
    }

    public void setCadCamsList(List<CAD_CAM> cadCams){
        if (cadCams.size() > 0){
            CadCamSpinnerAdapter cadCamAdapter = new CadCamSpinnerAdapter(
                    this.targetActivity,
                    android.R.layout.simple_spinner_item,
                    cadCams
            );
            cadCamAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            if (selectCadCamSpinner != null) {
                selectCadCamSpinner.setAdapter(cadCamAdapter);
                //Select item which was selected last
                setCadCamRetainedSelection();

                selectCadCamSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        viewModel.setSelectedCadCamPosition(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
        } else {
            // The same single-entry placeholder as for technicians, applied to the CAD/CAM
            // spinner.
            List<String> list = new ArrayList<>();
            list.add(AppDTLab.Companion.getResString(R.string.list_empty));
            ArrayAdapter<String> cadCamAdapter = new ArrayAdapter<>(
                    this.targetActivity,
                    android.R.layout.simple_spinner_item,
                    list
            );
            cadCamAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            if (selectCadCamSpinner != null) {
                selectCadCamSpinner.setAdapter(cadCamAdapter);
            }
        }
    }

    public void setCastsList(List<Cast> casts){
        if (casts.size() > 0){
            CastSpinnerAdapter castAdapter = new CastSpinnerAdapter(
                    this.targetActivity,
                    android.R.layout.simple_spinner_item,
                    casts
            );
            castAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            if (selectCastSpinner != null) {
                selectCastSpinner.setAdapter(castAdapter);
                //Select item which was selected last
                setCastRetainedSelection();

                selectCastSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        viewModel.setSelectedCastPosition(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
        } else {
            // The same single-entry placeholder, applied to the cast spinner.
            List<String> list = new ArrayList<>();
            list.add(AppDTLab.Companion.getResString(R.string.list_empty));
            ArrayAdapter<String> castAdapter = new ArrayAdapter<>(
                    this.targetActivity,
                    android.R.layout.simple_spinner_item,
                    list
            );
            castAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            if (selectCastSpinner != null) {
                selectCastSpinner.setAdapter(castAdapter);
            }
        }
    }

    private void onTechnicianSelected(int selectedTechnician){
        // Position 0 counts as no choice, so it does not reset the others. This also ends the
        // chain that starts when another spinner is reset to 0.
        if (selectedTechnician == 0){
            return;
        }
        // For example, a technician at 3 while CAD/CAM is at 1 leaves both CAD/CAM and cast at 0.
        selectCadCamSpinner.setSelection(0);
        selectCastSpinner.setSelection(0);
    }

    private void onCadCamSelected(int selectedCadCam){
        // Position 0 is ignored here, as it is for technicians.
        if (selectedCadCam == 0){
            return;
        }
        selectTechnicianSpinner.setSelection(0);
        selectCastSpinner.setSelection(0);
    }

    private void onCastSelected(int selectedCast){
        if (selectedCast == 0){
            return;
        }
        // Choosing a cast clears both the technician and the CAD/CAM choice.
        selectTechnicianSpinner.setSelection(0);
        selectCadCamSpinner.setSelection(0);
    }

    /**
     * Set doctor item which was selected in spinner before activity destroyed.
     */
    private void setDoctorRetainedSelection(){
        // Unlike the other three, the doctor position comes from the view model as a plain Integer
        // rather than through LiveData.
        Integer selectedDoctor = viewModel.getSelectedDoctorPosition();
        // A null value means nothing is stored, and 0 is already the spinner's default after
        // setAdapter, so only a nonzero position needs to be applied.
        if (selectedDoctor != null && selectedDoctor != 0){
            selectDoctorSpinner.setSelection(selectedDoctor);
        }
    }

    /**
     * Set technician item which was selected in spinner before activity destroyed.
     */
    private void setTechnicianRetainedSelection(){
        // The LiveData itself is null-checked first. Then null and 0 values are skipped, as for
        // the doctor.
        if (viewModel.getSelectedTechnicianPosition() != null) {
            Integer selectedTechnician = viewModel.getSelectedTechnicianPosition().getValue();
            if (selectedTechnician != null && selectedTechnician != 0) {
                selectTechnicianSpinner.setSelection(selectedTechnician);
            }
        }
    }

    /**
     * Set CAD/CAM item which was selected in spinner before activity destroyed.
     */
    private void setCadCamRetainedSelection(){
        if (viewModel.getSelectedCadCamPosition() != null) {
            Integer selectedCadCam = viewModel.getSelectedCadCamPosition().getValue();
            if (selectedCadCam != null && selectedCadCam != 0){
                selectCadCamSpinner.setSelection(selectedCadCam);
            }
        }
    }

    /**
     * Set cast item which was selected in spinner before activity destroyed.
     */
    private void setCastRetainedSelection(){
        if (viewModel.getSelectedCastPosition() != null) {
            Integer selectedCast = viewModel.getSelectedCastPosition().getValue();
            if (selectedCast != null && selectedCast != 0){
                selectCastSpinner.setSelection(selectedCast);
            }
        }
    }
}
