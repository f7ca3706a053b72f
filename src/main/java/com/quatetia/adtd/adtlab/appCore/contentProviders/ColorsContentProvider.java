/*
 * Exposes the "colors" table of the app's local SQLite database through one list URI, CONTENT_URI,
 * which the static UriMatcher recognises. Each call checks the URI against that matcher and throws
 * IllegalArgumentException for anything else. It then takes a database from the helper that
 * onCreate stored. Reads go through a SQLiteQueryBuilder restricted by the projection map; insert,
 * update and delete write directly and then send a ContentResolver change notification so cursors
 * from query can refresh. Every public method is synchronized on the provider instance, so calls
 * on one instance run one at a time.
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

public class ColorsContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.quatetia.adtd.online.appCore.contentProviders.ColorsContentProvider";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "colors");
    public static final String CONTENT_TYPE_COLORS_LIST = "vnd.android.cursor.dir/vnd.volkovvlad.adtd.colors";

    /**
     * Static, so the value stored by onCreate is the one every later call reads; until onCreate
     * runs it is null.
     */
    private static ADTD_LocalDBHelper dbHelper;

    private static final UriMatcher sUriMatcher;
    /**
     * Translates each column name a caller asks for into the real column; every entry maps to
     * itself, but asking for a name that is not a key makes the query builder throw.
     */
    private static final HashMap<String, String> sColorsProjectionMap;

    private static final int COLOR_TYPE_LIST = 1;

    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTHORITY, "colors" + "/", COLOR_TYPE_LIST);

        sColorsProjectionMap = new HashMap<>();
        sColorsProjectionMap.put("_id", "_id");
        sColorsProjectionMap.put("colorTheme", "colorTheme");
        sColorsProjectionMap.put("color", "color");
        sColorsProjectionMap.put("needSync", "needSync");
    }

    /**
     * Only stores the helper singleton in the static field and returns false; no table is read or
     * written here.
     */
    @Override
    public synchronized boolean onCreate() {
        dbHelper = ADTD_LocalDBHelper.getInstance();
        return false;
    }

    /**
     * The matched URI fixes the table and projection map, while selection, selectionArgs and
     * sortOrder go to SQLite as given, with no GROUP BY or HAVING. A null projection reads every
     * column in the map; {"color"} reads just that column, and {"name"} throws because the map has
     * no such key.
     */
    @Nullable
    @Override
    public synchronized Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        Cursor c;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (sUriMatcher.match(uri)) {
            case COLOR_TYPE_LIST:
                qb.setTables("colors");
                qb.setProjectionMap(sColorsProjectionMap);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase base = dbHelper.getReadableDatabase();
        c = qb.query(base, projection, selection, selectionArgs, null, null, sortOrder);
        // The request URI is attached so that observers of the cursor hear later notifyChange
        // calls; with no context the cursor is returned without one.
        if (getContext() != null) c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Nullable
    @Override
    public synchronized String getType(@NonNull Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case COLOR_TYPE_LIST:
                return CONTENT_TYPE_COLORS_LIST;
            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
    }

    @Nullable
    @Override
    public synchronized Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        long rowID;
        Uri _uri;

        if (sUriMatcher.match(uri) != COLOR_TYPE_LIST) {
            throw new IllegalArgumentException("[Insert](01)Unknown URI: " + uri);
        }

        SQLiteDatabase base = dbHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails, for example
        // when contentValues is null or empty, since no column is named to receive a NULL.
        rowID = base.insert("colors", null, contentValues);
        _uri = ContentUris.withAppendedId(CONTENT_URI, rowID);

        // The row URI is a child of the list URI, and cursor notification URIs watch descendants,
        // so a cursor from query over the list is told of this row.
        if (getContext() != null) getContext().getContentResolver().notifyChange(_uri, null);

        return _uri;
    }

    @Override
    public synchronized int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        SQLiteDatabase base = dbHelper.getWritableDatabase();
        int count = 0;
        switch (sUriMatcher.match(uri)) {
            case COLOR_TYPE_LIST:
                // A null selection updates every row; count is the number of rows SQLite changed.
                count = base.update("colors", values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Sent even when count is 0, so observers may refresh with nothing changed.
        if (getContext() != null) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public synchronized int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        SQLiteDatabase base = dbHelper.getWritableDatabase();
        int count = 0;
        switch (sUriMatcher.match(uri)) {
            case COLOR_TYPE_LIST:
                // A null selection removes every row, and the return value is the number of rows
                // removed.
                count = base.delete("colors", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        if (getContext() != null) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
