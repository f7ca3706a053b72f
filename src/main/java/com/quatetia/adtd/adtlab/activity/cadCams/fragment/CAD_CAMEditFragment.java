/*
 * Edit form for one CAD_CAM record. It takes the record from the arguments, or from saved state
 * after recreation, and copies its values into text fields and a switch. The done button builds a
 * fresh CAD_CAM from the field contents, keeps the loaded record's _id, enabled and cadCamF, and
 * hands it to the host's OnCadCamEditListener. The host must implement that interface, which
 * onAttach checks. After detach a no-op listener takes over.
 */
package com.quatetia.adtd.adtlab.activity.cadCams.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;
import com.quatetia.adtd.adtlab.appCore.utils.Util;

public class CAD_CAMEditFragment extends Fragment {
    private static final String STATE_SAVED_CAD_CAM = ".activity.v2.cadCams.fragment.CAD_CAMEditFragment_cadCam";
    private static final String TAG_DEBUG = ".activity.v2.cadCams.fragment.CAD_CAMEditFragment";
    private EditText nameF, phoneF, emailF, addressF, informationF;
    private CAD_CAM cad_cam;
    private SwitchCompat checkBoxIsDefault;

    private static OnCadCamEditListener systemDummyListener = new OnCadCamEditListener() {
        @Override
        public void onCadCamEdited(CAD_CAM cad_cam) {

        }
    };

    private OnCadCamEditListener listener = systemDummyListener;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same argument key as CAD_CAMDetailFragment. A null result is tolerated when the fields
        // are filled, but not by saveCadCam.
        cad_cam = getArguments().getParcelable("AppCore.service.managers.CAT_CAMsManagerGetCAT_CAM");
        return inflater.inflate(R.layout.v2_cad_cam_edit_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        if (getView() != null) {

            final FloatingActionButton doneBtn = getView().findViewById(R.id.v2_cadCams_edit_fragment_done);
            // The done button is wired to saveCadCam, which reads the fields at click time.
            doneBtn.setOnClickListener(view -> saveCadCam());
            nameF = getView().findViewById(R.id.v2_cadCams_edit_name);
            phoneF = getView().findViewById(R.id.v2_cadCams_edit_phone);
            emailF = getView().findViewById(R.id.v2_cadCams_edit_email);
            addressF = getView().findViewById(R.id.v2_cadCams_edit_address);
            informationF = getView().findViewById(R.id.v2_cadCams_edit_information);
            checkBoxIsDefault = getView().findViewById(R.id.ch_box_is_default);


            if (savedState != null && savedState.containsKey(STATE_SAVED_CAD_CAM)) {
                cad_cam = savedState.getParcelable(STATE_SAVED_CAD_CAM);
            }
            // With no record, every field starts empty and the switch starts unchecked.
            nameF.setText(cad_cam != null ? cad_cam.name : "");
            phoneF.setText(cad_cam != null ? cad_cam.phone : "");
            emailF.setText(cad_cam != null ? cad_cam.email : "");
            addressF.setText(cad_cam != null ? cad_cam.address : "");
            informationF.setText(cad_cam != null ? cad_cam.inform : "");
            checkBoxIsDefault.setChecked(cad_cam != null && Util.intToBoolean(cad_cam.isDefault));
            Log.d(TAG_DEBUG, "onActivityCreated");
        }
    }

    /**
     * Requires this.cad_cam to be non-null, since _id, enabled and cadCamF are copied from it. The
     * two constant 1 arguments are passed the same on every save.
     */
    private void saveCadCam() {
        String name = nameF.getText().toString();
        String phone = phoneF.getText().toString();
        String email = emailF.getText().toString();
        String address = addressF.getText().toString();
        String information = informationF.getText().toString();
        int isDefault = Util.booleanToInt(checkBoxIsDefault.isChecked());
        CAD_CAM cad_cam = new CAD_CAM(
                this.cad_cam._id,
                name,
                phone,
                email,
                address,
                information,
                1,
                1,
                isDefault,
                this.cad_cam.enabled);
        // cadCamF is not a constructor argument, so it is copied separately to carry it into the
        // edited record.
        cad_cam.cadCamF = this.cad_cam.cadCamF;
        // The listener receives a new object and this.cad_cam is left unchanged, so saved state
        // keeps the record as it was loaded.
        listener.onCadCamEdited(cad_cam);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if (activity instanceof OnCadCamEditListener) {
            listener = (OnCadCamEditListener) activity;
        } else {
            throw new IllegalStateException("Activity must implement fragment's OnCadCamEditListener.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach the placeholder swallows done clicks instead of calling a departed
        // activity.
        listener = systemDummyListener;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_SAVED_CAD_CAM, cad_cam);
    }

    public interface OnCadCamEditListener {
        public void onCadCamEdited(CAD_CAM cad_cam);
    }
}
