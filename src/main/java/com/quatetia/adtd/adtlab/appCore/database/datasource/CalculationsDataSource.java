/*
 * Wraps the calculations content provider so the rest of the app can create, update, list and load
 * Calculation records. The single instance must be created with newInstance(Context) before
 * getInstance is used. Reads and writes go through the ContentResolver, and rows come back as
 * Calculation objects through cursorToCalculation. Creates and updates set needSync to 1 and then
 * read the stored row back. replace writes straight to SQLite and keeps the model's own needSync.
 * When the resolver returns nothing, the methods return an empty Calculation or an empty list,
 * never null.
 */
package com.quatetia.adtd.adtlab.appCore.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.quatetia.adtd.adtlab.appCore.contentProviders.CalculationsContentProvider;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Calculation;

import java.util.ArrayList;
import java.util.List;

public class CalculationsDataSource {
    private final static String TAG_DEBUG = "ADTD_AppCore.database.datasource.CalculationsDataSource";

    /**
     * Every provider call in this class uses this URI; only replace names the calculations table
     * directly.
     */
    Uri mUri = CalculationsContentProvider.CONTENT_URI;

    /**
     * Static, so the Context from the first newInstance call serves every later method call; later
     * calls to newInstance change nothing.
     */
    private static Context context;
    private static CalculationsDataSource mInstance = null;

    /**
     * Returns null until newInstance has run once.
     */
    public static CalculationsDataSource getInstance() {
        return mInstance;
    }

    public static void newInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CalculationsDataSource(context);
        }
    }

    private CalculationsDataSource(Context context) {
        CalculationsDataSource.context = context;
    }

    /**
     * cursorToCalculation reads columns by position 0 to 5 in this exact order, so a column added
     * here must be added there at the same index.
     */
    private String[] allColumns = {
            "_id",
            "detailId",
            "doctorId",
            "money",
            "calcDate",
            "needSync"
    };

    private String[] idColumn = {
        "_id"
    };

    /**
     * Inserts with needSync set to 1, then queries the row back so the caller gets the stored
     * values with the generated _id. The id is taken as the second path segment of the returned
     * Uri.
     */
    public Calculation createCalculation(Calculation calculation) {

        ContentValues values = new ContentValues();
        values.put("detailId", calculation.detailId);
        values.put("doctorId", calculation.doctorId);
        values.put("money", calculation.money);
        values.put("calcDate", calculation.dateCalc);
        values.put("needSync", 1);

        Uri calcUri = context.getContentResolver().insert(mUri, values);
        if (calcUri != null) {
            String calcId = calcUri.getPathSegments().get(1);

            Cursor cursor = context.getContentResolver().query(mUri,
                    allColumns, "_id = '" + calcId + "'", null, null);

            if (cursor != null) {
                cursor.moveToFirst();
                Calculation newCalculation = cursorToCalculation(cursor);
                cursor.close();

                return newCalculation;
            }
        }
        return new Calculation();
    }

    public Calculation updateCalculation(Calculation calculation) {
        String calcId = calculation._id;

        ContentValues values = new ContentValues();
        values.put("detailId", calculation.detailId);
        values.put("doctorId", calculation.doctorId);
        values.put("money", calculation.money);
        values.put("calcDate", calculation.dateCalc);
        values.put("needSync", 1);

        // The row is queried again even if the update matched nothing; in that case the cursor has
        // zero rows and an empty Calculation is returned.
        context.getContentResolver().update(mUri, values, "_id = '" + calcId + "'", null);

        Cursor cursor = context.getContentResolver().query(mUri,
                allColumns, "_id = '" + calcId + "'", null, null);

        if (cursor != null) {
            cursor.moveToFirst();
            Calculation newCalculation = cursorToCalculation(cursor);
            cursor.close();

            Log.i(TAG_DEBUG, "Calc с ид = '" + calcId + "' был обновлен");

            return newCalculation;
        }
        return new Calculation();
    }

    /**
     * Matches orderId against the detailId column and sorts by calcDate ascending; a null cursor
     * or no matches both give an empty list.
     */
    public List<Calculation> getCalculationsByOrder(String orderId) {
        List<Calculation> calculationList = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(mUri,
                allColumns, ("(detailId = '" + orderId + "')"),
                null, "calcDate ASC");
        if (cursor != null) {
            // moveToFirst puts the cursor on row 0 before the loop, so each row is read once until
            // isAfterLast.
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Calculation calculation = cursorToCalculation(cursor);
                    calculationList.add(calculation);
                    cursor.moveToNext();
                }
            }
            cursor.close();

            return calculationList;

        }
        return new ArrayList<>();
    }

    public List<Calculation> getCalculations() {
        List<Calculation> calculationList = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(mUri,
                allColumns, "", null, "calcDate ASC"
        );
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Calculation calculation = cursorToCalculation(cursor);
                    calculationList.add(calculation);
                    cursor.moveToNext();
                }
            }
            cursor.close();

            return calculationList;

        }

        return new ArrayList<>();
    }

    // Получение расчета по ид
    public Calculation getCalculationById(String id) {
        // The id is not quoted in this selection, unlike the other lookups; no matching row gives
        // an empty Calculation.
        Cursor cursor = context.getContentResolver().query(
                mUri,
                allColumns,
                "_id = " + id,
                null,
                null
        );
        if (cursor != null) {
            cursor.moveToFirst();
            Calculation calculation = cursorToCalculation(cursor);
            cursor.close();

            return calculation;
        }

        return new Calculation();
    }

    /**
     * Skips the provider and writes through the shared database helper. INSERT OR REPLACE swaps
     * out any row that conflicts on a unique constraint, and needSync comes from the model instead
     * of being forced to 1.
     */
    public void replace(Calculation calculation){
        SQLiteDatabase db = ADTD_LocalDBHelper.getInstance().getWritableDatabase();
        db.execSQL("INSERT OR REPLACE INTO calculations"
                + " (_id"
                + ", detailId"
                + ", doctorId"
                + ", money"
                + ", calcDate"
                + ", needSync"
                + ") VALUES"
                + " (?, ?, ?, ?, ?, ?);",
                new Object[]{
                        calculation._id,
                        calculation.detailId,
                        calculation.doctorId,
                        calculation.money,
                        calculation.dateCalc,
                        calculation.needSync
                });
    }

    /**
     * Reads the cursor's current row, so the caller must position the cursor first; a cursor with
     * no rows gives an empty Calculation.
     */
    public Calculation cursorToCalculation(Cursor cursor) {
        if (cursor.getCount() > 0) {
            return new Calculation(
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getDouble(3),
                    cursor.getString(4),
                    cursor.getInt(5)
            );
        }
        return new Calculation();
    }

}
