/*
 * Manages cast records through the casts content provider: create, update, soft delete, paging,
 * listing and lookup by id. The single instance is created by newInstance(Context) and shares a
 * static Context. Visibility is a flag: deleteCast only sets visible to 0, and the list queries
 * return only visible rows. A rule runs through create, update and insert: when a cast is saved
 * with isDefault 1, makeNotDefault clears the flag on every other row, so at most one default
 * remains. getCasts loads the list on the disk executor and delivers it on the main thread.
 */
package com.quatetia.adtd.adtlab.appCore.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.contentProviders.CastsContentProvider;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Cast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CastsDataSource {
    private final static String TAG_DEBUG = "ADTD_AppCore.database.datasource.CastsDataSource";

    /**
     * Every provider call in this class uses this URI; only insert and replace name the casts
     * table directly.
     */
    Uri mUri = CastsContentProvider.CONTENT_URI;

    /**
     * The Context from the first newInstance call is kept for all later calls; getInstance returns
     * null until newInstance has run.
     */
    private static Context context;
    private static CastsDataSource mInstance = null;

    /**
     * cursorToCast reads by position 0 to 11 in this order, so the two lists must change together.
     */
    private String[] allColumns = {
            "_id",
            "soname",
            "name",
            "patronymic",
            "phone",
            "email",
            "address",
            "info",
            "avatar",
            "visible",
            "needSync",
            "is_default"
    };

    private String[] idColumn = {
        "_id"
    };

    /**
     * getCasts calls this on the main thread: onCastsLoaded for a non-empty list, otherwise
     * onDataNotAvailable.
     */
    public interface LoadCastsCallback {

        void onCastsLoaded(List<Cast> casts);

        void onDataNotAvailable();
    }

    public static CastsDataSource getInstance() {
        return mInstance;
    }

    public static void newInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CastsDataSource(context);
        }
    }

    private CastsDataSource(Context context) {
        CastsDataSource.context = context;
    }

    /**
     * Inserts a visible cast with needSync 1 and reads the stored row back with its generated _id,
     * taken from the second path segment of the returned Uri. A null Uri or cursor gives an empty
     * Cast.
     */
    public Cast createCast(Cast cast) {
        // Other casts lose their default flag before the insert, so the new row is the only
        // default once it is written.
        if (cast.isDefault == 1)
            makeNotDefault(cast._id);

        ContentValues values = new ContentValues();
        values.put("soname", cast.soname);
        values.put("name", cast.name);
        values.put("patronymic", cast.patronymic);
        values.put("phone", cast.phone);
        values.put("email", cast.email);
        values.put("address", cast.address);
        values.put("info", cast.inform);
        values.put("avatar", cast.avatar);
        values.put("visible", 1);
        values.put("needSync", 1);
        values.put("is_default", cast.isDefault);

        Uri castUri = context.getContentResolver().insert(mUri, values);
        if (castUri != null) {
            String castId = castUri.getPathSegments().get(1);

            Cursor cursor = context.getContentResolver().query(mUri,
                    allColumns, "_id = '" + castId + "'", null, null);

            if (cursor != null) {
                cursor.moveToFirst();
                Cast newCast = cursorToCast(cursor);
                cursor.close();

                return newCast;
            }
        }
        return new Cast();
    }

    /**
     * Clears the default flag on every other cast first when this one is default, then writes all
     * fields. It forces visible to 1 and needSync to 1, so updating a soft-deleted cast makes it
     * visible again.
     */
    public Cast updateCast(Cast cast) {
        String castId = cast._id;
        if (cast.isDefault == 1)
            makeNotDefault(castId);

        ContentValues values = new ContentValues();
        values.put("soname", cast.soname);
        values.put("name", cast.name);
        values.put("patronymic", cast.patronymic);
        values.put("phone", cast.phone);
        values.put("email", cast.email);
        values.put("address", cast.address);
        values.put("info", cast.inform);
        values.put("avatar", cast.avatar);
        values.put("visible", 1);
        values.put("needSync", 1);
        values.put("is_default", cast.isDefault);

        context.getContentResolver().update(mUri, values, "_id = '" + castId + "'", null);

        Cursor cursor = context.getContentResolver().query(mUri,
                allColumns, "_id = '" + castId + "'", null, null);

        if (cursor != null) {
            cursor.moveToFirst();
            Cast newCast = cursorToCast(cursor);
            cursor.close();

            Log.i(TAG_DEBUG, "Литейщик с ид = '" + castId + "' был обновлен");

            return newCast;
        }
        return new Cast();
    }

    /**
     * Soft delete: the row stays and gets visible 0 and needSync 1, so list and count queries stop
     * returning it. getCastById still returns it.
     */
    public void deleteCast(Cast cast) {
        String castId = cast._id;

        ContentValues values = new ContentValues();
        values.put("soname", cast.soname);
        values.put("name", cast.name);
        values.put("patronymic", cast.patronymic);
        values.put("phone", cast.phone);
        values.put("email", cast.email);
        values.put("address", cast.address);
        values.put("info", cast.inform);
        values.put("avatar", cast.avatar);
        values.put("visible", 0);
        values.put("needSync", 1);
        values.put("is_default", cast.isDefault);

        context.getContentResolver().update(mUri , values,  "_id = '" + castId + "'",null);
        Log.i(TAG_DEBUG, "Литейщик с ид = '" + castId + "' был удален");

    }

    /**
     * Counts only visible casts, using the id column alone because just the row count is needed.
     */
    public long getCastsListSize() {
        Cursor cursor = context.getContentResolver().query(mUri,
                idColumn,
                "visible = 1",
                null,
                null
        );

        if (cursor != null) {
            long count = cursor.getCount();
            cursor.close();

            return count;
        }

        return 0;
    }

    /**
     * Pages through visible casts sorted by soname by appending LIMIT and OFFSET to the sort
     * order. For example, rowNumber 20 and limit 10 return sorted rows 21 to 30. The result is a
     * HashMap keyed by _id, so the sort order is not kept in the returned map.
     */
    public HashMap<String, Cast> getPartCasts(long rowNumber, long limit) {
        HashMap<String, Cast> castsList = new HashMap<>();

        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                "(visible = 1)", null,
                "soname ASC " +
                        " LIMIT " + limit +
                        " OFFSET " + rowNumber
        );
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Cast cast = cursorToCast(cursor);
                    castsList.put(cast._id, cast);
                    cursor.moveToNext();
                }
            }
            cursor.close();

            return castsList;

        }

        return new HashMap<>();
    }

    /**
     * The query runs on the disk IO executor, and the callback is posted to the main thread
     * executor. The caller gets no return value, only the callback.
     */
    public void getCasts(LoadCastsCallback callback) {

        Runnable runnable = () -> {

            final List<Cast> castList = getAllCasts();

            AppDTLab.Companion.getAppExecutors().mainThread().execute(() -> {
                if (castList.isEmpty()) {
                    callback.onDataNotAvailable();
                } else {
                    callback.onCastsLoaded(castList);
                }

            });
        };

        AppDTLab.Companion.getAppExecutors().diskIO().execute(runnable);
    }

    /**
     * Returns visible casts with the default cast first, because the order is is_default DESC; a
     * null cursor or no rows gives an empty list.
     */
    public List<Cast> getAllCasts() {
        List<Cast> castList = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                "(visible = 1)", null, "is_default DESC");

        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Cast cast = cursorToCast(cursor);
                    castList.add(cast);
                    cursor.moveToNext();
                }
            }
            cursor.close();

            return castList;
        }

        return new ArrayList<>();
    }

    // Получение литейщика по ид
    public Cast getCastById(String id) {
        // The id is not quoted in this selection; the lookup ignores visible, so soft-deleted
        // casts are returned too.
        Cursor cursor = context.getContentResolver().query(
                mUri,
                allColumns,
                "_id = " + id,
                null,
                null
        );
        if (cursor != null) {
            cursor.moveToFirst();
            Cast cast = cursorToCast(cursor);
            cursor.close();

            return cast;
        }

        return new Cast();
    }

    /**
     * Hard delete of every row, including hidden ones; returns true only if the provider reports
     * at least one deleted row.
     */
    public boolean deleteCasts() {
        return context.getContentResolver().delete(mUri,
                null, null) > 0;
    }

    // Снимает признак "по умолчанию" со всех литейщиков, кроме указанного
    private void makeNotDefault(String castId){
        // For example, with A flagged as default and B not, calling this with B's id sets A to 0
        // and leaves B as it is.
        ContentValues values = new ContentValues();
        values.put("is_default", 0);

        context.getContentResolver().update(mUri , values, "_id != '" + castId + "' AND is_default=1", null);
    }

    /**
     * Writes all fields as given, replacing any row that conflicts on a unique constraint, and
     * does not go through the provider.
     */
    public void insert(Cast cast){
        Log.d(TAG_DEBUG,"REPLACE CAST" + cast);

        SQLiteDatabase db = ADTD_LocalDBHelper.getInstance().getWritableDatabase();
        db.execSQL("INSERT OR REPLACE INTO casts"
                + " (_id"
                + ", soname"
                + ", name"
                + ", patronymic"
                + ", phone"
                + ", email"
                + ", address"
                + ", info"
                + ", avatar"
                + ", visible"
                + ", needSync"
                + ", is_default"
                + ") VALUES"
                + " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);",
                new Object[]{
                        cast._id,
                        cast.soname,
                        cast.name,
                        cast.patronymic,
                        cast.phone,
                        cast.email,
                        cast.address,
                        cast.inform,
                        cast.avatar,
                        cast.visible,
                        cast.needSync,
                        cast.isDefault
                });

        // Clearing after the write leaves this row as the only default, even when it replaced an
        // existing row.
        if (cast.isDefault == 1)
            makeNotDefault(cast._id);
    }

    /**
     * Same write as insert, but it does not touch the default flags of other casts, so two rows
     * can both end up with is_default 1.
     */
    public void replace(Cast cast){
        Log.d(TAG_DEBUG,"REPLACE CAST" + cast);

        SQLiteDatabase db = ADTD_LocalDBHelper.getInstance().getWritableDatabase();
        db.execSQL("INSERT OR REPLACE INTO casts"
                + " (_id"
                + ", soname"
                + ", name"
                + ", patronymic"
                + ", phone"
                + ", email"
                + ", address"
                + ", info"
                + ", avatar"
                + ", visible"
                + ", needSync"
                + ", is_default"
                + ") VALUES"
                + " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);",
                new Object[]{
                        cast._id,
                        cast.soname,
                        cast.name,
                        cast.patronymic,
                        cast.phone,
                        cast.email,
                        cast.address,
                        cast.inform,
                        cast.avatar,
                        cast.visible,
                        cast.needSync,
                        cast.isDefault
                });
    }

    /**
     * Reads the current row, so the cursor must already be positioned. is_default is read only
     * when the cursor has more than 11 columns, so a narrower projection gives 0. An empty cursor
     * gives an empty Cast.
     */
    public Cast cursorToCast(Cursor cursor) {
        if (cursor.getCount() > 0) {
            return new Cast(
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getString(6),
                    cursor.getString(7),
                    cursor.getString(8),
                    cursor.getInt(9),
                    cursor.getInt(10),
                    cursor.getColumnCount() > 11 ? cursor.getInt(11) : 0,
                    true
            );
        }
        return new Cast();
    }
}
