/*
 * Exposes the table "element_prosthesis" of the local SQLite database under the list URI
 * CONTENT_URI, whose path segment is spelled "elementsProsthesis". The static UriMatcher checks
 * every query, getType, insert, update and delete call, and any other URI throws
 * IllegalArgumentException. Queries run through a SQLiteQueryBuilder limited to the id, name,
 * price and needSync columns. Each write goes through the helper that onCreate stores and then
 * notifies the ContentResolver so cursors from query refresh. Every public method is synchronized
 * on the provider instance.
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

public class ElementsProsthesisContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.quatetia.adtd.online.appCore.contentProviders.ElementsProsthesisContentProvider";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "elementsProsthesis");
    public static final String CONTENT_TYPE_ELEMENT_PROSTHESIS_LIST = "vnd.android.cursor.dir/vnd.volkovvlad.adtd.elementsProsthesis";

    /**
     * Static, so onCreate's assignment serves all calls; before onCreate it is null.
     */
    private static ADTD_LocalDBHelper dbHelper;

    private static final UriMatcher sUriMatcher;
    /**
     * Maps each requestable column to itself; a requested name missing from these keys makes the
     * query throw.
     */
    private static final HashMap<String, String> sElementsProsthesisProjectionMap;

    private static final int ELEMENT_PROSTHESIS_TYPE_LIST = 1;

    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The URI segment is "elementsProsthesis" while the SQL table is "element_prosthesis";
        // only the segment is matched here, and the table name is used in each method.
        sUriMatcher.addURI(AUTHORITY, "elementsProsthesis" + "/", ELEMENT_PROSTHESIS_TYPE_LIST);

        sElementsProsthesisProjectionMap = new HashMap<>();
        sElementsProsthesisProjectionMap.put("_id", "_id");
        sElementsProsthesisProjectionMap.put("name", "name");
        sElementsProsthesisProjectionMap.put("price", "price");
        sElementsProsthesisProjectionMap.put("needSync", "needSync");
    }

    @Override
    public synchronized boolean onCreate() {
        // Only the helper singleton is stored, and false is returned.
        dbHelper = ADTD_LocalDBHelper.getInstance();
        return false;
    }

    @Nullable
    @Override
    public synchronized Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // Selection, selectionArgs and sortOrder are not checked against the map and go straight
        // to SQLite.
        Cursor c;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (sUriMatcher.match(uri)) {
            case ELEMENT_PROSTHESIS_TYPE_LIST:
                // The table name must match the one used by insert, update and delete, which write
                // "element_prosthesis" directly.
                qb.setTables("element_prosthesis");
                qb.setProjectionMap(sElementsProsthesisProjectionMap);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase base = dbHelper.getReadableDatabase();
        // A null projection reads _id, name, price and needSync; {"price"} reads that column only.
        c = qb.query(base, projection, selection, selectionArgs, null, null, sortOrder);
        // Skipped when there is no context, leaving the cursor without change notifications.
        if (getContext() != null) c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Nullable
    @Override
    public synchronized String getType(@NonNull Uri uri) {
        // Any URI other than the list URI throws rather than returning null.
        switch (sUriMatcher.match(uri)) {
            case ELEMENT_PROSTHESIS_TYPE_LIST:
                return CONTENT_TYPE_ELEMENT_PROSTHESIS_LIST;
            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
    }

    @Nullable
    @Override
    public synchronized Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        long rowID;
        Uri _uri;

        // The URI is rejected before the database is opened.
        if (sUriMatcher.match(uri) != ELEMENT_PROSTHESIS_TYPE_LIST) {
            throw new IllegalArgumentException("[Insert](01)Unknown URI: " + uri);
        }

        SQLiteDatabase base = dbHelper.getWritableDatabase();
        // With no null-column hack, null or empty values make the insert fail and return -1
        // without throwing.
        rowID = base.insert("element_prosthesis", null, contentValues);
        _uri = ContentUris.withAppendedId(CONTENT_URI, rowID);

        // Cursors from query watch the list URI with descendants, so they hear about this child
        // URI.
        if (getContext() != null) getContext().getContentResolver().notifyChange(_uri, null);

        return _uri;
    }

    @Override
    public synchronized int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        SQLiteDatabase base = dbHelper.getWritableDatabase();
        int count = 0;
        switch (sUriMatcher.match(uri)) {
            case ELEMENT_PROSTHESIS_TYPE_LIST:
                // A null selection changes every row; count is the number updated.
                count = base.update("element_prosthesis", values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Fires even when count is 0.
        if (getContext() != null) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public synchronized int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        SQLiteDatabase base = dbHelper.getWritableDatabase();
        int count = 0;
        switch (sUriMatcher.match(uri)) {
            case ELEMENT_PROSTHESIS_TYPE_LIST:
                // A null selection deletes every row and returns the number removed.
                count = base.delete("element_prosthesis", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Observers are told of the list URI even when no row was deleted.
        if (getContext() != null) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
