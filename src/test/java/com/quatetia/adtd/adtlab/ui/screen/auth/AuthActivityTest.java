package com.quatetia.adtd.adtlab.ui.screen.auth;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.ui.screen.auth.registration.RegistrationFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

    @After
    public void tearDown() {
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void freshInstallShowsRegistration() {
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.containerFragment);
        assertTrue(shown instanceof RegistrationFragment);
        assertNotNull(activity.findViewById(R.id.btnSignUp));
    }
}
