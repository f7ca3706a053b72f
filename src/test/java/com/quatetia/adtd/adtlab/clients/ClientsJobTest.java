/*
 * Robolectric tests that drive the doctors screens from the main menu of a freshly registered
 * admin. They add, edit, search, price, open and delete doctors by clicking real views. Each child
 * screen is started from its parent, and its result is handed back by hand so the parent can
 * react. Database contents are then checked by reading the session's doctor reference once. Koin
 * is stopped after every test so the next test can start its own app.
 */
package com.quatetia.adtd.adtlab.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.clients.ClientAddActivity;
import com.quatetia.adtd.adtlab.activity.clients.ClientDetailsActivity;
import com.quatetia.adtd.adtlab.activity.clients.ClientEditActivity;
import com.quatetia.adtd.adtlab.activity.clients.ClientsListActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailAddActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailsByDoctorListActivity;
import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.activity.prices.PriceDetailsActivity;
import com.quatetia.adtd.adtlab.activity.prices.PriceEditActivity;
import com.quatetia.adtd.adtlab.activity.prices.PricesListActivity;
import com.quatetia.adtd.adtlab.activity.prices.PricesSelectCategoryActivity;
import com.quatetia.adtd.adtlab.session.SessionProvider;
import com.quatetia.adtd.adtlab.testutil.TestApp;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ClientsJobTest {

    /**
     * Koin is global, so it must be stopped after each test or the next test's TestApp calls would
     * find it still running.
     */
    @After
    public void tearDown() {
        TestApp.stopKoin();
    }

    /** Registers an admin with a paid plan and opens Doctors from the main menu. */
    static ClientsListActivity openDoctors() {
        // TestApp.newEmail() gives each test its own account, so doctors from earlier tests do not
        // appear in this list.
        MainMenuActivity menu = TestApp.adminOnMenu(TestApp.newEmail(), "secret1");
        row(menu.findViewById(R.id.v2_main_menu_list_fragment_rv), R.id.v2_main_menu_list_item_text, "Doctors")
                .findViewById(R.id.v2_main_menu_list_item_cardView).performClick();
        return (ClientsListActivity) TestApp.startNext(menu);
    }

    /** The row of a list whose text view shows the given text (rows are laid out one by one). */
    static View row(RecyclerView rv, int textId, String text) {
        // findRow returns the first row whose text contains the given text. For example, "Smith"
        // would also match "Smithson", so callers must pass text that only one row contains.
        View row = findRow(rv, textId, text);
        if (row == null) throw new AssertionError("No row " + text);
        return row;
    }

    /**
     * Walks the adapter positions one by one. Each position is scrolled to, then the list is
     * measured and laid out at a fixed 1080×1920. Without the layout pass,
     * findViewHolderForAdapterPosition returns null for rows that were never bound, and they would
     * be skipped.
     */
    static View findRow(RecyclerView rv, int textId, String text) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 1920);
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
            if (holder != null && ((TextView) holder.itemView.findViewById(textId)).getText().toString().contains(text))
                return holder.itemView;
        }
        // An empty adapter, or no matching row, gives null rather than an error, so this can be
        // polled inside TestApp.waitUntil.
        return null;
    }

    static RecyclerView doctorsRv(Activity list) {
        return list.findViewById(R.id.v2_doctors_list_fragment_rv);
    }

    /** Hands the result the finished screen set back to the screen that started it. */
    static void returnResult(Activity from, Activity to) {
        // The wait comes first so that the result code and intent read below are the ones the
        // screen set before finishing.
        TestApp.waitUntil("screen closes", from::isFinishing);
        // The finished screen's own starting intent is passed as the request, along with its
        // result code and data.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        TestApp.idle();
    }

    /** Adds a doctor through the add screen and returns to the list. */
    static void addDoctor(Activity list, String soname, String name, String phone) {
        // The add button on the list opens the add screen; the three fields are then typed into
        // its decor view and saved with the done button.
        list.findViewById(R.id.v2_doctors_list_fragment_add).performClick();
        Activity add = TestApp.startNext(list);
        assertTrue(add instanceof ClientAddActivity);
        TestApp.type(add.getWindow().getDecorView(), R.id.v2_doctor_add_soname, soname);
        TestApp.type(add.getWindow().getDecorView(), R.id.v2_doctor_add_name, name);
        TestApp.type(add.getWindow().getDecorView(), R.id.v2_doctor_add_phone, phone);
        add.findViewById(R.id.v2_doctors_add_fragment_done).performClick();
        returnResult(add, list);
    }

    static Activity openDoctor(Activity list, String name) {
        // Rows are matched on the surname text view and opened through their card view.
        row(doctorsRv(list), R.id.v2_doctors_list_item_soname, name)
                .findViewById(R.id.v2_doctors_list_item_cv).performClick();
        Activity details = TestApp.startNext(list);
        assertTrue(details instanceof ClientDetailsActivity);
        return details;
    }

    /** The doctors stored in the database stand-in, by full name. */
    static Map<String, Map<String, Object>> storedDoctors() {
        // Keys are lastName + " " + firstName. Empty names give the key " ", and two doctors with
        // the same full name leave only the last one read.
        Map<String, Map<String, Object>> out = new HashMap<>();
        // A single-value read. The map is filled only if the listener runs before TestApp.idle()
        // returns. onCancelled leaves it empty.
        SessionProvider.Companion.getInstance().getDoctorRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot d : snapshot.getChildren()) {
                    @SuppressWarnings("unchecked") Map<String, Object> v = d.getValue(Map.class);
                    out.put(v.get("lastName") + " " + v.get("firstName"), v);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        TestApp.idle();
        return out;
    }

    @Test
    public void doctorsAreAddedEditedFoundPricedAndDeleted() {
        ClientsListActivity list = openDoctors();
        addDoctor(list, "Ivanov", "Petr", "+100200300");
        addDoctor(list, "Smith", "John", "");
        // The list count is awaited first; only then is storage checked, where both saved records
        // must be present.
        TestApp.waitUntil("two doctors listed", () -> doctorsRv(list).getAdapter().getItemCount() == 2);
        assertEquals(2, storedDoctors().size());

        // Edit: details -> edit -> save, results go back to details and then to the list.
        Activity details = openDoctor(list, "Smith");
        details.findViewById(R.id.imageButton_edit).performClick();
        Activity edit = TestApp.startNext(details);
        assertTrue(edit instanceof ClientEditActivity);
        TestApp.type(edit.getWindow().getDecorView(), R.id.v2_doctor_edit_soname, "Smithson");
        edit.findViewById(R.id.v2_doctor_edit_fragment_done).performClick();
        // Results travel back in two hops: edit to details, then details to the list. The second
        // call waits for the details screen to finish once it has the edit result.
        returnResult(edit, details);
        returnResult(details, list);
        assertTrue(storedDoctors().containsKey("Smithson John"));

        // Search finds the edited doctor only.
        Toolbar toolbar = list.findViewById(R.id.v2_doctors_activity_toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // With submit false the query filters as typed. The lowercase "smithson" finding
        // "Smithson" shows that the filter ignores case.
        search.setQuery("smithson", false);
        TestApp.idle();
        assertEquals(1, doctorsRv(list).getAdapter().getItemCount());
        // Clearing the query must bring back both doctors.
        search.setQuery("", false);
        TestApp.idle();
        assertEquals(2, doctorsRv(list).getAdapter().getItemCount());

        // A doctor's own price for a prosthesis type.
        Activity ivanov = openDoctor(list, "Ivanov");
        // Opens the category chooser for this doctor's own prices and picks the prosthesis-type
        // category by its localized title.
        ivanov.findViewById(R.id.v2_doctor_details_btn_editDoctorPricesText).performClick();
        Activity categories = TestApp.startNext(ivanov);
        assertTrue(categories instanceof PricesSelectCategoryActivity);
        row(categories.findViewById(R.id.v2_pricesSelectCategory_list_fragment_rv), R.id.v2_pricesSelectCategory_list_item_text,
                categories.getString(R.string.price_for_doctor_typeProsthesisAdminText))
                .findViewById(R.id.v2_pricesSelectCategory_list_item_cardView).performClick();
        Activity prices = TestApp.startNext(categories);
        assertTrue(prices instanceof PricesListActivity);
        // The prices list and its adapter appear only after loading, so both are polled before any
        // row is searched.
        TestApp.waitUntil("prices", () -> prices.findViewById(R.id.v2_prices_list_fragment_rv) != null
                && ((RecyclerView) prices.findViewById(R.id.v2_prices_list_fragment_rv)).getAdapter() != null);
        RecyclerView priceRv = prices.findViewById(R.id.v2_prices_list_fragment_rv);
        TestApp.waitUntil("price names", () -> findRow(priceRv, R.id.v2_prices_list_item_name, "Metal ceramic") != null);
        row(priceRv, R.id.v2_prices_list_item_name, "Metal ceramic").findViewById(R.id.v2_prices_list_item_cv).performClick();
        Activity price = TestApp.startNext(prices);
        assertTrue(price instanceof PriceDetailsActivity);
        price.findViewById(R.id.imageButton_edit).performClick();
        Activity priceEdit = TestApp.startNext(price);
        assertTrue(priceEdit instanceof PriceEditActivity);
        ViewGroup sum = priceEdit.findViewById(R.id.v2_price_edit_price);
        ((EditText) sum.getChildAt(0)).setText("250");
        priceEdit.findViewById(R.id.v2_price_edit_fragment_done).performClick();
        returnResult(priceEdit, price);
        TestApp.waitUntil("price saved", price::isFinishing);
        // The doctor's stored firebaseRef is the key under which the type's amount map keeps this
        // doctor's price.
        String ivanovRef = (String) storedDoctors().get("Ivanov Petr").get("firebaseRef");
        // Compared with a tolerance of 0.001 because the amount is a double.
        assertEquals(250.0, SessionProvider.Companion.getInstance().getTypesProsthesis().stream()
                .filter(t -> t.name.equals("Metal ceramic")).findFirst().get().elementF.getAmount().get(ivanovRef), 0.001);

        // The doctor has no orders yet: no debt, an empty orders list whose button starts a new
        // order for this doctor.
        assertEquals(ivanov.getString(R.string.no_credit_doctor),
                ((TextView) ivanov.findViewById(R.id.v2_doctor_details_creditText)).getText().toString());
        // The orders button opens this doctor's orders list. The floating button becoming visible
        // is used as the sign that loading finished.
        ivanov.findViewById(R.id.v2_doctor_details_btn_works).performClick();
        Activity works = TestApp.startNext(ivanov);
        assertTrue(works instanceof DetailsByDoctorListActivity);
        TestApp.waitUntil("orders loaded", () -> works.findViewById(R.id.floatingActionButton).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) works.findViewById(R.id.rvOrders)).getAdapter().getItemCount());
        works.findViewById(R.id.floatingActionButton).performClick();
        // The new-order intent is only inspected, not launched: it must target DetailAddActivity
        // and carry this doctor under the "doctor" extra.
        Intent newOrder = shadowOf(works).getNextStartedActivity();
        assertEquals(DetailAddActivity.class.getName(), newOrder.getComponent().getClassName());
        assertEquals("Ivanov", ((Doctor) newOrder.getParcelableExtra("doctor")).soname);

        // Delete the other doctor: details -> delete -> OK.
        details = openDoctor(list, "Smithson");
        details.findViewById(R.id.imageButton_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the confirmation dialog's list is the delete choice.
        dialog.getListView().performItemClick(null, 0, 0);
        returnResult(details, list);
        TestApp.waitUntil("one doctor listed", () -> doctorsRv(list).getAdapter().getItemCount() == 1);
        // The record stays in storage with "enabled" set to false, while the list drops to one
        // doctor.
        assertEquals(false, storedDoctors().get("Smithson John").get("enabled"));
    }

    /** The add screen checks no field: a doctor with an empty name is saved and listed as is. */
    @Test
    public void doctorWithEmptyNameIsSavedAsTyped() {
        ClientsListActivity list = openDoctors();
        addDoctor(list, "", "", "");
        TestApp.waitUntil("doctor listed", () -> doctorsRv(list).getAdapter().getItemCount() == 1);
        // Both names are empty, so the key built by storedDoctors is a single space.
        Map<String, Object> stored = storedDoctors().get(" ");
        assertEquals(true, stored.get("enabled"));
    }

    /** A contact picked on the add screen puts its family name in the surname and its given name in the name. */
    @Test
    public void pickedContactFillsSurnameAndName() {
        ClientsListActivity list = openDoctors();
        list.findViewById(R.id.v2_doctors_list_fragment_add).performClick();
        Activity add = TestApp.startNext(list);
        // The phone's contacts app holds one contact, Petr Ivanov.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor rows = new MatrixCursor(new String[] {ContactsContract.Data._ID, ContactsContract.Data.MIMETYPE,
                        StructuredName.GIVEN_NAME, StructuredName.FAMILY_NAME});
                rows.addRow(new Object[] {1, StructuredName.CONTENT_ITEM_TYPE, "Petr", "Ivanov"});
                return rows;
            }

            @Override public boolean onCreate() { return true; }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        // READ_CONTACTS is granted before the search button is pressed; the test expects the pick
        // intent to be started straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        add.findViewById(R.id.imageButton_search).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The returned contact URI ends in "1", the same id as the provider's one row.
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1")));
        TestApp.idle();
        assertEquals("Ivanov", ((EditText) add.findViewById(R.id.v2_doctor_add_soname)).getText().toString());
        assertEquals("Petr", ((EditText) add.findViewById(R.id.v2_doctor_add_name)).getText().toString());
    }
}
