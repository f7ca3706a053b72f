/*
 * Reads and writes order rows, held as Detail objects, mostly through DetailsContentProvider via
 * the ContentResolver, while the sums and replace work on SQLite directly. One shared instance is
 * created by newInstance and fetched with getInstance. Writes build ContentValues from Detail
 * fields. Full-row reads project allColumns, and cursorToDetail turns each row back into a Detail,
 * which ties that method to the column order. Rows are hidden with visible = 0 rather than
 * removed, and most queries filter on visible = 1, while needSync marks rows awaiting sync. Many
 * queries narrow results to the current technician unless the session is admin or moderator, and
 * creating or storing an order also schedules its alarm and can queue media files through
 * SyncHelper.
 */
package com.quatetia.adtd.adtlab.appCore.database.datasource;

import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;

import com.quatetia.adtd.adtlab.activity.statistic.fragment.data.StatisticSelection;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.contentProviders.DetailsContentProvider;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;
import com.quatetia.adtd.adtlab.appCore.service.managers.FileManager;
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths;
import com.quatetia.adtd.adtlab.appCore.utils.alarm.AlarmDetailHelper;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.session.SessionProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * The static mInstance holds the only instance once newInstance has run, and that instance keeps
 * the first Context it was given for all later calls.
 */
public class DetailsDataSource {

    public static final String TAG = "my_logs";
    private static final String TAG_DEBUG = "ADTD_AppCore.database.datasource.DetailsDataSource";

    /**
     * Every ContentResolver call and every preference lookup made by this instance goes through
     * this Context, which is the one passed to the first newInstance call.
     */
    private Context context;
    private static DetailsDataSource mInstance;
    /**
     * Every resolver insert, update and query here targets this single provider URI.
     */
    Uri mUri = DetailsContentProvider.CONTENT_URI;

    /**
     * Projection for every full-row query. cursorToDetail reads most fields by position, so this
     * order is a contract: _id at 0, isSended at 9, technician at 24, combined_detail at 27,
     * date_created at 30, date_updated at 31, order_color at 32. Inserting or reordering a name
     * here shifts every later positional read.
     */
    private String[] allColumns = { "_id",
            "teeth", "color",
            "elementsProsthesis", "risePricesElements",
            "firstDate", "secondDate",
            "isFirstDate", "isSecondDate",
            "isSended", "doctor",
            "patientSoname", "patientGander",
            "patientAge", "informationOrder",
            "castOrder", "cad_cam",
            "photos", "videos",
            "audios", "payedMoney",
            "endPrice", "visible",
            "needSync", "technician",
            "fullPayment", "endPriceForTechnician",
            "combined_detail", "is_combined",
            "type_detail", "date_created",
            "date_updated", "order_color"
    };

    /**
     * Minimal projection for counting rows and for reading the highest _id, so those queries fetch
     * a single column.
     */
    private String[] idColumn = { "_id" };

    /**
     * Returns null until newInstance has been called once.
     */
    public static DetailsDataSource getInstance() {
        return mInstance;
    }

    /**
     * Later calls are ignored once an instance exists, so a different Context passed afterwards is
     * never used.
     */
    public static void newInstance(Context context) {
        if (mInstance == null){
            mInstance = new DetailsDataSource(context);
        }
    }

    private DetailsDataSource(Context context){
        this.context = context;
    }

    public Detail createDetailSync(Detail detail, final BroadcastReceiver.PendingResult pendingResult, String... option) {
        return detail;
    }

    /**
     * Delegates straight to createOrder, so it also schedules the alarm and queues existing media
     * for nearby sync.
     */
    public Detail createOrderWithoutUpdateCache(Detail detail) {
        return createOrder(detail);
    }

    /**
     * Inserts a new order through the provider, then reads the stored row back so the returned
     * Detail carries the new _id and the stored values. payedMoney starts at 0, visible at 1 and
     * type_detail at DEFAULT_DETAIL whatever the input holds, and the input's _id is not written.
     * When the insert yields no URI or the read-back cursor is null, a blank Detail is returned
     * and no alarm is set.
     */
    public Detail createOrder(Detail detail) {
        ContentValues values = new ContentValues();
        values.put("teeth", detail.teeth);
        values.put("color", detail.colorTeeth);
        values.put("elementsProsthesis", detail.elementsProsthesis);
        values.put("risePricesElements", detail.riseElements);
        values.put("firstDate", detail.firstDate);
        values.put("secondDate", detail.secondDate);
        values.put("isFirstDate", detail.isFirstDate);
        values.put("isSecondDate", detail.isSecondDate);
        values.put("isSended", detail.getStatus());
        values.put("doctor", detail.doctor);
        values.put("patientSoname", detail.patientSoname);
        values.put("patientGander", detail.patientGander);
        values.put("patientAge", detail.patientAge);
        values.put("informationOrder", detail.detailInformation);
        values.put("castOrder", detail.cast);
        values.put("cad_cam", detail.cadCam);
        values.put("photos", detail.photos);
        values.put("videos", detail.videos);
        values.put("audios", detail.audios);
        values.put("payedMoney", 0);
        values.put("endPrice", detail.endPrice);
        values.put("visible", 1);
        values.put("needSync", detail.needSync);
        values.put("technician", detail.technician);
        values.put("fullPayment", detail.fullPayment);
        values.put("endPriceForTechnician", detail.endPriceForTechnician);
        // getLastDetailId runs before the insert, so it sees the table without the new row and
        // this stores the current highest _id plus one. With ids up to 41 this gives 42. On an
        // empty table getLastDetailId returns "0", so 1 is stored.
        values.put("combined_detail", Integer.valueOf(getLastDetailId()) + 1);
        values.put("is_combined", detail.isCombined);
        values.put("type_detail", ConstantsValues.DEFAULT_DETAIL);
        values.put("date_created", detail.dateCreated);
        values.put("date_updated", detail.dateUpdated);
        values.put("order_color", detail.color);

        Detail res;
        // The insert goes through the ContentResolver, so the provider's own insert code runs,
        // unlike replace, which writes to SQLite directly.
        Uri insertUri = context.getContentResolver().insert(mUri, values);
        if(insertUri != null) {
            // The new row id is taken as the second path segment of the returned URI. For example,
            // a URI whose segments are [x, 17] yields "17".
            String id = insertUri.getPathSegments().get(1);
            // Reading the row back by id makes the result reflect what was stored, including the
            // fixed payedMoney, visible and combined_detail values rather than the caller's.
            Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = '" + id + "'", null, null);
            if (cursor != null) {
                // If no row matches, moveToFirst just returns false, and cursorToDetail sees a
                // count of 0 and returns a blank Detail.
                cursor.moveToFirst();
                res = cursorToDetail(cursor);
                cursor.close();
                Log.d(TAG, "DetailsDataSource createOrderWithUpdateCache() detail toString: \n" + res.toString());

                // The alarm and the media queueing use the read-back row, because
                // addNeedSyncPhotos and addNeedSyncRecords need its stored _id to tag the queued
                // files.
                AlarmDetailHelper.doAlarm(res);
                addNeedSyncMedia(res);
                return res;
            }
        }
        return new Detail();
    }

    /**
     * Performs the same insert and read-back as createOrder and still schedules the alarm, but the
     * order's photos and recordings are not queued for nearby sync.
     */
    public Detail createOrderSync(Detail detail) {
        ContentValues values = new ContentValues();
        values.put("teeth", detail.teeth);
        values.put("color", detail.colorTeeth);
        values.put("elementsProsthesis", detail.elementsProsthesis);
        values.put("risePricesElements", detail.riseElements);
        values.put("firstDate", detail.firstDate);
        values.put("secondDate", detail.secondDate);
        values.put("isFirstDate", detail.isFirstDate);
        values.put("isSecondDate", detail.isSecondDate);
        values.put("isSended", detail.getStatus());
        values.put("doctor", detail.doctor);
        values.put("patientSoname", detail.patientSoname);
        values.put("patientGander", detail.patientGander);
        values.put("patientAge", detail.patientAge);
        values.put("informationOrder", detail.detailInformation);
        values.put("castOrder", detail.cast);
        values.put("cad_cam", detail.cadCam);
        values.put("photos", detail.photos);
        values.put("videos", detail.videos);
        values.put("audios", detail.audios);
        values.put("payedMoney", 0);
        values.put("endPrice", detail.endPrice);
        values.put("visible", 1);
        values.put("needSync", detail.needSync);
        values.put("technician", detail.technician);
        values.put("fullPayment", detail.fullPayment);
        values.put("endPriceForTechnician", detail.endPriceForTechnician);
        // As in createOrder, combined_detail is computed before the insert from the current
        // highest _id plus one.
        values.put("combined_detail", Integer.valueOf(getLastDetailId()) + 1);
        values.put("is_combined", detail.isCombined);
        values.put("type_detail", ConstantsValues.DEFAULT_DETAIL);
        values.put("date_created", detail.dateCreated);
        values.put("date_updated", detail.dateUpdated);
        values.put("order_color", detail.color);

        Detail res;
        Uri insertUri = context.getContentResolver().insert(mUri, values);
        if(insertUri != null) {
            String id = insertUri.getPathSegments().get(1);
            Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = '" + id + "'", null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                res = cursorToDetail(cursor);
                cursor.close();
                Log.d(TAG, "DetailsDataSource createOrderWithUpdateCache() detail toString: \n" + res.toString());

                AlarmDetailHelper.doAlarm(res);
                return res;
            }
        }
        return new Detail();
    }

    /**
     * Overwrites every column of the row whose _id matches detail._id, then reads that row back.
     * Unlike createOrder, it keeps the caller's payed, visible and combinedDetailId values.
     * date_updated is stamped with the current time instead of being taken from detail. If the id
     * matches no row, nothing changes and the read-back yields a blank Detail.
     */
    public Detail updateDetail(Detail detail) {
        String id = detail._id;
        ContentValues values = new ContentValues();
        Log.d(TAG_DEBUG, "updateDetail =" + detail.toString());
        values.put("teeth", detail.teeth);
        values.put("color", detail.colorTeeth);
        values.put("elementsProsthesis", detail.elementsProsthesis);
        values.put("risePricesElements", detail.riseElements);
        values.put("firstDate", detail.firstDate);
        values.put("secondDate", detail.secondDate);
        values.put("isFirstDate", detail.isFirstDate);
        values.put("isSecondDate", detail.isSecondDate);
        values.put("isSended", detail.getStatus());
        values.put("doctor", detail.doctor);
        values.put("patientSoname", detail.patientSoname);
        values.put("patientGander", detail.patientGander);
        values.put("patientAge", detail.patientAge);
        values.put("informationOrder", detail.detailInformation);
        values.put("castOrder", detail.cast);
        values.put("cad_cam", detail.cadCam);
        values.put("photos", detail.photos);
        values.put("videos", detail.videos);
        values.put("audios", detail.audios);
        values.put("payedMoney", detail.payed);
        values.put("endPrice", detail.endPrice);
        values.put("visible", detail.visible);
        values.put("needSync", detail.needSync);
        values.put("technician", detail.technician);
        values.put("fullPayment", detail.fullPayment);
        values.put("endPriceForTechnician", detail.endPriceForTechnician);
        // Integer.valueOf needs combinedDetailId to be a decimal string. Null or non-numeric text
        // throws NumberFormatException before anything is written.
        values.put("combined_detail", Integer.valueOf(detail.combinedDetailId));
        values.put("is_combined", detail.isCombined);
        values.put("type_detail", ConstantsValues.DEFAULT_DETAIL);
        values.put("date_created", detail.dateCreated);
        values.put("date_updated", System.currentTimeMillis());
        values.put("order_color", detail.color);

        context.getContentResolver().update(mUri, values, "_id = '" + id + "'", null);

        Detail res;
        // The read-back after the update returns the row as stored, including the fresh
        // date_updated value.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = '" + id + "'", null, null);
        if(cursor != null) {
            cursor.moveToFirst();
            res = cursorToDetail(cursor);
            cursor.close();
            Log.i(TAG_DEBUG, "Detail with id = '" + id + "' was updated");
            Log.i(TAG, "Detail " + res.toString());

            // The alarm is rescheduled only while the stored row is not in the paid status. It is
            // given the caller's detail object, not the read-back copy.
            if(!res.isStatusPayed()) {
                AlarmDetailHelper.doAlarm(detail);
            }

            return res;
        }
       return new Detail();
    }

    /**
     * Writes only the photos and audios columns. date_updated, needSync and every other column
     * keep their values, and no read-back or alarm follows.
     */
    public void updateOrderMedia(Detail detail) {
        String id = detail._id;
        ContentValues values = new ContentValues();
        Log.d(TAG_DEBUG, "updateDetail =" + detail.toString());
        values.put("photos", detail.photos);
        values.put("audios", detail.audios);
        context.getContentResolver().update(mUri, values, "_id = '" + id + "'", null);
    }

    /**
     * Clears needSync for one row so that getNeedSyncOrders no longer returns it. Returns the row
     * as stored afterwards, or a blank Detail when the cursor is null.
     */
    public Detail markOrderAsSynced(Detail detail) {
        String id = detail._id;
        Log.d(TAG_DEBUG, "markOrderAsSynced =" + detail.toString());
        ContentValues values = new ContentValues();
        values.put("needSync", 0);
        context.getContentResolver().update(mUri, values, "_id = '" + id + "'", null);

        Detail res;
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = '" + id + "'", null, null);
        if(cursor != null) {
            cursor.moveToFirst();
            res = cursorToDetail(cursor);
            cursor.close();
            Log.i(TAG_DEBUG, "Detail with id = '" + id + "' was marked as synced");
            Log.i(TAG, "Detail " + res.toString());
            return res;
        }
        return new Detail();
    }

    /**
     * Soft delete: the row stays in the table with visible = 0, so the visible = 1 filters used by
     * most queries hide it, while getAllOrders and getDetailById still return it. needSync is
     * cleared in the same update, so the hidden row does not reach getNeedSyncOrders either.
     */
    public void deleteDetail(Detail detail) {
        String id = detail._id;
        ContentValues values = new ContentValues();
        values.put("visible", 0);
        values.put("needSync", 0);
        context.getContentResolver().update(mUri, values, "_id = '" + id + "'", null);
        Log.i(TAG_DEBUG, "Detail с ид = '" + id + "' был удален");
    }

    /**
     * Applies the same full overwrite as updateDetail to each detail in turn, with one provider
     * update per item and no read-back or alarms. Each update is separate, so an exception midway
     * leaves the earlier rows already changed. Returns true whenever the loop finishes, including
     * for an empty list.
     */
    public boolean updateDetails(List<Detail> details){
        for (Detail detail : details) {
            String id = detail._id;
            ContentValues values = new ContentValues();
            Log.d(TAG_DEBUG, "updateDetail =" + detail.toString());
            values.put("teeth", detail.teeth);
            values.put("color", detail.colorTeeth);
            values.put("elementsProsthesis", detail.elementsProsthesis);
            values.put("risePricesElements", detail.riseElements);
            values.put("firstDate", detail.firstDate);
            values.put("secondDate", detail.secondDate);
            values.put("isFirstDate", detail.isFirstDate);
            values.put("isSecondDate", detail.isSecondDate);
            values.put("isSended", detail.getStatus());
            values.put("doctor", detail.doctor);
            values.put("patientSoname", detail.patientSoname);
            values.put("patientGander", detail.patientGander);
            values.put("patientAge", detail.patientAge);
            values.put("informationOrder", detail.detailInformation);
            values.put("castOrder", detail.cast);
            values.put("cad_cam", detail.cadCam);
            values.put("photos", detail.photos);
            values.put("videos", detail.videos);
            values.put("audios", detail.audios);
            values.put("payedMoney", detail.payed);
            values.put("endPrice", detail.endPrice);
            values.put("visible", detail.visible);
            values.put("needSync", detail.needSync);
            values.put("technician", detail.technician);
            values.put("fullPayment", detail.fullPayment);
            values.put("endPriceForTechnician", detail.endPriceForTechnician);
            values.put("combined_detail", Integer.valueOf(detail.combinedDetailId));
            values.put("is_combined", detail.isCombined);
            values.put("type_detail", ConstantsValues.DEFAULT_DETAIL);
            values.put("date_created", detail.dateCreated);
            values.put("date_updated", System.currentTimeMillis());
            values.put("order_color", detail.color);

            context.getContentResolver().update(mUri, values, "_id = '" + id + "'", null);
        }
        return true;
    }

    /**
     * Stores a detail received through sync with its own _id kept, using replace rather than the
     * provider. typeDetail is forced to DEFAULT_DETAIL before replace so that the stored row
     * carries it, and the alarm is then set from the incoming object.
     */
    public void insertDetailSync(Detail detail) {
        Log.d(TAG, "!!!!!!!!!!!!!!! insertDetailSync detailId =" + detail._id);
        detail.typeDetail = ConstantsValues.DEFAULT_DETAIL;
        replace(detail);

        AlarmDetailHelper.doAlarm(detail);
    }

    /**
     * Counts visible rows only, fetching just _id for each. Returns 0 when the cursor is null.
     */
    public long getDetailsListSize() {
        long count = 0;
        Cursor cursor = context.getContentResolver().query(mUri, idColumn, "visible = 1", null, null);
        if(cursor!= null){
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Returns the largest _id as text by sorting descending and taking the first row. Returns "0"
     * when the table is empty or the cursor is null. Hidden rows count too, since there is no
     * visibility filter.
     */
    public String getLastDetailId() {
        String id = "0";
        Cursor cursor = context.getContentResolver().query(mUri, idColumn, null, null, idColumn[0] + " DESC");
        if(cursor != null){
            // moveToFirst runs before the count check. On an empty cursor it returns false, and
            // the getString call is skipped by the count test.
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                id = cursor.getString(0);
            }
            Log.e(TAG, "getLastDetailId id = " + id);
            cursor.close();
        }
        return id;
    }

    /**
     * Pages through visible rows in _id order by appending LIMIT and OFFSET to the sort clause.
     * For example, offset 20 with limit 10 gives the 21st to 30th visible rows. The result is a
     * HashMap keyed by _id, so callers iterating it do not get that order back.
     */
    public HashMap<String, Detail> getPartDetails(long offset, long limit) {
        HashMap<String, Detail> list = new HashMap<>();
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                "(visible = 1)",
                null,
                "_id ASC " + " LIMIT " + limit + " OFFSET " + offset);

        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Detail detail = cursorToDetail(cursor);
                    list.put(detail._id, detail);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return list;
        }
        return new HashMap<>();
    }

    /**
     * Collects every row flagged needSync = 1 in _id order, with no visibility filter.
     * markOrderAsSynced, deleteDetail and clearNeedSyncMarks clear the flag, and that is how rows
     * leave this list.
     */
    public ArrayList<Detail> getNeedSyncOrders() {
        ArrayList<Detail> list = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                "needSync = 1",
                null, "_id ASC");
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Detail detail = cursorToDetail(cursor);
                    list.add(detail);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * Uses the same needSync = 1 filter as getNeedSyncOrders but returns only the number of
     * matching rows, or 0 when the cursor is null.
     */
    public int getNeedSyncOrdersCount() {
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                "(needSync = 1) ",
                null,
                "_id ASC");

        int count = 0;
        if(cursor != null){
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Returns one technician's visible orders with isSended = 1 and fullPayment = 0, in _id order.
     * technicianId is placed into the condition as a bare number.
     */
    public List<Detail> getTechniciansSentOrdersForFullCalculation(int technicianId) {
        List<Detail> list = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                "(visible = 1)" +
                        " AND (technician = " + technicianId + ")" +
                        " AND (isSended = 1)" +
                        " AND (fullPayment = 0) ",
                null, "_id ASC");

        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Detail detail = cursorToDetail(cursor);
                    list.add(detail);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * Works like getTechniciansSentOrdersForFullCalculation without the isSended condition, so
     * every visible order of the technician with fullPayment = 0 is returned.
     */
    public List<Detail> getTechniciansAllOrdersForFullCalculation(int technicianId) {
        List<Detail> list = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                "(visible = 1)" +
                        " AND (technician = " + technicianId + ")" +
                        " AND (fullPayment = 0) ",
                null, "_id ASC");
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Detail detail = cursorToDetail(cursor);
                    list.add(detail);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * Returns a doctor's visible orders whose isSended is 0, plus those with isSended = 1 whose
     * secondDate lies within the last ConstantsValues.ONE_DAY. Sorting by combined_detail and then
     * _id, both descending, keeps orders that share a combined_detail next to each other, newest
     * group first.
     */
    public List<Detail> getOrdersByDoctorForAdmin(String doctorId) {
        List<Detail> list = new ArrayList<>();
        Log.d(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! getOrdersByDoctorForAdmin");

        // The cut-off is computed once per call from the current clock, as now minus ONE_DAY. An
        // order with isSended = 1 therefore leaves this list one ONE_DAY interval after its
        // secondDate.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                "(visible = 1)" +
                        " AND (doctor = '" + doctorId + "')" +
                        " AND ((isSended = 0) " +
                        " OR ((isSended = 1) AND (secondDate >= " + (System.currentTimeMillis() - ConstantsValues.ONE_DAY) + ")))",
                null, "combined_detail DESC, _id DESC");

        if (cursor != null) {
            cursor.moveToFirst();
            Log.d(TAG, "getOrdersByDoctorForAdmin cursor.getCount() = " + cursor.getCount());

            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Detail detail = cursorToDetail(cursor);
                    list.add(detail);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * Returns one technician's visible orders for a doctor with fullPayment = 0, plus orders with
     * fullPayment = 1 whose secondDate falls within the last ONE_DAY, in _id order.
     */
    public List<Detail> getOrdersByDoctorForTechnician(String doctorId, String technicianId) {
        Log.d(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! getOrdersByDoctorForTechnician");

        List<Detail> list = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                "(visible = 1)" +
                        " AND (doctor = '" + doctorId + "')" +
                        " AND (technician = " + technicianId + ")" +
                        " AND ((fullPayment = 0)" +
                        " OR ((fullPayment = 1)" +
                        " AND (secondDate >= " + (System.currentTimeMillis() - ConstantsValues.ONE_DAY) + ")))",
                null, "_id ASC");

        if (cursor != null) {
            cursor.moveToFirst();
            Log.d(TAG, "getOrdersByDoctorForTechnician cursor.getCount() = " + cursor.getCount());

            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Detail detail = cursorToDetail(cursor);
                    list.add(detail);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * Returns the total endPrice of visible rows with isSended = 0.
     */
    public double getSumActualWorks() {
        return getSumPrices(
                "(visible = 1)" +
                             " AND (isSended = 0)" );
    }

    /**
     * Sums endPrice of visible rows with isSecondDate = 1 whose secondDate lies within whole local
     * days. The start is moved to 00:00:00.000 of its day and the end to 23:59:59.999 of its day,
     * and both bounds are inclusive. A start at 14:30 and an end at 09:00 two days later therefore
     * cover three full days.
     */
    public double getSumPricesForPeriod(long initialDate, long endDate) {
        Calendar initialDay = Calendar.getInstance();
        initialDay.setTimeInMillis(initialDate);
        initialDay.set(Calendar.HOUR_OF_DAY, 00);
        initialDay.set(Calendar.MINUTE, 00);
        initialDay.set(Calendar.SECOND, 00);
        initialDay.set(Calendar.MILLISECOND, 0);

        Calendar endDay = Calendar.getInstance();
        endDay.setTimeInMillis(endDate);
        endDay.set(Calendar.HOUR_OF_DAY, 23);
        endDay.set(Calendar.MINUTE, 59);
        endDay.set(Calendar.SECOND, 59);
        endDay.set(Calendar.MILLISECOND, 999);

        return getSumPrices(
                "(secondDate >= " + initialDay.getTimeInMillis() + ")" +
                             " AND (secondDate <= " + endDay.getTimeInMillis() + ")" +
                             " AND (isSecondDate = 1)" +
                             " AND (visible = 1)" );
    }

    /**
     * Returns the total endPrice of a doctor's visible rows with isSended = 2. getSumAllDebts uses
     * the same condition without the doctor filter.
     */
    public double getSumDoctorsDebts(String doctorId) {
        return getSumPrices(
                "(visible = 1)" +
                        " AND (doctor = '" + doctorId + "')" +
                        " AND (isSended = 2)" );
    }

    public double getSumAllDebts() {
        return getSumPrices(
                "(visible = 1)" +
                        " AND (isSended = 2)" );
    }

    /**
     * Runs SUM(endPrice) directly on the provider's SQLite handle instead of going through
     * query(). getLocalContentProvider is non-null only when the provider runs in this process, so
     * the cast and getDbHandle depend on that. where is pasted after WHERE as given, so callers
     * pass a complete condition on the details table.
     */
    private double getSumPrices(String where){
        double sum = 0;
        ContentProviderClient contentProviderClient = context.getContentResolver().acquireContentProviderClient(mUri);
        DetailsContentProvider detailsContentProvider = (DetailsContentProvider) contentProviderClient.getLocalContentProvider();
        SQLiteDatabase sqLiteDatabase = detailsContentProvider.getDbHandle();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT sum(endPrice) FROM details WHERE " + where, null);

        if(cursor != null){
            cursor.moveToFirst();
            // An aggregate without GROUP BY yields one row, whose value is read as a double. sum
            // stays 0 only when the cursor is null.
            if (cursor.getCount() > 0) {
                sum = cursor.getDouble(0);
            }
            cursor.close();
        }
        contentProviderClient.release();
        return sum;
    }

    /**
     * Lists the rows that getSumDoctorsDebts adds up: the doctor's visible orders with isSended =
     * 2, in _id order.
     */
    public List<Detail> getIndebtedOrdersByDoctor(String doctorId) {
        List<Detail> list = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                "(visible = 1)" +
                        " AND (doctor = '" + doctorId + "')" +
                        " AND (isSended = 2)",
                null, "_id ASC");

        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Detail detail = cursorToDetail(cursor);
                    list.add(detail);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * Admins and moderators see all of a doctor's visible orders, grouped by combined_detail.
     * Other users see only the rows for the technician id stored in preferences, newest _id first.
     * The role is checked on each call, so a session change applies to the next call.
     */
    public List<Detail> getAllOrdersByDoctor(String doctorId) {
        List<Detail> list = new ArrayList<>();

        Cursor cursor;
        if (SessionProvider.Companion.getInstance().isAdminOrModeratorUser()) {
            cursor = context.getContentResolver().query(mUri, allColumns, "(doctor = '" + doctorId + "') AND (visible = 1)", null, "combined_detail DESC, _id DESC");
        } else {
            String technicianId = SharedPreferenceHelper.getCurrentTechnicianID();
            cursor = context.getContentResolver().query(mUri, allColumns, "(doctor = '" + doctorId + "') AND (technician = '" + technicianId + "') AND (visible = 1)", null, "_id DESC");
        }

        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Detail detail = cursorToDetail(cursor);
                    list.add(detail);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * Returns every row in _id order, hidden ones included, since no selection is passed.
     */
    public ArrayList<Detail> getAllOrders() {
        ArrayList<Detail> list = new ArrayList<>();

        Cursor cursor;
        cursor = context.getContentResolver().query(mUri, allColumns, null,null, "_id");

        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Detail detail = cursorToDetail(cursor);
                    list.add(detail);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * For admins and moderators the filter is isSended = 0, with combined orders grouped as in
     * getAllOrdersByDoctor. For other users it is fullPayment = 0, limited to the current
     * technician. The two branches therefore test different columns.
     */
    public List<Detail> getNotPayedOrdersByDoctor(String doctorId) {
        List<Detail> list = new ArrayList<>();

        Cursor cursor;
        if (SessionProvider.Companion.getInstance().isAdminOrModeratorUser()) {
            cursor = context.getContentResolver().query(mUri, allColumns, "(doctor = '" + doctorId + "') AND (visible = 1) " + "AND (isSended = 0)", null, "combined_detail DESC, _id DESC");
        } else {
            String where = "(doctor = '" + doctorId + "') AND (visible = 1) AND (fullPayment = 0) AND (technician = '" + SharedPreferenceHelper.getCurrentTechnicianID() + "')";

            cursor = context.getContentResolver().query(
                    mUri,
                    allColumns, where,
                    null,
                    "_id DESC");
        }

        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Detail detail = cursorToDetail(cursor);
                    list.add(detail);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * Returns all visible orders of the given technician, newest _id first, whatever the session
     * role.
     */
    public List<Detail> getAllOrdersByTechnician(String technicianId) {
        List<Detail> list = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "(technician = '" + technicianId + "') AND (visible=1)", null, "_id DESC");
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Detail detail = cursorToDetail(cursor);
                    list.add(detail);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * Works like getAllOrdersByTechnician, limited to rows with fullPayment = 0.
     */
    public List<Detail> getNotPayedOrdersByTechnician(String technicianId) {
        List<Detail> list = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(
                mUri,
                allColumns, "(technician = '" + technicianId + "')" +
                        " AND (visible=1)" +
                        " AND (fullPayment=0)",
                null,
                "_id DESC");
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Detail detail = cursorToDetail(cursor);
                    list.add(detail);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * Counts a doctor's visible rows with isSended = 0. Returns 0 when the cursor is null.
     */
    public int getActiveOrdersCountForDoctor (String doctorId) {
        int count = 0;
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "(visible = 1) AND ("
                + "isSended = 0)  AND (doctor = " + doctorId + ") " , null,
                "_id ASC");
        if(cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Lists visible rows with isSecondDate = 1 whose secondDate falls inside the whole-day range,
     * built as in getSumPricesForPeriod, sorted by secondDate.
     */
    public List<Detail> getDetailsBetweenDate(long initialDate, long endDate) {
        Calendar initialDay = Calendar.getInstance();
        initialDay.setTimeInMillis(initialDate);
        initialDay.set(Calendar.HOUR_OF_DAY, 00);
        initialDay.set(Calendar.MINUTE, 00);
        initialDay.set(Calendar.SECOND, 00);
        initialDay.set(Calendar.MILLISECOND, 0);

        Calendar endDay = Calendar.getInstance();
        endDay.setTimeInMillis(endDate);
        endDay.set(Calendar.HOUR_OF_DAY, 23);
        endDay.set(Calendar.MINUTE, 59);
        endDay.set(Calendar.SECOND, 59);
        endDay.set(Calendar.MILLISECOND, 999);

        long initDay = initialDay.getTimeInMillis();
        long finalDay = endDay.getTimeInMillis();
        String selection;
        // The role is checked on each call. Admins and moderators get every technician's rows.
        if (SessionProvider.Companion.getInstance().isAdminOrModeratorUser()) {
            selection = "(secondDate >= " + initDay + ")" +
                    " AND (secondDate <= " + finalDay + ")" +
                    " AND (isSecondDate = 1)" +
                    " AND (visible = 1)" ;
        }
        else {
            // Here the technician id comes from the technician_id preference, with "" when it is
            // absent. An empty value then matches only rows whose technician is the empty string.
            String technicianId = SharedPreferenceHelper.getString(context, "technician_id", "");
            selection = "(secondDate >= " + initDay + ")"  +
                    " AND (secondDate <= " + finalDay + ")" +
                    " AND (isSecondDate = 1)" +
                    " AND (technician = '" + technicianId + "')" +
                    " AND (visible = 1)" ;
        }
        List<Detail> list = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,  selection, null,  "secondDate ASC");

        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Detail detail = cursorToDetail(cursor);
                    list.add(detail);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * Builds a parameterised filter from the statistics selection: every value goes through a ?
     * placeholder, and values is appended in the same order as the clauses, as query() requires.
     * The bounds are whole days from getStartDate and getEndDate. An empty id means no filter on
     * that column. getDoctorId, getTechnicianId, getCadCamId and getCastId must be non-null, since
     * equals is called on them. Results are ordered by date_created whichever date column is
     * filtered.
     */
    public List<Detail> getDetailsBySelection(StatisticSelection statisticSelection) {
        long initDay = getStartDate(statisticSelection.getInitialDate());
        long finalDay = getEndDate(statisticSelection.getEndDate());

        // 903: filter by creation date, otherwise by finishing date
        String dateColumnName = "";
        if (statisticSelection.getDateSelectionMode() == 903) {
            dateColumnName = "date_created";
        }
        else {
            dateColumnName = "secondDate";
        }

        String where = "(visible=?) AND ("
                + dateColumnName + ">=?) AND ("
                + dateColumnName + "<=?)";
        ArrayList<String> values = new ArrayList<>();
        values.add("1");
        values.add(String.valueOf(initDay));
        values.add(String.valueOf(finalDay));
        if (!statisticSelection.getDoctorId().equals("")) {
            where = where + " AND (doctor=?)";
            values.add(statisticSelection.getDoctorId());
        }
        // A technician filter excludes the cad_cam and castOrder filters, and between those two
        // cad_cam wins. With technician "", cad_cam "3" and cast "5", only cad_cam = ? is added,
        // and with no doctor set values ends as ["1", start, end, "3"].
        if (!statisticSelection.getTechnicianId().equals("")) {
            where = where + " AND (technician=?)";
            values.add(statisticSelection.getTechnicianId());
        }
        else {
            if (!statisticSelection.getCadCamId().equals("")) {
                where = where + " AND (cad_cam=?)";
                values.add(statisticSelection.getCadCamId());
            } else if (!statisticSelection.getCastId().equals("")) {
                where = where + " AND (castOrder=?)";
                values.add(statisticSelection.getCastId());
            }
        }

        // Mode 904 adds isSecondDate = 1 on top of the secondDate range. Any other mode except 903
        // filters secondDate without that condition.
        if (statisticSelection.getDateSelectionMode() == 904) {
            where = where + " AND (isSecondDate=?)";
            values.add("1");
        }
        String[] selectedValues = values.toArray(new String[values.size()]);

        List<Detail> list = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(mUri, allColumns,  where, selectedValues, "date_created ASC");
        if (cursor != null) {
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    while (!cursor.isAfterLast()) {
                        Detail detail = cursorToDetail(cursor);
                        list.add(detail);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
                return list;
        }
        return new ArrayList<>();
    }

    /**
     * Returns visible rows with isSecondDate = 1 whose secondDate is at or after midnight of the
     * given day, with no upper bound, sorted by secondDate. Non-admin sessions are limited to the
     * technician_id preference.
     */
    public List<Detail> getDetailsAfterDate(long initialDate) {
        Calendar initialDay = Calendar.getInstance();

        initialDay.setTimeInMillis(initialDate);
        initialDay.set(Calendar.HOUR_OF_DAY, 00);
        initialDay.set(Calendar.MINUTE, 00);
        initialDay.set(Calendar.SECOND, 00);
        initialDay.set(Calendar.MILLISECOND, 0);
        long date = initialDay.getTimeInMillis();

        String selection;
        if (SessionProvider.Companion.getInstance().isAdminOrModeratorUser()) {
            selection = "(secondDate >= " + date + ")"  +
                    " AND (isSecondDate = 1)" +
                    " AND (visible = 1)" ;
        }
        else {
            String technicianId = SharedPreferenceHelper.getString(context, "technician_id", "");
            selection = "(secondDate >= " + date + ")"  +
                    " AND (isSecondDate = 1)" +
                    " AND (technician = '" + technicianId + "')" +
                    " AND (visible = 1)" ;
        }

        List<Detail> list = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                selection, null, "secondDate ASC");

        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Detail detail = cursorToDetail(cursor);
                    list.add(detail);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * Returns rows whose firstDate or secondDate, with its matching flag set, falls on the given
     * local day. SQL binds AND tighter than OR, so the selection reads (firstDate in day AND
     * isFirstDate = 1 AND visible = 1) OR (secondDate in day AND isSecondDate = 1 AND visible =
     * 1). An order with both dates on that day still appears once, because each row is tested as a
     * whole.
     */
    public List<Detail> getDetailsByDate(long date) {
        Calendar initialDay = Calendar.getInstance();

        initialDay.setTimeInMillis(date);
        initialDay.set(Calendar.HOUR_OF_DAY, 00);
        initialDay.set(Calendar.MINUTE, 00);
        initialDay.set(Calendar.SECOND, 00);
        initialDay.set(Calendar.MILLISECOND, 0);

        Calendar endDay = Calendar.getInstance();
        endDay.setTimeInMillis(date);
        endDay.set(Calendar.HOUR_OF_DAY, 23);
        endDay.set(Calendar.MINUTE, 59);
        endDay.set(Calendar.SECOND, 59);
        endDay.set(Calendar.MILLISECOND, 999);

        long initDay = initialDay.getTimeInMillis();
        long finalDay = endDay.getTimeInMillis();
        // Each OR half carries its own visible check, because with AND binding tighter, a single
        // check at the end would belong only to the second half.
        String selection;
        if (SessionProvider.Companion.getInstance().isAdminOrModeratorUser()) {
            selection = "(firstDate >= " + initDay + ")"  +
                    " AND (firstDate <= " + finalDay + ")" +
                    " AND (isFirstDate = 1)" +
                    " AND (visible = 1)" +
                    " OR(secondDate >= " + initDay + ")"  +
                    " AND (secondDate <= " + finalDay + ")" +
                    " AND (isSecondDate = 1)" +
                    " AND (visible = 1)";
        }
        else {
            // In the technician branch, the technician condition is repeated inside both OR
            // halves. Leaving it out of one half would let other technicians' rows match through
            // that half.
            String technicianId = SharedPreferenceHelper.getString(context, "technician_id", "");
            selection = "(firstDate >= " + initDay + ")"  +
                    " AND (firstDate <= " + finalDay + ")" +
                    " AND (isFirstDate = 1)" +
                    " AND (visible = 1)" +
                    " AND (technician = '" + technicianId + "')" +
                    " OR(secondDate >= " + initDay + ")"  +
                    " AND (secondDate <= " + finalDay + ")" +
                    " AND (isSecondDate = 1)" +
                    " AND (technician = '" + technicianId + "')" +
                    " AND (visible = 1)";
        }

        List<Detail> list = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                selection, null, "_id ASC");

        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Detail detail = cursorToDetail(cursor);
                    list.add(detail);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            Log.d(TAG_DEBUG, "Size=" + list.size());
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * Uses the same day selection as getDetailsByDate but has no role or technician filter, so
     * every visible order of the day is returned whoever is signed in.
     */
    public List<Detail> getDetailsByDateFromNotification(long date) {
        Calendar initialDay = Calendar.getInstance();

        initialDay.setTimeInMillis(date);
        initialDay.set(Calendar.HOUR_OF_DAY, 00);
        initialDay.set(Calendar.MINUTE, 00);
        initialDay.set(Calendar.SECOND, 00);
        initialDay.set(Calendar.MILLISECOND, 0);

        Calendar endDay = Calendar.getInstance();
        endDay.setTimeInMillis(date);
        endDay.set(Calendar.HOUR_OF_DAY, 23);
        endDay.set(Calendar.MINUTE, 59);
        endDay.set(Calendar.SECOND, 59);
        endDay.set(Calendar.MILLISECOND, 999);

        long initDay = initialDay.getTimeInMillis();
        long finalDay = endDay.getTimeInMillis();
        String selection;

        selection = "(firstDate >= " + initDay + ")"  +
                " AND (firstDate <= " + finalDay + ")" +
                " AND (isFirstDate = 1)" +
                " AND (visible = 1)" +
                " OR(secondDate >= " + initDay + ")"  +
                " AND (secondDate <= " + finalDay + ")" +
                " AND (isSecondDate = 1)" +
                " AND (visible = 1)";

        List<Detail> list = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                selection, null, "_id ASC");

        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Detail detail = cursorToDetail(cursor);
                    list.add(detail);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            Log.d(TAG_DEBUG, "Size=" + list.size());
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * Counts what getDetailsByDate would return for the same day and session role, without
     * building Detail objects.
     */
    public int getCountDetailsByDate(long date) {
        Calendar initialDay = Calendar.getInstance();

        initialDay.setTimeInMillis(date);
        initialDay.set(Calendar.HOUR_OF_DAY, 00);
        initialDay.set(Calendar.MINUTE, 00);
        initialDay.set(Calendar.SECOND, 00);
        initialDay.set(Calendar.MILLISECOND, 0);

        Calendar endDay = Calendar.getInstance();
        endDay.setTimeInMillis(date);
        endDay.set(Calendar.HOUR_OF_DAY, 23);
        endDay.set(Calendar.MINUTE, 59);
        endDay.set(Calendar.SECOND, 59);
        endDay.set(Calendar.MILLISECOND, 999);

        long initDay = initialDay.getTimeInMillis();
        long finalDay = endDay.getTimeInMillis();
        String selection;
        int count = 0;
        if (SessionProvider.Companion.getInstance().isAdminOrModeratorUser()) {
            selection = "(firstDate >= " + initDay + ")"  +
                    " AND (firstDate <= " + finalDay + ")" +
                    " AND (isFirstDate = 1)" +
                    " AND (visible = 1)" +
                    " OR(secondDate >= " + initDay + ")"  +
                    " AND (secondDate <= " + finalDay + ")" +
                    " AND (isSecondDate = 1)" +
                    " AND (visible = 1)";
        }
        else {
            String technicianId = SharedPreferenceHelper.getString(context, "technician_id", "");
            selection = "(firstDate >= " + initDay + ")"  +
                    " AND (firstDate <= " + finalDay + ")" +
                    " AND (isFirstDate = 1)" +
                    " AND (technician = '" + technicianId + "')" +
                    " AND (visible = 1)" +
                    " OR(secondDate >= " + initDay + ")"  +
                    " AND (secondDate <= " + finalDay + ")" +
                    " AND (isSecondDate = 1)" +
                    " AND (technician = '" + technicianId + "')" +
                    " AND (visible = 1)";
        }

        Cursor cursor = context.getContentResolver().query(mUri, allColumns, selection, null,
                "_id ASC");

        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Looks up one row by _id with no visibility filter, so hidden rows are found too. detailId is
     * inlined unquoted, so it must be numeric text. A missing id gives an empty cursor, and
     * cursorToDetail returns a blank Detail.
     */
    public Detail getDetailById(String detailId) {
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = " + detailId, null, null);
        Detail detail;
        if(cursor != null) {
            cursor.moveToFirst();
            detail = cursorToDetail(cursor);
            cursor.close();
            return detail;
        }
        return new Detail();
    }

    /**
     * Matches patientSoname containing patientName anywhere: "ov" becomes the pattern %ov%. The
     * pattern is bound as an argument, so % or _ typed by the user still act as LIKE wildcards,
     * and SQLite LIKE ignores ASCII case. Non-admin sessions also require the technician_id
     * preference to match.
     */
    public List<Detail> getOrdersByPatient(String patientName, String doctorId) {
        String filter = "%" + patientName + "%";
        List<Detail> list = new ArrayList<>();
        Cursor cursor;
        if (SessionProvider.Companion.getInstance().isAdminOrModeratorUser()) {
            cursor = context.getContentResolver().query(
                    mUri,
                    allColumns, "(doctor = '" + doctorId + "')" +
                            " AND (visible = 1)" +
                            " AND (patientSoname LIKE ?)",
                    new String[] { filter },
                    "_id ASC");

        }
        else {
            String technicianId = SharedPreferenceHelper.getString(context, "technician_id", "");
            cursor = context.getContentResolver().query(
                    mUri,
                    allColumns, "(doctor = '" + doctorId + "')" +
                            " AND (visible = 1)" +
                            " AND (technician = '" + technicianId + "')" +
                            " AND (patientSoname LIKE ?)",
                    new String[] { filter },
                    "_id ASC");
        }
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Detail detail = cursorToDetail(cursor);
                    list.add(detail);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            Log.d(TAG_DEBUG, "Size=" + list.size());
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * Runs the same patient search as the two-argument overload, across all doctors.
     */
    public List<Detail> getOrdersByPatient(String patientName) {
        String filter = "%" + patientName + "%";
        List<Detail> list = new ArrayList<>();
        Cursor cursor;
        if (SessionProvider.Companion.getInstance().isAdminOrModeratorUser()) {
            cursor = context.getContentResolver().query(
                    mUri,
                    allColumns,  "(visible = 1)" +
                            " AND (patientSoname LIKE ?)",
                    new String[] { filter },
                    "_id ASC");

        }
        else {
            String technicianId = SharedPreferenceHelper.getString(context, "technician_id", "");
            cursor = context.getContentResolver().query(
                    mUri,
                    allColumns, "(visible = 1)"
                            + " AND (technician = '" + technicianId + "')"
                            + " AND (patientSoname LIKE ?)",
                    new String[] { filter },
                    "_id ASC");
        }
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Detail detail = cursorToDetail(cursor);
                    list.add(detail);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            Log.d(TAG_DEBUG, "Size=" + list.size());
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * Returns the members of one combined group: visible rows with is_combined = 1 whose
     * combined_detail equals combinedId, newest _id first. combinedId is inlined unquoted, so it
     * must be numeric text.
     */
    public ArrayList<Detail> getDetailsByCombinedId(String combinedId) {
        ArrayList<Detail> list = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(
                mUri,
                allColumns, "(is_combined = 1)" +
                        " AND (combined_detail = " + combinedId + ")"
                        + " AND (visible = 1)",
                null,
                "_id DESC");
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Detail detail = cursorToDetail(cursor);
                    list.add(detail);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * Finds a row by exact date_created milliseconds, with no visibility filter. When several rows
     * share the value, whichever the cursor yields first is returned. An empty result gives a
     * blank Detail.
     */
    public Detail getDetailByCreatingDate(long creationDate) {
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "date_created = " + creationDate, null, null);
        Detail detail;

        if(cursor != null) {
            cursor.moveToFirst();
            detail = cursorToDetail(cursor);
            cursor.close();
            return detail;
        }
        return new Detail();
    }

    /**
     * For every row still flagged needSync = 1, clears the flag and writes the literal text
     * "videos" into the videos column in the same update.
     */
    public void clearNeedSyncMarks() {
        ContentValues values = new ContentValues();
        Log.d(TAG_DEBUG, "clearNeedSyncMarks =");
        values.put("videos", "videos");
        values.put("needSync", 0);
        context.getContentResolver().update(mUri, values, "needSync = 1", null);
    }

    /**
     * Writes the whole detail, its own _id included, straight into the details table through
     * ADTD_LocalDBHelper, bypassing DetailsContentProvider, so the provider's insert and update
     * code does not run. With INSERT OR REPLACE, a row whose _id conflicts on a unique key is
     * deleted and replaced, so every column takes the incoming value rather than being merged.
     */
    public void replace(Detail detail) {
        // Null text fields are normalised before binding: elementsProsthesis, riseElements and
        // cast become empty strings, and cadCam becomes "0" when null or empty. The null test on
        // cadCam must run before the empty test, or cadCam.equals would throw.
        if (detail.elementsProsthesis == null) {
            Log.d(TAG, "detail.elementsProsthesis == null");
            detail.elementsProsthesis = "";
        }
        if (detail.riseElements == null) {
            Log.d(TAG, "detail.riseElements == null");
            detail.riseElements = "";
        }
        if (detail.cast == null) {
            Log.d(TAG, "detail.cast == null");
            detail.cast = "";
        }
        if (detail.cadCam == null) {
            Log.d(TAG, "detail.cadCam == null");
            detail.cadCam = "0";
        }
        if (detail.cadCam.equals("")) {
            Log.d(TAG, "detail.cadCam == empty");
            detail.cadCam = "0";
        }
        SQLiteDatabase db = ADTD_LocalDBHelper.getInstance().getWritableDatabase();

        // The column list and the 33 placeholders (three rows of ten plus three) line up one to
        // one with the bound array. Adding a column means adding a name, a ? and a value at the
        // same position.
        db.execSQL("INSERT OR REPLACE INTO details (" +
                "_id, " +
                "teeth, " +
                "color, " +
                "elementsProsthesis, " +
                "risePricesElements, " +
                "firstDate, " +
                "secondDate, " +
                "isFirstDate, " +
                "isSecondDate, " +
                "isSended, " +
                "doctor, " +
                "patientSoname, " +
                "patientGander, " +
                "patientAge, " +
                "informationOrder, " +
                "castOrder, " +
                "cad_cam, " +
                "photos, " +
                "videos, " +
                "audios, " +
                "payedMoney, " +
                "endPrice, " +
                "visible, " +
                "needSync, " +
                "technician, " +
                "fullPayment, " +
                "endPriceForTechnician, " +
                "combined_detail, " +
                "is_combined, " +
                "type_detail, " +
                "date_created, " +
                "date_updated, " +
                "order_color" +
                ") VALUES (" +
                "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                "?, ?, ?);",
                new Object[] {
                        detail._id,
                        detail.teeth,
                        detail.colorTeeth,
                        detail.elementsProsthesis,
                        detail.riseElements,
                        detail.firstDate,
                        detail.secondDate,
                        detail.isFirstDate,
                        detail.isSecondDate,
                        detail.getStatus(),
                        detail.doctor,
                        detail.patientSoname,
                        detail.patientGander,
                        detail.patientAge,
                        detail.detailInformation,
                        detail.cast,
                        detail.cadCam,
                        detail.photos,
                        detail.videos,
                        detail.audios,
                        detail.payed,
                        detail.endPrice,
                        detail.visible,
                        detail.needSync,
                        detail.technician,
                        detail.fullPayment,
                        detail.endPriceForTechnician,
                        detail.combinedDetailId,
                        detail.isCombined,
                        detail.typeDetail,
                        detail.dateCreated,
                        detail.dateUpdated,
                        detail.color
                });
    }

    /**
     * Turns the cursor's current row into a Detail; the caller must already have moved the cursor
     * onto a row. An empty cursor yields a blank Detail. For narrower projections it falls back to
     * defaults: fewer than 28 columns makes combinedDetailId the row's own _id, fewer than 29 or
     * 30 sets isCombined or typeDetail to 0, and a missing order_color gives Color.WHITE.
     */
    public Detail cursorToDetail(Cursor cursor) {
        if(cursor.getCount()>0) {
            Detail detail = new Detail();
            detail._id = cursor.getString(0);
            detail.teeth = cursor.getString(1);
            detail.colorTeeth = cursor.getString(2);
            detail.elementsProsthesis = cursor.getString(3);
            detail.riseElements = cursor.getString(4);
            detail.firstDate = cursor.getString(5);
            detail.secondDate = cursor.getString(6);
            detail.isFirstDate = cursor.getInt(7);
            detail.isSecondDate = cursor.getInt(8);
            // With fewer than 32 columns, both timestamps are parsed from the text of secondDate
            // with Long.valueOf, which throws if that column does not hold a number. allColumns
            // has 33 entries, so full-row queries read date_created and date_updated directly.
            detail.dateCreated = cursor.getColumnCount() < 32 ? Long.valueOf(cursor.getString(6)) : cursor.getLong(30);
            detail.dateUpdated = cursor.getColumnCount() < 32 ? Long.valueOf(cursor.getString(6)) : cursor.getLong(31);

            // isSended is looked up by name and passed through setStatus, so the Detail's status
            // follows that method's rules rather than a raw field assignment.
            int columnIndex = cursor.getColumnIndex("isSended");
            detail.setStatus(cursor.getInt(columnIndex));
            detail.doctor = cursor.getString(10);
            detail.patientSoname = cursor.getString(11);
            detail.patientGander = cursor.getString(12);
            detail.patientAge = cursor.getInt(13);
            detail.detailInformation = cursor.getString(14);
            detail.cast = cursor.getString(15);
            detail.cadCam = cursor.getString(16);
            detail.photos = cursor.getString(17);
            detail.videos = cursor.getString(18);
            detail.audios = cursor.getString(19);
            detail.payed = cursor.getDouble(20);
            detail.endPrice = cursor.getDouble(21);
            detail.visible = cursor.getInt(22);
            detail.needSync = cursor.getInt(23);
            detail.technician = cursor.getString(24);
            detail.fullPayment = cursor.getInt(25);
            detail.endPriceForTechnician = cursor.getDouble(26);

            //set combined detail
            detail.combinedDetailId = String.valueOf(cursor.getColumnCount() < 28 ? cursor.getInt(0) : cursor.getInt(27));
            detail.isCombined = cursor.getColumnCount() < 29 ? 0 : cursor.getInt(28);
            detail.typeDetail = cursor.getColumnCount() < 30 ? 0 : cursor.getInt(29);

            int columnIndex1 = cursor.getColumnIndex("order_color");
            detail.color = columnIndex1 == -1 ? Color.WHITE : cursor.getInt(columnIndex1);

            return detail;
        }
        return new Detail();
    }

    /**
     * Asks the media scanner to index one file by broadcasting ACTION_MEDIA_SCANNER_SCAN_FILE with
     * its file URI, sent from the application context returned by AppDTLab rather than the stored
     * Context.
     */
    private void galleryAddPic(String filePath) {
        File f = new File(filePath);
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(f));
        AppDTLab.Companion.getContext().sendBroadcast(mediaScanIntent);
    }

    /**
     * Deletes zero-byte files from temp_order, moves the whole folder to order<detailId> in one
     * rename, then announces each moved file to the media scanner and, with nearby sync on, queues
     * it for sync. If the folder is missing or renameTo returns false, nothing is moved or queued
     * and the temporary folder stays in place.
     */
    public void addImages(String detailId) {
        File tempOrderDir = new File(FileManager.FILES_DIRECTORY("temp_order"));
        if (tempOrderDir.exists() && tempOrderDir.isDirectory()) {
            for (File file : tempOrderDir.listFiles()) {
                // Empty files are dropped first so they are neither moved nor queued. The log line
                // runs only when delete succeeds.
                if (file.length() == 0 && file.delete()) {
                    Log.d(TAG, "1. 0 byte file deleted");
                }
            }
            boolean isSync = SharedPreferenceHelper.isNearbySyncEnabled(context);

            File orderDir = new File(FileManager.FILES_DIRECTORY("order" + detailId));
            // Files are listed from the new location after the rename, so the paths that are
            // scanned and queued are the final ones.
            if (tempOrderDir.renameTo(orderDir)) {
                Log.d(TAG, "1. File -  saved" + tempOrderDir.getAbsolutePath());
                for (File file : orderDir.listFiles()) {
                    galleryAddPic(file.getAbsolutePath());
                    // detailId goes through Integer.valueOf, so it must be a decimal number, or
                    // NumberFormatException is thrown partway through the loop.
                    if (isSync) {
                        // 35: add photo file task, 1: order object
                        SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_IMAGE, 1, Integer.valueOf(detailId), file.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * Follows the same flow as addImages for voice recordings: zero-byte files are removed from
     * temp_voice, the folder is renamed to order_record<detailId>, and each file is scanned and,
     * with nearby sync on, queued as a record.
     */
    public void addRecords(String detailId) {
        File file = new File(FileManager.FILES_DIRECTORY("temp_voice"));
        if (file.exists() && file.isDirectory()) {
            for (File tempRecord : file.listFiles()) {
                if (tempRecord.length() == 0 && tempRecord.delete()) {
                    Log.d(TAG, "0 byte file deleted");
                }
            }
            boolean isSync = SharedPreferenceHelper.isNearbySyncEnabled(context);

            File path = new File(FileManager.FILES_DIRECTORY("order_record" + detailId));
            if (file.renameTo(path)) {
                Log.d(TAG, "File -  saved" + file.getAbsolutePath());
                for (File savedRecord : path.listFiles()) {
                    galleryAddPic(savedRecord.getAbsolutePath());
                    if (isSync) {
                        // 36: add audio file task, 1: order object
                        SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_RECORD, 1, Integer.valueOf(detailId), savedRecord.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * Queues an order's existing photos and recordings for nearby sync only when that setting is
     * on. It is called after createOrder's read-back, so detail._id is the stored id.
     */
    private void addNeedSyncMedia(Detail detail) {
        if (SharedPreferenceHelper.isNearbySyncEnabled(context)) {
            addNeedSyncPhotos(detail);
            addNeedSyncRecords(detail);
        }
    }

    /**
     * photos is a ';'-separated list of file names relative to FilePaths.FILES_DIRECTORY, so
     * "a.jpg;b.jpg" queues two files if both exist. An empty string splits into one empty name, so
     * the isEmpty check is what skips it, and names whose file does not exist are skipped. photos
     * must be non-null, since split runs before any check.
     */
    private void addNeedSyncPhotos(Detail detail) {
        String[] photosArray = detail.photos.split(";");

        if (!detail.photos.isEmpty() && photosArray.length > 0) {
            for (String fileName : photosArray) {
                File file = new File(FilePaths.FILES_DIRECTORY, fileName);
                if (file.exists()) {
                    SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_IMAGE, 1, Integer.valueOf(detail._id), file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Does the same as addNeedSyncPhotos for the audios list, queuing each existing file with
     * TYPE_SYNC_RECORD.
     */
    private void addNeedSyncRecords(Detail detail) {
        String[] audiosArray = detail.audios.split(";");

        if (!detail.audios.isEmpty() && audiosArray.length > 0) {
            for (String fileName : audiosArray) {
                File file = new File(FilePaths.FILES_DIRECTORY, fileName);
                if (file.exists()) {
                    SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_RECORD, 1, Integer.valueOf(detail._id), file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Returns local midnight at the start of the day containing date; for example, a 14:30
     * timestamp maps to 00:00:00.000 of that day. getDetailsBySelection uses it as the inclusive
     * lower bound.
     */
    private long getStartDate(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        calendar.set(Calendar.HOUR_OF_DAY, 00);
        calendar.set(Calendar.MINUTE, 00);
        calendar.set(Calendar.SECOND, 00);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    /**
     * Returns the last millisecond of the same local day, 23:59:59.999, so an inclusive upper
     * bound still takes in the whole day.
     */
    private long getEndDate(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);

        return calendar.getTimeInMillis();
    }
}
