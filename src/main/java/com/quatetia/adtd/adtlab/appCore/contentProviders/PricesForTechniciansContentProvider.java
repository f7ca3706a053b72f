/*
 * Exposes one local SQLite table to ContentResolver callers through a single collection URI, and
 * turns query, insert, update and delete into SQLiteDatabase calls on the table named by
 * ADTD_LocalDBHelper. A static block builds the URI matcher and the five-column projection map
 * once per class load. onCreate then stores the helper that the other methods read. query,
 * getType, insert, update and delete each check the URI against the one list code and throw
 * IllegalArgumentException on a mismatch, and each write notifies the ContentResolver so that
 * cursors from query can reload.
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

/**
 * Serves the "techniciansPrices" table through one collection URI. Every entry point is
 * synchronized on this instance.
 */
public class PricesForTechniciansContentProvider extends ContentProvider {
    /**
     * UriMatcher compares each incoming authority against this exact string, so CONTENT_URI and
     * the matcher stay in step only while both are built from it.
     */
    public static final String AUTHORITY = "com.quatetia.adtd.online.appCore.contentProviders.PricesForTechniciansContentProvider";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "techniciansPrices");
    /**
     * Under Android's MIME convention the vnd.android.cursor.dir prefix marks a multi-row result,
     * and getType returns it for the one matching URI.
     */
    public static final String CONTENT_TYPE_PRICE_FOR_TECHNICIAN_LIST = "vnd.android.cursor.dir/vnd.volkovvlad.adtd.techniciansPrices";

    /**
     * Static and shared by all instances. onCreate assigns it, and every other method needs it.
     */
    private static ADTD_LocalDBHelper dbHelper;

    private static final UriMatcher sUriMatcher;
    private static final HashMap<String, String> sPricesForTechniciansProjectionMap;

    /**
     * This is what match returns for CONTENT_URI. Any other URI yields UriMatcher.NO_MATCH (-1)
     * and falls to the default branches.
     */
    private static final int PRICE_FOR_TECHNICIAN_TYPE_LIST = 1;

    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Only CONTENT_URI itself matches. The row URI that insert returns (CONTENT_URI/<rowId>) is
        // for reading the new id from its second path segment, not for passing back in.
        sUriMatcher.addURI(AUTHORITY, "techniciansPrices" + "/", PRICE_FOR_TECHNICIAN_TYPE_LIST);

        // The columns of the table, as the data source's allColumns lists them. A plain column
        // name missing here makes query throw; a null projection returns all of them.
        sPricesForTechniciansProjectionMap = new HashMap<>();
        sPricesForTechniciansProjectionMap.put(ADTD_LocalDBHelper._DB_PRICES_FOR_TECHNICIAN_COLUMN_ID, ADTD_LocalDBHelper._DB_PRICES_FOR_TECHNICIAN_COLUMN_ID);
        sPricesForTechniciansProjectionMap.put(ADTD_LocalDBHelper._DB_PRICES_FOR_TECHNICIAN_COLUMN_TECHNICIAN_ID, ADTD_LocalDBHelper._DB_PRICES_FOR_TECHNICIAN_COLUMN_TECHNICIAN_ID);
        sPricesForTechniciansProjectionMap.put(ADTD_LocalDBHelper._DB_PRICES_FOR_TECHNICIAN_COLUMN_TOOTH_ID, ADTD_LocalDBHelper._DB_PRICES_FOR_TECHNICIAN_COLUMN_TOOTH_ID);
        sPricesForTechniciansProjectionMap.put(ADTD_LocalDBHelper._DB_PRICES_FOR_TECHNICIAN_COLUMN_PRICE, ADTD_LocalDBHelper._DB_PRICES_FOR_TECHNICIAN_COLUMN_PRICE);
        sPricesForTechniciansProjectionMap.put(ADTD_LocalDBHelper._DB_PRICES_FOR_TECHNICIAN_COLUMN_NEED_SYNC, ADTD_LocalDBHelper._DB_PRICES_FOR_TECHNICIAN_COLUMN_NEED_SYNC);
    }

    @Override
    public synchronized boolean onCreate() {
        // The helper goes into a static field, so a later instance's onCreate replaces it for
        // every instance.
        dbHelper = ADTD_LocalDBHelper.getInstance();
        return false;
    }

    @Nullable
    @Override
    public synchronized Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        Cursor c;
        // A new builder is made on each call, so the table and projection map set below carry
        // nothing over from earlier queries.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (sUriMatcher.match(uri)) {
            case PRICE_FOR_TECHNICIAN_TYPE_LIST:
                qb.setTables(ADTD_LocalDBHelper._DB_TABLE_PRICES_FOR_TECHNICIAN_NAME);
                // Example: a projection of just the price column is looked up in the map and comes
                // back under the same name, because every key maps to itself.
                qb.setProjectionMap(sPricesForTechniciansProjectionMap);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase base = dbHelper.getReadableDatabase();
        // sortOrder is passed through unchanged, so a "LIMIT n OFFSET m" appended to it is kept.
        c = qb.query(base, projection, selection, selectionArgs, null, null, sortOrder);
        // The cursor observes CONTENT_URI and its descendants, so it also hears the row-level
        // change that insert sends.
        if (getContext() != null) c.setNotificationUri(getContext().getContentResolver(), uri);
        // The lock covers building the query, not reading rows; the caller reads those by moving
        // the cursor after this returns.
        return c;
    }

    @Nullable
    @Override
    public synchronized String getType(@NonNull Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case PRICE_FOR_TECHNICIAN_TYPE_LIST:
                return CONTENT_TYPE_PRICE_FOR_TECHNICIAN_LIST;
            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
    }

    @Nullable
    @Override
    public synchronized Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        long rowID;
        Uri _uri;

        if (sUriMatcher.match(uri) != PRICE_FOR_TECHNICIAN_TYPE_LIST) {
            throw new IllegalArgumentException("[Insert](01)Unknown URI: " + uri);
        }

        SQLiteDatabase base = dbHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns -1 when no row is written, for example for a null or empty
        // contentValues, because no nullColumnHack is given.
        rowID = base.insert(ADTD_LocalDBHelper._DB_TABLE_PRICES_FOR_TECHNICIAN_NAME, null, contentValues);
        // Example: rowID 42 gives CONTENT_URI/42, and a failed insert gives CONTENT_URI/-1, so
        // callers must test the last segment.
        _uri = ContentUris.withAppendedId(CONTENT_URI, rowID);

        if (getContext() != null) getContext().getContentResolver().notifyChange(_uri, null);

        return _uri;
    }

    @Override
    public synchronized int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        // The database is opened before the URI check, so an unknown URI opens it and then throws.
        SQLiteDatabase base = dbHelper.getWritableDatabase();
        int count = 0;
        switch (sUriMatcher.match(uri)) {
            case PRICE_FOR_TECHNICIAN_TYPE_LIST:
                // A null selection updates every row. Null or empty values make
                // SQLiteDatabase.update throw IllegalArgumentException.
                count = base.update(ADTD_LocalDBHelper._DB_TABLE_PRICES_FOR_TECHNICIAN_NAME, values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // The notification goes out even when count is 0.
        if (getContext() != null) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public synchronized int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        SQLiteDatabase base = dbHelper.getWritableDatabase();
        int count = 0;
        switch (sUriMatcher.match(uri)) {
            case PRICE_FOR_TECHNICIAN_TYPE_LIST:
                // A null selection deletes every row and returns how many were removed.
                count = base.delete(ADTD_LocalDBHelper._DB_TABLE_PRICES_FOR_TECHNICIAN_NAME, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        if (getContext() != null) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
