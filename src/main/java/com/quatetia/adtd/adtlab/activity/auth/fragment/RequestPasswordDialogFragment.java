/*
 * Asks for the current technician's password before the host activity goes on with an action named
 * by a type string. newInstance puts the type in the arguments, onCreate reads it into mType, and
 * onAttach binds the host activity as the listener. Pressing OK checks the trimmed input against
 * the stored password of the technician whose id is saved in shared preferences. Only a match
 * sends the type back to the host and closes the dialog. Cancel closes it without any callback.
 */
package com.quatetia.adtd.adtlab.activity.auth.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;


public class RequestPasswordDialogFragment extends DialogFragment {

    private EditText edPasswordLogin;
    private Button btnOk,btnCancel;

    /**
     * Set from the host in onAttach and cleared in onDetach; while it is null, pressing OK does
     * nothing, even for a correct password.
     */
    private OnConfirmPasswordListener mListener;

    private static final String ARG_TYPE = "type";

    /**
     * Passed back to the listener unchanged, so one dialog class can guard several actions and the
     * host can tell which one was confirmed.
     */
    private String mType;

    public RequestPasswordDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Keeping the type in the arguments bundle lets it survive the fragment being recreated, which
     * a constructor parameter would not.
     */
    public static RequestPasswordDialogFragment newInstance(String type) {
        RequestPasswordDialogFragment fragment = new RequestPasswordDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getString(ARG_TYPE);
            Log.d("my_logs", "RequestPasswordDialogFragment onCreate type = " + mType);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_request_password_dialog, container, false);

        getDialog().setTitle(R.string.confirm_password_dialog_title);
        edPasswordLogin = view.findViewById(R.id.input_password);
        btnCancel = view.findViewById(R.id.btn_cancel_dialog);
        btnCancel.setOnClickListener(view1 -> dismiss());
        btnOk = view.findViewById(R.id.btn_ok_password);
        // A wrong password leaves the dialog open with the error shown on the field; the listener
        // runs before dismiss.
        btnOk.setOnClickListener(view1 -> {
            boolean isOkPassword = validate(edPasswordLogin.getText().toString().trim());
            if (mListener != null && isOkPassword ) {
                mListener.onConfirmPasswordInteraction(mType);
                dismiss();
            }

        });

        return view;
    }

    /**
     * Returns true only when the passwordSaved flag is set and the entered text equals the stored
     * password exactly. The stored password is looked up before any check, and all three failure
     * paths (no saved flag, empty input, mismatch) show the same error message.
     */
    private boolean validate(String enteredPassword) {
        boolean valid = false;
        Boolean isPasswordExist = SharedPreferenceHelper.getBoolean(getContext(), "passwordSaved", false);
        String technicianId = SharedPreferenceHelper.getString(getContext(), "technician_id", "");
        String password = TechniciansDataSource.getInstance().getTechnicianById(technicianId).password;
        if (isPasswordExist) {
            if (enteredPassword != null && !enteredPassword.equals("")) {
                if (password.equals(enteredPassword))
                    valid = true;
                else {
                    edPasswordLogin.setError(getString(R.string.password_failed));
                }
            } else {
                edPasswordLogin.setError(getString(R.string.password_failed));
            }

        } else {
            edPasswordLogin.setError(getString(R.string.password_failed));
        }
        return valid;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other host makes attach fail with a
        // RuntimeException.
        if (context instanceof OnConfirmPasswordListener) {
            mListener = (OnConfirmPasswordListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnLoginListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnConfirmPasswordListener {
        void onConfirmPasswordInteraction(String type);
    }
}
