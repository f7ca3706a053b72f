/*
 * Collects the fields of a new prosthesis type from a form and hands the resulting TypeProsthesis
 * to the host activity, which must implement OnTypeProsthesisAddListener. onAttach binds the
 * activity as the listener, and onDetach swaps back to a no-op listener, so a save after detach
 * reaches nothing. onActivityCreated looks up the views and wires the kind radio group, the color
 * button and the done button, and saveType reads those same views. typeColor and kind are shared
 * state: the color dialog and the radio group write them, and saveType reads them.
 */
package com.quatetia.adtd.adtlab.activity.typeProsthesis.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.quatetia.adtd.adtlab.appCore.customViews.v2_colorpicker.ColorPickerView;
import com.quatetia.adtd.adtlab.appCore.customViews.v2_colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.utils.view.input.SumInputView;

public class TypeProsthesisAddFragment extends Fragment {

    /**
     * Implemented by the host activity; it receives each type built when the done button is
     * pressed.
     */
    public interface OnTypeProsthesisAddListener {
        void onTypeProsthesisCreated(TypeProsthesis createdTypeProsthesisLocal);
    }

    private static final String TAG_DEBUG = ".activity.typeProsthesis.fragment.TypeProsthesisAddFragment";

    private EditText nameF;
    private SumInputView priceF;
    private CheckBox removableF, needCadCamF, needCastF;
    private ImageView imgPalette;
    private View btnChangeColor;
    /**
     * Starts as "general", so saving without touching the radio group stores the general kind; the
     * radio listener switches it between "general" and "interim".
     */
    String kind = "general";

    /**
     * Evaluated when the fragment instance is constructed, through the application context, so
     * that context must already exist; the value stays the gray resource color until the dialog's
     * OK button replaces it.
     */
    private int typeColor = AppDTLab.Companion.getContext().getResources().getColor(R.color.background_gray);

    //<editor-fold defaultstate="collapsed" desc="Fragment Lifecycle">
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v2_type_prosthesis_add_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Returns before any wiring if there is no view; the buttons then have no listeners, so
        // saveType cannot be reached.
        if (getView()==null)
            return;

        nameF = getView().findViewById(R.id.v2_typeProsthesis_add_name);
        priceF = getView().findViewById(R.id.v2_typeProsthesis_add_price);

        needCadCamF = getView().findViewById(R.id.v2_typeProsthesis_add_need_cadCam);
        needCastF = getView().findViewById(R.id.v2_typeProsthesis_add_need_cast);
        removableF = getView().findViewById(R.id.v2_typeProsthesis_add_removable);
        RadioGroup radioGroup = getView().findViewById(R.id.rg_kind);
        // Choosing interim sets the shown amount to 0 and locks input; switching back to general
        // only re-enables input, so the 0 stays until the user types a new amount.
        radioGroup.setOnCheckedChangeListener((radioGrp, i) -> {
            switch (i) {
                case R.id.typeProsthesis_general:
                    kind = "general";
                    priceF.enableInput();
                    break;
                case R.id.typeProsthesis_interim_stage:
                    kind = "interim";
                    priceF.setAmount(0.00);
                    priceF.disableInput();
                    break;
                default:
                    break;
            }
        });

        btnChangeColor = getView().findViewById(R.id.v2_typeProthesis_add_color);
        imgPalette = getView().findViewById(R.id.img_palette);
        btnChangeColor.setOnClickListener(view -> showColorPickerDialog());
        FloatingActionButton floatingActionButton = getView().findViewById(R.id.v2_type_prosthesis_add_fragment_done);
        floatingActionButton.setOnClickListener(view -> saveType());

        Log.d(TAG_DEBUG,"onActivityCreated");
    }

    /**
     * Builds the type from the current view state: each checkbox becomes 1 when checked and 0
     * otherwise, the price is whatever priceF reports, and the color and kind come from the shared
     * fields. For example, removable checked with the other two unchecked gives removable=1,
     * needCadCam=0 and needCast=0.
     */
    private void saveType(){
        String name = nameF.getText().toString();
        double price = priceF.getEnteredAmount();

        int needCadCam = needCadCamF.isChecked() ? 1 : 0;
        int needCast = needCastF.isChecked() ? 1 : 0;
        int removable = removableF.isChecked() ? 1 : 0;


        TypeProsthesis newType = new TypeProsthesis("-1", name, price,
                                                    typeColor, removable, needCadCam,
                needCast, 1, kind, true);
        // After detach this is the no-op listener, so nothing happens.
        listener.onTypeProsthesisCreated(newType);
    }


    /**
     * A shared no-op listener installed before attach and after detach, so listener is never null.
     */
    private static OnTypeProsthesisAddListener systemDummyListener = prosthesis -> {
        //empty
    };

    private OnTypeProsthesisAddListener listener = systemDummyListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The check uses getActivity rather than the context parameter; an activity without the
        // interface fails here at attach time instead of at the first save.
        if (getActivity() instanceof OnTypeProsthesisAddListener)
            listener = (OnTypeProsthesisAddListener) getActivity();
        else
            throw new IllegalStateException("Activity must implement fragment's OnTypeProsthesisAddListener.");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            btnChangeColor.setOnClickListener(null);
        } catch (NullPointerException ignored) {
            ignored.printStackTrace();
        }
        listener = systemDummyListener;
    }

    private void showColorPickerDialog() {

        // Does nothing while no activity is attached, because the dialog builder needs one.
        if (getActivity() != null) {
            ColorPickerDialogBuilder
                    .with(getActivity())
                    .setTitle(AppDTLab.Companion.getResString(R.string.typeProsthesis_add_selectColor))
                    .initialColor(0xffcccccc)
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                    .density(12)
                    .setOnColorSelectedListener(selectedColor -> {
                    })
                    .setPositiveButton(AppDTLab.Companion.getResString(android.R.string.ok), (dialog, selectedColor, allColors) -> {
                        // OK stores the chosen color for saveType and tints the palette icon;
                        // tinting needs API 21, so older devices only get the stored value. Cancel
                        // and selection on the wheel alone leave typeColor unchanged.
                        typeColor = selectedColor;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            imgPalette.setImageTintList(ColorStateList.valueOf(selectedColor));
                    })
                    .setNegativeButton(AppDTLab.Companion.getResString(android.R.string.cancel), (dialog, which) -> {
                    })
                    .showColorEdit(false)
                    .showAlphaSlider(false)
                    .setColorEditTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                    .build()
                    .show();
        }
    }

}
