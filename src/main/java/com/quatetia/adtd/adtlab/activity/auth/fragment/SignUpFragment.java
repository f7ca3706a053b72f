/*
 * A sign-up screen with an email login, a password and a confirmation field, reporting to the host
 * activity through OnSignUpListener. The button runs signUp and then hides the keyboard. signUp
 * calls validate and then checks for an active network. When offline it shows an alert whose Yes
 * button checks again and goes on only if a network has appeared. The success path shows a spinner
 * for 2 seconds, then onSignUpSuccess locks the form and passes the login and password to the
 * host. In the full app flavor, an "already has account" link sends the user to online login
 * instead.
 */
package com.quatetia.adtd.adtlab.activity.auth.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.utils.optional.FlavorsUtilKt;
import com.quatetia.adtd.adtlab.ui.base.BaseFragment;

public class SignUpFragment extends BaseFragment {


    private Button createPassword;
    private EditText edLogin, edPassword, edPasswordConfirm;

    /**
     * Bound to the host activity in onAttach and cleared in onDetach; the link click handler uses
     * it without a null check.
     */
    private OnSignUpListener mListener;
    /**
     * Kept so the button handler can pass it to the static hideKeyboard; the cast throws if the
     * host is not an ADTD_Activity.
     */
    private ADTD_Activity currentActivity;

    public SignUpFragment() {
    }

    public static SignUpFragment newInstance() {
        return new SignUpFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup, container, false);
        edLogin = (EditText) view.findViewById(R.id.input_login);
        edPassword = (EditText) view.findViewById(R.id.input_password);
        edPasswordConfirm = view.findViewById(R.id.input_password_confirm);
        createPassword = (Button) view.findViewById(R.id.btn_create_password);
        TextView alreadyHasAccount = view.findViewById(R.id.alreadyHasAccount);
        currentActivity = (ADTD_Activity) getActivity();
        createPassword.setOnClickListener(view1 -> {
            signUp();
            ADTD_Activity.hideKeyboard(currentActivity);
        });

        // The link is shown and wired only for the full flavor; in other flavors it is GONE and
        // has no click handler.
        if(FlavorsUtilKt.isFullApp()) {
            alreadyHasAccount.setVisibility(View.VISIBLE);
            alreadyHasAccount.setOnClickListener(v -> { mListener.loginDTLabOnline(); });
        } else {
            alreadyHasAccount.setVisibility(View.GONE);
        }
        return view;
    }




    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSignUpListener) {
            mListener = (OnSignUpListener) context;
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


    private void signUp() {
        if (!validate()) {
            onSignUpFailed();
            return;
        }
        // A null getActiveNetworkInfo means no network is active right now.
        ConnectivityManager manager = (ConnectivityManager) this.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager.getActiveNetworkInfo() == null) {

            // The alert has only a Yes button. If the second check still finds no network, the
            // alert closes and nothing else happens; the button was never disabled, so the user
            // can try again.
            new AlertDialog.Builder(this.getContext())
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle(this.getResources().getString(R.string.app_name))
                    .setMessage(this.getResources().getString(R.string.internet_error))
                    .setPositiveButton(this.getResources().getString(R.string.yes), (dialogInterface, i) -> {
                        // The network state is read again when Yes is tapped, not reused from the
                        // first check, so a connection made while the alert was open counts.
                        if(((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null) {
                            createPassword.setEnabled(false);

                            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                            progressDialog.setIndeterminate(true);
                            progressDialog.setMessage(getString(R.string.creating_password));
                            progressDialog.show();
                            String login = edLogin.getText().toString();
                            String password = edPassword.getText().toString();
                            // The same delayed hand-off as the online branch: the values are
                            // captured before the 2000 ms wait, and the spinner closes after the
                            // listener has run.
                            new Handler().postDelayed(
                                    () -> {
                                        onSignUpSuccess(login,password);
                                        progressDialog.dismiss();
                                    }, 2000);
                        }
                    })

                    .show();
        } else {
            // Disabling the button here stops repeat submits during the delay; onSignUpSuccess
            // keeps it disabled.
            createPassword.setEnabled(false);

            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.creating_password));
            progressDialog.show();
            String login = edLogin.getText().toString();
            String password = edPassword.getText().toString();
            new Handler().postDelayed(
                    () -> {
                        onSignUpSuccess(login,password);
                        progressDialog.dismiss();
                    }, 2000);
        }


    }


    /**
     * After a successful sign-up every field and the button stay disabled, so the form cannot be
     * submitted twice; nothing in this class enables them again.
     */
    private void onSignUpSuccess(String login, String password) {
        createPassword.setEnabled(false);
        edPasswordConfirm.setEnabled(false);
        edPassword.setEnabled(false);
        edLogin.setEnabled(false);
        if (mListener != null) {
            mListener.onSignUp(login, password);
        }

    }



    /**
     * Enables the button again, since validation failure happens before the button is ever
     * disabled in signUp.
     */
    private void onSignUpFailed() {
        Toast.makeText(getActivity().getApplicationContext(), R.string.login_failed, Toast.LENGTH_LONG).show();
        createPassword.setEnabled(true);
    }

    /**
     * All checks run, so login and password errors can show together. The login must match the
     * Android email pattern; for example, a plain "user" with no @ part fails.
     */
    private boolean validate() {
        boolean valid = true;

        String lgn = edLogin.getText().toString();
        String pass = edPassword.getText().toString();
        String passConfirm = edPasswordConfirm.getText().toString();

        if (TextUtils.isEmpty(lgn) || !Patterns.EMAIL_ADDRESS.matcher(lgn).matches()) {
            edLogin.setError(getString(R.string.loginError));
            valid = false;
        } else {
            edLogin.setError(null);
        }

        // The length must be 2 to 12 inclusive, and only then is the confirmation compared. For
        // example, "ab" with "ab" passes, while "ab" with "ac" puts the mismatch error on the
        // confirmation field.
        if (pass.isEmpty() || pass.length() < 2 || pass.length() > 12) {
            edPassword.setError(getString(R.string.passwordError));
            valid = false;
        } else if (!pass.equals(passConfirm)) {
            edPasswordConfirm.setError(getString(R.string.password_does_not_match));
            valid = false;
        } else {
            edPassword.setError(null);
        }

        return valid;
    }



    /**
     * Left empty; the views are found and wired in onCreateView instead.
     */
    @Override
    protected void setupView(View v) {

    }

    /**
     * Both methods are called on the host activity: the first from the full-flavor link, the
     * second once sign-up succeeds.
     */
    public interface OnSignUpListener {
        void loginDTLabOnline();
        void onSignUp(String login, String password);
    }
}
