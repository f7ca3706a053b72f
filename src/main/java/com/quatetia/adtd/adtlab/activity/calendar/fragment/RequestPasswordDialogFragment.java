/*
 * Asks the user to pick a technician login from a spinner and enter a password before an order
 * detail may be opened. onCreateView starts LoadTechniciansListData for the detail's technician,
 * with this fragment as its delegate. processFinish then fills the spinner with the returned
 * emails, and each selection updates the current email, password and id. OK succeeds only when a
 * "passwordSaved" preference flag is true and the typed text equals the selected technician's
 * stored password. On success the host's OnConfirmPasswordListener receives the detail and the
 * selected technician id; Cancel just dismisses.
 */
package com.quatetia.adtd.adtlab.activity.calendar.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.auth.utils.AsyncResponse;
import com.quatetia.adtd.adtlab.activity.auth.utils.LoadTechniciansListData;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;

import java.util.List;

public class RequestPasswordDialogFragment extends DialogFragment implements AsyncResponse {

    private static final String ARG_DETAIL = "detail";

    private Spinner spinnerLogin;
    private EditText edPassword;

    private Detail detail;
    private OnConfirmPasswordListener mListener;

    private Button btnOk;
    private Button btnCancel;

    /**
     * These hold the current selection and are replaced in onItemSelected. Until a technician is
     * selected the stored password is empty and validate rejects empty input, so OK cannot
     * succeed; the initial id "1" is therefore never delivered.
     */
    String currentEmail = "";
    String currentPassword = "";
    String currentTechnicianId = "1";

    /**
     * The detail travels as a Parcelable argument, so it is still available if the framework
     * recreates the fragment.
     */
    public static RequestPasswordDialogFragment newInstance(Detail detail) {
        RequestPasswordDialogFragment fragment = new RequestPasswordDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_DETAIL, detail);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The detail is expected in the arguments under ARG_DETAIL, as newInstance puts it
            // there.
            detail = getArguments().getParcelable(ARG_DETAIL);
            Log.d("my_logs","RequestPasswordDialogFragment onCreate detail = " + detail.toString());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_request_password_dialog2, container, false);

        // Uses getDialog, so the fragment has to be shown as a dialog, as show() does in the host.
        getDialog().setTitle(R.string.confirm_password_dialog_title);

        spinnerLogin = view.findViewById(R.id.spinner_login);
        edPassword = view.findViewById(R.id.input_password);
        btnCancel = view.findViewById(R.id.btn_cancel_dialog);
        btnCancel.setOnClickListener(v -> {
            dismiss();
        });

        btnOk = view.findViewById(R.id.btn_ok_password);
        btnOk.setOnClickListener(v -> {
            // Validation runs before the listener check, so the error appears on the field even
            // when no listener is attached.
            boolean successful = validate(edPassword.getText().toString());
            if (mListener == null || !successful)
                return;

            mListener.onConfirmPasswordInteraction(detail, currentTechnicianId);
            dismiss();
        });

        // The technician load starts on each view creation; its result arrives later through
        // processFinish.
        loadTechniciansListData = new LoadTechniciansListData(detail.technician);
        loadTechniciansListData.delegate =  RequestPasswordDialogFragment.this;
        loadTechniciansListData.execute();
        return view;
    }

    /**
     * Both failure paths set the same error on the password field. For example, if the selected
     * technician's password is "abc", typing "abc" passes only while passwordSaved is true, and an
     * empty entry always fails.
     */
    private boolean validate(String password) {
        Boolean passwordSaved = SharedPreferenceHelper.getBoolean(getContext(), "passwordSaved", false);
        if (!passwordSaved) {
            edPassword.setError(getString(R.string.password_failed));
            return false;
        }

        if (password == null || password.equals("") || !currentPassword.equals(password)){
            edPassword.setError(getString(R.string.password_failed));
            return false;
        }
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnConfirmPasswordListener, or attaching throws.
        if (context instanceof OnConfirmPasswordListener) {
            mListener = (OnConfirmPasswordListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnLoginListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so an OK tap arriving afterwards returns without calling back.
        mListener = null;
    }

    LoadTechniciansListData loadTechniciansListData;

    @Override
    public void processFinish(List<Technician> list) {
        // The list can arrive after the dialog was dismissed; there is nothing left to fill then.
        if (!isAdded()) return;
        // Spinner entries are the technicians' emails in list order, so a spinner position is also
        // the list index used in onItemSelected.
        String[] spinnerArray = new String[list.size()];
        int i = 0;
        for (Technician currTechnician: list) {
            spinnerArray[i] = currTechnician.email;

            i++;
        }

        // создаем адаптер
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, spinnerArray);
        // устанавливаем layout для выпадающего списка
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // устанавливаем адаптер
        if (spinnerLogin == null) {
            Log.d("my_logs","spinnerLogin = null");
        }
        spinnerLogin.setAdapter(adapter);
        // заголовок
        spinnerLogin.setPrompt(getString(R.string.login));
        // A Spinner reports its initial item through onItemSelected once it has an adapter, so the
        // first technician becomes current without any user action.
        spinnerLogin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                currentEmail = list.get(position).email;
                currentPassword = list.get(position).password;
                currentTechnicianId = list.get(position)._id;
            }
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }


    public interface OnConfirmPasswordListener {
        // These methods are the contract between the fragment and
        // the hosting activity
        void onConfirmPasswordInteraction(Detail detail, String technicianId);
    }
}
