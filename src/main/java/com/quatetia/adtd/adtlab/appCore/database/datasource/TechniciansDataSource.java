/*
 * Manages technician rows through the content provider at mUri, including an active-orders counter
 * and a credit stored on each row, and seeds price rows for newly created technicians. newInstance
 * must run once with a Context before getInstance stops returning null; that Context is static and
 * serves every query. Every provider write here except the two deletes sets needSync and needGSync
 * to 1. deleteTechnician only hides a row by setting visible to 0, and every list and count query
 * filters on visible = 1. cursorToTechnician turns rows into Technician objects by column position
 * in allColumns order. createTechnician reads the current type, element and rise-element lists
 * from the other data sources to build the new technician's prices.
 */
package com.quatetia.adtd.adtlab.appCore.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.contentProviders.TechniciansContentProvider;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TechniciansDataSource {
    private static final String TAG = "TechniciansDataSource";
    private static TechniciansDataSource mInstance = null;
    /**
     * Static and set only by the first newInstance, so every call uses that first Context.
     */
    private static Context context;
    Uri mUri = TechniciansContentProvider.CONTENT_URI;
    private static final String TAG_DEBUG = "TechniciansDataSource";

    /**
     * Order is the contract with cursorToTechnician: index 8 is taskField, 10 activeOrders_count
     * read as int, 11 doctorsCredit as double, 12 to 14 the visible and sync flags, 15 password
     * and 16 is_admin.
     */
    private String[] allColumns = {
            "_id",
            "soname",
            "name",
            "patronymic",
            "phone",
            "email",
            "address",
            "inform",
            "taskField",
            "avatar",
            "activeOrders_count",
            "doctorsCredit",
            "visible",
            "needSync",
            "needGSync",
            "password",
            "is_admin"
    };

    /**
     * Projection used only for counting visible rows.
     */
    private String[] idColumn = {
            "_id"
    };

    /**
     * Returns null until newInstance has run.
     */
    public static TechniciansDataSource getInstance() {
        return mInstance;
    }
    public static void newInstance(Context context) {
        // Creates the singleton only once; later calls and their Context are ignored.
        if (mInstance == null)
            mInstance = new TechniciansDataSource(context);
    }
    private TechniciansDataSource(Context context) {
        TechniciansDataSource.context = context;
    }

    //region CRUD Operations
    public Technician createTechnician(Technician modalTechnician) {
        // Inserts a visible technician with activeOrders_count and doctorsCredit set to 0 whatever
        // the model holds, reads it back by the id from the returned URI, then seeds its prices.
        // If the insert gives no URI or the query no cursor, it returns an empty Technician and
        // adds no prices.
        ContentValues technician_cv = new ContentValues();

        technician_cv.put("soname", modalTechnician.soname);
        technician_cv.put("name", modalTechnician.name);
        technician_cv.put("patronymic", modalTechnician.patronymic);
        technician_cv.put("phone", modalTechnician.phone);
        technician_cv.put("email", modalTechnician.email);
        technician_cv.put("address", modalTechnician.address);
        technician_cv.put("inform", modalTechnician.inform);
        // The model field tackField is stored in the taskField column and read back from position
        // 8.
        technician_cv.put("taskField", modalTechnician.tackField);
        technician_cv.put("avatar", modalTechnician.avatar);
        technician_cv.put("activeOrders_count", 0);
        technician_cv.put("doctorsCredit", 0);
        technician_cv.put("visible", 1);
        technician_cv.put("needSync", 1);
        technician_cv.put("needGSync", 1);
        technician_cv.put("password", modalTechnician.password);
        technician_cv.put("is_admin", modalTechnician.isAdmin);

        Uri uri = context.getContentResolver().insert(mUri, technician_cv);

        if (uri != null) {
            // The second path segment of the returned URI is taken as the new _id.
            String technician_id = uri.getPathSegments().get(1);
            Cursor cursor = context.getContentResolver().query(
                    mUri, allColumns, "_id = ?", new String[]{technician_id}, null
            );
            Technician modalTechnicianResult;
            if (cursor != null) {
                cursor.moveToFirst();
                modalTechnicianResult = cursorToTechnician(cursor);
                cursor.close();

                // Prices need the stored _id, so they are added only after the row is read back.
                addPricesForTechnician(modalTechnicianResult);
                return modalTechnicianResult;
            }
        }
        return new Technician();
    }
    public Technician updateTechnician(Technician modalTechnician) {
        // Overwrites every column of the matching row from the model, counter and credit included,
        // and forces visible = 1, so updating a hidden technician makes it show up in lists again.
        // Returns the row as read back.
        String id = modalTechnician._id;

        ContentValues technician_cv = new ContentValues();

        technician_cv.put("soname", modalTechnician.soname);
        technician_cv.put("name", modalTechnician.name);
        technician_cv.put("patronymic", modalTechnician.patronymic);
        technician_cv.put("phone", modalTechnician.phone);
        technician_cv.put("email", modalTechnician.email);
        technician_cv.put("address", modalTechnician.address);
        technician_cv.put("inform", modalTechnician.inform);
        technician_cv.put("taskField", modalTechnician.tackField);
        technician_cv.put("avatar", modalTechnician.avatar);
        technician_cv.put("activeOrders_count", modalTechnician.activeOrdersCount);
        // techniciansCredit is stored in the doctorsCredit column.
        technician_cv.put("doctorsCredit", modalTechnician.techniciansCredit);
        technician_cv.put("visible", 1);
        technician_cv.put("needSync", 1);
        technician_cv.put("needGSync", 1);
        technician_cv.put("password", modalTechnician.password);
        technician_cv.put("is_admin", modalTechnician.isAdmin);

        context.getContentResolver().update(mUri, technician_cv, "_id = ?", new String[]{id});

        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{id}, null);
        if (cursor != null)
        {
            cursor.moveToFirst();
            Technician newTechnician = cursorToTechnician(cursor);
            cursor.close();
            return newTechnician;
        }
        return new Technician();
    }
    public void deleteTechnicianEnsure(Technician technician) {
        // Removes the row itself through the provider, unlike deleteTechnician; the technician's
        // price rows are not touched here.
        String id = technician._id;

        context.getContentResolver().delete(
                mUri, "_id = ?", new String[]{id}
        );
    }
    public void deleteTechnician(Technician modalTechnician) {
        // Hides the technician rather than removing it: the row is rewritten from the model with
        // visible = 0. It then drops out of every visible = 1 query but can still be found by
        // getTechnicianById, getTechnicianByEmail and getTechnicianAdmin.
        String id = modalTechnician._id;

        ContentValues technician_cv = new ContentValues();

        technician_cv.put("soname", modalTechnician.soname);
        technician_cv.put("name", modalTechnician.name);
        technician_cv.put("patronymic", modalTechnician.patronymic);
        technician_cv.put("phone", modalTechnician.phone);
        technician_cv.put("email", modalTechnician.email);
        technician_cv.put("address", modalTechnician.address);
        technician_cv.put("inform", modalTechnician.inform);
        technician_cv.put("taskField", modalTechnician.tackField);
        technician_cv.put("avatar", modalTechnician.avatar);
        technician_cv.put("activeOrders_count", modalTechnician.activeOrdersCount);
        technician_cv.put("doctorsCredit", modalTechnician.techniciansCredit);
        technician_cv.put("visible", 0);
        technician_cv.put("needSync", 1);
        technician_cv.put("needGSync", 1);
        technician_cv.put("password", modalTechnician.password);
        technician_cv.put("is_admin", modalTechnician.isAdmin);

        context.getContentResolver().update(mUri, technician_cv, "_id = ?", new String[]{id});
        Log.i(TAG_DEBUG, "Technician with id = '" + id + "' was deleted");
    }
    public void deleteTechnicians() {
         // Deletes every row, with no selection, and logs the row count the provider reports.
         Log.e(TAG, "All Technicians Deleted. Size = " + context.getContentResolver().delete(mUri, null, null));
    }

    public void setPlus1Rating(String id, boolean isExport) {
        // Reads the current activeOrders_count, writes back that value plus one and sets both sync
        // flags. The update is filtered by _id, so an id with no row changes nothing.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{id}, null);
        if (cursor != null)
        {
            cursor.moveToFirst();
            Technician technician = cursorToTechnician(cursor);
            cursor.close();

            ContentValues technician_cv = new ContentValues();

            technician_cv.put("activeOrders_count", technician.activeOrdersCount + 1);
            technician_cv.put("needSync", 1);
            technician_cv.put("needGSync", 1);

            context.getContentResolver().update(mUri, technician_cv, "_id = ?", new String[]{id});
        }
    }
    public void setMinus1Rating(String id, boolean isExport) {
        // Decrements activeOrders_count but never below zero: a count of 0 stays 0 instead of
        // becoming -1.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{id}, null);
        if (cursor != null)
        {
            cursor.moveToFirst();
            Technician technician = cursorToTechnician(cursor);
            cursor.close();

            ContentValues technician_cv = new ContentValues();

            int neededActiveOrdersCount = technician.activeOrdersCount - 1;
            if (neededActiveOrdersCount < 0)
                neededActiveOrdersCount = 0;

            technician_cv.put("activeOrders_count", neededActiveOrdersCount);
            technician_cv.put("needSync", 1);
            technician_cv.put("needGSync", 1);

            context.getContentResolver().update(mUri, technician_cv, "_id = ?", new String[]{id});
        }
    }

    public void setTechnicianCredit(double summa, String id, boolean isExport) {
        // Adds summa, which may be negative, to the stored credit and clamps the result at zero
        // before writing it to doctorsCredit: a credit of 100 with a summa of -150 gives -50,
        // stored as 0.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{id}, null);
        if (cursor != null)
        {
            cursor.moveToFirst();
            Technician technician = cursorToTechnician(cursor);
            cursor.close();

            ContentValues technician_cv = new ContentValues();

            double neededCredit = technician.techniciansCredit + summa;
            if (neededCredit < 0)
                neededCredit = 0;

            technician_cv.put("doctorsCredit", neededCredit);
            technician_cv.put("needSync", 1);
            technician_cv.put("needGSync", 1);

            context.getContentResolver().update(mUri, technician_cv, "_id = ?", new String[]{id});
        }
    }

    public void setRating(String id, int rating) {
        // Sets activeOrders_count directly without reading the row first, and writes negative
        // input as 0, so -3 is stored as 0.
        ContentValues technician_cv = new ContentValues();

        if (rating < 0)
            rating = 0;

        technician_cv.put("activeOrders_count", rating);
        technician_cv.put("needSync", 1);
        technician_cv.put("needGSync", 1);

        context.getContentResolver().update(mUri, technician_cv, "_id = ?", new String[]{id});
    }
    public double getRating(String id) {
        // Returns activeOrders_count widened to double and clamped at 0; returns 0 when the cursor
        // is null.
        double result = 0;
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{id}, null);
        if (cursor != null)
        {
            cursor.moveToFirst();
            Technician technician = cursorToTechnician(cursor);
            cursor.close();
            result = technician.activeOrdersCount;
            if (result < 0)
                result = 0;
        }
        return result;
    }
    //endregion

    public long getTechniciansListSize() {
        long result = 0;
        // Counts only visible technicians, the same filter getPartTechnicians uses, so the count
        // fits its paging.
        Cursor cursor = context.getContentResolver().query(mUri, idColumn, "visible = 1", null, null);
        if (cursor != null) {
            result = cursor.getCount();
            cursor.close();
        }
        return result;
    }
    public HashMap<String, Technician> getPartTechnicians(long offset, long limit) {
        // Returns a page of visible technicians sorted by soname, with LIMIT and OFFSET appended
        // to the sort-order string: offset 0 and limit 25 give the first 25. The HashMap keyed by
        // _id does not keep the sort order.
        HashMap<String, Technician> technicianHashMap = new HashMap<>();

        Cursor cursor = context.getContentResolver().query(
                mUri,
                allColumns,
                "(visible = 1)",
                null,
                "soname" + " ASC "+
                        " LIMIT " + limit + " OFFSET " + offset);

        if (cursor != null) {
            cursor.moveToFirst();

            Technician modalTechnician;

            if (cursor.getCount() > 0)
                while (!cursor.isAfterLast()) {
                    modalTechnician = cursorToTechnician(cursor);
                    technicianHashMap.put(modalTechnician._id, modalTechnician);
                    cursor.moveToNext();
                }

            cursor.close();
            return technicianHashMap;
        }
        else
            return new HashMap<>();
    }

    public List<Technician> getTechniciansByRating() {
        // Visible technicians with the highest activeOrders_count first; the list keeps that
        // order.
        List<Technician> modalTechnicians = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "(visible = 1)", null, "activeOrders_count DESC");

        if (cursor != null) {
            cursor.moveToFirst();

            Technician modalTechnician;

            if (cursor.getCount() > 0)
                while (!cursor.isAfterLast()) {
                    modalTechnician = cursorToTechnician(cursor);
                    modalTechnicians.add(modalTechnician);
                    cursor.moveToNext();
                }

            cursor.close();
            return modalTechnicians;
        }
        else
            return new ArrayList<>();
    }

    //region Loading
    public interface LoadTechniciansCallback {
        /**
         * Receives a non-empty list on the main-thread executor; onDataNotAvailable is called
         * instead when the list is empty.
         */
        void onTechniciansLoaded(List<Technician> technicians);
        void onDataNotAvailable();
    }

    public void getTechnicians(final LoadTechniciansCallback callback) {
        // Runs the synchronous getTechnicians on the disk-IO executor, then posts the result to
        // the main-thread executor. The provider query stays off the main thread, and one of the
        // two callback methods is then invoked there.
        Runnable runnable = () -> {
            final List<Technician>  technicians = getTechnicians();
            AppDTLab.Companion
                    .getAppExecutors()
                    .mainThread()
                    .execute(() -> {
                                if (technicians.isEmpty()) {
                                    // This will be called if the table is new or just empty.
                                    callback.onDataNotAvailable();
                                } else {
                                    callback.onTechniciansLoaded(technicians);
                                }
                             }
                    );
        };

        AppDTLab.Companion
                .getAppExecutors()
                .diskIO()
                .execute(runnable);
    }
    //endregion

    public List<Technician> getTechnicians() {
        // Visible technicians in _id order; an empty list when there are none or the cursor is
        // null. RiseElementsDataSource uses this list to decide which technicians get a
        // rise-element price.
        List<Technician> modalTechnicians = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(mUri, allColumns,  "(visible = 1)", null, "_id ASC");

        if (cursor != null) {
            cursor.moveToFirst();

            if (cursor.getCount() > 0)
                while (!cursor.isAfterLast()) {
                    modalTechnicians.add(cursorToTechnician(cursor));
                    cursor.moveToNext();
                }

            cursor.close();
            return modalTechnicians;
        }
        else
            return new ArrayList<>();
    }


    public List<Technician> getModerators() {
        // Visible technicians whose is_admin is 2 or 3, in _id order.
        List<Technician> modalTechnicians = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(mUri, allColumns,  "(visible = 1) " +
                        "AND ((is_admin = 2) OR " +
                        "(is_admin = 3))",
                null, "_id ASC");

        if (cursor != null) {
            cursor.moveToFirst();

            if (cursor.getCount() > 0)
                while (!cursor.isAfterLast()) {
                    modalTechnicians.add(cursorToTechnician(cursor));
                    cursor.moveToNext();
                }

            cursor.close();
            return modalTechnicians;
        }
        else
            return new ArrayList<>();
    }

    public Technician getTechnicianAdmin(){
        // Returns the first row with is_admin = 1, visible or not. If no row matches,
        // cursorToTechnician gives a default Technician. With several matches and no sort order,
        // which row comes first is not fixed.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "is_admin = 1", null, null);

        Technician modalTechnician;

        if (cursor != null)
        {
            cursor.moveToFirst();
            modalTechnician = cursorToTechnician(cursor);
            cursor.close();
            return modalTechnician;
        }
        else
            return new Technician();
    }
    public Technician getTechnicianById(String id){
        // Matches _id without checking visible, so hidden technicians are returned too; a default
        // Technician comes back when no row matches.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{id}, null);

        Technician modalTechnician;

        if (cursor != null)
        {
            cursor.moveToFirst();
            modalTechnician = cursorToTechnician(cursor);
            cursor.close();
            return modalTechnician;
        }
        else
            return new Technician();
    }
    public Technician getTechnicianByEmail(String email){
        // Exact match on email, first row only. It returns null only when the cursor is null, and
        // a default Technician when no row matches.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "email = ?", new String[]{email}, null);

        Technician modalTechnician;

        if (cursor != null)
        {
            cursor.moveToFirst();
            modalTechnician = cursorToTechnician(cursor);
            cursor.close();
            return modalTechnician;
        }
        else
            return null;
    }

    //region Service functions
    public void replace(Technician technician){
        // Writes the full row straight into the technicians table through the database helper and
        // skips the provider. INSERT OR REPLACE overwrites any row with the same _id, and the
        // model's visible, sync flags, counter and credit are stored as given rather than forced.
        SQLiteDatabase database = ADTD_LocalDBHelper.getInstance().getWritableDatabase();

        String  sql = "INSERT OR REPLACE INTO technicians (" +
                "_id, soname, name, patronymic, " +
                "phone, email, address, inform, " +
                "taskField, avatar, activeOrders_count, doctorsCredit, " +
                "visible, needSync, needGSync, " +
                "password, is_admin" +
                ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";

        // text fields are bound as they are, so a null field is stored as NULL
        database.execSQL(sql, new Object[]{
                technician._id, technician.soname, technician.name, technician.patronymic,
                technician.phone, technician.email, technician.address, technician.inform,
                technician.tackField, technician.avatar, technician.activeOrdersCount, technician.techniciansCredit,
                technician.visible, technician.needSync, technician.needSyncG,
                technician.password, technician.isAdmin});
    }
    //endregion

    //region other functions
    private void addPricesForTechnician(Technician modalTechnician) {
        // Seeds one price for the new technician for each catalog item, at a fifth of the item's
        // price, with keys typeProsthesis:<id>, elementProsthesis:<id> and riseElements:<id>.
        // Unlike RiseElementsDataSource.addPricesForRiseElement, it does not check the
        // technician's isAdmin.
        List<TypeProsthesis> typesProsthesisList = TypesProsthesisDataSource.getInstance().getTypesProsthesis();
        List<ElementProsthesis> elementsProsthesisList = ElementsProsthesisDataSource.getInstance().getElementsProsthesisList();
        List<RiseElement> riseElements = RiseElementsDataSource.getInstance().getRiseElementsList();

        PricesForTechniciansDataSource pricesForTechniciansDataSource = PricesForTechniciansDataSource.getInstance();

        PriceForTechnician priceForTechnician;
        for (TypeProsthesis typeProsthesis: typesProsthesisList) {
            // Only types whose kind equals "general" get a price; the others are skipped.
            if (typeProsthesis.kind.equals("general")) {
                // Type and element prices stay doubles: a price of 1234 gives 246.8.
                priceForTechnician = new PriceForTechnician(
                        "-1",
                        modalTechnician._id,
                        "typeProsthesis" + ":" + typeProsthesis._id,
                        typeProsthesis.price * 0.2,
                        1
                );
                pricesForTechniciansDataSource.createPrice(priceForTechnician);
            }
        }

        for (ElementProsthesis elementProsthesis: elementsProsthesisList) {
            priceForTechnician = new PriceForTechnician(
                    "-1",
                    modalTechnician._id,
                    "elementProsthesis" + ":" + elementProsthesis._id,
                    elementProsthesis.price * 0.2,
                    1
            );
            pricesForTechniciansDataSource.createPrice(priceForTechnician);
        }

        for (RiseElement riseElement: riseElements) {
            priceForTechnician = new PriceForTechnician(
                    "-1",
                    modalTechnician._id,
                    "riseElements" + ":" +riseElement._id,
                    Double.valueOf(riseElement.price * 0.2).intValue(),
                    1
            );
            pricesForTechniciansDataSource.createPrice(priceForTechnician);
        }
    }

    public Technician cursorToTechnician(Cursor cursor){
        // Reads the current row by position. An empty cursor gives a default Technician, which is
        // how the lookups by id and by admin flag, and by email when the cursor is not null,
        // report that no row matched.
        if (cursor.getCount() > 0) {
            return new Technician (
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getString(6),
                    cursor.getString(7),
                    cursor.getString(8),
                    cursor.getString(9),
                    cursor.getInt(10),
                    cursor.getDouble(11),
                    cursor.getInt(12),
                    cursor.getInt(13),
                    cursor.getInt(14),
                    cursor.getString(15),
                    cursor.getInt(16)
            );
        } else {
            return new Technician();
        }
    }
    //endregion
}
