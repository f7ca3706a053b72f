/*
 * Exercises the work-statistics screen for an admin lab. Each test saves prosthesis types and
 * elements through their repos and writes teeth and elements onto orders as JSON strings built by
 * teeth and elements. It then opens Statistics through the date-mode dialog and presses the button
 * that shows results. rows flattens each list row into its visible text, so one assertion such as
 * [Crown 3, Bridge 1] checks every row at once. The tests press back before picking new dates with
 * pickDate and showing results again.
 */
package com.quatetia.adtd.adtlab.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity;
import com.quatetia.adtd.adtlab.activity.statistic.StatisticActivity;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.repositories.elements_prosthesis.ElementProsthesisRepo;
import com.quatetia.adtd.adtlab.appCore.repositories.type_prosthesis.TypeProsthesisRepo;
import com.quatetia.adtd.adtlab.testutil.TestApp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Statistics: a period's orders counted by prosthesis type and element, and listed. */
@RunWith(RobolectricTestRunner.class)
public class StatisticJobTest {

    /**
     * Stops Koin through TestApp after each test, pass or fail.
     */
    @After
    public void tearDown() {
        TestApp.stopKoin();
    }

    @Test
    public void periodOrdersAreCountedByTypeAndElement() {
        MainMenuActivity menu = TestApp.adminOnMenu(TestApp.newEmail(), "secret1");
        String petrov = TestApp.doctor("Petrov");
        // Each call saves a type or element and returns its stored id, which the order JSON then
        // refers to.
        String crown = type("Crown"), bridge = type("Bridge");
        String implant = element("Implant");
        long now = System.currentTimeMillis();
        Detail first = Lab.order(petrov, "Ivanova", 500, 0, 0, now - Lab.DAY);
        // Ivanova has crowns on 11 and 12, a bridge on 21 and two implants; Smirnov has a crown on
        // 31 and one implant.
        first.teeth = teeth(crown, "11", crown, "12", bridge, "21");
        first.elementsProsthesis = elements(implant, 2);
        Detail second = Lab.order(petrov, "Smirnov", 300, 0, 0, now - Lab.DAY);
        second.teeth = teeth(crown, "31");
        second.elementsProsthesis = elements(implant, 1);
        Lab.create(first, second);

        StatisticActivity statistic = open(menu, 0);
        // buttonChangeLogin shows the results here; they appear later, hence the waits.
        statistic.findViewById(R.id.buttonChangeLogin).performClick();
        TestApp.waitUntil("types counted", () -> rows(statistic, R.id.statistic_type_prostheses_list_rv).size() == 2);
        // Types are counted per tooth, not per order: 11, 12 and 31 give Crown 3, and 21 gives
        // Bridge 1.
        assertEquals("[Crown 3, Bridge 1]", rows(statistic, R.id.statistic_type_prostheses_list_rv).toString());
        TestApp.waitUntil("elements counted", () -> !rows(statistic, R.id.statistic_element_prosthesis_list_rv).isEmpty());
        // Element counts add up across orders: 2 + 1 = 3 implants.
        assertEquals("[Implant 3]", rows(statistic, R.id.statistic_element_prosthesis_list_rv).toString());
        // Three rows for two orders: the first begins with the doctor's name, and the next two
        // hold the patients.
        TestApp.waitUntil("orders listed", () -> rows(statistic, R.id.rvStatisticOrdersList).size() == 3);
        List<String> orders = rows(statistic, R.id.rvStatisticOrdersList);
        assertTrue(orders.get(0).startsWith("Petrov"));
        assertTrue(orders.get(1).contains("Ivanova"));
        assertTrue(orders.get(2).contains("Smirnov"));

        // A period a year back holds no orders: every tab says so.
        statistic.onBackPressed();
        // The period from 400 to 300 days back holds neither order.
        TestApp.idle();
        pickDate(statistic, R.id.tv_initial_date, now - 400 * Lab.DAY);
        pickDate(statistic, R.id.tv_end_date, now - 300 * Lab.DAY);
        statistic.findViewById(R.id.buttonChangeLogin).performClick();
        // tvNoStatistic may be absent until the empty result is drawn, hence the null check.
        TestApp.waitUntil("nothing counted", () -> statistic.findViewById(R.id.tvNoStatistic) != null
                && statistic.findViewById(R.id.tvNoStatistic).isShown());
        // The type list is hidden, not merely empty, and the orders list has no rows.
        assertEquals(View.GONE, statistic.findViewById(R.id.statistic_type_prostheses_list_rv).getVisibility());
        assertTrue(rows(statistic, R.id.rvStatisticOrdersList).isEmpty());
    }

    @Test
    public void byDueDateOneDoctorsOrdersAreCounted() {
        MainMenuActivity menu = TestApp.adminOnMenu(TestApp.newEmail(), "secret1");
        String petrov = TestApp.doctor("Petrov"), sidorov = TestApp.doctor("Sidorov");
        String crown = type("Crown"), bridge = type("Bridge");
        long now = System.currentTimeMillis();
        // Petrov's order would add a Crown and a Bridge if it got past the doctor filter.
        Detail petrovs = Lab.order(petrov, "Ivanova", 500, 0, 0, now - Lab.DAY);
        petrovs.teeth = teeth(crown, "11", bridge, "21");
        // Taken in two months ago, due yesterday: counted by its due date.
        Detail sidorovs = Lab.order(sidorov, "Kuznetsova", 300, 0, 0, now - Lab.DAY);
        // Moving the creation date 60 days back leaves only the date given to Lab.order near the
        // present.
        sidorovs.dateCreated = now - 60 * Lab.DAY;
        sidorovs.teeth = teeth(bridge, "31", bridge, "32");
        Lab.create(petrovs, sidorovs);

        // Mode 1 counts orders by due date.
        StatisticActivity statistic = open(menu, 1);
        android.widget.Spinner doctors = statistic.findViewById(R.id.spinner_doctor);
        // Three spinner entries for the lab's two doctors; the loop selects the entry whose _id is
        // Sidorov's.
        TestApp.waitUntil("doctors offered", () -> doctors.getCount() == 3);
        for (int i = 0; i < doctors.getCount(); i++) {
            if (sidorov.equals(((com.quatetia.adtd.adtlab.appCore.models.Doctor) doctors.getItemAtPosition(i))._id)) doctors.setSelection(i);
        }
        // Lets the spinner selection settle before results are shown.
        TestApp.idle();
        statistic.findViewById(R.id.buttonChangeLogin).performClick();
        TestApp.waitUntil("types counted", () -> !rows(statistic, R.id.statistic_type_prostheses_list_rv).isEmpty());
        // Only Sidorov's two bridges, on 31 and 32, are counted; Petrov's crown and bridge stay
        // out.
        assertEquals("[Bridge 2]", rows(statistic, R.id.statistic_type_prostheses_list_rv).toString());
        // Kuznetsova's order is the second of two rows.
        TestApp.waitUntil("orders listed", () -> rows(statistic, R.id.rvStatisticOrdersList).size() == 2);
        assertTrue(rows(statistic, R.id.rvStatisticOrdersList).get(1).contains("Kuznetsova"));
    }

    /** The same period shown a second time still says it has no elements. */
    @Test
    public void periodWithoutElementsShownAgainStillHasNone() {
        MainMenuActivity menu = TestApp.adminOnMenu(TestApp.newEmail(), "secret1");
        long now = System.currentTimeMillis();
        // The only order has one crown and no elements, and is dated yesterday, inside the 3-day
        // range picked below.
        Detail order = Lab.order(TestApp.doctor("Petrov"), "Ivanova", 500, 0, 0, now - Lab.DAY);
        order.teeth = teeth(type("Crown"), "11");
        Lab.create(order);

        StatisticActivity statistic = open(menu, 0);
        pickDate(statistic, R.id.tv_initial_date, now - 3 * Lab.DAY);
        pickDate(statistic, R.id.tv_end_date, now);
        // Shows the same period twice, pressing back in between; both passes must find the element
        // list's empty message and the same [Crown 1].
        for (int shown = 0; shown < 2; shown++) {
            statistic.findViewById(R.id.buttonChangeLogin).performClick();
            // tvNoStatistic is looked up in the element list's parent, so it is that list's own
            // empty message and not another tab's.
            TestApp.waitUntil("no elements, viewing " + (shown + 1), () -> statistic.findViewById(R.id.statistic_element_prosthesis_list_rv) != null
                    && ((View) statistic.findViewById(R.id.statistic_element_prosthesis_list_rv).getParent())
                    .findViewById(R.id.tvNoStatistic).isShown());
            assertEquals("[Crown 1]", rows(statistic, R.id.statistic_type_prostheses_list_rv).toString());
            statistic.onBackPressed();
            TestApp.idle();
        }
    }

    /** Statistics from the main menu; the first time the lab picks which date counts (0: creation,
     *  1: due date). */
    private static StatisticActivity open(MainMenuActivity menu, int dateMode) {
        // Opening Statistics first shows the date-mode dialog, so no activity has started yet and
        // openFromMenu returns null.
        assertEquals(null, Lab.openFromMenu(menu, R.string.mainMenu_WorkStatistic));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, dateMode, dateMode);
        // The item click at position dateMode picks the mode; idle lets the activity start be
        // queued before startNext takes it.
        TestApp.idle();
        return (StatisticActivity) TestApp.startNext(menu);
    }

    /**
     * Opens the field's date dialog and sets it to the calendar day of the given time in the
     * default time zone. Calendar's zero-based month is what updateDate expects. Then it confirms.
     */
    private static void pickDate(Activity activity, int field, long time) {
        activity.findViewById(field).performClick();
        TestApp.idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    /** The rows of a list as "name count". */
    private static List<String> rows(Activity activity, int id) {
        // A missing list or adapter gives an empty result instead of failing. Each row's texts are
        // joined depth-first with spaces and trimmed, so Crown and 3 become Crown 3.
        List<String> rows = new ArrayList<>();
        RecyclerView rv = activity.findViewById(id);
        for (int i = 0; rv != null && rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            StringBuilder text = new StringBuilder();
            collect(Lab.row(rv, i), text);
            rows.add(text.toString().trim());
        }
        return rows;
    }

    private static void collect(View view, StringBuilder out) {
        // Only the TextView's own visibility is checked, so a visible text inside a hidden parent
        // is still collected.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) out.append(((TextView) view).getText()).append(' ');
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * Arguments come in pairs of type id then tooth, so their count must be even or i + 1 runs
     * past the end. For example, teeth(crown, "11", bridge, "21") gives a teeth array of two
     * objects; a comma goes before each object after the first.
     */
    private static String teeth(String... typeAndTooth) {
        StringBuilder json = new StringBuilder("{\"teeth\":[");
        for (int i = 0; i < typeAndTooth.length; i += 2) {
            if (i > 0) json.append(',');
            json.append("{\"tooth\":\"").append(typeAndTooth[i + 1]).append("\",\"typeProsthesis\":\"")
                    .append(typeAndTooth[i]).append("\",\"tooth_color\":\"-16777216\"}");
        }
        return json.append("]}").toString();
    }

    /**
     * One element entry, with its count written as a string.
     */
    private static String elements(String element, int count) {
        return "{\"elementsProsthesis\":[{\"elementProsthesis\":\"" + element + "\",\"count\":\"" + count + "\"}]}";
    }

    private static String type(String name) {
        // A one-slot array lets the anonymous callback hand the id back.
        String[] id = new String[1];
        TypeProsthesisRepo.Companion.getInstance().createTypeProsthesis(
                new TypeProsthesis("-1", name, 100, 0xFF3366CC, 0, 0, 0, 0, "general", true),
                new TypeProsthesisRepo.OnTypeProsthesisSavedCallback() {
                    @Override public void onTypeProsthesisSaved(TypeProsthesis saved) { id[0] = saved._id; }
                    @Override public void onFailure() { throw new AssertionError("type not saved"); }
                });
        // Waits until the id has been reported and the repo also serves a named type for it, so
        // orders written next can refer to it.
        TestApp.waitUntil("type " + name, () -> id[0] != null
                && TypeProsthesisRepo.Companion.getInstance().getTypeProsthesis(id[0]).name != null);
        return id[0];
    }

    private static String element(String name) {
        String[] id = new String[1];
        // Same pattern as type: store the id from the callback, and fail with AssertionError if
        // the save fails.
        ElementProsthesisRepo.Companion.getInstance().createElementProsthesis(new ElementProsthesis("-1", name, 50, 0, true),
                new ElementProsthesisRepo.OnElementProsthesisSavedCallback() {
                    @Override public void onElementProsthesisSaved(ElementProsthesis saved) { id[0] = saved._id; }
                    @Override public void onFailure() { throw new AssertionError("element not saved"); }
                });
        // Waits until the element can be read back by its id with a name.
        TestApp.waitUntil("element " + name, () -> id[0] != null
                && ElementProsthesisRepo.Companion.getInstance().getElementProsthesis(id[0]).name != null);
        return id[0];
    }
}
