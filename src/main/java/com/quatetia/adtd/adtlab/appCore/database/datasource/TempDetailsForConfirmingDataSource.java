/*
 * Stores order records (Detail) in the temp_details table through a process-wide singleton that
 * newInstance must create before getInstance returns anything but null. Inserts, updates, deletes
 * and list queries go through the ContentResolver at mUri, and each row read back is turned into a
 * Detail by cursorToDetail, which depends on the column order of allColumns. Price totals instead
 * take the provider's own SQLite handle and run a raw SUM over endPrice, while replace writes an
 * INSERT OR REPLACE straight to the helper's writable database. createOrder and updateDetail write
 * a row and then query it again by _id, so the caller gets back what the table holds.
 */
package com.quatetia.adtd.adtlab.appCore.database.datasource;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.contentProviders.TempDetailsForConfirmingContentProvider;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TempDetailsForConfirmingDataSource {

    public static final String TAG = "my_logs";
    private static final String TAG_DEBUG = "ADTD_AppCore.database.datasource.TempDetailsForConfirmingDataSource";

    /**
     * Shared instance; stays null until newInstance runs.
     */
    private static TempDetailsForConfirmingDataSource mInstance;
    /**
     * Content URI used by every resolver call here and by the client acquired in getSumPrices.
     */
    Uri mUri = TempDetailsForConfirmingContentProvider.CONTENT_URI;
    private Context context;
    // Database fields; cursorToDetail reads them by these indexes
    private String[] allColumns = {
            "_id",                    // 0
            "teeth",                  // 1
            "color",                  // 2
            "elementsProsthesis",     // 3
            "risePricesElements",     // 4
            "firstDate",              // 5
            "secondDate",             // 6
            "isFirstDate",            // 7
            "isSecondDate",           // 8
            "isSended",               // 9
            "doctor",                 // 10
            "patientSoname",          // 11
            "patientGander",          // 12
            "patientAge",             // 13
            "informationOrder",       // 14
            "castOrder",              // 15
            "cad_cam",                // 16
            "photos",                 // 17
            "videos",                 // 18
            "audios",                 // 19
            "payedMoney",             // 20
            "endPrice",               // 21
            "visible",                // 22
            "needSync",               // 23
            "technician",             // 24
            "fullPayment",            // 25
            "endPriceForTechnician",  // 26
            "combined_detail",        // 27
            "is_combined",            // 28
            "type_detail",            // 29
            "date_created",           // 30
            "date_updated",           // 31
            "order_color"             // 32
    };
    /**
     * Narrow projection for queries that need only a row count or the highest _id.
     */
    private String[] idColumn = {"_id"};

    private TempDetailsForConfirmingDataSource(Context context) {
        this.context = context;
    }

    /**
     * Returns null when newInstance has not been called yet.
     */
    public static TempDetailsForConfirmingDataSource getInstance() {
        return mInstance;
    }

    /**
     * Creates the instance only on the first call; a later call with another Context keeps the
     * first one.
     */
    public static void newInstance(Context context) {
        if (mInstance == null) {
            mInstance = new TempDetailsForConfirmingDataSource(context);
        }
    }

    // Order Methods
    public Detail createOrder(Detail mDetail) {
        // Builds the new row from the Detail but forces payedMoney to 0, visible and needSync to 1
        // and type_detail to ConstantsValues.TEMP_DETAIL, whatever the Detail holds.
        ContentValues cv = new ContentValues();
        cv.put("teeth", mDetail.teeth);
        cv.put("color", mDetail.colorTeeth);
        cv.put("elementsProsthesis", mDetail.elementsProsthesis);
        cv.put("risePricesElements", mDetail.riseElements);
        cv.put("firstDate", mDetail.firstDate);
        cv.put("secondDate", mDetail.secondDate);
        cv.put("isFirstDate", mDetail.isFirstDate);
        cv.put("isSecondDate", mDetail.isSecondDate);
        cv.put("isSended", mDetail.getStatus());
        cv.put("doctor", mDetail.doctor);
        cv.put("patientSoname", mDetail.patientSoname);
        cv.put("patientGander", mDetail.patientGander);
        cv.put("patientAge", mDetail.patientAge);
        cv.put("informationOrder", mDetail.detailInformation);
        cv.put("castOrder", mDetail.cast);
        cv.put("cad_cam", mDetail.cadCam);
        cv.put("photos", mDetail.photos);
        cv.put("videos", mDetail.videos);
        cv.put("audios", mDetail.audios);
        cv.put("payedMoney", 0);
        cv.put("endPrice", mDetail.endPrice);
        cv.put("visible", 1);
        cv.put("needSync", 1);
        cv.put("technician", mDetail.technician);
        cv.put("fullPayment", mDetail.fullPayment);
        cv.put("endPriceForTechnician", mDetail.endPriceForTechnician);
        // combined_detail is one past the highest existing _id: a last id of "41" gives 42, and an
        // empty table (empty string) gives 1. Integer.parseInt needs that id to be plain decimal
        // digits.
        String lastDetailId = getLastDetailId();
        cv.put("combined_detail", lastDetailId.isEmpty() ? 1 : Integer.parseInt(lastDetailId) + 1);
        cv.put("is_combined", mDetail.isCombined);
        cv.put("type_detail", ConstantsValues.TEMP_DETAIL);
        cv.put("date_created", mDetail.dateCreated);
        cv.put("date_updated", mDetail.dateUpdated);
        cv.put("order_color", mDetail.color);
        // A null Uri means no row was inserted, and the method then returns an empty Detail.
        Uri uri = context.getContentResolver().insert(mUri, cv);

        Detail detail;
        if (uri != null) {
            // Takes the second path segment as the new row id, so the returned Uri must have the
            // shape table/id.
            String id = uri.getPathSegments().get(1);
            Log.d(TAG, "1. id='" + id + "'");
            String selection = "_id = ?";
            // Reads the stored row back by id. An empty result still yields an empty Detail,
            // because cursorToDetail checks the row count.
            Cursor cursor = context.getContentResolver().query(mUri, allColumns, selection, new String[]{id}, null);
            if (cursor != null) {
                cursor.moveToFirst();
                detail = cursorToDetail(cursor);
                cursor.close();
                Log.d(TAG, "TempDetailsForConfirmingDataSource createOrderWithUpdateCache() detail toString: \n" + detail.toString());
                return detail;
            } else {
                return new Detail();
            }
        } else {
            return new Detail();
        }
    }

    public Detail updateDetail(Detail mOrder) {
        // Overwrites every column of the row with this _id, again forcing visible and needSync to
        // 1 and type_detail to TEMP_DETAIL, but keeping payedMoney from the Detail.
        String id = mOrder._id;
        ContentValues cv = new ContentValues();
        Log.d(TAG_DEBUG, "U=" + mOrder.teeth);
        cv.put("teeth", mOrder.teeth);
        cv.put("color", mOrder.colorTeeth);
        cv.put("elementsProsthesis", mOrder.elementsProsthesis);
        cv.put("risePricesElements", mOrder.riseElements);
        cv.put("firstDate", mOrder.firstDate);
        cv.put("secondDate", mOrder.secondDate);
        cv.put("isFirstDate", mOrder.isFirstDate);
        cv.put("isSecondDate", mOrder.isSecondDate);
        cv.put("isSended", mOrder.getStatus());
        cv.put("doctor", mOrder.doctor);
        cv.put("patientSoname", mOrder.patientSoname);
        cv.put("patientGander", mOrder.patientGander);
        cv.put("patientAge", mOrder.patientAge);
        cv.put("informationOrder", mOrder.detailInformation);
        cv.put("castOrder", mOrder.cast);
        cv.put("cad_cam", mOrder.cadCam);
        cv.put("photos", mOrder.photos);
        cv.put("videos", mOrder.videos);
        cv.put("audios", mOrder.audios);
        cv.put("payedMoney", mOrder.payed);
        cv.put("endPrice", mOrder.endPrice);
        cv.put("visible", 1);
        cv.put("needSync", 1);
        cv.put("technician", mOrder.technician);
        cv.put("fullPayment", mOrder.fullPayment);
        cv.put("endPriceForTechnician", mOrder.endPriceForTechnician);
        // combinedDetailId must parse as an int; Integer.valueOf throws NumberFormatException
        // otherwise.
        cv.put("combined_detail", Integer.valueOf(mOrder.combinedDetailId));
        cv.put("is_combined", mOrder.isCombined);
        cv.put("type_detail", ConstantsValues.TEMP_DETAIL);
        cv.put("date_created", mOrder.dateCreated);
        cv.put("date_updated", mOrder.dateUpdated);
        cv.put("order_color", mOrder.color);
        // An id with no matching row updates nothing, and the query below then yields an empty
        // Detail through cursorToDetail.
        context.getContentResolver().update(mUri, cv, "_id = ?", new String[]{id});

        Detail detail;
        String selection = "_id = ?";
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, selection, new String[]{id}, null);
        if (cursor != null) {
            cursor.moveToFirst();
            detail = cursorToDetail(cursor);
            cursor.close();
            Log.i(TAG_DEBUG, "Detail with id = '" + id + "' was updated");
            Log.i(TAG, "Detail " + detail.toString());
            return detail;
        } else {
            return new Detail();
        }
    }

    public boolean updateDetails(List<Detail> detailList) {
        String id;
        // Unlike updateDetail, keeps each Detail's own visible and needSync values, writes
        // type_detail as 0 and stamps date_updated with the current time. Each Detail is a
        // separate update call, and the method returns true whatever the outcomes.
        for (Detail mOrder : detailList) {
            id = mOrder._id;

            ContentValues cv = new ContentValues();
            Log.d(TAG_DEBUG, "Temp updateDetail =" + mOrder.toString());
            cv.put("teeth", mOrder.teeth);
            cv.put("color", mOrder.colorTeeth);
            cv.put("elementsProsthesis", mOrder.elementsProsthesis);
            cv.put("risePricesElements", mOrder.riseElements);
            cv.put("firstDate", mOrder.firstDate);
            cv.put("secondDate", mOrder.secondDate);
            cv.put("isFirstDate", mOrder.isFirstDate);
            cv.put("isSecondDate", mOrder.isSecondDate);
            cv.put("isSended", mOrder.getStatus());
            cv.put("doctor", mOrder.doctor);
            cv.put("patientSoname", mOrder.patientSoname);
            cv.put("patientGander", mOrder.patientGander);
            cv.put("patientAge", mOrder.patientAge);
            cv.put("informationOrder", mOrder.detailInformation);
            cv.put("castOrder", mOrder.cast);
            cv.put("cad_cam", mOrder.cadCam);
            cv.put("photos", mOrder.photos);
            cv.put("videos", mOrder.videos);
            cv.put("audios", mOrder.audios);
            cv.put("payedMoney", mOrder.payed);
            cv.put("endPrice", mOrder.endPrice);
            cv.put("visible", mOrder.visible);
            cv.put("needSync", mOrder.needSync);
            cv.put("technician", mOrder.technician);
            cv.put("fullPayment", mOrder.fullPayment);
            cv.put("endPriceForTechnician", mOrder.endPriceForTechnician);
            cv.put("combined_detail", Integer.valueOf(mOrder.combinedDetailId));
            cv.put("is_combined", mOrder.isCombined);
            cv.put("type_detail", 0);
            cv.put("date_created", mOrder.dateCreated);
            cv.put("date_updated", System.currentTimeMillis());
            cv.put("order_color", mOrder.color);
            context.getContentResolver().update(mUri, cv, "_id = ?", new String[]{id});
        }
        return true;
    }

    public void updateOrderMedia(Detail detail) {
        String id = detail._id;

        // Only photos and audios are written; videos and all other columns keep their stored
        // values.
        ContentValues cv = new ContentValues();
        Log.d(TAG_DEBUG, "updateDetail =" + detail.toString());
        cv.put("photos", detail.photos);
        cv.put("audios", detail.audios);
        context.getContentResolver().update(mUri, cv, "_id = ?", new String[]{id});
    }

    public void deleteDetail(String id) {
        // The count of deleted rows is discarded, so an unknown id passes silently here.
        context.getContentResolver().delete(mUri, "_id = ?", new String[]{id});
        Log.i(TAG_DEBUG, "Detail с ид = '" + id + "' был удален");
    }

    public boolean deleteNeedSyncDetails() {
        // Passes no selection or arguments, so the provider is asked to delete without a filter.
        // Returns true only when the reported count is above zero.
        return context.getContentResolver().delete(mUri, null, null) > 0;
    }

    public int getDetailsListSize() {
        // Counts visible rows while fetching only _id; a null cursor counts as 0.
        Cursor cursor = context.getContentResolver().query(mUri, idColumn, "visible = 1", null, null);
        if (cursor != null) {
            int size = cursor.getCount();
            cursor.close();
            return size;
        } else {
            return 0;
        }

    }

    public ArrayList<Detail> getAllOrders() {
        ArrayList<Detail> orders = new ArrayList<>();
        // Returns every row whatever its visible value, in ascending _id order; a null cursor
        // gives an empty list.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, null, null, "_id ASC");
        if (cursor != null) {
            Detail mDetailAct;
            // The walk starts at the first row, and the getCount guard skips the loop on an empty
            // cursor. The other list methods below repeat this pattern.
            cursor.moveToFirst();
            if (cursor.getCount() > 0)
                while (!cursor.isAfterLast()) {
                    mDetailAct = cursorToDetail(cursor);
                    orders.add(mDetailAct);
                    cursor.moveToNext();
                }
            cursor.close();
            return orders;
        } else {
            return new ArrayList<>();
        }
    }

    public ArrayList<Detail> getActiveOrders() {
        ArrayList<Detail> orders = new ArrayList<Detail>();
        // Same walk as getAllOrders, limited to rows with visible = 1.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "(visible = 1)", null, "_id ASC");
        if (cursor != null) {
            Detail mDetailAct;
            cursor.moveToFirst();
            if (cursor.getCount() > 0)
                while (!cursor.isAfterLast()) {
                    mDetailAct = cursorToDetail(cursor);
                    orders.add(mDetailAct);
                    cursor.moveToNext();
                }
            cursor.close();
            return orders;
        } else {
            return new ArrayList<>();
        }
    }



    public List<Detail> getIndebtedOrdersByDoctor(String doctor) {
        List<Detail> orders = new ArrayList<>();
        // Selects the same rows whose endPrice getSumDoctorsDebts adds up: visible, for this
        // doctor, with the status written through getStatus equal to 2.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "(visible = 1) AND (doctor = ?) AND (isSended = 2)", new String[]{doctor}, "_id ASC");
        if (cursor != null) {
            Detail mDetailAct;
            cursor.moveToFirst();
            if (cursor.getCount() > 0)
                while (!cursor.isAfterLast()) {
                    mDetailAct = cursorToDetail(cursor);
                    orders.add(mDetailAct);
                    cursor.moveToNext();
                }
            cursor.close();
            return orders;
        } else {
            return new ArrayList<>();
        }
    }



    public List<Detail> getAddedOrdersByDoctorForAdmin(String doctor) {
        List<Detail> orders = new ArrayList<Detail>();
        // Keeps visible rows for the doctor with status 0, plus status 1 rows whose secondDate is
        // no older than now minus ConstantsValues.ONE_DAY. The cutoff is computed once per call
        // and inlined as a number, while doctor is bound as an argument.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "(visible = 1) AND (doctor = ?) AND ((isSended = 0)  OR ((isSended = 1) AND (secondDate >= " + (System.currentTimeMillis() - ConstantsValues.ONE_DAY) + ")))", new String[]{doctor}, "_id ASC");
        if (cursor != null) {
            Detail mDetailAct;
            cursor.moveToFirst();
            if (cursor.getCount() > 0)
                while (!cursor.isAfterLast()) {
                    mDetailAct = cursorToDetail(cursor);
                    orders.add(mDetailAct);
                    cursor.moveToNext();
                }
            cursor.close();
            return orders;
        } else {
            return new ArrayList<>();
        }
    }

    public List<Detail> getAddedOrdersByDoctorForTechnician(String doctor, String currentUserId) {
        List<Detail> orders = new ArrayList<Detail>();
        // Same filter as getAddedOrdersByDoctorForAdmin, with technician also bound to
        // currentUserId.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "(visible = 1) AND (doctor = ?) AND (technician = ?) AND ((isSended = 0)  OR ((isSended = 1) AND (secondDate >= " + (System.currentTimeMillis() - ConstantsValues.ONE_DAY) + ")))", new String[]{doctor, currentUserId}, "_id ASC");
        if (cursor != null) {
            Detail mDetailAct;
            cursor.moveToFirst();
            if (cursor.getCount() > 0)
                while (!cursor.isAfterLast()) {
                    mDetailAct = cursorToDetail(cursor);
                    orders.add(mDetailAct);
                    cursor.moveToNext();
                }
            cursor.close();
            return orders;
        } else {
            return new ArrayList<>();
        }
    }

    public List<Detail> getAllAddedOrdersByDoctor(String doctor) {
        List<Detail> activeOrders = new ArrayList<Detail>();
        // Runs the same selection as getAddedOrdersByDoctorForAdmin, so it returns the same rows.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "(visible = 1) AND (doctor = ?) AND ((isSended = 0)  OR ((isSended = 1) AND (secondDate >= " + (System.currentTimeMillis() - ConstantsValues.ONE_DAY) + ")))", new String[]{doctor}, "_id ASC");
        if (cursor != null) {
            Detail mDetailAct;
            cursor.moveToFirst();
            if (cursor.getCount() > 0)
                while (!cursor.isAfterLast()) {
                    mDetailAct = cursorToDetail(cursor);
                    activeOrders.add(mDetailAct);
                    cursor.moveToNext();
                }
            cursor.close();
            return activeOrders;
        } else {
            return new ArrayList<>();
        }
    }


    // Сумма всех цен заказов только для тех заказов, которые не отправлены ещё и видны
    public double getSumActualWorks() {
        // Limited to rows with status 0; the total is the SUM of endPrice computed by
        // getSumPrices.
        String where = "(visible = 1) AND (isSended = 0)";
        return getSumPrices(where);
    }

    /**
     * Both bounds are day-aligned in the device's default time zone and inclusive. For example, a
     * start on the 3rd and an end on the 5th cover 3rd 00:00:00.000 through 5th 23:59:59.999. Only visible
     * rows with isSecondDate = 1 count.
     */
    public double getSumPricesForPeriod(long startPeriod, long endPeriod) {
        // Only the time of day is reset, and the date of each input is kept. A start at any hour
        // on the 3rd becomes the 3rd at midnight.
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setTimeInMillis(startPeriod);
        calendarStart.set(Calendar.HOUR_OF_DAY, 0);
        calendarStart.set(Calendar.MINUTE, 0);
        calendarStart.set(Calendar.SECOND, 0);
        calendarStart.set(Calendar.MILLISECOND, 0);
        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTimeInMillis(endPeriod);
        calendarEnd.set(Calendar.HOUR_OF_DAY, 23);
        calendarEnd.set(Calendar.MINUTE, 59);
        calendarEnd.set(Calendar.SECOND, 59);
        calendarEnd.set(Calendar.MILLISECOND, 999);
        // The bounds are inlined as numbers into the raw SQL that getSumPrices runs. Rows are
        // filtered on secondDate, not on the creation time.
        String where = "(secondDate >= " + calendarStart.getTimeInMillis() + ") AND (" +
                "secondDate <= " + calendarEnd.getTimeInMillis() + ") AND (" +
                "isSecondDate = 1) AND (visible = 1)";
        return getSumPrices(where);
    }

    public double getSumDoctorsDebts(String doctor) {
        // getSumPrices takes no bind arguments, so the doctor value is quoted and escaped here by
        // sqlEscapeString. For example ab'c becomes 'ab''c'.
        String where = "(visible = 1) AND (doctor = " + DatabaseUtils.sqlEscapeString(doctor) + ") AND (isSended = 2)"; // получаю все отправленные и просроченные заказы выбранного доктора, чтобы получить долги
        return getSumPrices(where);
    }

    public double getSumAllDebts() {
        // Same status 2 filter as getSumDoctorsDebts, with no doctor restriction.
        String where = "(visible = 1) AND (isSended = 2)"; // получаю все отправленные и просроченные заказы, чтобы получить долги
        return getSumPrices(where);
    }


    /**
     * whereClause goes into the SQL verbatim, so callers build it only from constants, numbers or
     * escaped strings.
     */
    private double getSumPrices(String whereClause) {

        ContentProviderClient client = context.getContentResolver()
                .acquireContentProviderClient(mUri);
        // getLocalContentProvider gives the provider object only when it runs in this process, and
        // the cast needs it to be TempDetailsForConfirmingContentProvider. The query then reads
        // the table directly through getDbHandle, not through the resolver.
        TempDetailsForConfirmingContentProvider contentProvider = (TempDetailsForConfirmingContentProvider) client.getLocalContentProvider();
        SQLiteDatabase dbhandle = contentProvider.getDbHandle();
        // An aggregate query returns exactly one row even when no rows match, so getCount is 1
        // here. In that case SUM yields NULL.
        String queryString = "SELECT sum(endPrice) FROM temp_details WHERE " + whereClause;
        Cursor cursor = dbhandle.rawQuery(queryString, null);
        double sumPrices = 0;
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                sumPrices = cursor.getDouble(0);
            }
            cursor.close();
            cursor.deactivate();
        }
        // Pairs with acquireContentProviderClient above.
        client.release();
        return sumPrices;
    }

    public String getLastDetailId() {
        // Sorting _id descending and reading the first row gives the highest _id in the column's
        // sort order. The result is an empty string when the table is empty or the cursor is null,
        // a case createOrder relies on.
        Cursor cursor = context.getContentResolver().query(mUri, idColumn, null, null, idColumn[0] + " DESC");
        String id = "";
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                id = cursor.getString(0);
            }
            Log.e(TAG, "getLastDetailId !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! id = " + id);
            cursor.close();
        }
        return id;
    }

    public Detail getDetailById(String id) {
        // No matching row gives an empty Detail through cursorToDetail's count check, and a null
        // cursor gives one too.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{id}, null);
        if (cursor != null) {
            cursor.moveToFirst();
            Detail order = cursorToDetail(cursor);
            cursor.close();
            return order;
        } else {
            return new Detail();
        }
    }

    public void replace(Detail detail) {
        Log.d("temp_detail", detail.toString());
        // Before writing, turns null text fields into empty strings and a null or empty cadCam
        // into "0". The Detail passed in is changed in place.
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
        // Runs after the null check above, so cadCam is never null here.
        if (detail.cadCam.equals("")) {
            Log.d(TAG, "detail.cadCam == empty");
            detail.cadCam = "0";
        }

        Log.d(TAG, detail.toString());
        // INSERT OR REPLACE keeps the given _id. If a row with a conflicting key exists, SQLite
        // removes it and inserts this one; otherwise a new row is added.
        String insertQuery = "INSERT OR REPLACE INTO temp_details ("
                + "_id, "                    // 0
                + "teeth, "                  // 1
                + "color, "                  // 2
                + "elementsProsthesis, "     // 3
                + "risePricesElements, "     // 4
                + "firstDate, "              // 5
                + "secondDate, "             // 6
                + "isFirstDate, "            // 7
                + "isSecondDate, "           // 8
                + "isSended, "               // 9
                + "doctor, "                 // 10
                + "patientSoname, "          // 11
                + "patientGander, "          // 12
                + "patientAge, "             // 13
                + "informationOrder, "       // 14
                + "castOrder, "              // 15
                + "cad_cam, "                // 16
                + "photos, "                 // 17
                + "videos, "                 // 18
                + "audios, "                 // 19
                + "payedMoney, "             // 20
                + "endPrice, "               // 21
                + "visible, "                // 22
                + "needSync, "               // 23
                + "technician, "             // 24
                + "fullPayment, "            // 25
                + "endPriceForTechnician, "  // 26
                + "combined_detail, "        // 27
                + "is_combined, "            // 28
                + "type_detail, "            // 29
                + "date_created, "           // 30
                + "date_updated, "           // 31
                + "order_color) "            // 32
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
        // These values must stay in the same order as the 33 column names above, which match
        // allColumns. Unlike createOrder, visible, needSync, payedMoney and type_detail come
        // straight from the Detail.
        Object[] bindArgs = new Object[]{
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
        };
        // Writes through ADTD_LocalDBHelper's database instead of the ContentResolver at mUri.
        ADTD_LocalDBHelper.getInstance().getWritableDatabase()
                .execSQL(insertQuery, bindArgs);

    }

    /**
     * Reads the row at the cursor's current position by fixed index, so callers must move onto a
     * row first. getCount only checks that the cursor holds some row, and the method returns an
     * empty Detail when it holds none.
     */
    public Detail cursorToDetail(Cursor cursor) {
        if (cursor.getCount() > 0) {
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
            // With fewer than 32 columns, both timestamps fall back to secondDate parsed as a
            // long. The 33-column allColumns projection reads indexes 30 and 31 instead.
            detail.dateCreated = cursor.getColumnCount() < 32 ? Long.valueOf(cursor.getString(6)) : cursor.getLong(30);
            detail.dateUpdated = cursor.getColumnCount() < 32 ? Long.valueOf(cursor.getString(6)) : cursor.getLong(31);
            // isSended is looked up by name rather than by index 9.
            detail.setStatus(cursor.getInt(cursor.getColumnIndex("isSended")));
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
            // Narrower projections get defaults: under 28 columns the combined id is the row's own
            // _id, under 29 isCombined is 0, and under 30 typeDetail is 0. For example, a
            // 29-column cursor reads combined_detail and is_combined but gets typeDetail 0.
            detail.combinedDetailId = String.valueOf(cursor.getColumnCount() < 28 ? cursor.getInt(0) : cursor.getInt(27));
            detail.isCombined = cursor.getColumnCount() < 29 ? 0 : cursor.getInt(28);
            detail.typeDetail = cursor.getColumnCount() < 30 ? 0 : cursor.getInt(29);
            // order_color is found by name, and color is set to -1 when the column is absent.
            int orderColorIndex = cursor.getColumnIndex("order_color");
            if (orderColorIndex == -1) {
                detail.color = -1;
            } else {
                detail.color = cursor.getInt(orderColorIndex);
            }

            return detail;
        } else {
            return new Detail();
        }
    }
}
