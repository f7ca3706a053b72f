/*
 * Shows a dialog with a "do not show again" switch and one button; pressing the button saves the
 * inverse of the switch to the preference that decides whether the sync advantage message appears
 * again, then closes the dialog. The title and left icon take two steps: the icon feature is
 * requested while the view is built, and the drawable is applied in onActivityCreated.
 */
package com.quatetia.adtd.adtlab.activity.technicians.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;

public class LaboratoryAdvantageDialogFragment extends DialogFragment implements View.OnClickListener {

    private SwitchCompat chBoxDoNotShowAgain;
    /**
     * Mirrors the switch and starts false, so pressing the button without touching the switch
     * keeps the message enabled.
     */
    public boolean checked = false;


    public static LaboratoryAdvantageDialogFragment newInstance() {
        return new LaboratoryAdvantageDialogFragment();
    }

    public LaboratoryAdvantageDialogFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(com.quatetia.adtd.adtlab.R.layout.fragment_laboratory_advantage, container, false);
        getDialog().setTitle(getString(com.quatetia.adtd.adtlab.R.string.app_name));
        // The left-icon feature has to be requested here, before the dialog content is set; only
        // the drawable is attached later.
        getDialog().requestWindowFeature(Window.FEATURE_LEFT_ICON);

        chBoxDoNotShowAgain = view.findViewById(com.quatetia.adtd.adtlab.R.id.ch_box_lab_adv_fragment);
        chBoxDoNotShowAgain.setOnCheckedChangeListener((buttonView, isChecked) -> {
            checked = isChecked;
        });

        Button btnOk = view.findViewById(com.quatetia.adtd.adtlab.R.id.btn_cancel_dialog);
        btnOk.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, com.quatetia.adtd.adtlab.R.mipmap.ic_launcher);
    }

    @Override
    public void onClick(View v) {
        // Stores the inverse, so checked true writes false and TechnicianListFragment's
        // getNeedShowSyncAdvantageMessage check then skips this dialog. Only this button writes
        // the preference; closing the dialog any other way leaves it unchanged.
        SharedPreferenceHelper.setNeedShowSyncAdvantageMessage(AppDTLab.Companion.getContext(), !checked);
        this.dismiss();
    }

}
