/*
 * Reads and writes rise-element rows through the content provider at mUri, and keeps technicians'
 * price rows in step with them. Callers must run newInstance once with a Context before
 * getInstance returns anything but null. That Context is held in a static field and used by every
 * provider call. Create, update and the single-row reads each query the row again by _id and turn
 * it into a RiseElement with cursorToRiseElement, which reads columns by position in allColumns
 * order. Creating an element adds a price row for each technician whose isAdmin is 0, and deleting
 * one removes those prices. replace and insert skip the provider and write straight to the rise_
 * table through the database helper.
 */
package com.quatetia.adtd.adtlab.appCore.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.quatetia.adtd.adtlab.appCore.contentProviders.RiseElementsContentProvider;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.models.Technician;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RiseElementsDataSource {
    private static final String TAG_DEBUG = "ADTD_AppCore.database.datasource.RiseElementsDataSource";
    private static RiseElementsDataSource mInstance = null;

    /**
     * Static, so every call shares the Context given to the first newInstance; later newInstance
     * calls never reach the constructor, so they cannot replace it.
     */
    private static Context context;
    Uri mUri = RiseElementsContentProvider.CONTENT_URI;

    /**
     * Order matters: cursorToRiseElement reads index 0 as _id through index 5 as needSync, so
     * adding or reordering columns here needs the same change there.
     */
    private String[] allColumns = {
            "_id",
            "name",
            "criterion_typeProsthesis",
            "criterion_elementProsthesis",
            "percent",
            "needSync"
    };

    /**
     * Projection used only for counting, so the count query fetches just the key column.
     */
    private String[] idColumn = {"_id"};

    /**
     * Returns null until newInstance has run at least once.
     */
    public static RiseElementsDataSource getInstance() {
        return mInstance;
    }
    /**
     * Builds the singleton only on the first call; later calls are ignored, including their
     * Context.
     */
    public static void newInstance(Context context) {
        if (mInstance == null)
            mInstance = new RiseElementsDataSource(context);
    }
    private RiseElementsDataSource(Context context) {
        RiseElementsDataSource.context = context;
    }

    //region CRUD Operations
    public RiseElement createRiseElement(RiseElement modalRiseElement) {
        // Inserts a row flagged needSync = 1, reads it back by the id the provider returns, then
        // creates prices for it. If the insert gives no URI or the query gives no cursor, an empty
        // RiseElement comes back and no prices are made.
        ContentValues riseElement_cv = new ContentValues();

        riseElement_cv.put("name", modalRiseElement.name);
        riseElement_cv.put("criterion_typeProsthesis", modalRiseElement.criterion_typeProsthesis);
        riseElement_cv.put("criterion_elementProsthesis", modalRiseElement.criterion_elementProsthesis);
        // The price field is stored in the percent column truncated to int, so 12.9 is stored as
        // 12.
        riseElement_cv.put("percent", (int)modalRiseElement.price);
        riseElement_cv.put("needSync", 1);

        Uri uri = context.getContentResolver().insert(mUri, riseElement_cv);

        if (uri != null) {
            // Takes the second path segment of the returned URI as the new row's _id, so the
            // provider must return URIs of the form table segment followed by id.
            String riseElement_id = uri.getPathSegments().get(1);
            Cursor cursor = context.getContentResolver().query(
                    mUri, allColumns, "_id = ?",
                    new String[]{riseElement_id}, null
            );
            RiseElement modalRiseElementReturn;
            if (cursor != null) {
                cursor.moveToFirst();
                modalRiseElementReturn = cursorToRiseElement(cursor);
                cursor.close();
                // Prices are built from the re-read element, so they use its stored _id and the
                // integer price read back from percent: 12.9 stored as 12 gives 12 * 0.2 = 2.4,
                // truncated to 2.
                addPricesForRiseElement(modalRiseElementReturn);
                return modalRiseElementReturn;
            }
        }
        return new RiseElement();
    }
    public RiseElement updateRiseElement(RiseElement modalRiseElement) {
        // Overwrites every editable column of the row with this _id, sets needSync = 1 and returns
        // the row as read back; technicians' price rows are not touched.
        String id = modalRiseElement._id;

        ContentValues riseElement_cv = new ContentValues();

        riseElement_cv.put("name", modalRiseElement.name);
        riseElement_cv.put("criterion_typeProsthesis", modalRiseElement.criterion_typeProsthesis);
        riseElement_cv.put("criterion_elementProsthesis", modalRiseElement.criterion_elementProsthesis);
        riseElement_cv.put("percent", (int)modalRiseElement.price);
        riseElement_cv.put("needSync", 1);

        context.getContentResolver().update(mUri, riseElement_cv, "_id = ?", new String[]{id});

        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{id}, null);
        if (cursor != null)
        {
            cursor.moveToFirst();
            RiseElement newModalRiseElement = cursorToRiseElement(cursor);
            cursor.close();
            Log.i(TAG_DEBUG, "\u0423\u0434\u043e\u0440\u043e\u0436\u0430\u044e\u0449\u0438\u0439 \u044d\u043b\u0435\u043c\u0435\u043d\u0442 \u0441 \u0438\u0434 = '" + id + "' \u0431\u044b\u043b \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d");
            return newModalRiseElement;
        }
        return new RiseElement();
    }
    public void deleteRiseElement(RiseElement modalRiseElement) {
        // Only the _id of the given element is used: the row is deleted, then each non-admin
        // technician's price keyed riseElements:<id> is removed.
        String id = modalRiseElement._id;

        context.getContentResolver().delete(mUri, "_id = ?", new String[]{id});
        deletePricesForRiseElement(modalRiseElement);
        Log.i(TAG_DEBUG, "\u0423\u0434\u043e\u0440\u043e\u0436\u0430\u044e\u0449\u0438\u0439 \u044d\u043b\u0435\u043c\u0435\u043d\u0442 \u0441 \u0438\u0434 = '" + id + "' \u0431\u044b\u043b \u0443\u0434\u0430\u043b\u0435\u043d");
    }

    public long getRiseElementListSize() {
        // Counts every row with no filter, fetching only _id.
        long result = 0;
        Cursor cursor = context.getContentResolver().query(mUri, idColumn, null, null, null);
        if (cursor != null) {
            result = cursor.getCount();
            cursor.close();
        }
        return result;
    }
    public HashMap<String, RiseElement> getPartRiseElements(long offset, long limit) {
        // Returns one page sorted by name. LIMIT and OFFSET are appended to the sort-order string,
        // so offset 20 and limit 10 give "name ASC  LIMIT 10 OFFSET 20", which is rows 21 to 30.
        // The HashMap keyed by _id does not keep that order, so callers that need sorted output
        // must sort again.
        HashMap<String, RiseElement> riseElementHashMap = new HashMap<>();

        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "",
                null,
                "name" + " ASC "+
                        " LIMIT " + limit + " OFFSET " + offset);

        if (cursor != null) {
            cursor.moveToFirst();

            RiseElement modalRiseElement;

            // The count check keeps the loop from building an element out of an empty cursor.
            if (cursor.getCount() > 0)
                while (!cursor.isAfterLast()) {
                    modalRiseElement = cursorToRiseElement(cursor);
                    riseElementHashMap.put(modalRiseElement._id, modalRiseElement);
                    cursor.moveToNext();
                }

            cursor.close();
            return riseElementHashMap;
        }
        else
            return new HashMap<>();
    }

    public List<RiseElement> getRiseElementsList() {
        // All rows sorted by name; an empty list when there are none or the cursor is null.
        List<RiseElement> riseElements = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "",
                null, "name" + " ASC");

        if (cursor != null) {
            cursor.moveToFirst();

            if (cursor.getCount() > 0)
                while (!cursor.isAfterLast()) {
                    riseElements.add(cursorToRiseElement(cursor));
                    cursor.moveToNext();
                }
            cursor.close();
            return riseElements;
        }
        else
            return new ArrayList<>();
    }

    public RiseElement getRiseElementById(String id) {
        // Returns the matching row. When no row matches, cursorToRiseElement gives an empty
        // RiseElement, and a null cursor gives one too.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id" + " = ?", new String[]{id}, null);

        RiseElement modalRiseElement;

        if (cursor != null)
        {
            cursor.moveToFirst();
            modalRiseElement = cursorToRiseElement(cursor);
            cursor.close();
            return modalRiseElement;
        }
        else
            return new RiseElement();
    }
    //endregion

    //region Service functions
    public void replace(RiseElement riseElement){
        // Writes the element straight into rise_ and skips the provider. INSERT OR REPLACE
        // overwrites an existing row with the same _id, and the element's own needSync is stored
        // instead of being forced to 1.
        SQLiteDatabase database = ADTD_LocalDBHelper.getInstance().getWritableDatabase();

        String  sql = "INSERT OR REPLACE INTO rise_" +
                " (_id, name, criterion_typeProsthesis, criterion_elementProsthesis, percent, needSync" +
                ") VALUES (?, ?, ?, ?, ?, ?);";

        // text fields are bound as they are, so a null field is stored as SQL NULL
        database.execSQL(sql, new Object[]{
                riseElement._id, riseElement.name,
                riseElement.criterion_typeProsthesis, riseElement.criterion_elementProsthesis,
                (int) riseElement.price, riseElement.needSync});
    }

    public void insert(RiseElement riseElement){
        // Uses the same statement as replace, but logs the element first and binds price as it is,
        // without the int cast.
        SQLiteDatabase database = ADTD_LocalDBHelper.getInstance().getWritableDatabase();

        Log.d("my_logs", riseElement.toString());
        String  sql = "INSERT OR REPLACE INTO rise_" +
                " (_id, name, criterion_typeProsthesis, criterion_elementProsthesis, percent, needSync" +
                ") VALUES (?, ?, ?, ?, ?, ?);";

        // text fields are bound as they are, so a null field is stored as SQL NULL
        database.execSQL(sql, new Object[]{
                riseElement._id, riseElement.name,
                riseElement.criterion_typeProsthesis, riseElement.criterion_elementProsthesis,
                riseElement.price, riseElement.needSync});
    }
    //endregion

    //region other functions
    public void addPricesForRiseElement(RiseElement modalRiseElement) {
        // Gives each technician whose isAdmin is 0 a new price keyed riseElements:<_id>, worth a
        // fifth of the element's price truncated to int: a price of 1234 gives 246.8, stored as
        // 246.
        List<Technician> technicians = TechniciansDataSource.getInstance().getTechnicians();
        PricesForTechniciansDataSource pricesForTechniciansDataSource = PricesForTechniciansDataSource.getInstance();

        PriceForTechnician priceForTechnician;

        for (Technician technician: technicians) {
            if (technician.isAdmin == 0) {
                priceForTechnician = new PriceForTechnician(
                        "-1",
                        technician._id,
                        "riseElements" + ":" +modalRiseElement._id,
                        Double.valueOf(modalRiseElement.price * 0.2).intValue(),
                        1
                );
                pricesForTechniciansDataSource.createPrice(priceForTechnician);
            }
        }
    }
    private void deletePricesForRiseElement(RiseElement modalRiseElement) {
        // Looks up and deletes the riseElements:<_id> price for each technician whose isAdmin is
        // 0, the same filter addPricesForRiseElement uses when it creates them.
        List<Technician> technicians = TechniciansDataSource.getInstance().getTechnicians();
        PricesForTechniciansDataSource pricesForTechniciansDataSource = PricesForTechniciansDataSource.getInstance();
        PriceForTechnician priceForTechnician;

        for (Technician technician: technicians) {
            if (technician.isAdmin == 0) {
                priceForTechnician = pricesForTechniciansDataSource.getPriceByTechnicianVsObject(
                        technician._id,
                        "riseElements" + ":" +modalRiseElement._id
                );
                pricesForTechniciansDataSource.deletePrice(priceForTechnician);
            }
        }
    }

    public RiseElement cursorToRiseElement(Cursor cursor) {
        // Builds the element from the cursor's current row by column position. An empty cursor
        // gives a default RiseElement instead, which is how the single-row reads report that no
        // row matched.
        if (cursor.getCount() > 0) {
            return new RiseElement (
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getInt(4),
                    cursor.getInt(5),
                    true
            );
        } else {
            return new RiseElement();
        }
    }
    //endregion
}
