/*
 * Stores key/value settings through the params content provider, addressing each row by _key and
 * mapping rows to Param with cursorToParam. newInstance(context) must run before getInstance,
 * which returns null until then. Create and update re-read the row by key after writing, while
 * replace writes straight to the settings table through the database helper.
 */
package com.quatetia.adtd.adtlab.appCore.database.datasource;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.quatetia.adtd.adtlab.appCore.contentProviders.ParamContentProvider;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Param;

import java.util.HashMap;

public class ParamsDataSource{

    private static final String TAG_DEBUG = "ADTD_AppCore.database.datasource.ParamsDataSource";

    @SuppressLint("StaticFieldLeak")
    private static ParamsDataSource mInstance;
    @SuppressLint("StaticFieldLeak")
    private static Context context;

    Uri mUri = ParamContentProvider.CONTENT_URI;

    /**
     * Indices 0 to 3 in cursorToParam depend on this exact order.
     */
    private String[] allColumns = {
                                "_key", 
                                "_value", 
                                "needSync", 
                                "needGSync"
    };

    /**
     * Returns null until newInstance has been called.
     */
    public static ParamsDataSource getInstance(){
        return mInstance;
    }

    /**
     * Only the first call creates the instance; later calls, and their contexts, are ignored.
     */
    public static void newInstance(Context context){
        if(mInstance == null){
            mInstance = new ParamsDataSource(context);
        }
    }

    private ParamsDataSource(Context context){
        this.context = context;
    }

    /**
     * Returns the stored row for the key after the insert, read back by _key; a null cursor gives
     * an empty Param.
     */
    public Param createParam(Param newParam){
        ContentValues values = new ContentValues();
        values.put("_key", newParam.key);
        values.put("_value", newParam.value);
        values.put("needSync", newParam.needSync);
        values.put("needGSync", newParam.needGSync);

        context.getContentResolver().insert(mUri, values);

        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_key = '" + newParam.key + "'", null, null);
        if(cursor != null){
            cursor.moveToFirst();
            Param param = cursorToParam(cursor);
            cursor.close();
            return param;
        }

        return new Param();
    }

    /**
     * Matches on _key and writes the same key back, so this changes the value and sync flags,
     * never the key.
     */
    public Param updateParam(Param param){
        ContentValues values = new ContentValues();
        values.put("_key", param.key);
        values.put("_value", param.value);
        values.put("needSync", param.needSync);
        values.put("needGSync", param.needGSync);

        context.getContentResolver().update(mUri, values, "_key = '" + param.key + "'", null);


        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_key = '" + param.key + "'", null, null);
        if(cursor != null){
            cursor.moveToFirst();
            Param updatedParam = cursorToParam(cursor);
            cursor.close();
            Log.i(TAG_DEBUG, "Значение с ключем = '" + param.key + "' было обновлено");
            return updatedParam;
        }

        return new Param();
    }

    public void deleteParam(Param param){
        context.getContentResolver().delete(mUri, "_key = '" + param.key + "'", null);
        Log.i(TAG_DEBUG, "Значение с ключем = '" + param.key + "' было удалено");
    }

    /**
     * Builds a map keyed by _key; an empty table gives an empty map because isAfterLast is true at
     * once.
     */
    public HashMap<String, Param> getAllParams(){
        HashMap<String, Param> params = new HashMap<>();

        Cursor cursor = context.getContentResolver().query(mUri, allColumns, null, null, null);

        if(cursor != null){
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                Param param = cursorToParam(cursor);
                params.put(param.key, param);
                cursor.moveToNext();
            }
            cursor.close();
        }

        return params;
    }

    /**
     * Checks moveToFirst's result, so a missing key gives an empty Param instead of reading from
     * an empty cursor.
     */
    public Param getParamByKey(String key){

        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_key = '" + key + "'", null, null);

        if(cursor != null){
            if(!cursor.moveToFirst()){
                cursor.close();
                return new Param();
            }
            Param param = cursorToParam(cursor);
            cursor.close();
            return param;
        }
        return new Param();
    }

    /**
     * Returns true only if at least one settings row was deleted.
     */
    public boolean deleteParams() {
        return context.getContentResolver().delete(mUri, null, null) > 0;
    }

    /**
     * Inserts, or replaces a row that conflicts on a unique key, directly in the settings table
     * without going through the content provider.
     */
    public void replace(Param param) {
        ADTD_LocalDBHelper.getInstance().getWritableDatabase().execSQL("INSERT OR REPLACE INTO settings"
                + " (_key, _value, needSync, needGSync"
                + ") VALUES (?, ?, ?, ?);",
                new Object[]{param.key, param.value, param.needSync, param.needGSync});
    }

    /**
     * Reads the current row by position without checking the row count, so callers must have the
     * cursor on a row of the allColumns projection.
     */
    public Param cursorToParam(Cursor cursor){
        return new Param(
                cursor.getString(0),
                cursor.getString(1),
                cursor.getInt(2),
                cursor.getInt(3));
    }

}
