/*
 * Drives the sign-in flows end to end on Robolectric, each test starting from an admin registered
 * through TestApp. Each test clicks through real activities and waits with TestApp.waitUntil for
 * asynchronous Firebase answers. It then checks dialog messages, the current FirebaseAuth user and
 * rows read back from the Roles and Users nodes. Helpers find views by id or by exact text, wait
 * for the login form before typing, and read the message of the latest dialog still showing.
 * tearDown calls TestApp.stopKoin after every test.
 */
package com.quatetia.adtd.adtlab.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.auth.fragment.ChangeLoginOrPasswordFragment;
import com.quatetia.adtd.adtlab.activity.auth.settings.SettingsSecurityActivity;
import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity;
import com.quatetia.adtd.adtlab.activity.settings.SettingsActivity;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.repositories.technician.TechnicianRepo;
import com.quatetia.adtd.adtlab.firebase.models.UserRole;
import com.quatetia.adtd.adtlab.firebase.models.UserRoleKt;
import com.quatetia.adtd.adtlab.session.SessionProvider;
import com.quatetia.adtd.adtlab.testutil.TestApp;
import com.quatetia.adtd.adtlab.ui.screen.auth.AuthActivity;
import com.quatetia.adtd.adtlab.ui.screen.auth.login.LoginFragment;
import com.quatetia.adtd.adtlab.ui.screen.auth.registration.RegistrationFragment;
import com.quatetia.adtd.adtlab.ui.screen.billing.BillingFragment;
import com.quatetia.adtd.adtlab.ui.screen.main_menu.MainMenuListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Registration, sign-in, password reset and the security settings, driven from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobTest {

    @After
    public void tearDown() {
        TestApp.stopKoin();
    }

    @Test
    public void registerReachBillingGateSignOutAndSignInAgain() {
        // A new address per test keeps accounts apart, since a used e-mail is refused at
        // registration.
        String email = TestApp.newEmail();
        AuthActivity auth = TestApp.registerAdmin(email, "secret1");
        // The Roles row links the e-mail to a numeric role and to the key of the Users row read
        // next.
        Map<String, Object> role = roleOf(email);
        // The role is read as a Number and compared through intValue(), so it matches whichever
        // boxed integer type the read returns.
        assertEquals(UserRole.ADMIN.getRoleValue(), ((Number) role.get("role")).intValue());
        Map<?, ?> user = (Map<?, ?>) TestApp.read(FirebaseDatabase.getInstance().getReference().child("Users")
                .child(role.get("userRef").toString()));
        assertEquals(email, user.get("email"));

        // No plan yet: the admin lands on the billing screen.
        auth.findViewById(R.id.btnAction).performClick();
        // The main menu is the activity that the auth screen started after the action click.
        MainMenuActivity menu = (MainMenuActivity) TestApp.startNext(auth);
        // Without a plan, the menu container holds the billing fragment instead of the menu list.
        TestApp.waitUntil("billing gate", () -> shown(menu, R.id.fragmentContainer) instanceof BillingFragment);

        // A later start with the password saved asks for it: wrong, then right.
        TestApp.grantPremiumPlan();
        // With the plan granted, a second auth activity acts as a later app start, which should
        // end in the menu list rather than billing.
        AuthActivity later = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // A wrong password must show the check_input message and leave no signed-in user.
        signIn(later, email, "wrong12");
        TestApp.waitUntil("refusal", () -> dialogText() != null);
        assertEquals(str(R.string.check_input), dialogText());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // The refusal must be dismissed, because dialogText reads the latest dialog and a
        // still-showing one would satisfy the next wait at once.
        ShadowDialog.getLatestDialog().dismiss();
        signIn(later, email, "secret1");
        // isFinishing turns true when the auth screen hands over to the main menu, so it marks a
        // successful sign-in.
        TestApp.waitUntil("main menu started", later::isFinishing);
        MainMenuActivity menu2 = (MainMenuActivity) TestApp.startNext(later);
        TestApp.waitUntil("main menu", () -> shown(menu2, R.id.fragmentContainer) instanceof MainMenuListFragment);

        // Exit from the menu signs out and restarts at the login screen.
        org.robolectric.Shadows.shadowOf(menu2).clickMenuItem(R.id.menu_exit);
        AuthActivity again = (AuthActivity) TestApp.startNext(menu2);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        TestApp.waitUntil("login form", () -> shown(again, R.id.containerFragment) instanceof LoginFragment);
    }

    @Test
    public void changePasswordInSecuritySettingsThenSignInWithTheNewOne() {
        String email = TestApp.newEmail();
        TestApp.registerAdmin(email, "secret1");
        TestApp.grantPremiumPlan();

        // openSecurity goes through Settings, so this also checks that the Security row leads to
        // the security screen.
        SettingsSecurityActivity security = openSecurity();
        security.findViewById(R.id.button_change_password).performClick();
        TestApp.waitUntil("change form", () -> shown(security, R.id.settings_security_activity_fragmentContainer)
                instanceof ChangeLoginOrPasswordFragment);

        // A wrong current password is refused by re-authentication.
        changePassword(security, "nope123", "secret2");
        // The answer to the re-authentication arrives asynchronously, so the wait polls until some
        // dialog is showing.
        TestApp.waitUntil("refusal", () -> dialogText() != null);
        assertEquals(str(R.string.check_input), dialogText());
        ShadowDialog.getLatestDialog().dismiss();

        changePassword(security, "secret1", "secret2");
        // Only the pasword_was_saved message counts here, not any earlier dialog; its positive
        // button ends the session, so after idling no user is signed in.
        TestApp.waitUntil("saved", () -> str(R.string.pasword_was_saved).equals(dialogText()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        AuthActivity login = (AuthActivity) TestApp.startNext(security);

        // The old password must fail and the new one succeed, which shows the change reached the
        // account and not just the form.
        signIn(login, email, "secret1");
        TestApp.waitUntil("old password refused", () -> dialogText() != null);
        ShadowDialog.getLatestDialog().dismiss();
        signIn(login, email, "secret2");
        TestApp.waitUntil("main menu started", login::isFinishing);
    }

    @Test
    public void fingerprintSwitchIsStoredAndStartPasswordStaysOnline() {
        TestApp.registerAdmin(TestApp.newEmail(), "secret1");
        // Robolectric's device reports usable biometrics.
        SettingsSecurityActivity security = openSecurity();
        CheckBox fingerprint = security.findViewById(R.id.fingerprint_checker);
        // By default the fingerprint box is visible and checked, while the password box is gone.
        assertEquals(View.VISIBLE, fingerprint.getVisibility());
        assertTrue(fingerprint.isChecked());
        assertEquals(View.GONE, security.findViewById(R.id.password_checker).getVisibility());
        // One click turns the switch off; the stored preference and a newly opened security screen
        // must both agree.
        fingerprint.performClick();
        assertTrue(!SharedPreferenceHelper.useFingerprint(security));
        CheckBox reopened = openSecurity().findViewById(R.id.fingerprint_checker);
        assertTrue(!reopened.isChecked());
    }

    @Test
    public void secondRegistrationRefusesUsedEmailAndEmptyField() {
        String first = TestApp.newEmail();
        TestApp.registerAdmin(first, "secret1");
        // Signing out first means the next auth start has no current user.
        FirebaseAuth.getInstance().signOut();

        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        TestApp.waitUntil("login form", () -> auth.findViewById(R.id.btnRegistration) != null);
        auth.findViewById(R.id.btnRegistration).performClick();
        TestApp.waitUntil("registration", () -> shown(auth, R.id.containerFragment) instanceof RegistrationFragment);

        // An empty login is refused locally: the field gets an error, and no dialog is awaited.
        fillRegistration(auth, "", "secret1");
        assertNotNull(((EditText) auth.findViewById(R.id.inputLogin)).getError());

        // Reusing the first address must bring the error_user_already_exists dialog.
        fillRegistration(auth, first, "secret1");
        TestApp.waitUntil("refusal", () -> dialogText() != null);
        assertEquals(str(R.string.error_user_already_exists), dialogText());
        ShadowDialog.getLatestDialog().dismiss();

        String second = TestApp.newEmail();
        fillRegistration(auth, second, "secret1");
        // The action button showing again marks the second account as created and signed in.
        TestApp.waitUntil("second registered", () -> auth.findViewById(R.id.btnAction) != null
                && auth.findViewById(R.id.btnAction).isShown());
        assertEquals(second, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        // The second account also gets the admin role in its Roles row.
        assertEquals(UserRole.ADMIN.getRoleValue(), ((Number) roleOf(second).get("role")).intValue());
    }

    @Test
    public void forgotPasswordSendsResetMailOnlyForKnownAccount() {
        String email = TestApp.newEmail();
        TestApp.registerAdmin(email, "secret1");
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        TestApp.waitUntil("login form", () -> auth.findViewById(R.id.link_forget) != null);

        // Runs the restore flow twice, first for an address with no account and then for the
        // registered one. The order matters because only the unknown round presses Back to return
        // to the login form for the next round.
        for (String who : new String[] {"nobody@example.com", email}) {
            ((EditText) auth.findViewById(R.id.input_login)).setText(who);
            // The forgot link carries the typed login into the restore form, as the inputEmail
            // assertion checks.
            auth.findViewById(R.id.link_forget).performClick();
            TestApp.waitUntil("restore screen", () -> auth.findViewById(R.id.btnRestorePassword) != null);
            assertEquals(who, ((EditText) auth.findViewById(R.id.inputEmail)).getText().toString());
            auth.findViewById(R.id.btnRestorePassword).performClick();
            TestApp.idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The answer has arrived once the dialog text differs from that confirmation.
            TestApp.waitUntil("answer", () -> !str(R.string.message_forget_password).equals(dialogText()));
            if (who.equals(email)) {
                assertEquals(str(R.string.message_restore_password), dialogText());
            } else {
                // For the unknown address, no FirebaseAuth log line may mention it; its answer is
                // then closed and Back returns to the login form.
                assertTrue(ShadowLog.getLogsForTag("FirebaseAuth").stream().noneMatch(l -> l.msg.contains(who)));
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                auth.onBackPressed();
                TestApp.idle();
            }
        }
        // After both rounds, the known address must appear in a "reset e-mail for" log line.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAuth").stream().anyMatch(l -> l.msg.contains("reset e-mail for " + email)));
    }

    @Test
    public void invitedTechnicianCompletesRegistrationWithTheEmailLink() {
        TestApp.registerAdmin(TestApp.newEmail(), "secret1");
        Technician technician = new Technician();
        technician.email = TestApp.newEmail();
        technician.name = "Tom";
        technician.soname = technician.patronymic = technician.avatar = technician.phone = "";
        technician.address = technician.inform = technician.tackField = technician.password = "";
        // The technician role is stored in its local numeric form, as UserRoleKt returns it.
        technician.isAdmin = UserRoleKt.getLocalRoleValue(UserRole.TECHNICIAN);
        List<Technician> saved = new ArrayList<>();
        // The saved technician is collected into a list that the wait below polls; onFailure turns
        // a repository error into an AssertionError.
        TechnicianRepo.Companion.getInstance().createTechnician(technician, null, new TechnicianRepo.OnTechnicianSavedCallback() {
            @Override
            public void onTechnicianSaved(Technician t) {
                saved.add(t);
            }

            @Override
            public void onFailure(String errorMsg) {
                throw new AssertionError(errorMsg);
            }
        });
        TestApp.waitUntil("invitation", () -> !saved.isEmpty());
        // The invitation link is read back from the FirebaseAuth log. The greedy ".*: " removes
        // everything up to the last ": ", so "sign-in link for x: L" becomes "L"; orElseThrow
        // fails when no such line exists.
        String link = ShadowLog.getLogsForTag("FirebaseAuth").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("sign-in link for " + technician.email + ": "))
                .findFirst().orElseThrow(AssertionError::new).replaceFirst(".*: ", "");

        // An ACTION_VIEW intent for that link makes the auth screen open directly on registration,
        // as the next assertion checks.
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        assertTrue(shown(auth, R.id.containerFragment) instanceof RegistrationFragment);
        fillRegistration(auth, technician.email, "tech123");
        TestApp.waitUntil("technician registered", () -> auth.findViewById(R.id.btnAction) != null
                && auth.findViewById(R.id.btnAction).isShown());
        assertEquals(technician.email, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        // The session must classify the new account as a technician, not as an admin.
        assertTrue(SessionProvider.Companion.getInstance().isTechnicianUser());
    }

    // ------------------------------------------------------------------ helpers

    private static String str(int id) {
        // Resolves string resources through the application, so tests compare dialog texts against
        // the app's own strings.
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    private static Fragment shown(Activity activity, int container) {
        // Returns the fragment currently in the given container, or null before any fragment is
        // added there.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(container);
    }

    /** Settings, then its Security item, as the user reaches the security screen. */
    private static SettingsSecurityActivity openSecurity() {
        // clickItem waits until the Security row is drawn before clicking it, and startNext then
        // takes the screen it opened.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        clickItem(settings, str(R.string.security));
        return (SettingsSecurityActivity) TestApp.startNext(settings);
    }

    private static void signIn(AuthActivity auth, String email, String password) {
        // Waits until the login fragment is shown, the splash is hidden and the login field is
        // visible, so the fields typed into below are on screen.
        TestApp.waitUntil("login form after the splash", () -> shown(auth, R.id.containerFragment) instanceof LoginFragment
                && !auth.findViewById(R.id.splash_ll).isShown() && auth.findViewById(R.id.input_login).isShown());
        ((EditText) auth.findViewById(R.id.input_login)).setText(email);
        ((EditText) auth.findViewById(R.id.input_password)).setText(password);
        auth.findViewById(R.id.btn_login).performClick();
        // Idling runs the queued main-looper tasks, so the click's immediate effects are applied
        // before the caller starts waiting.
        TestApp.idle();
    }

    private static void fillRegistration(AuthActivity auth, String email, String password) {
        // Fields are looked up under the fragment container, so the registration form's ids
        // resolve within it.
        View root = auth.findViewById(R.id.containerFragment);
        TestApp.type(root, R.id.inputLogin, email);
        TestApp.type(root, R.id.inputPassword, password);
        // The confirmation always equals the password, so a refusal here can only come from the
        // login or the account check.
        TestApp.type(root, R.id.inputPasswordConfirm, password);
        root.findViewById(R.id.btnSignUp).performClick();
        TestApp.idle();
    }

    private static void changePassword(Activity security, String current, String next) {
        ((EditText) security.findViewById(R.id.inputPasswordCurrent)).setText(current);
        ((EditText) security.findViewById(R.id.inputNewPassword)).setText(next);
        ((EditText) security.findViewById(R.id.inputConfirmPassword)).setText(next);
        security.findViewById(R.id.btn_change_password).performClick();
        TestApp.idle();
    }

    /** Message of the dialog on screen, or null when none is shown. */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog stays the latest one in ShadowDialog, so isShowing is needed to
        // report that no dialog is on screen.
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        // A dialog with only a title has an empty or missing message view, so the AppCompat alert
        // title is read instead.
        if (message == null || message.getText().length() == 0) message = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        return message == null ? null : message.getText().toString();
    }

    private static void clickItem(Activity activity, String text) {
        TestApp.waitUntil("list item " + text, () -> findText(activity.getWindow().getDecorView(), text) != null);
        View item = findText(activity.getWindow().getDecorView(), text);
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        item.performClick();
        TestApp.idle();
    }

    private static View findText(View view, String text) {
        // A depth-first search returns the first TextView whose text equals the string exactly;
        // unlike printTexts, it ignores visibility.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The Roles row of this e-mail, or null. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> roleOf(String email) {
        // Reads the whole Roles node and returns the first row whose email field equals the
        // address.
        Map<String, Object> roles = (Map<String, Object>) TestApp.read(FirebaseDatabase.getInstance().getReference().child("Roles"));
        for (Object role : roles.values()) {
            if (email.equals(((Map<String, Object>) role).get("email"))) return (Map<String, Object>) role;
        }
        return null;
    }

}
