/*
 * Hosts the security settings screen and shows one of two fragments in a single container,
 * depending on whether credentials were stored. On first creation it reads the "passwordSaved"
 * preference. When that is false it shows the fragment for setting a password, otherwise the
 * fragment for changing security data. Saving writes the flag, login and password to shared
 * preferences. Changing the login first asks for the password in a dialog, while changing the
 * password opens the edit fragment directly.
 */
package com.quatetia.adtd.adtlab.activity.auth.settings;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.auth.fragment.ChangeLoginOrPasswordFragment;
import com.quatetia.adtd.adtlab.activity.auth.fragment.ChangeSecurityDataFragment;
import com.quatetia.adtd.adtlab.activity.auth.fragment.RequestPasswordDialogFragment;
import com.quatetia.adtd.adtlab.activity.auth.fragment.SettingsSecurityFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.utils.optional.FlavorsUtilKt;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;

public class SettingsSecurityActivity extends ADTD_Activity implements SettingsSecurityFragment.OnSavePasswordListener, ChangeSecurityDataFragment.OnChangeLoginButtonPressedListener, ChangeSecurityDataFragment.OnChangePasswordButtonPressedListener, RequestPasswordDialogFragment.OnConfirmPasswordListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_security);
        Toolbar appToolbar = findViewById(R.id.settings_security_toolbar);
        setSupportActionBar(appToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // When no value is stored, the default comes from FlavorsUtilKt.isOnlineApp(), so on an
        // online build a missing key counts as already set and the change screen appears.
        boolean wasPasswordSet = SharedPreferenceHelper.getBoolean(this, "passwordSaved", FlavorsUtilKt.isOnlineApp());

        // The null check keeps the fragment manager's restored fragment from being duplicated
        // after recreation. Both branches run only on first creation.
        if (savedInstanceState == null && !wasPasswordSet) {
            SettingsSecurityFragment settingsSecurityFragment = new SettingsSecurityFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.settings_security_activity_fragmentContainer, settingsSecurityFragment).commit();
        } else if (savedInstanceState == null) {
            ChangeSecurityDataFragment changeSecurityDataFragment = new ChangeSecurityDataFragment();
            // The container is empty at first creation, so replace behaves like add here.
            getSupportFragmentManager().beginTransaction().replace(R.id.settings_security_activity_fragmentContainer, changeSecurityDataFragment).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up is handled as Back, so from the password editor it pops the back-stack entry added in
        // onChangePasswordButtonPressed.
        onBackPressed();
        return true;
    }

    @Override
    public void onSavePassword(String login, String password) {
        // Only the preferences change here and the shown fragment stays the same. The next
        // onCreate reads the flag as true and opens the change-data fragment.
        SharedPreferenceHelper.setBoolean(this, "passwordSaved", true);
        SharedPreferenceHelper.setString(this, "prefLogin", login);
        SharedPreferenceHelper.setString(this, "prefPassword", password);
    }

    @Override
    public void onChangeLoginButtonPressed() {
        String type = "login";
        Log.d("my_logs", "onChangeLoginButtonPressed type = " + type);
        // The type "login" travels with the dialog and comes back through
        // onConfirmPasswordInteraction, which opens the editor for that type.
        RequestPasswordDialogFragment dialog = RequestPasswordDialogFragment.newInstance(type);
        dialog.show(getSupportFragmentManager(), "RequestPasswordDialogFragment");
    }

    @Override
    public void onChangePasswordButtonPressed() {
        String type = "password";
        ChangeLoginOrPasswordFragment changeLoginOrPasswordFragment = ChangeLoginOrPasswordFragment.Companion.newInstance(type, false);
        // Adding to the back stack lets Back return to the change-data fragment instead of leaving
        // the activity.
        getSupportFragmentManager().beginTransaction().addToBackStack(ChangeLoginOrPasswordFragment.class.getName()).replace(R.id.settings_security_activity_fragmentContainer, changeLoginOrPasswordFragment).commit();
    }

    @Override
    public void onConfirmPasswordInteraction(String type) {
        Log.d("my_logs", "onChangePasswordButtonPressed type = " + type);
        ChangeLoginOrPasswordFragment changeLoginOrPasswordFragment = ChangeLoginOrPasswordFragment.Companion.newInstance(type, false);
        // Unlike the password path, this transaction is not added to the back stack, so Back does
        // not return to the change-data fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.settings_security_activity_fragmentContainer, changeLoginOrPasswordFragment).commit();
    }
}
