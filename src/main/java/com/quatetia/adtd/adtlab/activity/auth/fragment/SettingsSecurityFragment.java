/*
 * A form for setting a login and password, passed on to the host activity through
 * OnSavePasswordListener. The button runs signUp, which calls validate and shows errors on the
 * fields when it fails. On success it disables the button and shows a spinner. After a 2 second
 * delay it hands both values to the host and enables the button again. The listener is bound in
 * onAttach and cleared in onDetach.
 */
package com.quatetia.adtd.adtlab.activity.auth.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quatetia.adtd.adtlab.R;

public class SettingsSecurityFragment extends Fragment {

    private EditText edLogin, edPassword;
    private Button createPassword;

    /**
     * Null after onDetach; onSignupSuccess checks for null, so a delayed callback that fires after
     * detach skips the save.
     */
    private OnSavePasswordListener mListener;


    public SettingsSecurityFragment() {
    }

    public static SettingsSecurityFragment newInstance() {
        return new SettingsSecurityFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_security, container, false);
        edLogin = view.findViewById(R.id.input_login);
        edPassword = view.findViewById(R.id.input_password);
        createPassword = view.findViewById(R.id.btn_create_password);
        createPassword.setOnClickListener(view1 -> onButtonPressed());
        return view;
    }



    public void onButtonPressed() {
        signUp();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSavePasswordListener) {
            mListener = (OnSavePasswordListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnSavePasswordListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    public interface OnSavePasswordListener {
        void onSavePassword(String login, String password);
    }

    /**
     * The button stays disabled from here until the delayed callback runs, which blocks a second
     * submit during the 2 second wait.
     */
    public void signUp() {
        if (!validate()) {
            onSignupFailed();
            return;
        }

        createPassword.setEnabled(false);

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.creating_password));
        progressDialog.show();

        // The text is read now, before the delay, so edits made while the spinner shows do not
        // change what gets saved.
        String lgn = edLogin.getText().toString();
        String pswd = edPassword.getText().toString();

        // A Handler created on the UI thread posts to the main looper, so the callback may touch
        // views; it runs once, 2000 ms later.
        new Handler().postDelayed(
                () -> {
                    onSignupSuccess(lgn,pswd);
                    progressDialog.dismiss();
                }, 2000);
    }


    public void onSignupSuccess(String login, String password) {
        createPassword.setEnabled(true);
        if(mListener != null){
            mListener.onSavePassword(login, password);
        }

    }

    public void onSignupFailed() {
        Toast.makeText(getActivity().getApplicationContext(), R.string.login_failed, Toast.LENGTH_LONG).show();
        createPassword.setEnabled(true);
    }

    /**
     * Both fields are always checked, so both errors can show at once. Examples: login "abcd" (4
     * chars) fails and "abcde" passes; password "12345" fails, "123456789012" (12) passes and 13
     * chars fail.
     */
    public boolean validate() {
        boolean valid = true;

        String lgn = edLogin.getText().toString();
        String pass = edPassword.getText().toString();

        if (lgn.isEmpty() || lgn.length() < 5) {
            edLogin.setError(getString(R.string.loginError));
            valid = false;
        } else {
            edLogin.setError(null);
        }

        if (pass.isEmpty() || pass.length() < 6 || pass.length() > 12) {
            edPassword.setError(getString(R.string.passwordError));
            valid = false;
        } else {
            edPassword.setError(null);
        }

        return valid;
    }
}
