package com.quatetia.adtd.adtlab.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.repositories.doctor.DoctorRepo;
import com.quatetia.adtd.adtlab.session.SessionProvider;
import com.quatetia.adtd.adtlab.ui.screen.auth.AuthActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;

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

    /** Registers a new admin, gives the lab a paid plan and goes on past the billing check to
     *  the main menu list. */
    public static MainMenuActivity adminOnMenu(String email, String password) {
        AuthActivity auth = registerAdmin(email, password);
        grantPremiumPlan();
        auth.findViewById(R.id.btnAction).performClick();
        MainMenuActivity menu = (MainMenuActivity) startNext(auth);
        waitUntil("billing success", () -> menu.findViewById(R.id.btnAction) != null
                && menu.findViewById(R.id.btnAction).isShown());
        menu.findViewById(R.id.btnAction).performClick();
        waitUntil("main menu list", () -> menu.findViewById(R.id.v2_main_menu_list_fragment_rv) != null);
        return menu;
    }

    /** Saves a doctor through the app's repository and returns its id once the session knows it. */
    public static String doctor(String soname) {
        Doctor doctor = new Doctor(null, soname, "Ivan", "", "+100", "", "", "", "", "", 0, 0, 1, 0, 0);
        String[] id = new String[1];
        DoctorRepo.Companion.getInstance().createDoctor(doctor, null, new DoctorRepo.OnDoctorSavedCallback() {
            @Override
            public void onDoctorSaved(Doctor saved) {
                id[0] = saved._id;
            }

            @Override
            public void onFailure() {
                throw new AssertionError("doctor not saved");
            }
        });
        waitUntil("doctor " + soname, () -> id[0] != null
                && SessionProvider.Companion.getInstance().getDoctorById(id[0]) != null);
        return id[0];
    }

    /** The plain value stored at ref in the database stand-in. */
    public static Object read(DatabaseReference ref) {
        List<Object> out = new ArrayList<>();
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out.add(snapshot.getValue(Object.class));
            }

            @Override
            public void onCancelled(DatabaseError error) {
                out.add(error);
            }
        });
        waitUntil("read " + ref, () -> !out.isEmpty());
        return out.get(0);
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
