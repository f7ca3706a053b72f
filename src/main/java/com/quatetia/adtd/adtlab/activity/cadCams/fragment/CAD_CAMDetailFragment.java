/*
 * Shows one CAD_CAM record as read-only rows, and hides each optional row whose text is empty. The
 * record comes from the fragment arguments, or from the saved state after recreation. The host
 * activity must implement onCADCAMDetailsListener, which onAttach checks. deleteCadCam and
 * editCadCam are called from outside and forward the current record to that listener. setCadCam
 * swaps in another record and refills the same rows, and onSaveInstanceState stores whichever
 * record is current so a recreated fragment shows it again.
 */
package com.quatetia.adtd.adtlab.activity.cadCams.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.cadCams.CAD_CAMDetailsActivity;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;
import com.quatetia.adtd.adtlab.appCore.utils.Util;

public class CAD_CAMDetailFragment extends Fragment {

    private static final String TAG_DEBUG = ".activity.v2.cadCams.fragment.CAD_CAMDetailFragment";
    /**
     * Built from TAG_DEBUG, so this key differs from the edit fragment's saved-state key even
     * though both store a CAD_CAM.
     */
    private static final String STATE_SAVED_CAD_CAM = TAG_DEBUG + "cadCam";

    private TextView name, phone, email, address, information;
    private ImageView btnCall;
    private CAD_CAM cad_cam;
    private SwitchCompat checkBoxIsDefault;

    /**
     * One no-op listener shared by every instance. It is the listener before onAttach and again
     * after onDetach, so calls through listener never dereference null.
     */
    private static onCADCAMDetailsListener systemDummyListener = new onCADCAMDetailsListener() {
        @Override
        public void onBtnDeleteClicked(CAD_CAM cad_cam) {
            // do nothing, dummy object to avoid nullPointerExceptions in case of listener not registered
        }

        @Override
        public void onBtnEditClicked(CAD_CAM cad_cam) {

        }
    };

    private onCADCAMDetailsListener listener = systemDummyListener;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The argument key is the same one CAD_CAMEditFragment reads. getArguments() must be
        // non-null here, and onActivityCreated may still replace this value with the saved copy.
        cad_cam = getArguments().getParcelable("AppCore.service.managers.CAT_CAMsManagerGetCAT_CAM");
        Log.d(TAG_DEBUG, "cad_cam=" + cad_cam);
        return inflater.inflate(R.layout.v2_cad_cam_details_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        // Views are bound and filled only when onCreateView produced a view, and setCadCam relies
        // on these fields being set.
        if (getView() != null) {

            name = getView().findViewById(R.id.v2_cadCams_details_name);
            phone = getView().findViewById(R.id.v2_cadCams_details_phone);
            email = getView().findViewById(R.id.v2_cadCams_details_email);
            address = getView().findViewById(R.id.v2_cadCams_details_address);
            information = getView().findViewById(R.id.v2_cadCams_details_information);
            btnCall = getView().findViewById(R.id.v2_cadCams_details_btn_call);
            checkBoxIsDefault = getView().findViewById(R.id.ch_box_is_default);

            // The saved copy, when there is one, replaces the argument before the rows are
            // filled, so the rows, the switch and later button clicks all use it.
            if (savedState != null && savedState.containsKey(STATE_SAVED_CAD_CAM)) {
                cad_cam = savedState.getParcelable(STATE_SAVED_CAD_CAM);
            }

            name.setText(cad_cam.name);
            // Each optional field is shown only when its length is above zero. The call button is
            // switched together with the phone row, so the button is visible exactly when a number
            // is shown.
            if (cad_cam.phone.length() > 0) {
                phone.setText(cad_cam.phone);
                phone.setVisibility(View.VISIBLE);
                btnCall.setVisibility(View.VISIBLE);
            } else {
                phone.setVisibility(View.GONE);
                btnCall.setVisibility(View.GONE);
            }
            if (cad_cam.email.length() > 0) {
                email.setText(cad_cam.email);
                email.setVisibility(View.VISIBLE);
            } else {
                email.setVisibility(View.GONE);
            }
            if (cad_cam.address.length() > 0) {
                address.setText(cad_cam.address);
                address.setVisibility(View.VISIBLE);
            } else {
                address.setVisibility(View.GONE);
            }
            if (cad_cam.inform.length() > 0) {
                information.setText(cad_cam.inform);
                information.setVisibility(View.VISIBLE);
            } else {
                information.setVisibility(View.GONE);
            }


            // The lambda reads cad_cam when clicked, not when bound, so after setCadCam it offers
            // the new number. On devices without telephony a long toast is shown instead of the
            // confirm dialog, which requires the host to be CAD_CAMDetailsActivity.
            btnCall.setOnClickListener(v -> {
                if (AppDTLab.Companion.hasTelephony()){
                    ((CAD_CAMDetailsActivity) getActivity()).showConfirmCallDialog(cad_cam.phone);
                }else {
                    Toast.makeText(AppDTLab.Companion.getContext().getApplicationContext(), AppDTLab.Companion.getContext().getResources().getString(R.string.not_supported_in_your_device), Toast.LENGTH_LONG).show();
                }
            });

            // The stored int is converted through Util.intToBoolean. Clicks are disabled, so the
            // switch only displays the default flag here.
            checkBoxIsDefault.setChecked(Util.intToBoolean(cad_cam.isDefault));
            checkBoxIsDefault.setClickable(false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        // Fails at attach time when the host does not implement the interface, rather than later
        // on the first delete or edit.
        if (activity instanceof onCADCAMDetailsListener) {
            listener = (onCADCAMDetailsListener) activity;
        } else {
            throw new IllegalStateException("Activity must implement fragment's onTechnicianDetailsListener.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Restoring the placeholder makes a delete dialog answered after detach call nothing on
        // the old activity.
        listener = systemDummyListener;
        btnCall.setOnClickListener(null);
    }

    /**
     * Builds a list dialog whose items are "yes" then "cancel". Only index 0 forwards cad_cam to
     * onBtnDeleteClicked, while choosing cancel or dismissing the dialog does nothing.
     */
    public void deleteCadCam() {
        String[] strings = new String[]{
                AppDTLab.Companion.getResString(android.R.string.yes),
                AppDTLab.Companion.getResString(android.R.string.cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(AppDTLab.Companion.getResString(R.string.dialog_delete_title));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setItems(strings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    listener.onBtnDeleteClicked(cad_cam);
                }

            }
        });
        builder.create().show();
    }

    public void editCadCam() {
        listener.onBtnEditClicked(cad_cam);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the record currently held, including one installed by setCadCam, under the key
        // that onActivityCreated looks for.
        outState.putParcelable(STATE_SAVED_CAD_CAM, cad_cam);
    }

    /**
     * Precondition: onActivityCreated has already bound the views. It repeats the same
     * show-or-hide rules for the text rows and the call button, but does not set the default
     * switch.
     */
    public void setCadCam(CAD_CAM cadCam) {
        cad_cam = cadCam;
        name.setText(cad_cam.name);
        if (cad_cam.phone.length() > 0) {
            phone.setText(cad_cam.phone);
            phone.setVisibility(View.VISIBLE);
            btnCall.setVisibility(View.VISIBLE);
        } else {
            phone.setVisibility(View.GONE);
            btnCall.setVisibility(View.GONE);
        }
        if (cad_cam.email.length() > 0) {
            email.setText(cad_cam.email);
            email.setVisibility(View.VISIBLE);
        } else {
            email.setVisibility(View.GONE);
        }
        if (cad_cam.address.length() > 0) {
            address.setText(cad_cam.address);
            address.setVisibility(View.VISIBLE);
        } else {
            address.setVisibility(View.GONE);
        }
        if (cad_cam.inform.length() > 0) {
            information.setText(cad_cam.inform);
            information.setVisibility(View.VISIBLE);
        } else {
            information.setVisibility(View.GONE);
        }
    }

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of edit and
     * delete requests.
     */
    public interface onCADCAMDetailsListener {
        void onBtnEditClicked(CAD_CAM cad_cam);

        void onBtnDeleteClicked(CAD_CAM cad_cam);
    }
}
