/*
 * Lets the user edit the full and the short name of the currency used by the app. onCreate fills
 * both fields from shared preferences, and the done button runs saveCurrency. That method shows
 * the loader, validates both fields, and then either writes to the Firebase settings node and
 * afterwards to preferences, or writes straight to preferences, depending on whether the session
 * has Firebase enabled. Each successful path ends by finishing the activity, while a validation
 * failure or a failed remote write hides the loader and keeps the screen open.
 */
package com.quatetia.adtd.adtlab.activity.currency;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.utils.view.LoaderView;
import com.quatetia.adtd.adtlab.firebase.models.Settings;
import com.quatetia.adtd.adtlab.session.SessionProvider;

/**
 * Activity for setting the currency used in the app.
 */
public class CurrencyActivity extends ADTD_Activity {
    private EditText etFullCurrencyName;
    private EditText etShortCurrencyName;
    private FloatingActionButton floatingActionButton;
    private LoaderView progressLoading;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currency);

        Toolbar toolbar = findViewById(R.id.settings_currency_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        progressLoading = findViewById(com.quatetia.adtd.online.R.id.progressLoading);

        etFullCurrencyName = findViewById(R.id.currency_full_name);
        etShortCurrencyName = findViewById(R.id.currency_short_name);
        floatingActionButton = findViewById(R.id.currency_activity_done);

        // Both fields start with the stored values, so the user edits the current currency instead
        // of typing it again.
        String fullCurrency = SharedPreferenceHelper.getFullCurrency(this);
        String shortCurrency = SharedPreferenceHelper.getShortCurrency(this);

        etFullCurrencyName.setText(fullCurrency);
        etShortCurrencyName.setText(shortCurrency);

        floatingActionButton.setOnClickListener((e) -> saveCurrency());
    }


    /**
     * Save currency to Firebase (when enabled) and to local preferences
     * @see com.quatetia.adtd.adtlab.session.SessionProvider
     */
    private void saveCurrency() {
        // showLoading also hides the done button, so it cannot be tapped again while a save is
        // running. Any path that does not finish the activity has to call hideLoading to bring the
        // button back.
        showLoading();
        String fullCurrency = etFullCurrencyName.getText().toString();
        String shortCurrency = etShortCurrencyName.getText().toString();

        // validCurrency takes the full name first, while both save methods take the short name
        // first.
        if (validCurrency(fullCurrency, shortCurrency)) {
            if (SessionProvider.Companion.getInstance().isFirebaseEnabled()) {
                saveCurrencyFirebase(shortCurrency, fullCurrency);
            } else {
                saveCurrencyLocal(shortCurrency, fullCurrency);
            }
        } else {
            hideLoading();
        }
    }

    private void saveCurrencyLocal(String shortCurrency, String fullCurrency) {
        SharedPreferenceHelper.setFullCurrency(this, fullCurrency);
        SharedPreferenceHelper.setShortCurrency(this, shortCurrency);
        finish();
    }

    private void saveCurrencyFirebase(String shortCurrency, String fullCurrency) {

        Settings settings = new Settings();
        // Both dates get the current time in whole seconds: the integer division drops the
        // milliseconds before the cast, so 12345 ms becomes 12.0.
        settings.setCreatedDate((double) (System.currentTimeMillis() / 1000L));
        settings.setUpdatedDate((double) (System.currentTimeMillis() / 1000L));
        settings.setCurrencySymbol(shortCurrency);
        settings.setCurrencyName(fullCurrency);

        // updateChildren writes only the keys in the currency map and leaves the other children of
        // the settings node as they are.
        SessionProvider.Companion.getInstance().getSettingsRef().updateChildren(settings.toCurrencyMap())
                .addOnSuccessListener(e -> {
                    // Preferences are written only after the remote write succeeds. On failure the
                    // user is told, the activity stays open and the local values stay as they were.
                    saveCurrencyLocal(shortCurrency, fullCurrency);
                })
                .addOnFailureListener(e -> {
                    hideLoading();
                    // getLocalizedMessage can return null, so the exception's toString is shown
                    // instead.
                    String message = e.getLocalizedMessage();
                    Toast.makeText(this, message != null ? message : e.toString(), Toast.LENGTH_LONG).show();
                });
    }

    /**
     * Valid user input is a non-empty string without numbers
     * @return true if user input is valid, false otherwise and setting an error text
     */
    private boolean validCurrency(String fullCurrency, String shortCurrency) {
        // Checks run in a fixed order and stop at the first failure, so one tap marks at most one
        // field, and the full name is checked before the short name.
        if (fullCurrency.isEmpty()) {
            etFullCurrencyName.setError(getString(R.string.empty_value));
            return false;
        }
        // matches needs the pattern to cover the whole string, and the surrounding .* lets a
        // single digit anywhere count: "abc1" is rejected and "$" is accepted.
        if (fullCurrency.matches(".*\\d+.*")) {
            etFullCurrencyName.setError(getString(R.string.has_numbers));
            return false;
        }

        if (shortCurrency.isEmpty()) {
            etShortCurrencyName.setError(getString(R.string.empty_value));
            return false;
        }
        if (shortCurrency.matches(".*\\d+.*")) {
            etShortCurrencyName.setError(getString(R.string.has_numbers));
            return false;
        }
        return true;
    }



    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void showLoading() {
        // The loader and the done button are always toggled together, so the button is hidden
        // exactly while the loader is visible.
        progressLoading.show(getString(R.string.loading_text));
        floatingActionButton.hide();
    }

    @Override
    public void hideLoading() {
        progressLoading.hide();
        floatingActionButton.show();
    }
}
