package com.quatetia.adtd.adtlab.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.database.FirebaseDatabase;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.session.SessionProvider;
import com.quatetia.adtd.adtlab.ui.screen.auth.AuthActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

/**
 * Drives the app as a user does in the tests: waits for its background work, registers an
 * admin through the registration screen and, as the one thing only a test may do, writes a
 * paid subscription into the database stand-in.
 */
public final class TestApp {

    private static final AtomicInteger COUNTER = new AtomicInteger();

    private TestApp() {
    }

    /** A new address for each call, so tests share no account in the in-process stand-ins. */
    public static String newEmail() {
        return "lab" + System.nanoTime() + "_" + COUNTER.incrementAndGet() + "@example.com";
    }

    /** Runs the main looper until the condition holds, while background threads do their work. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idle() {
        waitUntil("nothing", () -> true);
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Gives the device a network that reaches the internet, as a phone online has. */
    public static void connectInternet() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkCapabilities capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    /** Registers a new admin through the registration screen and waits for its success view. */
    public static AuthActivity registerAdmin(String email, String password) {
        connectInternet();
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        View root = activity.findViewById(R.id.containerFragment);
        type(root, R.id.inputLogin, email);
        type(root, R.id.inputPassword, password);
        type(root, R.id.inputPasswordConfirm, password);
        root.findViewById(R.id.btnSignUp).performClick();
        waitUntil("registration", () -> activity.findViewById(R.id.btnAction) != null
                && activity.findViewById(R.id.btnAction).isShown());
        return activity;
    }

    /** Writes a paid premium plan, due in 30 days, for the signed-in lab into the database stand-in. */
    public static void grantPremiumPlan() {
        Map<String, Object> subscription = new HashMap<>();
        subscription.put("premiumPlan", true);
        subscription.put("nextPaymentDate", System.currentTimeMillis() / 1000.0 + 30 * 24 * 3600);
        subscription.put("providerId", "test");
        FirebaseDatabase.getInstance().getReference().child("Users")
                .child(SessionProvider.Companion.getInstance().getMasterTechnicianRef())
                .child("Subscription").setValue(subscription);
        idle();
    }

    /** The activity the given one started last, built and shown as the system would. */
    public static Activity startNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError("No activity was started");
        try {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, next).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void stopKoin() {
        GlobalContext.INSTANCE.stopKoin();
    }
}
