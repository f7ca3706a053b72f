/*
 * Publishes the "confirmed_details" table of the local SQLite database under one list URI,
 * CONTENT_URI. The static UriMatcher gates query, getType, insert and update, and any unmatched
 * URI throws IllegalArgumentException. Queries run through a SQLiteQueryBuilder restricted by the
 * projection map. Inserts and updates write through the shared helper that onCreate stores and
 * then notify the ContentResolver, which lets cursors registered by query reload. The methods are
 * synchronized, so each instance serves one call at a time.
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

public class ConfirmedDetailsContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.quatetia.adtd.online.appCore.contentProviders.ConfirmedDetailsContentProvider";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "confirmed_details");
    public static final String CONTENT_TYPE_DETAILS_LIST = "vnd.android.cursor.dir/vnd.volkovvlad.adtd.confirmed_details";

    /**
     * Shared by every method; it is null until onCreate assigns the helper singleton.
     */
    private static ADTD_LocalDBHelper dbHelper;

    private static final UriMatcher sUriMatcher;
    /**
     * Lists the only column names a query may request; each maps to the same column, and a name
     * outside the map is rejected by the query builder.
     */
    private static final HashMap<String, String> sDetailsProjectionMap;

    private static final int DETAIL_TYPE_LIST = 1;

    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Splitting "confirmed_details/" drops the trailing empty segment, so CONTENT_URI, whose
        // only segment is confirmed_details, yields DETAIL_TYPE_LIST.
        sUriMatcher.addURI(AUTHORITY, "confirmed_details" + "/", DETAIL_TYPE_LIST);

        sDetailsProjectionMap = new HashMap<>();
        sDetailsProjectionMap.put("_id", "_id");
        sDetailsProjectionMap.put("confirmed_id", "confirmed_id");
        sDetailsProjectionMap.put("sms_text", "sms_text");
        sDetailsProjectionMap.put("needSync", "needSync");
    }

    @Override
    public synchronized boolean onCreate() {
        // Only the helper reference is stored; the method returns false and touches no table.
        dbHelper = ADTD_LocalDBHelper.getInstance();
        return false;
    }

    @Nullable
    @Override
    public synchronized Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // Without a projection every mapped column is read, while caller selection and sort
        // strings reach SQLite unchanged.
        Cursor c;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (sUriMatcher.match(uri)) {
            case DETAIL_TYPE_LIST:
                qb.setTables("confirmed_details");
                qb.setProjectionMap(sDetailsProjectionMap);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase base = dbHelper.getReadableDatabase();
        c = qb.query(base, projection, selection, selectionArgs, null, null, sortOrder);
        // Without a context the cursor gets no notification URI, so it is never told to reload.
        if (getContext() != null) c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Nullable
    @Override
    public synchronized String getType(@NonNull Uri uri) {
        // Any URI other than the list URI throws rather than yielding a null type.
        switch (sUriMatcher.match(uri)) {
            case DETAIL_TYPE_LIST:
                return CONTENT_TYPE_DETAILS_LIST;
            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
    }

    @Nullable
    @Override
    public synchronized Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        long rowID;
        Uri _uri;

        // Only the list URI is accepted here, checked before any database is opened.
        if (sUriMatcher.match(uri) != DETAIL_TYPE_LIST) {
            throw new IllegalArgumentException("[Insert](01)Unknown URI: " + uri);
        }

        SQLiteDatabase base = dbHelper.getWritableDatabase();
        // A failed insert, such as null or empty values with no null-column hack, returns -1
        // instead of throwing.
        rowID = base.insert("confirmed_details", null, contentValues);
        _uri = ContentUris.withAppendedId(CONTENT_URI, rowID);

        // Cursors from query watch the list URI with descendants, so this row-level URI reaches
        // them.
        if (getContext() != null) getContext().getContentResolver().notifyChange(_uri, null);

        return _uri;
    }

    @Override
    public synchronized int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        SQLiteDatabase base = dbHelper.getWritableDatabase();
        int count = 0;
        switch (sUriMatcher.match(uri)) {
            case DETAIL_TYPE_LIST:
                // With a null selection every row in the table is updated.
                count = base.update("confirmed_details", values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Observers are told of the list URI whether or not any row changed.
        if (getContext() != null) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public synchronized int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
