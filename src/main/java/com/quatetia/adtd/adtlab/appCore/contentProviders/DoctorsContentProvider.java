/*
 * Makes the "doctors" table of the local SQLite database available under one list URI,
 * CONTENT_URI. The static UriMatcher checks each query, getType, insert and update call, and
 * anything else throws IllegalArgumentException. Queries go through a SQLiteQueryBuilder that
 * accepts only the mapped contact, avatar, order-count, credit, visibility and sync columns.
 * Inserts and updates write through the helper stored by onCreate and then notify the
 * ContentResolver so cursors from query can refresh. The synchronized methods serialize calls on
 * each provider instance.
 */
package com.quatetia.adtd.adtlab.appCore.contentProviders;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;

import java.util.HashMap;

public class DoctorsContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.quatetia.adtd.online.appCore.contentProviders.DoctorsContentProvider";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "doctors");
    public static final String CONTENT_TYPE_DOCTORS_LIST = "vnd.android.cursor.dir/vnd.volkovvlad.adtd.doctors";

    /**
     * Held statically; set once onCreate runs and read by every later call.
     */
    private static ADTD_LocalDBHelper dbHelper;

    private static final UriMatcher sUriMatcher;
    /**
     * Each allowed column name maps to itself; requesting a column outside this map makes
     * SQLiteQueryBuilder throw IllegalArgumentException.
     */
    private static final HashMap<String, String> sDoctorsProjectionMap;

    private static final int DOCTOR_TYPE_LIST = 1;

    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The path "doctors/" splits to the one segment "doctors", so CONTENT_URI gives
        // DOCTOR_TYPE_LIST.
        sUriMatcher.addURI(AUTHORITY, "doctors" + "/", DOCTOR_TYPE_LIST);

        sDoctorsProjectionMap = new HashMap<>();
        sDoctorsProjectionMap.put("_id", "_id");
        sDoctorsProjectionMap.put("soname", "soname");
        sDoctorsProjectionMap.put("name", "name");
        sDoctorsProjectionMap.put("patronymic", "patronymic");
        sDoctorsProjectionMap.put("phone", "phone");
        sDoctorsProjectionMap.put("email", "email");
        sDoctorsProjectionMap.put("address", "address");
        sDoctorsProjectionMap.put("inform", "inform");
        sDoctorsProjectionMap.put("taskField", "taskField");
        sDoctorsProjectionMap.put("avatar", "avatar");
        sDoctorsProjectionMap.put("activeOrders_count", "activeOrders_count");
        sDoctorsProjectionMap.put("doctorsCredit", "doctorsCredit");
        sDoctorsProjectionMap.put("visible", "visible");
        sDoctorsProjectionMap.put("needSync", "needSync");
        sDoctorsProjectionMap.put("needGSync", "needGSync");
    }

    @Override
    public synchronized boolean onCreate() {
        // Stores the helper singleton and returns false; no table is touched here.
        dbHelper = ADTD_LocalDBHelper.getInstance();
        return false;
    }

    @Nullable
    @Override
    public synchronized Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // The map restricts only the projection; selection and sortOrder text is handed to SQLite
        // as written.
        Cursor c;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (sUriMatcher.match(uri)) {
            case DOCTOR_TYPE_LIST:
                qb.setTables("doctors");
                qb.setProjectionMap(sDoctorsProjectionMap);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // With a null projection the builder reads every mapped column, such as soname, phone and
        // doctorsCredit.
        SQLiteDatabase base = dbHelper.getReadableDatabase();
        c = qb.query(base, projection, selection, selectionArgs, null, null, sortOrder);
        // Lets the cursor be told of later insert and update notifications; nothing is registered
        // when there is no context.
        if (getContext() != null) c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Nullable
    @Override
    public synchronized String getType(@NonNull Uri uri) {
        // The list URI is the only one with a type; others throw.
        switch (sUriMatcher.match(uri)) {
            case DOCTOR_TYPE_LIST:
                return CONTENT_TYPE_DOCTORS_LIST;
            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
    }

    @Nullable
    @Override
    public synchronized Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        long rowID;
        Uri _uri;

        // Checked before the writable database is requested, so an unknown URI never reaches the
        // table.
        if (sUriMatcher.match(uri) != DOCTOR_TYPE_LIST) {
            throw new IllegalArgumentException("[Insert](01)Unknown URI: " + uri);
        }

        SQLiteDatabase base = dbHelper.getWritableDatabase();
        // Null or empty values leave no column to insert, so SQLiteDatabase.insert fails and
        // returns -1 without throwing.
        rowID = base.insert("doctors", null, contentValues);
        _uri = ContentUris.withAppendedId(CONTENT_URI, rowID);

        // Because cursors observe the list URI with descendants, this row URI reaches them too.
        if (getContext() != null) getContext().getContentResolver().notifyChange(_uri, null);

        return _uri;
    }

    @Override
    public synchronized int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        SQLiteDatabase base = dbHelper.getWritableDatabase();
        int count = 0;
        switch (sUriMatcher.match(uri)) {
            case DOCTOR_TYPE_LIST:
                // A null selection updates every doctor row; count holds the rows changed.
                count = base.update("doctors", values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Notification is sent even for a count of 0.
        if (getContext() != null) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public synchronized int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
