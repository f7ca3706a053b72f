/*
 * Robolectric tests of the auth screen. One builds AuthActivity from scratch and expects the
 * registration fragment, with its sign-up button, in the fragment container. The other registers
 * an admin with the TestApp helpers and grants a premium plan. It then clicks through to
 * MainMenuActivity and its billing screen, waiting for each step before the next click.
 * TestApp.stopKoin() runs after every test.
 */
package com.quatetia.adtd.adtlab.ui.screen.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity;
import com.quatetia.adtd.adtlab.session.SessionProvider;
import com.quatetia.adtd.adtlab.testutil.TestApp;
import com.quatetia.adtd.adtlab.ui.screen.auth.registration.RegistrationFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

    @After
    public void tearDown() {
        TestApp.stopKoin();
    }

    @Test
    public void freshInstallShowsRegistration() {
        // setup() takes the activity through create, start and resume and makes it visible before
        // the container is looked up.
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.containerFragment);
        assertTrue(shown instanceof RegistrationFragment);
        assertNotNull(activity.findViewById(R.id.btnSignUp));
    }

    @Test
    public void registeredAdminWithPlanReachesMainMenu() {
        String email = TestApp.newEmail();
        AuthActivity auth = TestApp.registerAdmin(email, "secret1");
        // Registration must leave the Firebase user signed in under the same email and mark the
        // session as an admin.
        assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertTrue(SessionProvider.Companion.getInstance().isAdminUser());

        TestApp.grantPremiumPlan();
        auth.findViewById(R.id.btnAction).performClick();
        Activity menu = TestApp.startNext(auth);
        assertTrue(menu instanceof MainMenuActivity);
        // Registered before the plan was written: the billing screen finds the paid plan.
        TestApp.waitUntil("billing success", () -> menu.findViewById(R.id.btnAction) != null
                && menu.findViewById(R.id.btnAction).isShown());
        // The menu's billing screen uses the same btnAction id as the auth screen; clicking it
        // once it is shown should move on to the list.
        menu.findViewById(R.id.btnAction).performClick();
        // Both waits poll a condition rather than assert at once, since the view and the fragment
        // swap appear only after the click is handled.
        TestApp.waitUntil("main menu list", () -> menu.findViewById(R.id.fragmentContainer) != null
                && ((MainMenuActivity) menu).getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)
                instanceof com.quatetia.adtd.adtlab.ui.screen.main_menu.MainMenuListFragment);
    }
}
