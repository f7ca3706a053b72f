/*
 * Manages CAD/CAM contact records stored behind a content provider, through a singleton that holds
 * the Context passed to newInstance, which must run before getInstance. Create and update always
 * mark a row visible and needing sync, and re-query it so the stored values are returned. Delete
 * by object only hides the row and flags it for sync, while delete by id removes it. Every
 * visible-row query skips hidden rows. Saving a record with isDefault 1 clears the default flag on
 * the others, so the list query, which sorts by is_default descending, puts the default first.
 */
package com.quatetia.adtd.adtlab.appCore.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.contentProviders.CadCamsContentProvider;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CAD_CAMsDataSource {
    private static final String TAG_DEBUG = "ADTD_AppCore.database.datasource.CAD_CAMsDataSource";
    
    /**
     * Null until newInstance is called; getInstance simply returns it.
     */
    private static CAD_CAMsDataSource mInstance;
    /**
     * Shared by all methods; only the Context from the first newInstance call is ever stored.
     */
    private static Context context;
    
    Uri mUri = CadCamsContentProvider.CONTENT_URI;
    
    /**
     * Index order is what cursorToCAD_CAM depends on: 0 is _id and 8 is is_default.
     */
    private String[] allColumns = {
            "_id",
            "name",
            "phone",
            "email",
            "address",
            "info",
            "visible",
            "needSync",
            "is_default"
    };
    private String[] idColumn = {"_id"};
    
    public static CAD_CAMsDataSource getInstance() {
        return mInstance;
    }
    
    public static void newInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CAD_CAMsDataSource(context);
        }
    }
    
    private CAD_CAMsDataSource(Context context) {
        CAD_CAMsDataSource.context = context;
    }
    
    
    /**
     * Создание
     */
    public CAD_CAM createCAD_CAM(CAD_CAM localCAD_CAM) {
        // Clears the default flag on other rows before inserting, so the new row is the one left
        // marked. Only rows whose _id differs from the passed _id are touched.
        if (localCAD_CAM.isDefault == 1) makeNotDefault(localCAD_CAM._id);
        
        ContentValues values = new ContentValues();
        
        values.put("name", localCAD_CAM.name);
        values.put("phone", localCAD_CAM.phone);
        values.put("email", localCAD_CAM.email);
        values.put("address", localCAD_CAM.address);
        values.put("info", localCAD_CAM.inform);
        // Every created row starts visible and flagged for sync, whatever the passed object holds.
        values.put("visible", 1);
        values.put("needSync", 1);
        values.put("is_default", localCAD_CAM.isDefault);
        
        
        Uri uri = context.getContentResolver().insert(mUri, values);
        if (uri != null) {
            // The second path segment of the returned URI is taken as the new row's id, so the
            // provider's insert URI must carry the id there.
            String id = uri.getPathSegments().get(1);
            Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{id}, null);
            if (cursor != null) {
                cursor.moveToFirst();
                CAD_CAM newLocalCAD_CAM = cursorToCAD_CAM(cursor);
                cursor.close();
                return newLocalCAD_CAM;
            }
        }
        return new CAD_CAM();
    }
    
    
    /**
     * Обновление данных
     */
    public CAD_CAM updateCAD_CAM(CAD_CAM localCAD_CAM) {
        Log.i(TAG_DEBUG, "CAD_CAM =" + localCAD_CAM);
        String id = localCAD_CAM._id;
        // Clearing other defaults first means a later query sorted by is_default DESC finds this
        // row on top.
        if (localCAD_CAM.isDefault == 1) makeNotDefault(id);
        
        ContentValues values = new ContentValues();
        
        values.put("name", localCAD_CAM.name);
        values.put("phone", localCAD_CAM.phone);
        values.put("email", localCAD_CAM.email);
        values.put("address", localCAD_CAM.address);
        values.put("info", localCAD_CAM.inform);
        // Forces visible back to 1, so updating a soft-deleted record makes it show up again.
        values.put("visible", 1);
        values.put("needSync", 1);
        values.put("is_default", localCAD_CAM.isDefault);
        
        context.getContentResolver().update(mUri, values, "_id = ?", new String[]{id});
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{id}, null);
        if (cursor != null) {
            cursor.moveToFirst();
            CAD_CAM newLocalCAD_CAM = cursorToCAD_CAM(cursor);
            cursor.close();
            Log.i(TAG_DEBUG, "CAD_CAM с ид = '" + id + "' был обновлен");
            Log.i(TAG_DEBUG, "newCAT_CAM =" + newLocalCAD_CAM);
            return newLocalCAD_CAM;
        }
        return new CAD_CAM();
    }
    
    /**
     * Удаление
     */
    public void deleteCAD_CAM(CAD_CAM localCAD_CAM) {
        String id = localCAD_CAM._id;
        
        ContentValues values = new ContentValues();
        
        values.put("name", localCAD_CAM.name);
        values.put("phone", localCAD_CAM.phone);
        values.put("email", localCAD_CAM.email);
        values.put("address", localCAD_CAM.address);
        values.put("info", localCAD_CAM.inform);
        values.put("visible", 0);
        values.put("needSync", 1);
        values.put("is_default", localCAD_CAM.isDefault);
        
        
        context.getContentResolver().update(mUri, values, "_id = ?", new String[]{id});
        Log.i(TAG_DEBUG, "CAD_CAM с ид = '" + id + "' был удален");
    }
    
    /**
     * Removes the row outright, with no sync flag left behind.
     */
    public void deleteCAD_CAM(String id) {
        context.getContentResolver().delete(mUri, "_id = ?", new String[]{id});
        
        Log.i(TAG_DEBUG, "CAD_CAM с ид = '" + id + "' was deleted");
    }
    
    
    public long getCAD_CAMsListSize() {
        // Counts visible rows only, unlike a plain count of the table.
        Cursor cursor = context.getContentResolver().query(mUri, idColumn, "visible = 1", null, null);
        if (cursor != null) {
            long count = cursor.getCount();
            cursor.close();
            return count;
        }
        return 0;
    }
    
    public HashMap<String, CAD_CAM> getPartCAD_CAMs(long offset, long count) {
        HashMap<String, CAD_CAM> cadCamsList = new HashMap<>();
        
        // Paging is done by appending LIMIT and OFFSET to the sort clause. For offset 20 and count
        // 10 the clause is "name ASC  LIMIT 10 OFFSET 20", giving the 21st to 30th visible rows by
        // name.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "(visible = 1)", null, "name ASC " + " LIMIT " + count + " OFFSET " + offset);
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    CAD_CAM cadCam = cursorToCAD_CAM(cursor);
                    // Results are keyed by _id, so a repeated id keeps the last row. A HashMap
                    // keeps no order, so the name ordering is not preserved in iteration.
                    cadCamsList.put(cadCam._id, cadCam);
                    cursor.moveToNext();
                }
            }
            
            cursor.close();
            return cadCamsList;
        }
        return new HashMap<>();
    }
    
    /**
     * Results are delivered on the main thread by getCAD_CAMs(LoadCadCamsCallback).
     */
    public interface LoadCadCamsCallback {
        
        void onCadCasLoaded(List<CAD_CAM> cadCams);
        
        void onDataNotAvailable();
    }
    
    /**
     * Runs the query on the disk-IO executor and then posts to the main thread. An empty list
     * calls onDataNotAvailable instead of passing an empty list.
     */
    public void getCAD_CAMs(LoadCadCamsCallback callback) {
        Runnable runnable = () -> {
            final List<CAD_CAM> cadCams = getCAD_CAMs();
            
            AppDTLab.Companion.getAppExecutors().mainThread().execute(() -> {
                if (cadCams.isEmpty()) {
                    callback.onDataNotAvailable();
                } else {
                    callback.onCadCasLoaded(cadCams);
                }
            });
        };
        
        AppDTLab.Companion.getAppExecutors().diskIO().execute(runnable);
    }
    
    public List<CAD_CAM> getCAD_CAMs() {
        List<CAD_CAM> cadCamsList = new ArrayList<>();
        
        // Visible rows only, with rows whose is_default is 1 ahead of those with 0.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "(visible = 1)", null, "is_default DESC");
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    CAD_CAM cadCam = cursorToCAD_CAM(cursor);
                    cadCamsList.add(cadCam);
                    cursor.moveToNext();
                }
            }
            
            cursor.close();
            return cadCamsList;
        }
        return new ArrayList<>();
    }
    
    /**
     * An id with no match yields a default CAD_CAM, since cursorToCAD_CAM checks the count before
     * reading.
     */
    public CAD_CAM getCAD_CAMById(String id) {
        
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{id}, null);
        if (cursor != null) {
            cursor.moveToFirst();
            CAD_CAM cadCam = cursorToCAD_CAM(cursor);
            cursor.close();
            return cadCam;
        }
        return new CAD_CAM();
    }
    
    private void makeNotDefault(String id) {
        ContentValues values = new ContentValues();
        values.put("is_default", 0);
        // Sets is_default to 0 on every other row that currently has it set; the row with the
        // given id is left as it is.
        context.getContentResolver().update(mUri, values, "_id != ? AND is_default=1", new String[]{id});
    }
    
    /**
     * Writes directly through the database helper, bypassing the content resolver. visible and
     * needSync are taken from the object, not forced to 1.
     */
    public void insert(CAD_CAM cadCam) {
        
        SQLiteDatabase db = ADTD_LocalDBHelper.getInstance().getWritableDatabase();
        db.execSQL(
                "INSERT OR REPLACE INTO cad_cams ("
                        + "_id, "
                        + "name, "
                        + "phone, "
                        + "email, "
                        + "address, "
                        + "info, "
                        + "visible, "
                        + "needSync, "
                        + "is_default"
                        + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);",
                new Object[]{
                        cadCam._id,
                        cadCam.name,
                        cadCam.phone,
                        cadCam.email,
                        cadCam.address,
                        cadCam.inform,
                        cadCam.visible,
                        cadCam.needSync,
                        cadCam.isDefault
                });
        
        // Runs after the write; since makeNotDefault skips this row's id, the order does not
        // change this row's own flag.
        if (cadCam.isDefault == 1) makeNotDefault(cadCam._id);
    }
    
    /**
     * Same write as insert but without clearing other defaults, so two rows may be left marked
     * default.
     */
    public void replace(CAD_CAM cadCam) {
        
        SQLiteDatabase db = ADTD_LocalDBHelper.getInstance().getWritableDatabase();
        db.execSQL(
                "INSERT OR REPLACE INTO cad_cams ("
                        + "_id, "
                        + "name, "
                        + "phone, "
                        + "email, "
                        + "address, "
                        + "info, "
                        + "visible, "
                        + "needSync, "
                        + "is_default"
                        + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);",
                new Object[]{
                        cadCam._id,
                        cadCam.name,
                        cadCam.phone,
                        cadCam.email,
                        cadCam.address,
                        cadCam.inform,
                        cadCam.visible,
                        cadCam.needSync,
                        cadCam.isDefault
                });
    }
    
    public CAD_CAM cursorToCAD_CAM(Cursor cursor) {
        CAD_CAM localCAD_CAM;
        if (cursor.getCount() <= 0) {
            localCAD_CAM = new CAD_CAM();
        }
        else {
            int isDefault = 0;
            
            // is_default is read only when the cursor has a ninth column, so a projection that
            // lacks it maps to isDefault 0 rather than failing.
            if (cursor.getColumnCount() > 8) isDefault = cursor.getInt(8);
            localCAD_CAM = new CAD_CAM(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getInt(6),
                    cursor.getInt(7), isDefault, true);
        }
        return localCAD_CAM;
    }
    
}
