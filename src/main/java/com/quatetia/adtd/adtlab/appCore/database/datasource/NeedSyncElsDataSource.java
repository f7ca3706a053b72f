/*
 * Reads and writes pending-sync rows through the content resolver at
 * NeedSyncElContentProvider.CONTENT_URI and turns each cursor row into a NeedSyncElement with
 * cursorToNeedSyncElement. A single instance is made by newInstance and then fetched with
 * getInstance, and every call uses the Context stored in a static field. Lookups that match
 * nothing, or whose query returns a null cursor, give back an empty element (a few give null), not
 * an exception. Two filtered selections pick rows for the nearby and GSM paths by their type and
 * mode values. replace is the one write that goes straight to the SQLite table rather than through
 * the resolver.
 */
package com.quatetia.adtd.adtlab.appCore.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.quatetia.adtd.adtlab.appCore.contentProviders.NeedSyncElContentProvider;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.NeedSyncElement;

import java.util.ArrayList;

public class NeedSyncElsDataSource {

    private static final String TAG_DEBUG = "ADTD_AppCore.database.datasource.NeedSyncElsDataSource";

    /**
     * Static, so it is shared by every caller; it is set once, by the first newInstance call.
     */
    private static Context context;

    private static NeedSyncElsDataSource mInstance = null;

    Uri mUri = NeedSyncElContentProvider.CONTENT_URI;

    // Database fields
    private String[] allColumns = { "_id", "type", "mode", "need_id", "message", "date" };
    private String[] idColumn = { "_id" };

    /**
     * Returns null until newInstance has been called, so the setup code must call newInstance
     * first.
     */
    public static NeedSyncElsDataSource getInstance() {
        return mInstance;
    }

    /**
     * Later calls keep the first instance and its Context, and the Context they pass is ignored.
     */
    public static void newInstance(Context c) {
        if (mInstance == null) {
            mInstance = new NeedSyncElsDataSource(c);
        }
    }

    private NeedSyncElsDataSource(Context c) {
        context = c;
    }

    /**
     * The date column is not set here, so the returned element has whatever date the insert
     * stored. The new row is read back by the id taken from the returned URI.
     */
    public NeedSyncElement createNeedSyncElement(NeedSyncElement needSyncEl) {

        ContentValues cv = new ContentValues();
        cv.put("type", needSyncEl.type);
        cv.put("mode", needSyncEl.mode);
        cv.put("need_id", needSyncEl.need_id);
        cv.put("message", needSyncEl.message);

        // добавляем вставку
        Uri newUri = context.getContentResolver().insert(mUri,cv);

        // читаем вставленную строку
        if (newUri != null) {
            // The second path segment of the returned URI is used as the new row's _id and passed
            // to the query as a bound argument.
            String index = newUri.getPathSegments().get(1);
            Cursor cursorAll = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{ index }, null);

            if (cursorAll != null) {
                cursorAll.moveToFirst();
                NeedSyncElement newNS = cursorToNeedSyncElement(cursorAll);
                cursorAll.close();

                Log.e(TAG_DEBUG, "CREATE NeedSyncElement " + newNS.toString());
                return newNS;
            }
        }

        return new NeedSyncElement();
    }

    /**
     * Matches the row by _id, rewrites type, mode, need_id and message (date is left as stored),
     * then queries the row again and returns that copy.
     */
    public NeedSyncElement updateNeedSyncElement(NeedSyncElement needSyncEl) {

        int idNeedSyncEl = needSyncEl._id;

        ContentValues cv = new ContentValues();
        cv.put("type", needSyncEl.type);
        cv.put("mode", needSyncEl.mode);
        cv.put("need_id", needSyncEl.need_id);
        cv.put("message", needSyncEl.message);

        context.getContentResolver().update(mUri, cv, "_id = '" + idNeedSyncEl + "'", null);

        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = '" + idNeedSyncEl + "'", null, null);

        if (cursor != null) {
            // Make sure to close the cursor
            cursor.moveToFirst();
            NeedSyncElement updatedElement = cursorToNeedSyncElement(cursor);
            cursor.close();

            Log.i(TAG_DEBUG,"NeedSyncElement с ид = '" + idNeedSyncEl + "' was updated");
            return updatedElement;
        }
        return new NeedSyncElement();
    }

    public void deleteNeedSyncElementById(NeedSyncElement needSyncEl) {
        int idNeedSyncEl = needSyncEl._id;

        context.getContentResolver().delete(mUri, "_id = '" + idNeedSyncEl + "'", null);
        Log.i(TAG_DEBUG,"NeedSyncElement с ид = '" + idNeedSyncEl + "' was deleted");
    }

    public void deleteNeedSyncElementById(String id) {
        context.getContentResolver().delete(mUri, "_id = ?", new String[]{ id });
        Log.i(TAG_DEBUG,"NeedSyncElement с ид = '" + id + "' was deleted");
    }

    /**
     * Removes every row with the same type and need_id as the given element, whatever its _id, so
     * older entries for the same need and type are cleared together.
     */
    public void deleteOldNeedSyncElement(NeedSyncElement needSyncEl) {
        context.getContentResolver().delete(mUri, "(type = " + needSyncEl.type + ") AND (need_id = " + needSyncEl.need_id + ") ", null);
        Log.i(TAG_DEBUG,"NeedSyncElement with type=" + needSyncEl.type + " and needId = "+needSyncEl.need_id+" was deleted");
    }

    /**
     * Counts rows by fetching only the _id column. It gives the same number as
     * getNeedSyncElsCount, but as a long.
     */
    public long getNeedSyncElementListSize() {

        long size = 0;

        Cursor cursor = context.getContentResolver().query(mUri, idColumn, null, null, null);

        if (cursor != null) {
            size = cursor.getCount();
            cursor.close();
        }

        return size;
    }

    public ArrayList<NeedSyncElement> getNeedSyncElsForNearbySync() {
        ArrayList<NeedSyncElement> needSyncElsForNS = new ArrayList<NeedSyncElement>();

        // Drops types 39, 40, 41 and 42 and sorts by date, so the oldest entries come first.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "(type <> 39) AND (type <> 41) AND (type <> 40) AND (type <> 42)", null, "date");

        if (cursor != null) {
            // Make sure to close the cursor
            cursor.moveToFirst();

            // Rows are read from first to last. An empty result gives an empty list, because the
            // loop runs only when the count is positive.
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    NeedSyncElement needSyncEl = cursorToNeedSyncElement(cursor);
                    needSyncElsForNS.add(needSyncEl);
                    cursor.moveToNext();
                }
            }

            cursor.close();
            return needSyncElsForNS;
        }

        return new ArrayList<>();

    }

    public ArrayList<NeedSyncElement> getNeedSyncElsForGSMSync() {
        ArrayList<NeedSyncElement> needSyncElsForGSM = new ArrayList<NeedSyncElement>();

        // A row is dropped only when both of its conditions hold: type 26 with mode 1 is left out,
        // but type 26 with mode 0 is kept. Types 35 and 36 are always left out. The result is
        // sorted by _id.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "(NOT ((type = 26) AND (mode = 1))) AND (NOT ((type = 28) AND (mode = 1))) AND (type <> 35) AND (type <> 36)", null, "_id");

        if (cursor != null) {
            // Make sure to close the cursor
            cursor.moveToFirst();

            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    NeedSyncElement needSyncEl = cursorToNeedSyncElement(cursor);
                    needSyncElsForGSM.add(needSyncEl);
                    cursor.moveToNext();
                }
            }

            cursor.close();
            return needSyncElsForGSM;
        }
        return new ArrayList<>();

    }

    public void deleteNeedSyncElsForGSMSync() {
        // Uses the same filter as the nearby selection, so it deletes every row whose type is not
        // 39 to 42 and keeps the rows of those four types.
        context.getContentResolver().delete(mUri, "(type <> 39) AND (type <> 41) AND (type <> 40) AND (type <> 42)", null);
    }

    public NeedSyncElement getNeedSyncElementById(String id) {

        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{ id }, null);

        if (cursor != null) {
            // Make sure to close the cursor
            cursor.moveToFirst();
            NeedSyncElement needSyncEl = cursorToNeedSyncElement(cursor);
            cursor.close();
            return needSyncEl;
        }

        return new NeedSyncElement();
    }

    /**
     * Matches on _id and type together. A null cursor gives null, but a query that matches no row
     * gives an empty element.
     */
    public NeedSyncElement getNeedSyncElementByElementId(String id, int type) {

        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                "(_id = ?) AND (type = " + type + ")", new String[]{ id }, null);

        if (cursor != null) {
            // Make sure to close the cursor
            cursor.moveToFirst();
            NeedSyncElement needSyncEl = cursorToNeedSyncElement(cursor);
            cursor.close();
            return needSyncEl;
        }

        return null;
    }

    /**
     * Works like the type-filtered lookup, with the message bound as a second argument.
     */
    public NeedSyncElement getNeedSyncElementByMessage(String id, String message) {
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                "(_id = ?) AND (message = ?)", new String[]{ id, message }, null);

        if (cursor != null) {
            // Make sure to close the cursor
            cursor.moveToFirst();
            NeedSyncElement needSyncEl = cursorToNeedSyncElement(cursor);
            cursor.close();
            return needSyncEl;
        }

        return null;
    }

    public NeedSyncElement getNeedSyncDetailById(String needDetailId) {

        // Only rows of type 1 or 5 can match, so any other type with the same _id gives the empty
        // element.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "(_id = ?) AND ((type = 1) OR (type = 5))", new String[]{ needDetailId }, null);

        if (cursor != null) {
            // Make sure to close the cursor
            cursor.moveToFirst();
            NeedSyncElement needSyncEl = cursorToNeedSyncElement(cursor);
            cursor.close();
            return needSyncEl;
        }

        return null;
    }

    /**
     * Both conditions must match, so a row with the same message but another type stays.
     */
    public void deleteNeedSyncElementByMessage(String message, int type) {
        context.getContentResolver().delete(mUri, "(message = ?) AND(type = " + type + ")", new String[]{ message });
        Log.i(TAG_DEBUG, "NeedSyncElement with message = '" + message + "' was deleted");
    }

    public boolean deleteNeedSyncElements() {
        Log.d(TAG_DEBUG, "delete ALL NeedSyncElements");

        // The null selection removes every row. True means at least one row was deleted.
        int res = context.getContentResolver().delete(mUri, null, null);

        return res > 0;
    }

    public int getNeedSyncElsCount() {
        int needElCount = 0;

        Cursor cursor = context.getContentResolver().query(mUri, idColumn, null, null, null);

        if (cursor != null) {
            needElCount = cursor.getCount();
            cursor.close();
        }

        return needElCount;
    }

    /**
     * Returns true when the detail lookup yields _id 0. An id with no row of type 1 or 5 then
     * counts as synced, as long as the empty element leaves _id at zero.
     */
    public boolean isOrderWasSynced(String needDetailId) {
        if (getNeedSyncDetailById(needDetailId)._id == 0) {
            Log.e("isDetailWasSynced", "DetailWasSynced = true");
            return true;
        }
        return false;
    }

    /**
     * Добавление или замена {@link NeedSyncElement}.
     * Новое элемент будет добавлен, если в таблице не было элемента с таким {@link NeedSyncElement#_id}
     * или существующий элемент будет заменен.
     * @param needSyncEl добавляемый/заменяемый {@link NeedSyncElement}
     */
    public void replace(NeedSyncElement needSyncEl){
        // Writes through the database helper instead of the content resolver, so the full row,
        // including _id and date, is written exactly as given.
        SQLiteDatabase db = ADTD_LocalDBHelper.getInstance().getWritableDatabase();

        // INSERT OR REPLACE replaces any row that has the same _id. For example, an element with
        // _id 7 overwrites row 7, and a new _id adds a row.
        db.execSQL("INSERT OR REPLACE INTO need_sync_elements ("
                +"_id, "
                +"type, "
                +"mode, "
                +"need_id, "
                +"message, "
                +"date"
                +") VALUES (?, ?, ?, ?, ?, ?);",
                new Object[]{ needSyncEl._id,
                        needSyncEl.type,
                        needSyncEl.mode,
                        needSyncEl.need_id,
                        needSyncEl.message,
                        needSyncEl.date });
    }

    /**
     * Reads by position, so the columns in the cursor must come in allColumns order: _id, type,
     * mode, need_id, message, date. The cursor must already be on a row, and a cursor with no rows
     * gives an empty element.
     */
    public NeedSyncElement cursorToNeedSyncElement(Cursor cursor) {

        if (cursor.getCount() > 0) {
            return new NeedSyncElement(
                    cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getInt(2),
                    cursor.getInt(3),
                    cursor.getString(4),
                    cursor.getInt(5));
        }

        return new NeedSyncElement();
    }
}
