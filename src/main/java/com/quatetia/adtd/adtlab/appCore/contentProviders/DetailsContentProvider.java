/*
 * Serves the "details" table of the local SQLite database, the widest table here, under a single
 * list URI, CONTENT_URI. The static UriMatcher guards query, getType, insert and update, and
 * unknown URIs throw IllegalArgumentException. Queries build on a SQLiteQueryBuilder limited to
 * the columns in the projection map. Inserts and updates write through the shared helper and then
 * call notifyChange so registered cursors reload. getDbHandle hands the writable database straight
 * to callers, outside the synchronized methods and their notifications.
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

public class DetailsContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.quatetia.adtd.online.appCore.contentProviders.DetailsContentProvider";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "details");
    public static final String CONTENT_TYPE_DETAILS_LIST = "vnd.android.cursor.dir/vnd.volkovvlad.adtd.details";

    /**
     * Static and assigned in onCreate; every other method and getDbHandle dereference it, so it
     * must be set first.
     */
    private static ADTD_LocalDBHelper dbHelper;

    private static final UriMatcher sUriMatcher;
    /**
     * Acts as a whitelist of readable columns, each mapped to itself; a column added to the table
     * can be requested only after a matching entry is put here.
     */
    private static final HashMap<String, String> sDetailsProjectionMap;

    private static final int DETAIL_TYPE_LIST = 1;

    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // After the trailing slash is dropped, the pattern's single segment "details" matches
        // CONTENT_URI.
        sUriMatcher.addURI(AUTHORITY, "details" + "/", DETAIL_TYPE_LIST);

        // Covers the order, patient, price, media, sync and date columns that callers read; a
        // projection naming a column absent from these keys makes the query throw.
        sDetailsProjectionMap = new HashMap<>();
        sDetailsProjectionMap.put("_id", "_id");
        sDetailsProjectionMap.put("teeth", "teeth");
        sDetailsProjectionMap.put("color", "color");
        sDetailsProjectionMap.put("elementsProsthesis", "elementsProsthesis");
        sDetailsProjectionMap.put("risePricesElements", "risePricesElements");
        sDetailsProjectionMap.put("firstDate", "firstDate");
        sDetailsProjectionMap.put("secondDate", "secondDate");
        sDetailsProjectionMap.put("isFirstDate", "isFirstDate");
        sDetailsProjectionMap.put("isSecondDate", "isSecondDate");
        sDetailsProjectionMap.put("isSended", "isSended");
        sDetailsProjectionMap.put("doctor", "doctor");
        sDetailsProjectionMap.put("technician", "technician");
        sDetailsProjectionMap.put("patientSoname", "patientSoname");
        sDetailsProjectionMap.put("patientGander", "patientGander");
        sDetailsProjectionMap.put("patientAge", "patientAge");
        sDetailsProjectionMap.put("informationOrder", "informationOrder");
        sDetailsProjectionMap.put("castOrder", "castOrder");
        sDetailsProjectionMap.put("cad_cam", "cad_cam");
        sDetailsProjectionMap.put("photos", "photos");
        sDetailsProjectionMap.put("videos", "videos");
        sDetailsProjectionMap.put("audios", "audios");
        sDetailsProjectionMap.put("payedMoney", "payedMoney");
        sDetailsProjectionMap.put("endPrice", "endPrice");
        sDetailsProjectionMap.put("visible", "visible");
        sDetailsProjectionMap.put("needSync", "needSync");
        sDetailsProjectionMap.put("fullPayment", "fullPayment");
        sDetailsProjectionMap.put("endPriceForTechnician", "endPriceForTechnician");
        sDetailsProjectionMap.put("combined_detail", "combined_detail");

        sDetailsProjectionMap.put("is_combined", "is_combined");
        sDetailsProjectionMap.put("type_detail", "type_detail");
        sDetailsProjectionMap.put("date_created", "date_created");
        sDetailsProjectionMap.put("date_updated", "date_updated");

        sDetailsProjectionMap.put("order_color", "order_color");
    }

    @Override
    public synchronized boolean onCreate() {
        // Stores the helper and returns false without opening the database.
        dbHelper = ADTD_LocalDBHelper.getInstance();
        return false;
    }

    @Nullable
    @Override
    public synchronized Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // A null projection expands to every mapped column; selection, selectionArgs and sortOrder
        // pass through untouched, so column names used in them are not checked against the map.
        Cursor c;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (sUriMatcher.match(uri)) {
            case DETAIL_TYPE_LIST:
                qb.setTables("details");
                qb.setProjectionMap(sDetailsProjectionMap);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase base = dbHelper.getReadableDatabase();
        c = qb.query(base, projection, selection, selectionArgs, null, null, sortOrder);
        // This binding is what lets notifyChange from insert and update reach the returned cursor;
        // it is skipped when getContext() is null.
        if (getContext() != null) c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Nullable
    @Override
    public synchronized String getType(@NonNull Uri uri) {
        // Only the list URI has a type; others throw instead of returning null.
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

        // The URI is validated before the writable database is requested, so a bad URI opens
        // nothing.
        if (sUriMatcher.match(uri) != DETAIL_TYPE_LIST) {
            throw new IllegalArgumentException("[Insert](01)Unknown URI: " + uri);
        }

        SQLiteDatabase base = dbHelper.getWritableDatabase();
        // No null-column hack is given, so null or empty values make the insert fail and return -1
        // rather than throw.
        rowID = base.insert("details", null, contentValues);
        _uri = ContentUris.withAppendedId(CONTENT_URI, rowID);

        // Notifying the row URI still reaches cursors watching the list URI, because cursor
        // notification URIs cover descendants.
        if (getContext() != null) getContext().getContentResolver().notifyChange(_uri, null);

        return _uri;
    }

    @Override
    public synchronized int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        SQLiteDatabase base = dbHelper.getWritableDatabase();
        int count = 0;
        switch (sUriMatcher.match(uri)) {
            case DETAIL_TYPE_LIST:
                // A null selection applies the values to every row; count reports rows changed.
                count = base.update("details", values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Sent regardless of count, including when nothing matched.
        if (getContext() != null) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public synchronized int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    /**
     * Writes made on this handle send no notifyChange and skip the synchronized methods, so
     * cursors from query are not told to reload; it also needs onCreate to have set dbHelper.
     */
    public SQLiteDatabase getDbHandle() {
        return dbHelper.getWritableDatabase();
    }
}
