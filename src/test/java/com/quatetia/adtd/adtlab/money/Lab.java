/*
 * Shared steps for the money and statistics tests: going from registration to the menu, opening
 * menu screens, saving orders through OrdersRepo, reading stored orders back, and reading texts
 * from views and dialogs. Each asynchronous step blocks on TestApp.waitUntil until its callback
 * reports. order reads the current technician from the session, so a user must be signed in before
 * orders are built.
 */
package com.quatetia.adtd.adtlab.money;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo;
import com.quatetia.adtd.adtlab.firebase.models.OrderF;
import com.quatetia.adtd.adtlab.session.SessionProvider;
import com.quatetia.adtd.adtlab.testutil.TestApp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The lab as the money and statistics tests drive it: sign-in, doctors, orders, screens. */
final class Lab {

    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    static final long DAY = 86_400_000L;

    /**
     * Holds only static helpers and is never instantiated.
     */
    private Lab() {
    }

    /** Continues from the registration success view to the main menu list. */
    static MainMenuActivity enterMenu(Activity auth) {
        // The button on the success view starts the main menu, and startNext builds it.
        auth.findViewById(R.id.btnAction).performClick();
        MainMenuActivity menu = (MainMenuActivity) TestApp.startNext(auth);
        // Any btnAction the menu shows is tapped on each poll while it is visible. The wait ends
        // once the list view exists, even if no rows are bound yet.
        TestApp.waitUntil("main menu list", () -> {
            View action = menu.findViewById(R.id.btnAction);
            if (action != null && action.isShown()) action.performClick();
            return menu.findViewById(R.id.v2_main_menu_list_fragment_rv) != null;
        });
        return menu;
    }

    /** Taps the main menu row with the given title and builds the screen it starts. */
    static Activity openFromMenu(MainMenuActivity menu, int title) {
        RecyclerView items = menu.findViewById(R.id.v2_main_menu_list_fragment_rv);
        String text = menu.getString(title);
        // It walks the adapter count rather than attached children, and row forces layout per
        // position, so rows below the fold are found too.
        for (int i = 0; i < items.getAdapter().getItemCount(); i++) {
            View row = row(items, i);
            if (findText(row, text) != null) {
                row.findViewById(R.id.v2_main_menu_list_item_cardView).performClick();
                TestApp.idle();
                // Returns null when the tap started no activity, for example when it opened a
                // dialog.
                return shadowOf(menu).peekNextStartedActivity() == null ? null : TestApp.startNext(menu);
            }
        }
        throw new AssertionError("no menu row " + text);
    }

    /** An order as the create-order screen hands it over, fitted and submitted at the given time. */
    static Detail order(String doctorId, String patient, double price, double payed, int status, long when) {
        // The timestamp goes in both as text and as a number, so when = 1000 gives the string
        // "1000". Half the price fills a further field.
        String date = String.valueOf(when);
        return new Detail("-1", "", "-1", "", "", date, date, 1, 1, when, when, status, doctorId, patient, "", 0, "",
                "-1", "-1", "photos", "videos", "audios", payed, price, 1, 0,
                SessionProvider.Companion.getInstance().getCurrentTechnicianId(), 0, price / 2, "0", 0, 0, 1);
    }

    static void create(Detail... orders) {
        // An AtomicInteger is used because the anonymous callback cannot reassign a local
        // variable.
        AtomicInteger created = new AtomicInteger();
        for (Detail order : orders) {
            OrdersRepo.Companion.getInstance().createOrder(order, new OrdersRepo.OnActionDoneCallback() {
                @Override
                public void onActionDone() {
                    created.incrementAndGet();
                }

                @Override
                public void onFailure() {
                    // A failure throws from within the callback, wherever OrdersRepo invokes it.
                    throw new AssertionError("order not created");
                }
            });
            // Idling after each call lets one creation run before the next one starts.
            TestApp.idle();
        }
        // Waits until every callback has fired. With no orders passed, it returns at once.
        TestApp.waitUntil("orders created", () -> created.get() == orders.length);
    }

    /** The lab's orders as stored in the database stand-in. */
    static List<OrderF> stored() {
        List<OrderF> out = new ArrayList<>();
        // A one-element array lets the anonymous listener set a flag that the polling lambda
        // reads.
        boolean[] done = new boolean[1];
        SessionProvider.Companion.getInstance().getOrdersRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) out.add(child.getValue(OrderF.class));
                done[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // A cancelled read also ends the wait, returning whatever was read, here an empty
                // list, instead of polling forever.
                done[0] = true;
            }
        });
        TestApp.waitUntil("orders read", () -> done[0]);
        return out;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The row at a position, laid out as the screen shows it. */
    static View row(RecyclerView rv, int position) {
        // Scrolling and then an exact 1080×1920 measure and layout bind the holder for that
        // position without waiting for a real frame.
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    static View findText(View view, String text) {
        // A depth-first search that checks the view itself before its children, matches a
        // substring, and returns the first hit in child order.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Message of the dialog on screen, or null when none is shown. */
    static String dialogText() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, and then null is returned.
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        // A dialog without the standard message view also yields null.
        return message == null ? null : message.getText().toString();
    }
}
