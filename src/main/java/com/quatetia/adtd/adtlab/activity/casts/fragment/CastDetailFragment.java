/*
 * Shows a single cast's fields and relays the user's edit, delete and call actions to its host
 * activity. The cast comes from the fragment arguments, is replaced by the saved-state copy after
 * recreation, and can be swapped later through setCast. fillValues redraws the views from
 * whichever cast is current. The host must implement onCastDetailsListener, which onAttach
 * enforces, and a no-op listener stands in before attach and after detach. The call button also
 * requires the host to be CastDetailsActivity.
 */
package com.quatetia.adtd.adtlab.activity.casts.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.quatetia.adtd.adtlab.activity.casts.CastDetailsActivity;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Cast;
import com.quatetia.adtd.adtlab.appCore.utils.Util;
import com.quatetia.adtd.adtlab.appCore.utils.files.Avatar;

/**
 * Cast details fragment
 */
public class CastDetailFragment extends Fragment {

    //############ [Static Framework] ############

    private final static String TAG_DEBUG = ".activity.v2.casts.fragment.CastDetailFragment";
    /**
     * Prefixing the key with the debug tag keeps it apart from keys that other classes store in
     * the same saved-state bundle.
     */
    private final static String STATE_SAVED_CAST = TAG_DEBUG + "_cast";


    //############ [Data ] ############

    private Cast cast;


    //############ [Logic] ############

    private onCastDetailsListener listener;
    public interface onCastDetailsListener {
        void onBtnEditClicked(Cast cast);

        void onBtnDeleteClicked(Cast cast);
    }
    /**
     * It is static and holds no state, so one shared instance serves every fragment; both methods
     * ignore the cast they receive.
     */
    private static onCastDetailsListener systemDummyListener = new onCastDetailsListener() {
        @Override
        public void onBtnEditClicked(Cast cast) { }

        @Override
        public void onBtnDeleteClicked(Cast cast) {}
    };



    //############ [UI Components] ############

    private TextView soname;
    private TextView name;
    private TextView patronymic;
    private ImageView avatar;
    private TextView phone;
    private TextView email;
    private TextView address;
    private TextView information;
    private ImageView btnCall;
    private SwitchCompat checkBoxIsDefault;


    //############ [Init] ############

    public CastDetailFragment() {
        // Set in the constructor, so listener is never null even before onAttach runs.
        listener = systemDummyListener;
    }


    //############ [Fragment Framework] ############

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() must be non-null here, so the host has to set the cast under this key
        // before adding the fragment.
        cast = (Cast) getArguments().getParcelable("AppCore.service.managers.CastsManagerGetCast");
        Log.d(TAG_DEBUG, "cast =" + cast);
        return inflater.inflate(R.layout.v2_cast_details_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a view, every view field stays null. fillValues and the call button rely on
        // these fields being bound first.
        if (getView() != null) {
            soname = getView().findViewById(R.id.v2_cast_details_soname);
            name = getView().findViewById(R.id.v2_cast_details_name);
            patronymic = getView().findViewById(R.id.v2_cast_details_patronymic);
            avatar = getView().findViewById(R.id.v2_cast_details_avatar);
            phone = getView().findViewById(R.id.v2_cast_details_phone);
            email = getView().findViewById(R.id.v2_cast_details_email);
            address = getView().findViewById(R.id.v2_cast_details_address);
            information = getView().findViewById(R.id.v2_cast_details_information);
            btnCall = getView().findViewById(R.id.v2_cast_details_btn_call);
            checkBoxIsDefault = getView().findViewById(R.id.ch_box_is_default);

            //### Savedstate ###
            if (savedInstanceState != null) {
                // Restoring happens before fillValues, so the views show the restored cast that
                // edit, delete and call use.
                if (savedInstanceState.containsKey(STATE_SAVED_CAST)) {
                    cast = savedInstanceState.getParcelable(STATE_SAVED_CAST);
                }
            }

            fillValues();
            // The cast field is read at click time, so the number dialled is that of any cast set
            // later through setCast. Devices without telephony get a toast instead of the confirm
            // dialog.
            btnCall.setOnClickListener(v -> {
                if (AppDTLab.Companion.hasTelephony()) {
                    ((CastDetailsActivity) getActivity()).showConfirmCallDialog(cast.phone);
                } else {
                    Toast.makeText(
                            AppDTLab.Companion.getContext().getApplicationContext(),
                            AppDTLab.Companion.getContext().getResources().getString(R.string.not_supported_in_your_device),
                            Toast.LENGTH_LONG
                    ).show();
                }

            });
        }
    }



    //############ [Callbacks from activity] ############

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Make sure that container activity implement the callback interface
        FragmentActivity activity = getActivity();
        // Failing here reports a wrong host as soon as the fragment attaches, rather than later
        // when a button is pressed.
        if (!(activity instanceof onCastDetailsListener)) {
            throw new IllegalStateException("Activity must implement fragment's onCastDetailsListener.");
        }
        listener = (onCastDetailsListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // remove references to system components
        listener = systemDummyListener;
        // This drops the click lambda, which refers back to this fragment through the cast field.
        btnCall.setOnClickListener(null);
    }


    //############ [UI Components] ############

    public void deleteCast() {
        // Item order matters: the click handler treats index 0 as yes, while picking index 1
        // (cancel) only closes the dialog.
        String[] keysChoice = {
                AppDTLab.Companion.getResString(android.R.string.yes),
                AppDTLab.Companion.getResString(android.R.string.cancel)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(AppDTLab.Companion.getResString(R.string.dialog_delete_title));

        builder.setItems(keysChoice, (dialog, which) -> {
            if (which == 0) {
                listener.onBtnDeleteClicked(cast);
            }
        });
        builder.create().show();
    }

    public void editCast() {

        // This passes the cast currently shown, which may be one restored from saved state or set
        // through setCast.
        listener.onBtnEditClicked(cast);

    }


    //############ [Util] ############

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The current cast is saved, so a cast swapped in by setCast survives recreation instead
        // of the original argument.
        savedInstanceState.putParcelable(STATE_SAVED_CAST, cast);
    }

    private void fillValues() {
        // TextUtils.isEmpty treats null and "" alike, so the name parts may be null. An empty part
        // is hidden instead of leaving a blank line.
        if (!TextUtils.isEmpty(cast.soname)) {
            soname.setText(cast.soname);
            soname.setVisibility(View.VISIBLE);
        } else {
            soname.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(cast.name)) {
            name.setText(cast.name);
            name.setVisibility(View.VISIBLE);
        } else {
            name.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(cast.patronymic)) {
            patronymic.setText(cast.patronymic);
            patronymic.setVisibility(View.VISIBLE);
        } else {
            patronymic.setVisibility(View.GONE);
        }
        // Fill avatar
        new Avatar()
                .withPerson(cast)
                .show(getContext(), avatar);

        // Unlike the name fields, phone, email, address and inform are read with length(), so they
        // must be non-null here. An empty phone also hides the call button, so there is nothing to
        // press without a number.
        if (cast.phone.length() > 0) {
            phone.setText(cast.phone);
            phone.setVisibility(View.VISIBLE);
            btnCall.setVisibility(View.VISIBLE);

        } else {
            phone.setVisibility(View.GONE);
            btnCall.setVisibility(View.GONE);
        }

        if (cast.email.length() > 0) {
            email.setText(cast.email);
            email.setVisibility(View.VISIBLE);
        } else {
            email.setVisibility(View.GONE);
        }


        if (cast.address.length() > 0) {
            address.setText(cast.address);
            address.setVisibility(View.VISIBLE);
        } else {
            address.setVisibility(View.GONE);
        }

        if (cast.inform.length() > 0) {
            information.setText(cast.inform);
            information.setVisibility(View.VISIBLE);
        } else {
            information.setVisibility(View.GONE);
        }

        // Making the switch unclickable keeps it display-only, showing the isDefault flag
        // converted to a boolean.
        checkBoxIsDefault.setChecked(Util.intToBoolean(cast.isDefault));
        checkBoxIsDefault.setClickable(false);
    }

    /**
     * Call this only after onActivityCreated has bound the views, because fillValues writes to
     * them directly. It updates both the displayed fields and the cast used by edit, delete, call
     * and saved state.
     */
    public void setCast(Cast cast) {
        this.cast = cast;
        fillValues();
    }
}
