/*
 * Drives an admin through the settings hub of a Robolectric-run app and checks both the screens
 * and what ends up in Firebase. Each test starts with openSettings, which signs in a fresh admin,
 * opens the settings screen and keeps the main menu in the static menu field that openOrderForm
 * later reuses, so openSettings must run first. Screens are opened by tapping list rows found by
 * their visible text, and each started activity is built with TestApp.startNext, while results are
 * handed back by hand with returnResult. Stored data is read back through db, which fetches one
 * node under the lab owner's user entry, and onlyChild, which picks one enabled record by title.
 * Records a test needs but does not create through the UI are written straight through the
 * repositories.
 */
package com.quatetia.adtd.adtlab.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.os.Looper;
import java.time.Duration;
import com.quatetia.adtd.adtlab.activity.details.DetailAddActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailAddTabsActivity;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.repositories.doctor.DoctorRepo;
import com.quatetia.adtd.adtlab.appCore.repositories.type_prosthesis.TypeProsthesisRepo;
import com.quatetia.adtd.adtlab.appCore.repositories.elements_prosthesis.ElementProsthesisRepo;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;
import org.robolectric.shadows.ShadowToast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity;
import com.quatetia.adtd.adtlab.activity.settings.SettingsActivity;
import com.quatetia.adtd.adtlab.activity.typeProsthesis.TypesProsthesisTabsListActivity;
import com.quatetia.adtd.adtlab.appCore.customViews.v2_colorpicker.ColorPickerView;
import com.quatetia.adtd.adtlab.session.SessionProvider;
import com.quatetia.adtd.adtlab.testutil.TestApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The catalogues and the settings hub, as an admin of an online lab uses them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CataloguesAndSettingsTest {

    /**
     * Runs after every test and calls TestApp.stopKoin, so the dependency setup left by one test
     * does not carry into the next.
     */
    @After
    public void tearDown() {
        TestApp.stopKoin();
    }

    /**
     * Takes one type through its whole life: it is created with a price of 120 and a picked
     * colour, then renamed, then deleted, and the stored record and the list row are checked after
     * each step.
     */
    @Test
    public void typeIsAddedWithAColourEditedAndDeleted() {
        SettingsActivity settings = openSettings();
        TypesProsthesisTabsListActivity types = (TypesProsthesisTabsListActivity) open(settings, R.string.managing_types_prothesis);

        types.findViewById(R.id.v2_types_prosthesis_tabs_activity_add).performClick();
        Activity add = TestApp.startNext(types);
        TestApp.type(add.getWindow().getDecorView(), R.id.v2_typeProsthesis_add_name, "Veneer");
        typeAmount(add.findViewById(R.id.v2_typeProsthesis_add_price), "120");
        add.findViewById(R.id.v2_typeProthesis_add_color).performClick();
        // pickColour confirms the dialog itself and returns the int colour, which is compared
        // below in its #RRGGBB form.
        int picked = pickColour();
        add.findViewById(R.id.v2_type_prosthesis_add_fragment_done).performClick();
        // The add screen finishing is the sign that the save went through, and only then is its
        // result handed to the list.
        TestApp.waitUntil("type saved", add::isFinishing);
        returnResult(add, types);

        // The price is stored as a nested map whose default entry holds 120.0, and the colour is
        // stored as a hex string.
        Map<String, Object> stored = onlyChild(db("ElementTypes"), "Veneer");
        assertEquals(hex(picked), stored.get("color"));
        assertEquals(120.0, ((Number) ((Map<?, ?>) stored.get("amount")).get("default")).doubleValue(), 0.001);
        RecyclerView list = types.findViewById(R.id.v2_typesProsthesis_list_fragment_rv);
        TestApp.waitUntil("type listed", () -> rowWithText(list, "Veneer") != null);

        rowWithText(list, "Veneer").findViewById(R.id.v2_typesProsthesis_list_item_cv).performClick();
        Activity details = TestApp.startNext(types);
        details.findViewById(R.id.imageButton_edit).performClick();
        Activity edit = TestApp.startNext(details);
        TestApp.waitUntil("edit form filled", () -> "Veneer".equals(text(edit, R.id.v2_typeProsthesis_edit_name)));
        TestApp.type(edit.getWindow().getDecorView(), R.id.v2_typeProsthesis_edit_name, "Veneer E-max");
        edit.findViewById(R.id.v2_type_prosthesis_edit_fragment_done).performClick();
        // The edit result goes to the details screen first. The details screen then finishes on
        // its own, and its result is passed on to the list.
        returnResult(edit, details);
        TestApp.waitUntil("edit saved", details::isFinishing);
        returnResult(details, types);
        // Renaming must keep the colour chosen when the type was created.
        assertEquals(hex(picked), onlyChild(db("ElementTypes"), "Veneer E-max").get("color"));
        TestApp.waitUntil("edit listed", () -> rowWithText(list, "Veneer E-max") != null);

        rowWithText(list, "Veneer E-max").findViewById(R.id.v2_typesProsthesis_list_item_cv).performClick();
        Activity again = TestApp.startNext(types);
        again.findViewById(R.id.imageButton_delete).performClick();
        // Deleting opens a list dialog, and clicking its first row is what leads to the screen
        // finishing.
        TestApp.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        TestApp.waitUntil("deleted", again::isFinishing);
        returnResult(again, types);
        // Success means the renamed row no longer shows in the list.
        TestApp.waitUntil("gone from list", () -> rowWithText(list, "Veneer E-max") == null);
    }


    /**
     * Creates an element and renames it, then builds a rise on it and renames that too. Finally it
     * checks that the new order form offers both under their new names.
     */
    @Test
    public void elementAndRiseElementAreAddedEditedAndOfferedInTheOrderForm() {
        SettingsActivity settings = openSettings();
        Activity elements = open(settings, R.string.managing_elements_prothesis);
        elements.findViewById(R.id.v2_elementsProsthesis_list_fragment_add).performClick();
        Activity add = TestApp.startNext(elements);
        TestApp.type(add.getWindow().getDecorView(), R.id.v2_element_prosthesis_add_name, "Pin");
        typeAmount(add.findViewById(R.id.v2_element_prosthesis_add_price), "15");
        add.findViewById(R.id.v2_element_prosthesis_add_fragment_done).performClick();
        TestApp.waitUntil("element saved", add::isFinishing);
        returnResult(add, elements);
        // onlyChild asserts that exactly one enabled Pin record exists; its return value is not
        // needed here.
        onlyChild(db("MainElements"), "Pin");
        RecyclerView list = elements.findViewById(R.id.v2_elementsProsthesis_list_fragment_rv);
        TestApp.waitUntil("element listed", () -> rowWithText(list, "Pin") != null);
        rowWithText(list, "Pin").findViewById(R.id.v2_riseElements_list_item_cv).performClick();
        Activity details = TestApp.startNext(elements);
        details.findViewById(R.id.imageButton_edit).performClick();
        Activity edit = TestApp.startNext(details);
        TestApp.waitUntil("edit form filled", () -> "Pin".equals(text(edit, R.id.v2_elementProsthesis_edit_name)));
        TestApp.type(edit.getWindow().getDecorView(), R.id.v2_elementProsthesis_edit_name, "Gold pin");
        edit.findViewById(R.id.v2_element_prosthesis_edit_fragment_done).performClick();
        returnResult(edit, details);
        TestApp.waitUntil("edit saved", details::isFinishing);
        // The element's firebaseRef is kept so the test can check that the rise links to it.
        String elementId = (String) onlyChild(db("MainElements"), "Gold pin").get("firebaseRef");

        Activity rises = open(settings, R.string.managing_rises);
        rises.findViewById(R.id.fabAddRiseElement).performClick();
        TestApp.idle();
        TestApp.type(rises.getWindow().getDecorView(), R.id.inputRiseElementName, "Urgent");
        TestApp.type(rises.getWindow().getDecorView(), R.id.inputRiseElementPercent, "20");
        tick(rises.findViewById(R.id.spinnerElementsProsthesis), "Gold pin");
        rises.findViewById(R.id.fabSaveEditing).performClick();
        // The rise form and the rise list share one activity, so the add button coming back shows
        // that the form closed after saving.
        TestApp.waitUntil("back on the list", () -> rises.findViewById(R.id.fabAddRiseElement) != null);
        // The rise stores its elements as a list of firebaseRef strings, here with one entry.
        assertEquals(List.of(elementId), onlyChild(db("ExtraElements"), "Urgent").get("mainElement"));
        // The list shown on return was read before the save reached the lab's data: it shows the
        // new rise once the screen is opened again.
        rises.finish();
        Activity risesAgain = open(settings, R.string.managing_rises);
        TestApp.waitUntil("rise listed", () -> rowWithText(risesAgain.findViewById(R.id.rvRiseElements), "Urgent") != null);
        rowWithText(risesAgain.findViewById(R.id.rvRiseElements), "Urgent").findViewById(R.id.v2_riseElements_list_item_cv).performClick();
        TestApp.idle();
        TestApp.waitUntil("rise details", () -> "Gold pin".equals(text(risesAgain, R.id.tvSelectedElementProsthesis)));
        // Editing a rise starts from the options menu rather than from a button.
        shadowOf(risesAgain).clickMenuItem(R.id.action_edit);
        TestApp.waitUntil("rise form filled", () -> "Urgent".equals(text(risesAgain, R.id.inputRiseElementName)));
        TestApp.type(risesAgain.getWindow().getDecorView(), R.id.inputRiseElementName, "Urgent work");
        risesAgain.findViewById(R.id.fabSaveEditing).performClick();
        TestApp.waitUntil("rise details again", () -> "Urgent work".equals(text(risesAgain, R.id.tvRiseElementTitle)));
        // Renaming must keep the 20 percent, stored under amount.default as 20.0.
        assertEquals(20.0, ((Number) ((Map<?, ?>) onlyChild(db("ExtraElements"), "Urgent work").get("amount")).get("default")).doubleValue(), 0.001);

        // The new order form offers both.
        DetailAddTabsActivity form = openOrderForm();
        // choices leaves each spinner's list dialog open, and these two calls open one dialog
        // each.
        assertTrue(choices(form.findViewById(R.id.v2_detail_add_fragment_step3_multiSpinnerElementsProsthesis)).contains("Gold pin"));
        assertTrue(choices(form.findViewById(R.id.v2_detail_add_fragment_step3_multiSpinnerRiseElements)).contains("Urgent work"));
    }

    /**
     * Tries three incomplete rise forms and expects each save to be refused with the same toast.
     * Nothing may be stored and the form must stay open.
     */
    @Test
    public void riseElementWithoutNameCriterionOrPercentIsRefused() {
        SettingsActivity settings = openSettings();
        createElement("Pin");
        Activity rises = open(settings, R.string.managing_rises);
        rises.findViewById(R.id.fabAddRiseElement).performClick();
        TestApp.idle();
        TestApp.type(rises.getWindow().getDecorView(), R.id.inputRiseElementPercent, "20");
        // Each tick clicks the same Pin row, so the three calls alternate its check: selected
        // here, cleared in the second case, selected again in the third.
        tick(rises.findViewById(R.id.spinnerElementsProsthesis), "Pin");
        saveIsRefused(rises);

        // A name but no type or element chosen.
        tick(rises.findViewById(R.id.spinnerElementsProsthesis), "Pin");
        TestApp.type(rises.getWindow().getDecorView(), R.id.inputRiseElementName, "Urgent");
        saveIsRefused(rises);

        // A name and an element, but the percent is a lone decimal point.
        tick(rises.findViewById(R.id.spinnerElementsProsthesis), "Pin");
        TestApp.type(rises.getWindow().getDecorView(), R.id.inputRiseElementPercent, ".");
        saveIsRefused(rises);
        // db returns an empty map when the node holds nothing, so isEmpty shows that no rise was
        // written.
        assertTrue(db("ExtraElements").isEmpty());
        assertNotNull(rises.findViewById(R.id.fabSaveEditing));
    }

    /**
     * Clears earlier toasts so the assertion reads only the toast raised by this save tap.
     */
    private static void saveIsRefused(Activity rises) {
        ShadowToast.reset();
        rises.findViewById(R.id.fabSaveEditing).performClick();
        TestApp.idle();
        assertEquals(rises.getString(R.string.some_required_fields_are_not_filled), ShadowToast.getTextOfLatestToast());
    }

    /**
     * First rejects a full name that contains a digit. Then it saves a valid currency and checks
     * that it reaches Settings and the element prices.
     */
    @Test
    public void currencyIsStoredAndShownInPricesButNotWithDigits() {
        SettingsActivity settings = openSettings();
        createElement("Pin");
        Activity currency = open(settings, R.string.currency);
        View root = currency.getWindow().getDecorView();
        TestApp.type(root, R.id.currency_full_name, "Euro2");
        TestApp.type(root, R.id.currency_short_name, "EUR");
        currency.findViewById(R.id.currency_activity_done).performClick();
        TestApp.idle();
        // The screen stays open and the error is set on the name field itself.
        assertFalse(currency.isFinishing());
        assertEquals(currency.getString(R.string.has_numbers), ((TextView) currency.findViewById(R.id.currency_full_name)).getError().toString());

        TestApp.type(root, R.id.currency_full_name, "Euro");
        currency.findViewById(R.id.currency_activity_done).performClick();
        TestApp.waitUntil("currency saved", currency::isFinishing);
        Map<String, Object> stored = db("Settings");
        assertEquals("Euro", stored.get("currencyName"));
        assertEquals("EUR", stored.get("currencySymbol"));
        Activity elements = open(settings, R.string.managing_elements_prothesis);
        // createElement stored a price of 10.0, so the list row should read 10.00 followed by the
        // new symbol EUR.
        TestApp.waitUntil("price in euro", () -> rowWithText(elements.findViewById(R.id.v2_elementsProsthesis_list_fragment_rv), "10.00 EUR") != null);
    }

    @Test
    public void themeChoiceIsStoredAndShownNextTime() {
        SettingsActivity settings = openSettings();
        Activity theme = open(settings, R.string.theme);
        ListView themes = theme.findViewById(R.id.theme_list);
        assertTrue(themes.getAdapter().getCount() > 1);
        String second = (String) themes.getAdapter().getItem(1);
        // Clicking row 1 stores that row's text as the theme at once, with no confirm step.
        shadowOf(themes).performItemClick(1);
        assertEquals(second, SharedPreferenceHelper.getTheme(theme));
        Activity again = open(settings, R.string.theme);
        // A fresh theme screen marks the stored choice, position 1, as checked.
        assertEquals(1, ((ListView) again.findViewById(R.id.theme_list)).getCheckedItemPosition());
    }

    // ---------------------------------------------------------------- steps


    private static MainMenuActivity menu;

    /** Opens the spinner's list, ticks the row with the given text and confirms. */
    private static void tick(View multiSpinner, String item) {
        // Polls choices until the list dialog holds the row. Each try taps the spinner, and the
        // dialog from the last try is the one left open and used below.
        TestApp.waitUntil("choices loaded", () -> choices(multiSpinner).contains(item));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every row with matching text is clicked, not only the first. The null view and the
            // id equal to the position fill the click call's arguments.
            if (item.equals(list.getAdapter().getItem(i).toString())) list.performItemClick(null, i, i);
        }
        // The positive button applies the ticks; without it the selection is not confirmed.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    /** Taps the multi-choice spinner and reads the rows of the list it opens (left open). */
    private static List<String> choices(View multiSpinner) {
        List<String> out = new ArrayList<>();
        // The latest dialog is remembered before the tap so that an old dialog is not mistaken for
        // the list this tap opens.
        Dialog before = ShadowDialog.getLatestDialog();
        multiSpinner.performClick();
        TestApp.idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        // No new dialog, a dialog of another kind, or a dialog without a list all give an empty
        // result, which keeps tick's wait going instead of failing.
        if (shown == before || !(shown instanceof AlertDialog) || ((AlertDialog) shown).getListView() == null) return out;
        ListView list = ((AlertDialog) shown).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(list.getAdapter().getItem(i).toString());
        return out;
    }

    /** Works, +, a type and a tooth on the chart, then the next step: the order form. */
    private static DetailAddTabsActivity openOrderForm() {
        // Seeds a doctor and a type first so the works list and the type list have rows. It relies
        // on the menu field set by openSettings.
        createDoctor("House");
        createType("Crown");
        RecyclerView items = menu.findViewById(R.id.v2_main_menu_list_fragment_rv);
        // settle lets layout run, since the view holder at position 0 is null until the list has
        // been laid out.
        settle();
        items.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.v2_main_menu_list_item_cardView).performClick();
        TestApp.idle();
        Activity works = TestApp.startNext(menu);
        works.findViewById(R.id.v2_details_doctor_list_tab_add).performClick();
        DetailAddActivity add = (DetailAddActivity) TestApp.startNext(works);
        settle();
        RecyclerView types = add.findViewById(R.id.detail_add_fragment_rv);
        TestApp.waitUntil("types listed", () -> rowWithText(types, "Crown") != null);
        // clickIn finds the first view inside the row that has a click listener, since the
        // clickable part is not named here.
        clickIn(rowWithText(types, "Crown"));
        settle();
        View chart = add.findViewById(R.id.v2_detail_add_fragment_step1_teethView);
        touch(chart, 1950, 300); // tooth 11
        touch(chart, 2300, 4800); // the chart's "next" button
        TestApp.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // next step
        TestApp.idle();
        DetailAddTabsActivity form = (DetailAddTabsActivity) TestApp.startNext(add);
        settle();
        return form;
    }

    /** A point of the teeth chart, in its 8019-unit grid. */
    private static void touch(View chart, float gx, float gy) {
        // Grid coordinates are scaled by the chart's height alone. For a chart 1000 pixels high
        // the scale is about 0.1247, so grid point 1950 lands near pixel 243.
        float scale = chart.getHeight() / 8019f;
        long now = SystemClock.uptimeMillis();
        // A down followed by an up at the same point and time makes a tap.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, gx * scale, gy * scale, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, gx * scale, gy * scale, 0));
        TestApp.idle();
    }

    /**
     * Searches depth-first for the first view with a click listener and clicks it. Returns that
     * click's result, or false when no such view is found.
     */
    private static boolean clickIn(View view) {
        if (view.hasOnClickListeners()) return view.performClick();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickIn(((ViewGroup) view).getChildAt(i))) return true;
            }
        }
        return false;
    }

    /**
     * Advances the main looper five times by 50 ms, 250 ms in all, so delayed posts run before
     * TestApp.idle.
     */
    private static void settle() {
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        TestApp.idle();
    }

    // ---------------------------------------------------------------- set up before, through the repositories

    private static void createElement(String name) {
        // A one-slot array lets the anonymous callback flip a flag that the wait condition reads.
        boolean[] done = {false};
        // The element is created with a price of 10.0, which the currency test looks for as 10.00.
        ElementProsthesisRepo.Companion.getInstance().createElementProsthesis(new ElementProsthesis("-1", name, 10.0, 1, true),
                new ElementProsthesisRepo.OnElementProsthesisSavedCallback() {
                    @Override public void onElementProsthesisSaved(ElementProsthesis e) { done[0] = true; }
                    @Override public void onFailure() { throw new AssertionError("element not saved"); }
                });
        TestApp.waitUntil("element saved", () -> done[0]);
    }

    private static void createDoctor(String surname) {
        boolean[] done = {false};
        DoctorRepo.Companion.getInstance().createDoctor(new Doctor("-1", surname, "Greg", "", "", "", "", "", "", "", 0, 0.0, 1, 1, 1),
                null, new DoctorRepo.OnDoctorSavedCallback() {
                    @Override public void onDoctorSaved(Doctor doctor) { done[0] = true; }
                    @Override public void onFailure() { throw new AssertionError("doctor not saved"); }
                });
        TestApp.waitUntil("doctor saved", () -> done[0]);
    }

    private static void createType(String name) {
        boolean[] done = {false};
        // The type gets a price of 100.0 and the colour 0xFF3366CC. Its title is what
        // openOrderForm looks for in the type list.
        TypeProsthesisRepo.Companion.getInstance().createTypeProsthesis(
                new TypeProsthesis("-1", name, 100.0, 0xFF3366CC, 0, 0, 0, 0, "general", true),
                new TypeProsthesisRepo.OnTypeProsthesisSavedCallback() {
                    @Override public void onTypeProsthesisSaved(TypeProsthesis t) { done[0] = true; }
                    @Override public void onFailure() { throw new AssertionError("type not saved"); }
                });
        TestApp.waitUntil("type saved", () -> done[0]);
    }

    private static SettingsActivity openSettings() {
        // Each call signs in a new admin with a fresh address and replaces the static menu.
        menu = TestApp.adminOnMenu(TestApp.newEmail(), "secret1");
        String label = menu.getString(R.string.mainMenu_Settings);
        // The menu row may not be laid out at once, so the test waits for it before tapping.
        TestApp.waitUntil("main menu", () -> rowWithText(menu.findViewById(R.id.v2_main_menu_list_fragment_rv), label) != null);
        rowWithText(menu.findViewById(R.id.v2_main_menu_list_fragment_rv), label).findViewById(R.id.v2_main_menu_list_item_cardView).performClick();
        TestApp.idle();
        return (SettingsActivity) TestApp.startNext(menu);
    }

    /** Taps the settings entry with the given label and builds the screen it starts. */
    private static Activity open(SettingsActivity settings, int label) {
        RecyclerView rv = settings.findViewById(R.id.v2_settings_list_fragment_rv);
        // Labels are compared as resolved strings, so the lookup follows whatever text the current
        // resources give.
        TestApp.waitUntil("settings list", () -> rowWithText(rv, settings.getString(label)) != null);
        rowWithText(rv, settings.getString(label)).findViewById(R.id.v2_settings_list_item_cardView).performClick();
        TestApp.idle();
        return TestApp.startNext(settings);
    }

    /** Touches a dot of the colour picker that is open and confirms; returns the colour chosen. */
    private static int pickColour() {
        TestApp.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView picker = find(dialog.getWindow().getDecorView(), ColorPickerView.class);
        assertNotNull(picker);
        TestApp.waitUntil("picker laid out", () -> picker.getWidth() > 0);
        // The touch lands at 90% of the width, on the vertical middle. For a picker 400 pixels
        // wide that is x 360.
        float x = picker.getWidth() * 0.9f, y = picker.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        int colour = picker.getSelectedColor();
        // Guards against a touch that missed, since equal red and green channels would mean the
        // grey the picker opens with.
        assertTrue("a vivid colour, not the grey it opens with", Color.red(colour) != Color.green(colour));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        return colour;
    }

    /** Hands the result of a finished screen to the one that started it for a result. */
    private static void returnResult(Activity child, Activity parent) {
        // Robolectric does not pass results between activities by itself. receiveResult hands the
        // child's starting intent, result code and data to the parent's result handling.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        TestApp.idle();
    }

    // ---------------------------------------------------------------- reading

    private static Object read(DatabaseReference ref) {
        // An AtomicReference carries the value out of the listener, and null means no answer has
        // come yet.
        AtomicReference<Object> value = new AtomicReference<>();
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Object v = snapshot.getValue(Object.class);
                // An absent node gives a null value. It is replaced by an empty map so the wait
                // below can still end and callers see an empty node.
                value.set(v != null ? v : new java.util.HashMap<>());
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        TestApp.waitUntil("database read", () -> value.get() != null);
        return value.get();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> db(String node) {
        // Every node read here sits under Users, then under the session's master technician
        // reference.
        return (Map<String, Object>) read(FirebaseDatabase.getInstance().getReference().child("Users")
                .child(SessionProvider.Companion.getInstance().getMasterTechnicianRef()).child(node));
    }

    /** The only enabled child whose name is the given one. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> onlyChild(Map<String, Object> node, String name) {
        // Records without an enabled field count as enabled, and only an explicit false excludes
        // one, so a disabled leftover with the same title does not break the count.
        List<Map<String, Object>> found = new ArrayList<>();
        for (Object child : node.values()) {
            Map<String, Object> m = (Map<String, Object>) child;
            if (name.equals(m.get("title")) && !Boolean.FALSE.equals(m.get("enabled"))) found.add(m);
        }
        // Zero or several matches fail, and the whole node is printed in the message.
        assertEquals("children named " + name + " in " + node, 1, found.size());
        return found.get(0);
    }

    /** Types into the text field inside an amount input. */
    private static void typeAmount(View amountInput, String text) {
        // The amount input is a composite view, and its first EditText in depth-first order
        // receives the text directly.
        find(amountInput, android.widget.EditText.class).setText(text);
    }

    private static String hex(int colour) {
        // Alpha is dropped and six hex digits are kept, so 0xFF3366CC becomes #3366CC.
        return String.format("#%06X", colour & 0xFFFFFF);
    }

    private static String text(Activity a, int id) {
        TextView view = a.findViewById(id);
        // A missing view gives null instead of throwing, so wait conditions can call this before
        // the view exists.
        return view == null ? null : view.getText().toString();
    }

    static View rowWithText(RecyclerView rv, String text) {
        // Only attached children are searched, so a row must be laid out to be found. A null list
        // gives null.
        if (rv == null) return null;
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (hasText(rv.getChildAt(i), text)) return rv.getChildAt(i);
        }
        return null;
    }

    static boolean hasText(View v, String text) {
        // The text must match exactly and the view must be shown, so hidden copies of the text do
        // not count.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static <T> T find(View v, Class<T> cls) {
        // Pre-order search: the root itself is checked first, then the children in order. It
        // returns the first match, or null when there is none.
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) return t;
            }
        }
        return null;
    }
}
