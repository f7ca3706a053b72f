/*
 * Exposes the local table named by _DB_TABLE_TEMP_DETAILS_FOR_CONFIRMING_NAME to ContentResolver
 * callers through one collection URI. Its projection map is built from the thirty-three details
 * column constants. A static block sets up the matcher and that map, and onCreate stores the
 * shared helper. query, insert, update and delete then use it under this instance's lock, throw
 * IllegalArgumentException for any URI other than CONTENT_URI, and notify the ContentResolver
 * after writes. getDbHandle is a second route to the same helper: it returns the writable database
 * itself, so work done through it skips the URI check, the projection map and the notifications.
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
 * Serves the "temp_details" table through one collection URI. The table has the same columns as
 * "details" and uses the details column constants. The provider methods are synchronized on this
 * instance; getDbHandle is not, and it bypasses them.
 */
public class TempDetailsForConfirmingContentProvider extends ContentProvider {
    /**
     * The matcher is keyed on this exact string, so a URI with any other authority returns
     * NO_MATCH.
     */
    public static final String AUTHORITY = "com.quatetia.adtd.online.appCore.contentProviders.TempDetailsForConfirmingContentProvider";

    /**
     * The last path segment must equal the path registered with the matcher below for query,
     * insert, update and delete to accept this URI.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "temp_details");
    /**
     * Android treats the vnd.android.cursor.dir prefix as a multi-row type; getType returns this
     * for CONTENT_URI.
     */
    public static final String CONTENT_TYPE_TEMP_DETAIL_LIST = "vnd.android.cursor.dir/vnd.volkovvlad.adtd.temp_details";

    /**
     * Static and shared by all instances. onCreate assigns it, and every other method needs it.
     */
    private static ADTD_LocalDBHelper dbHelper;

    private static final UriMatcher sUriMatcher;
    private static final HashMap<String, String> sTempDetailsProjectionMap;

    /**
     * This is the only code the matcher can return besides UriMatcher.NO_MATCH (-1), so each
     * switch below has one working case.
     */
    private static final int TEMP_DETAIL_TYPE_LIST = 1;

    static {
        // With NO_MATCH on the root, a URI that holds only the authority returns -1 and is
        // rejected.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Only CONTENT_URI itself matches. The row URI that insert returns (CONTENT_URI/<rowId>) is
        // for reading the new id from its second path segment, not for passing back in.
        sUriMatcher.addURI(AUTHORITY, "temp_details" + "/", TEMP_DETAIL_TYPE_LIST);

        // The columns of the table, as the data source's allColumns lists them. A plain column
        // name missing here makes query throw; a null projection returns all of them.
        sTempDetailsProjectionMap = new HashMap<>();
        // Thirty-three entries, each mapped to itself and all named by the details constants. With
        // a null projection the builder lists them in this HashMap's iteration order, so callers
        // should find columns with getColumnIndex rather than by position.
        sTempDetailsProjectionMap.put(ADTD_LocalDBHelper._DB_DETAILS_COLUMN_ID, ADTD_LocalDBHelper._DB_DETAILS_COLUMN_ID);
        sTempDetailsProjectionMap.put(ADTD_LocalDBHelper._DB_DETAILS_COLUMN_TEETH, ADTD_LocalDBHelper._DB_DETAILS_COLUMN_TEETH);
        sTempDetailsProjectionMap.put(ADTD_LocalDBHelper._DB_DETAILS_COLUMN_COLOR, ADTD_LocalDBHelper._DB_DETAILS_COLUMN_COLOR);
        sTempDetailsProjectionMap.put(ADTD_LocalDBHelper._DB_DETAILS_COLUMN_ELEMENTS_PROSTHESIS, ADTD_LocalDBHelper._DB_DETAILS_COLUMN_ELEMENTS_PROSTHESIS);
        sTempDetailsProjectionMap.put(ADTD_LocalDBHelper._DB_DETAILS_COLUMN_RISE_PRICES_ELEMENTS, ADTD_LocalDBHelper._DB_DETAILS_COLUMN_RISE_PRICES_ELEMENTS);
        sTempDetailsProjectionMap.put(ADTD_LocalDBHelper._DB_DETAILS_COLUMN_FIRST_DATE, ADTD_LocalDBHelper._DB_DETAILS_COLUMN_FIRST_DATE);
        sTempDetailsProjectionMap.put(ADTD_LocalDBHelper._DB_DETAILS_COLUMN_SECOND_DATE, ADTD_LocalDBHelper._DB_DETAILS_COLUMN_SECOND_DATE);
        sTempDetailsProjectionMap.put(ADTD_LocalDBHelper._DB_DETAILS_COLUMN_FIRST_DATE_SET, ADTD_LocalDBHelper._DB_DETAILS_COLUMN_FIRST_DATE_SET);
        sTempDetailsProjectionMap.put(ADTD_LocalDBHelper._DB_DETAILS_COLUMN_SECOND_DATE_SET, ADTD_LocalDBHelper._DB_DETAILS_COLUMN_SECOND_DATE_SET);
        sTempDetailsProjectionMap.put(ADTD_LocalDBHelper._DB_DETAILS_COLUMN_STATUS, ADTD_LocalDBHelper._DB_DETAILS_COLUMN_STATUS);
        sTempDetailsProjectionMap.put(ADTD_LocalDBHelper._DB_DETAILS_COLUMN_DOCTOR, ADTD_LocalDBHelper._DB_DETAILS_COLUMN_DOCTOR);
        sTempDetailsProjectionMap.put(ADTD_LocalDBHelper._DB_DETAILS_COLUMN_PATIENT_SONAME, ADTD_LocalDBHelper._DB_DETAILS_COLUMN_PATIENT_SONAME);
        sTempDetailsProjectionMap.put(ADTD_LocalDBHelper._DB_DETAILS_COLUMN_PATIENT_GANDER, ADTD_LocalDBHelper._DB_DETAILS_COLUMN_PATIENT_GANDER);
        sTempDetailsProjectionMap.put(ADTD_LocalDBHelper._DB_DETAILS_COLUMN_PATIENT_AGE, ADTD_LocalDBHelper._DB_DETAILS_COLUMN_PATIENT_AGE);
        sTempDetailsProjectionMap.put(ADTD_LocalDBHelper._DB_DETAILS_COLUMN_INFO, ADTD_LocalDBHelper._DB_DETAILS_COLUMN_INFO);
        sTempDetailsProjectionMap.put(ADTD_LocalDBHelper._DB_DETAILS_COLUMN_CAST, ADTD_LocalDBHelper._DB_DETAILS_COLUMN_CAST);
        sTempDetailsProjectionMap.put(ADTD_LocalDBHelper._DB_DETAILS_COLUMN_CAD_CAM, ADTD_LocalDBHelper._DB_DETAILS_COLUMN_CAD_CAM);
        sTempDetailsProjectionMap.put(ADTD_LocalDBHelper._DB_DETAILS_COLUMN_PHOTOS, ADTD_LocalDBHelper._DB_DETAILS_COLUMN_PHOTOS);
        sTempDetailsProjectionMap.put(ADTD_LocalDBHelper._DB_DETAILS_COLUMN_VIDEOS, ADTD_LocalDBHelper._DB_DETAILS_COLUMN_VIDEOS);
        sTempDetailsProjectionMap.put(ADTD_LocalDBHelper._DB_DETAILS_COLUMN_AUDIOS, ADTD_LocalDBHelper._DB_DETAILS_COLUMN_AUDIOS);
        sTempDetailsProjectionMap.put(ADTD_LocalDBHelper._DB_DETAILS_COLUMN_PAYED, ADTD_LocalDBHelper._DB_DETAILS_COLUMN_PAYED);
        sTempDetailsProjectionMap.put(ADTD_LocalDBHelper._DB_DETAILS_COLUMN_END_PRICE, ADTD_LocalDBHelper._DB_DETAILS_COLUMN_END_PRICE);
        sTempDetailsProjectionMap.put(ADTD_LocalDBHelper._DB_DETAILS_COLUMN_VISIBLE, ADTD_LocalDBHelper._DB_DETAILS_COLUMN_VISIBLE);
        sTempDetailsProjectionMap.put(ADTD_LocalDBHelper._DB_DETAILS_COLUMN_NEED_SYNC, ADTD_LocalDBHelper._DB_DETAILS_COLUMN_NEED_SYNC);
        sTempDetailsProjectionMap.put(ADTD_LocalDBHelper._DB_DETAILS_COLUMN_TECHNICIAN, ADTD_LocalDBHelper._DB_DETAILS_COLUMN_TECHNICIAN);
        sTempDetailsProjectionMap.put(ADTD_LocalDBHelper._DB_DETAILS_COLUMN_FULL_PAYMENT, ADTD_LocalDBHelper._DB_DETAILS_COLUMN_FULL_PAYMENT);
        sTempDetailsProjectionMap.put(ADTD_LocalDBHelper._DB_DETAILS_COLUMN_END_PRICE_FOR_TECHNICIAN, ADTD_LocalDBHelper._DB_DETAILS_COLUMN_END_PRICE_FOR_TECHNICIAN);
        sTempDetailsProjectionMap.put(ADTD_LocalDBHelper._DB_DETAILS_COLUMN_COMBINED_DETAIL_ID, ADTD_LocalDBHelper._DB_DETAILS_COLUMN_COMBINED_DETAIL_ID);
        sTempDetailsProjectionMap.put(ADTD_LocalDBHelper._DB_DETAILS_COLUMN_IS_COMBINED, ADTD_LocalDBHelper._DB_DETAILS_COLUMN_IS_COMBINED);
        sTempDetailsProjectionMap.put(ADTD_LocalDBHelper._DB_DETAILS_COLUMN_TYPE_DETAIL, ADTD_LocalDBHelper._DB_DETAILS_COLUMN_TYPE_DETAIL);
        sTempDetailsProjectionMap.put(ADTD_LocalDBHelper._DB_DETAILS_COLUMN_DATE_CREATED, ADTD_LocalDBHelper._DB_DETAILS_COLUMN_DATE_CREATED);
        sTempDetailsProjectionMap.put(ADTD_LocalDBHelper._DB_DETAILS_COLUMN_DATE_UPDATED, ADTD_LocalDBHelper._DB_DETAILS_COLUMN_DATE_UPDATED);
        sTempDetailsProjectionMap.put(ADTD_LocalDBHelper._DB_DETAILS_COLUMN_ORDER_COLOR, ADTD_LocalDBHelper._DB_DETAILS_COLUMN_ORDER_COLOR);
    }

    @Override
    public synchronized boolean onCreate() {
        // The static field is overwritten on each onCreate. getDbHandle reads the same field, so
        // it works only after some instance has run this.
        dbHelper = ADTD_LocalDBHelper.getInstance();
        // The value is false whatever getInstance returned; it does not signal whether the
        // database opened.
        return false;
    }

    @Nullable
    @Override
    public synchronized Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        Cursor c;
        // A new builder per call keeps the table and map set below from reaching any other query.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (sUriMatcher.match(uri)) {
            case TEMP_DETAIL_TYPE_LIST:
                qb.setTables(ADTD_LocalDBHelper._DB_TABLE_TEMP_DETAILS_FOR_CONFIRMING_NAME);
                // Example: asking for the status column resolves through the map to the same name;
                // asking for a column that is not in the map makes query throw.
                qb.setProjectionMap(sTempDetailsProjectionMap);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // A readable handle is enough, because the builder only runs a SELECT with groupBy and
        // having left null.
        SQLiteDatabase base = dbHelper.getReadableDatabase();
        // sortOrder is passed through unchanged, so a "LIMIT n OFFSET m" appended to it is kept.
        c = qb.query(base, projection, selection, selectionArgs, null, null, sortOrder);
        // The cursor observes CONTENT_URI and its descendants, so it also hears the row-level
        // change that insert sends.
        if (getContext() != null) c.setNotificationUri(getContext().getContentResolver(), uri);
        // The lock ends when the cursor is returned, so reading its rows happens outside it as the
        // caller moves through them.
        return c;
    }

    @Nullable
    @Override
    public synchronized String getType(@NonNull Uri uri) {
        // The platform calls this for the MIME type; an unmatched URI throws instead of returning
        // null.
        switch (sUriMatcher.match(uri)) {
            case TEMP_DETAIL_TYPE_LIST:
                return CONTENT_TYPE_TEMP_DETAIL_LIST;
            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
    }

    @Nullable
    @Override
    public synchronized Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        long rowID;
        Uri _uri;

        if (sUriMatcher.match(uri) != TEMP_DETAIL_TYPE_LIST) {
            throw new IllegalArgumentException("[Insert](01)Unknown URI: " + uri);
        }

        SQLiteDatabase base = dbHelper.getWritableDatabase();
        // No nullColumnHack is given, so a null or empty contentValues yields no row, and
        // SQLiteDatabase.insert returns -1.
        rowID = base.insert(ADTD_LocalDBHelper._DB_TABLE_TEMP_DETAILS_FOR_CONFIRMING_NAME, null, contentValues);
        // Example: rowID 15 gives CONTENT_URI/15. A failed insert gives CONTENT_URI/-1, which is
        // still returned, so callers must check the id segment.
        _uri = ContentUris.withAppendedId(CONTENT_URI, rowID);

        // The row URI is announced even when the id is -1.
        if (getContext() != null) getContext().getContentResolver().notifyChange(_uri, null);

        return _uri;
    }

    @Override
    public synchronized int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        // The writable database is opened before the URI check, so an unknown URI opens it and
        // then throws.
        SQLiteDatabase base = dbHelper.getWritableDatabase();
        int count = 0;
        switch (sUriMatcher.match(uri)) {
            case TEMP_DETAIL_TYPE_LIST:
                // A null selection updates all rows; a null or empty values makes
                // SQLiteDatabase.update throw IllegalArgumentException. The result is the number
                // of rows changed.
                count = base.update(ADTD_LocalDBHelper._DB_TABLE_TEMP_DETAILS_FOR_CONFIRMING_NAME, values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // The notification is sent even when count is 0, so observers may reload with nothing
        // changed.
        if (getContext() != null) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public synchronized int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        SQLiteDatabase base = dbHelper.getWritableDatabase();
        int count = 0;
        switch (sUriMatcher.match(uri)) {
            case TEMP_DETAIL_TYPE_LIST:
                // A null selection clears the whole table and returns the number of rows removed.
                count = base.delete(ADTD_LocalDBHelper._DB_TABLE_TEMP_DETAILS_FOR_CONFIRMING_NAME, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Observers of CONTENT_URI hear this whether or not any row was deleted.
        if (getContext() != null) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Hands out the shared writable database directly, with no URI check, no lock on this instance
     * and no change notification. TempDetailsForConfirmingDataSource uses it for its sum() query.
     */
    public SQLiteDatabase getDbHandle() {
        // If no instance's onCreate has assigned dbHelper yet, this throws NullPointerException.
        // Writes through the returned handle send no notification, so cursors from query stay
        // stale until some provider write notifies CONTENT_URI.
        return dbHelper.getWritableDatabase();
    }
}
