/*
 * Shows one prosthesis type read-only and forwards edit and delete requests to the host activity,
 * which must implement onTypeProsthesisDetailsListener. The type arrives as a Parcelable in the
 * fragment arguments. After recreation it is replaced by the copy written in onSaveInstanceState,
 * so the same object survives configuration changes. onCreateView fills the views from it, and
 * setTypeProsthesis later swaps in a new object and refills most of them. editType and deleteType
 * are public for the host to call, and both report the current object through the listener.
 */
package com.quatetia.adtd.adtlab.activity.typeProsthesis.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.utils.FormattingUtil;

public class TypeProsthesisDetailFragment extends Fragment{

    /**
     * Callbacks the host activity implements; each one receives the fragment's current type
     * object.
     */
    public interface onTypeProsthesisDetailsListener {
        void onBtnEditClicked(TypeProsthesis typeProsthesis);
        void onBtnDeleteClicked(TypeProsthesis typeProsthesis);
    }

    private static final String TAG_DEBUG = ".activity.typeProsthesis.fragment.TypeProsthesisDetailFragment";
    private static final String TAG = "TypeProsthesisDetailFra";
    /**
     * Bundle key for the saved type, built from TAG_DEBUG; the edit fragment builds its key from a
     * different TAG_DEBUG, so the two keys differ.
     */
    private static final String STATE_SAVED_TYPE_PROSTHESIS = TAG_DEBUG + "_typeProsthesis";

    private TypeProsthesis typeProsthesis;

    private TextView name;
    private TextView price;
    private TextView needCadCam;
    private TextView needCast;
    private TextView removable;
    private View color;

    //<editor-fold defaultstate="collapsed" desc="Fragment Lifecycle">
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Runs before inflation so the argument object is in place; a saved state read below can
        // still replace it.
        parseArguments();
        Log.e(TAG_DEBUG,"typeProsthesis =" + typeProsthesis);

        View view = inflater.inflate(R.layout.v2_type_prosthesis_details_fragment, container, false);

        name = view.findViewById(R.id.v2_typeProsthesis_details_name);
        price = view.findViewById(R.id.v2_typeProsthesis_details_price);
        needCadCam = view.findViewById(R.id.v2_typeProsthesis_details_need_cadCam);
        needCast = view.findViewById(R.id.v2_typeProsthesis_details_need_cast);
        removable = view.findViewById(R.id.v2_typeProsthesis_details_removable);
        TextView kind = view.findViewById(R.id.v2_typeProsthesis_details_kind);
        color = view.findViewById(R.id.v2_typeProsthesis_details_color);


        // Restored before the views are filled, so the saved object is the one shown and the one
        // used by editType, deleteType and the next save.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(STATE_SAVED_TYPE_PROSTHESIS))
                typeProsthesis = savedInstanceState.getParcelable(STATE_SAVED_TYPE_PROSTHESIS);
        }

        // From here on typeProsthesis must be non-null, set either from the arguments or from the
        // saved state.
        name.setText(typeProsthesis.name);
        // When no context is attached the price text keeps its layout value, because formatting
        // with the currency needs a context.
        if (getContext() != null) {
            price.setText(FormattingUtil.INSTANCE.formatPriceWithCurrency(typeProsthesis.price, getContext()));
        }
        color.setBackgroundColor(typeProsthesis.colorTypeProsthesis);

        // Each flag is shown only when it equals 1; any other value, 0 included, hides its row
        // with GONE so the row takes no space.
        if (typeProsthesis.needCAD_CAM == 1){
            needCadCam.setText(AppDTLab.Companion.getResString(R.string.typeProsthesis_add_needCadCam_hint));
            needCadCam.setVisibility(View.VISIBLE);
        } else {
            needCadCam.setVisibility(View.GONE);
        }

        if (typeProsthesis.needCast == 1){
            needCast.setText(AppDTLab.Companion.getResString(R.string.typeProsthesis_add_needCast_hint));
            needCast.setVisibility(View.VISIBLE);
        } else {
            needCast.setVisibility(View.GONE);
        }

        if (typeProsthesis.removable == 1){
            removable.setText(AppDTLab.Companion.getResString(R.string.typeProsthesis_add_removable_hint));
            removable.setVisibility(View.VISIBLE);
        } else {
            removable.setVisibility(View.GONE);
        }

        // Only the exact string "general" gives the general label; every other kind, such as
        // "interim", is shown as the intermediate stage.
        if (typeProsthesis.kind.equals("general")) {
            kind.setText(AppDTLab.Companion.getResString(R.string.type_prosthesis_kind_general));
        } else {
            kind.setText(AppDTLab.Companion.getResString(R.string.intermediate_stage));
        }

        return view;
    }

    /**
     * A shared do-nothing listener used before attach and after detach, so editType and deleteType
     * never call through a null listener.
     */
    private static onTypeProsthesisDetailsListener systemDummyListener = new onTypeProsthesisDetailsListener() {
        @Override
        public void onBtnEditClicked(TypeProsthesis typeProsthesis_) {
            //empty
        }

        @Override
        public void onBtnDeleteClicked(TypeProsthesis typeProsthesis) {
            //empty
        }
    };

    private onTypeProsthesisDetailsListener listener = systemDummyListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The check uses getActivity rather than the context parameter; an activity without the
        // interface fails here at attach time.
        if (getActivity() instanceof onTypeProsthesisDetailsListener)
            listener = (onTypeProsthesisDetailsListener) getActivity();
        else
            throw new IllegalStateException("Activity must implement fragment's onTypeProsthesisDetailsListener.");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = systemDummyListener;
    }

    /**
     * Leaves typeProsthesis unchanged when there are no arguments; a present Bundle yields the
     * object only if the caller stored it under this exact key.
     */
    private void parseArguments(){
        Bundle args = getArguments();
        if (args!=null) {
            typeProsthesis = args.getParcelable("AppCore.service.managers.TypesProsthesisManagerGetTypeProsthesis");
        }
    }
    //</editor-fold>


    public void editType() {
        listener.onBtnEditClicked(typeProsthesis);
    }

    /**
     * Shows a two-item list dialog on the given activity. The order of select decides which index
     * means delete, so only index 0 calls onBtnDeleteClicked; choosing cancel or dismissing the
     * dialog does nothing.
     */
    public void deleteType(ADTD_Activity activity) {
        String[] select = {AppDTLab.Companion.getResString(R.string.delete), AppDTLab.Companion.getResString(R.string.cancel)};

        AlertDialog.Builder ab = new AlertDialog.Builder(activity, R.style.MyDialogTheme);

        ab.setIcon(R.mipmap.ic_launcher);
        ab.setTitle(AppDTLab.Companion.getResString(R.string.dialog_delete_title));
        ab.setItems(select, (dialog, which) -> {
            if (which == 0) {
                listener.onBtnDeleteClicked(typeProsthesis);
            }
        });

        AlertDialog ad = ab.create();
        ad.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the object currently shown, including one set through setTypeProsthesis, so
        // recreation shows the latest one.
        outState.putParcelable(STATE_SAVED_TYPE_PROSTHESIS, typeProsthesis);
    }

    /**
     * Must run after onCreateView, since it writes to the views found there. It refreshes the
     * name, price, flags and color the same way onCreateView does, but does not touch the kind
     * label.
     */
    public void setTypeProsthesis(TypeProsthesis typeProsthesis_) {
        typeProsthesis = typeProsthesis_;
        name.setText(typeProsthesis.name);
        if (getContext() != null) {
            price.setText(FormattingUtil.INSTANCE.formatPriceWithCurrency(typeProsthesis.price, getContext()));
        }

        if (typeProsthesis.needCAD_CAM == 1){
            needCadCam.setText(AppDTLab.Companion.getResString(R.string.typeProsthesis_add_needCadCam_hint));
            needCadCam.setVisibility(View.VISIBLE);
        } else {
            needCadCam.setVisibility(View.GONE);
        }

        if (typeProsthesis.needCast == 1){
            needCast.setText(AppDTLab.Companion.getResString(R.string.typeProsthesis_add_needCast_hint));
            needCast.setVisibility(View.VISIBLE);
        } else {
            needCast.setVisibility(View.GONE);
        }

        if (typeProsthesis.removable == 1){
            removable.setText(AppDTLab.Companion.getResString(R.string.typeProsthesis_add_removable_hint));
            removable.setVisibility(View.VISIBLE);
        } else {
            removable.setVisibility(View.GONE);
        }


        color.setBackgroundColor(typeProsthesis.colorTypeProsthesis);
    }

}
