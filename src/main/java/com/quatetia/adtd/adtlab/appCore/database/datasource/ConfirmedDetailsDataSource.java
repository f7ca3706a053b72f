/*
 * Keeps records that tie a confirmed_id to an SMS text, with a needSync flag that marks rows still
 * to be sent to the server. A shared instance created by newInstance wraps the confirmed details
 * content provider, and queries use allColumns and map rows through cursorToDetail. Single-record
 * lookups return an empty ConfirmedDetail when nothing matches. getOrdersActive and
 * hasConfirmedDetail split records by the flag: 1 means still to be sent and 0 means already sent.
 * replace writes directly to the database with the record's own values.
 */
package com.quatetia.adtd.adtlab.appCore.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.contentProviders.ConfirmedDetailsContentProvider;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.models.ConfirmedDetail;

import java.util.ArrayList;
import java.util.List;

public class ConfirmedDetailsDataSource {
    public static final String TAG = "my_logs";
    private static final String TAG_DEBUG = "ConDetailsDataSource";
    private static ConfirmedDetailsDataSource mInstance;
    Uri mUri = ConfirmedDetailsContentProvider.CONTENT_URI;
    /**
     * An instance field set once by the private constructor and used for every resolver call.
     */
    private Context context;

    /**
     * The column order must match the indices cursorToDetail reads: 0 _id, 1 confirmed_id, 2
     * sms_text, 3 needSync.
     */
    private String[] allColumns = {
            "_id",
            "confirmed_id",
            "sms_text",
            "needSync"};

    private String[] idColumn = {
            "_id",
    };

    /**
     * Null until newInstance has been called.
     */
    public static ConfirmedDetailsDataSource getInstance() {
        return mInstance;
    }

    /**
     * Only the first call creates the instance; its context is kept for all later use.
     */
    public static void newInstance(Context mContext) {
        if (mInstance == null) {
            mInstance = new ConfirmedDetailsDataSource(mContext);
        }
    }

    private ConfirmedDetailsDataSource(Context mContext) {
        context = mContext;
    }

    /**Добавляет информацию о подтверждении в базу
     *
     * @param newConfirmedDetail {@link ConfirmedDetail} объект
     * @return подтверждение из базы
     */
    public ConfirmedDetail createConfirmedDetail(final ConfirmedDetail newConfirmedDetail) {
        // needSync comes from the passed object, so the caller decides whether the new record is
        // queued for sending.
        ContentValues values = new ContentValues();
        values.put("confirmed_id", newConfirmedDetail.confirmed_id);
        values.put("sms_text", newConfirmedDetail.sms_text);
        values.put("needSync", newConfirmedDetail.needSync);

        Uri  insertUri = context.getContentResolver().insert(mUri, values);
        if (insertUri != null) {
            // The second path segment of the insert URI is the new _id, which is used to read the
            // saved row back.
            String id = insertUri.getPathSegments().get(1);
            Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id" + " = ?", new String[]{String.valueOf(id)}, null);

            if (cursor != null) {
                cursor.moveToFirst();
                ConfirmedDetail savedResult = cursorToDetail(cursor);
                cursor.close();

                Log.d(TAG, "ConfirmedDetailsDataSource createConfirmedDetail() detail toString: \n" + savedResult.toString());

                return savedResult;
            }
        }

        // Returned when the insert yielded no URI or the query no cursor.
        return new ConfirmedDetail();
    }

    public ConfirmedDetail updateConfirmedDetail(final ConfirmedDetail thisRecord) {
        final String id = thisRecord._id;

        ContentValues values = new ContentValues();
        values.put("confirmed_id", thisRecord.confirmed_id);
        values.put("sms_text", thisRecord.sms_text);
        values.put("needSync", thisRecord.needSync);

        // The count of updated rows is ignored, and the row is re-queried instead; a missing _id
        // ends with an empty ConfirmedDetail.
        context.getContentResolver().update(mUri, values, "_id" + " = ?", new String[]{String.valueOf(id)});

        //получаем обновленные данные
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id" + " = ?", new String[]{String.valueOf(id)}, null);

        if (cursor != null) {
            cursor.moveToFirst();
            ConfirmedDetail savedItem = cursorToDetail(cursor);
            cursor.close();

            Log.i(TAG_DEBUG, "Detail с ид = '" + id + "' был обновлен");
            Log.i(TAG, "Detail " + savedItem.toString());

            return savedItem;
        }

        return new ConfirmedDetail();
    }

    public void deleteConfirmedDetail(ConfirmedDetail thisRecord) {
        final String id = thisRecord._id;
        context.getContentResolver().delete(mUri, "_id" + " = ?", new String[]{String.valueOf(id)});
        Log.i(TAG_DEBUG, "ConfirmedDetail с ид = '" + id + "' был удален");
    }

    /** Считает количество записей о подтверждениях в бд
     *
     * @return количество записей
     */
    public long getConfirmedDetailsListSize() {
        // Fetches only _id, because only the cursor's row count is used.
        Cursor cursor = context.getContentResolver().query(mUri, idColumn, null, null, null);
        if (cursor != null) {
            long count = cursor.getCount();
            cursor.close();
            return count;
        }

        return 0;
    }

    /**Ищет информация подтверждении которой не были посланы на сервер
     *
     * @return масив класу {@link ConfirmedDetail} |
     * подтверждений которые надо отправить на сервер
     */
    public List<ConfirmedDetail> getOrdersActive() {
        List<ConfirmedDetail> orderList = new ArrayList<>();

        // Rows flagged needSync = 1 are still to be sent, and ordering by _id ascending returns
        // them lowest id first.
        final String ACTIVE = "needSync" + " = 1";

        Cursor cursor = context.getContentResolver().query(mUri, allColumns, ACTIVE, null, "_id" + " ASC");
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    ConfirmedDetail fetchThisItem = cursorToDetail(cursor);
                    orderList.add(fetchThisItem);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return orderList;
        }

        return new ArrayList<>();
    }

    /**Ищет все информации о подтверждении из базы
     * @return масив обьектов класса {@link ConfirmedDetail}
     * */
    public List<ConfirmedDetail> getAllOrders() {
        List<ConfirmedDetail> orderList = new ArrayList<>();

        // A null selection places no filter, so every row is returned, in _id order.
        final String ACTIVE = null;

        Cursor cursor = context.getContentResolver().query(mUri, allColumns, ACTIVE, null, "_id" + " ASC");
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    ConfirmedDetail fetchThisItem = cursorToDetail(cursor);
                    orderList.add(fetchThisItem);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return orderList;
        }

        return new ArrayList<>();
    }

    /**Ищет информации о подтверждении по id
     *
     * @param confirmedDetailId поле id нужной записи
     * @return информацию о подтверждении
     */
    public ConfirmedDetail getConfirmedDetailById(String confirmedDetailId) {
        // Matches on the primary _id column, giving at most the first row.
        final String Query = "_id" + " = ?";

        Cursor cursor = context.getContentResolver().query(mUri, allColumns, Query, new String[]{String.valueOf(confirmedDetailId)}, null);

        if (cursor != null) {
            cursor.moveToFirst();
            ConfirmedDetail resultItem = cursorToDetail(cursor);
            cursor.close();
            return resultItem;
        }
        return new ConfirmedDetail();
    }


    /**Ищет информации о подтверждении по confirmed_id
     *
     * @param confirmedId поле confirmed_id нужной записи
     * @return информацию о подтверждении
     */
    public ConfirmedDetail getConfirmedDetailByConfirmedId(String confirmedId) {
        // If several rows share the confirmed_id, only the first one the cursor returns is used.
        final String Query = "confirmed_id" + " = ?";

        Cursor cursor = context.getContentResolver().query(mUri, allColumns, Query, new String[]{String.valueOf(confirmedId)}, null);

        if (cursor != null) {
            cursor.moveToFirst();
            ConfirmedDetail resultItem = cursorToDetail(cursor);
            cursor.close();
            return resultItem;
        }
        return new ConfirmedDetail();
    }

    public boolean hasConfirmedDetail(String confirmedId) {
        // Only matches a record for this confirmed_id whose needSync is 0, so a record that is
        // still queued makes the check false.
        Cursor cursor = context.getContentResolver().query(
                mUri,
                allColumns,
                "(" + "confirmed_id" + " = ?)" +
                        " AND " +
                        "(" + "needSync" + " = 0)"
                , new String[]{String.valueOf(confirmedId)}, null);

        if (cursor != null) {
            cursor.moveToFirst();
            ConfirmedDetail savedResult = cursorToDetail(cursor);
            Log.d("parsing", "confirmed_detail = " + savedResult.toString());
            cursor.close();
            // cursorToDetail returns the no-arg ConfirmedDetail when nothing matched, so the
            // answer rests on whether the mapped _id is non-null.
            return savedResult._id != null;
        }
        return false;
    }

    /**
     * Bypasses the provider and the needSync handling of the other writes; the record's _id and
     * flag are stored as given, and any row it conflicts with is replaced.
     */
    public void replace(ConfirmedDetail thisRecord) {
        String query = "INSERT OR REPLACE INTO " + "confirmed_details" +
                " ("
                + "_id" + ", "
                + "confirmed_id" + ", "
                + "sms_text" + ", "
                + "needSync" +
                ") VALUES (?, ?, ?, ?);";

        SQLiteDatabase db = ADTD_LocalDBHelper.getInstance().getWritableDatabase();
        db.execSQL(query, new Object[]{
                thisRecord._id,
                thisRecord.confirmed_id,
                thisRecord.sms_text,
                thisRecord.needSync});
    }

    /**
     * Reads the cursor's current row by column index, so callers position the cursor first; a
     * cursor with no rows gives an empty ConfirmedDetail.
     */
    public ConfirmedDetail cursorToDetail(Cursor cursor) {
        ConfirmedDetail fetchThisItem;

        if (cursor.getCount() > 0) {
            fetchThisItem = new ConfirmedDetail(
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getInt(3)
            );
            return fetchThisItem;
        }
        return new ConfirmedDetail();
    }
}
