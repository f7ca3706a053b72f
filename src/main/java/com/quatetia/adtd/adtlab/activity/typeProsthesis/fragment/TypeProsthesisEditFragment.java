/*
 * Edits an existing prosthesis type. The argument object supplies an id, the repository is asked
 * for the stored record with that id, and the form is filled from the record it returns.
 * onCreateView only finds the views; onActivityCreated restores any saved object, wires the color
 * and done buttons, then starts the load, so the load begins only after the views exist. fillData
 * sets typeProsthesis, typeColor and kind, which saveType later reads to build the edited copy it
 * passes to the host activity through OnTypeProsthesisEditListener. While the load runs, a loader
 * view replaces the done button.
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
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.customViews.v2_colorpicker.ColorPickerView;
import com.quatetia.adtd.adtlab.appCore.customViews.v2_colorpicker.builder.ColorPickerDialogBuilder;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.repositories.type_prosthesis.TypeProsthesisRepo;
import com.quatetia.adtd.adtlab.appCore.utils.view.LoaderView;
import com.quatetia.adtd.adtlab.appCore.utils.view.input.SumInputView;

public class TypeProsthesisEditFragment extends Fragment {

    public interface OnTypeProsthesisEditListener{
        void onTypeProsthesisEdited(TypeProsthesis typeProsthesisLocal);
    }

    private static final String TAG_DEBUG = ".activity.typeProsthesis.fragment.TypeProsthesisEditFragment";
    private static final String STATE_SAVED_TYPE_PROSTHESIS = TAG_DEBUG + "_typeProsthesis";

    private EditText nameF;
    private SumInputView priceF;
    private CheckBox removableF, needCadCamF, needCastF;
    private ImageView imgPalette;
    private View btnChangeColor;
    private LoaderView progressLoading;
    /**
     * Stays 0 until fillData copies the stored color or the dialog sets a new one.
     */
    private int typeColor;
    private FloatingActionButton floatingActionButton;
    private TypeProsthesis typeProsthesis;
    private RadioGroup radioGroup;
    /**
     * Null until fillData runs with a record; saveType does not save while it is null.
     */
    private String kind;

    //<editor-fold defaultstate="collapsed" desc="Fragment Lifecycle">
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v2_type_prosthesis_edit_fragment, container, false);

        parseArguments();

        nameF = view.findViewById(R.id.v2_typeProsthesis_edit_name);
        priceF = view.findViewById(R.id.v2_typeProsthesis_edit_price);
        removableF = view.findViewById(R.id.v2_typeProsthesis_edit_removable);
        needCadCamF = view.findViewById(R.id.v2_typeProsthesis_edit_need_cadCam);
        needCastF = view.findViewById(R.id.v2_typeProsthesis_edit_need_cast);
        // showLoading and hideLoading check this view for null, so a layout without it only skips
        // the loader and button toggling.
        progressLoading = view.findViewById(com.quatetia.adtd.online.R.id.progressLoading);
        radioGroup = view.findViewById(R.id.rg_kind);
        imgPalette = view.findViewById(R.id.img_palette);
        btnChangeColor = view.findViewById(R.id.v2_typeProsthesis_edit_color);
        floatingActionButton = view.findViewById(R.id.v2_type_prosthesis_edit_fragment_done);
        return view;
    }

    private void parseArguments(){
        Bundle args = getArguments();
        if (args!=null){
            typeProsthesis = args.getParcelable("AppCore.service.managers.TypesProsthesisManagerGetTypeProsthesis");
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView()==null)
            return;

        // The saved object replaces the argument object, but only its _id is used: loadData
        // re-reads the record and fillData overwrites typeProsthesis with the result.
        if (savedInstanceState != null){
            if (savedInstanceState.containsKey(STATE_SAVED_TYPE_PROSTHESIS))
                typeProsthesis = savedInstanceState.getParcelable(STATE_SAVED_TYPE_PROSTHESIS);
        }

        // The dialog is built from the click lambda, using getActivity at click time. OK stores
        // the color for saveType and tints the palette icon on API 21 and above; Cancel leaves
        // typeColor as loaded.
        btnChangeColor.setOnClickListener(view -> ColorPickerDialogBuilder
                .with(getActivity())
                .setTitle(AppDTLab.Companion.getResString(R.string.typeProsthesis_add_selectColor))
                .initialColor(0xffcccccc)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(selectedColor -> {
                })
                .setPositiveButton(AppDTLab.Companion.getResString(android.R.string.ok), (dialog, selectedColor, allColors) -> {
                    typeColor = selectedColor;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        imgPalette.setImageTintList(ColorStateList.valueOf(selectedColor));
                    }
                })
                .setNegativeButton(AppDTLab.Companion.getResString(android.R.string.cancel), (dialog, which) -> {
                })
                .showColorEdit(false)
                .showAlphaSlider(false)
                .setColorEditTextColor(typeProsthesis != null ? typeProsthesis.colorTypeProsthesis : typeColor)
                .build()
                .show());

        // The button is hidden while loading. If it is still clicked before fillData has set kind,
        // saveType returns without saving.
        floatingActionButton.setOnClickListener(view -> saveType());

        loadData(typeProsthesis);

        Log.d(TAG_DEBUG,"onActivityCreated");

    }

    /**
     * The parameter shadows the field, and only its _id is used; fillData is passed as a method
     * reference and runs when the repository answers.
     */
    private void loadData(TypeProsthesis typeProsthesis){
        showLoading();
        TypeProsthesisRepo.Companion.getInstance().getTypeProsthesis(typeProsthesis._id,this::fillData);
    }

    /**
     * hideLoading runs first, so the done button comes back even when the lookup yields null; the
     * form then stays empty and saveType does not save.
     */
    private void fillData(TypeProsthesis local){
        hideLoading();
        this.typeProsthesis = local;
        if (typeProsthesis != null) {
            typeColor = typeProsthesis.colorTypeProsthesis;
            kind = this.typeProsthesis.kind;
            nameF.setText(typeProsthesis.name);
            priceF.setAmount(typeProsthesis.price);
            removableF.setChecked(typeProsthesis.removable == 1);
            needCadCamF.setChecked(typeProsthesis.needCAD_CAM == 1);
            needCastF.setChecked(typeProsthesis.needCast == 1);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imgPalette.setImageTintList(ColorStateList.valueOf(typeProsthesis.colorTypeProsthesis));
            }

            // The radio button is checked before the listener below is attached, so this initial
            // check neither resets the price nor locks input.
            radioGroup.check((typeProsthesis.kind.equals("general"))
                    ? R.id.typeProsthesis_general
                    : R.id.typeProsthesis_interim_stage);

            // Switching to interim shows 0 and locks price input, matching the 0.00 that saveType
            // stores for interim.
            radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                switch (checkedId) {
                    case R.id.typeProsthesis_general:
                        kind = "general";
                        // Restores the stored price. Edits made before switching to interim are
                        // lost.
                        priceF.setAmount(this.typeProsthesis.price);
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
        }

    }

    /**
     * Builds the edited copy. The id, the enabled state and elementF are carried over from the
     * loaded object; the other fields come from the form. For interim the price is 0.00 whatever
     * priceF holds, and for general it is the entered amount. Each checkbox maps to 1 when checked
     * and 0 otherwise.
     */
    private void saveType(){
        if (typeProsthesis == null || kind == null)
            return;
        String name = nameF.getText().toString();
        double price;
        if (kind.equals("interim")) {
            price = 0.00;
        } else {
            price = priceF.getEnteredAmount();
        }

        int needCadCam = needCadCamF.isChecked() ? 1 : 0;
        int needCast = needCastF.isChecked() ? 1 : 0;
        int removable = removableF.isChecked() ? 1 : 0;


        TypeProsthesis returnObj = new TypeProsthesis(typeProsthesis._id,name,price, typeColor, removable,
                                                                needCadCam, needCast, 1, kind, typeProsthesis.enabled);
        // elementF is copied separately because it is not one of the constructor arguments used
        // here.
        returnObj.elementF = typeProsthesis.elementF;

        // After detach this is the no-op listener, so nothing happens.
        listener.onTypeProsthesisEdited(returnObj);
    }

    private void showLoading(){
        // Both loader helpers skip all work when the loader view is missing or the fragment is no
        // longer added.
        if (progressLoading!=null && isAdded()) {
            progressLoading.setVisibility(View.VISIBLE);
            floatingActionButton.hide();
        }
    }

    private void hideLoading(){
        if (progressLoading!=null && isAdded()) {
            progressLoading.setVisibility(View.GONE);
            floatingActionButton.show();
        }
    }

    /**
     * A shared no-op listener installed before attach and after detach, so listener is never null.
     */
    private static OnTypeProsthesisEditListener systemDummyListener = prosthesis -> {
        //empty
    };

    private OnTypeProsthesisEditListener listener = systemDummyListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The check uses getActivity rather than the context parameter; an activity without the
        // interface fails here at attach time.
        if (getActivity() instanceof TypeProsthesisEditFragment.OnTypeProsthesisEditListener)
            listener = (TypeProsthesisEditFragment.OnTypeProsthesisEditListener) getActivity();
        else
            throw new IllegalStateException("Activity must implement fragment's OnTypeProsthesisEditListener.");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = systemDummyListener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the object last set by fillData, which is the loaded record, not the form's
        // unsaved edits.
        outState.putParcelable(STATE_SAVED_TYPE_PROSTHESIS,typeProsthesis);
    }
}
