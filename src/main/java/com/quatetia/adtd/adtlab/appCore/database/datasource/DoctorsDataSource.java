/*
 * Keeps a single shared gateway to the doctors content provider: newInstance must run once with a
 * Context before getInstance returns anything but null, and that Context sits in a static field
 * used by every query. Creating and updating write through the ContentResolver and then read the
 * row back, so the caller receives what was stored. Deleting one doctor only clears the visible
 * flag. The count, paged and list reads all filter on visible = 1. Create, update, delete and the
 * rating changes each set needSync and needGSync to 1. Rows become Doctor objects through
 * cursorToDoctor, which reads columns by position, while replace writes to the database helper
 * directly.
 */
package com.quatetia.adtd.adtlab.appCore.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.contentProviders.DoctorsContentProvider;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DoctorsDataSource {

    //--- static final
    private static final String TAG_DEBUG = "ADTD_AppCore.database.datasource.DoctorsDataSource";
    //--- static

    private static DoctorsDataSource mInstance;

    /**
     * Shared by all methods through the single instance; later newInstance calls never replace it.
     */
    private static Context context;

    Uri mUri= DoctorsContentProvider.CONTENT_URI;
    /**
     * The order here is a contract with cursorToDoctor, which reads by index: 0 is _id, 10
     * activeOrders_count as int, 11 doctorsCredit as double, 12 to 14 the visible and sync flags
     * as ints; inserting or reordering a column shifts every field after it.
     */
    private String allColumns[]= {
            "_id",
            "soname",
            "name",
            "patronymic",
            "phone",
            "email",
            "address",
            "inform",
            "taskField",
            "avatar",
            "activeOrders_count",
            "doctorsCredit",
            "visible",
            "needSync",
            "needGSync"
    };
    /**
     * Projection used when only the row count matters.
     */
    private String idColumn[]= {
            "_id"
    };

    /**
     * Returns null until newInstance has run.
     */
    public static DoctorsDataSource getInstance() {
        return mInstance;
    }

    /**
     * Only the first call creates the instance; a later call with another Context is ignored.
     */
    public static void newInstance(Context context) {
        if (mInstance ==  null) {
            mInstance = new DoctorsDataSource(context);
        }
    }

    private DoctorsDataSource(Context context){
        DoctorsDataSource.context = context;
    }

    /**
     * The incoming _id, counts and flags are ignored; the row starts with zero active orders and
     * zero credit, visible, and flagged for both syncs, and the provider assigns the id.
     */
    public Doctor createDoctor(Doctor doctor){
        //--- database
        ContentValues contentValues = new ContentValues();
        contentValues.put("soname", doctor.soname);
        contentValues.put("name", doctor.name);
        contentValues.put("patronymic", doctor.patronymic);
        contentValues.put("phone", doctor.phone);
        contentValues.put("email", doctor.email);
        contentValues.put("address", doctor.address);
        contentValues.put("inform", doctor.inform);
        contentValues.put("taskField", doctor.tackField);
        contentValues.put("avatar", doctor.avatar);
        contentValues.put("activeOrders_count", 0);
        contentValues.put("doctorsCredit", 0);
        contentValues.put("visible", 1);
        contentValues.put("needSync", 1);
        contentValues.put("needGSync", 1);
        Uri uri = context.getContentResolver().insert(mUri, contentValues);
        if(uri!=null){
            List<String> pathSegments= uri.getPathSegments();
            // Requires the returned URI to carry the new row id as its second path segment; a URI
            // with one segment makes get(1) throw IndexOutOfBoundsException.
            String insertId= pathSegments.get(1);
            Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{insertId}, null);
            if(cursor!=null) {
                // The result of moveToFirst is not checked; if no row matched, cursorToDoctor sees
                // a count of 0 and returns an empty Doctor.
                cursor.moveToFirst();
                Doctor newDoctor = cursorToDoctor(cursor);
                cursor.close();
                return newDoctor;
            }
        }

        // Reached when insert returns null or the read-back query returns a null cursor.
        return new Doctor();
    }
    /**
     * Overwrites every editable column and forces doctorsCredit to 0 and visible to 1, so updating
     * a soft-deleted doctor makes it visible again.
     */
    public Doctor updateDoctor(Doctor doctor){
        //database
        String idDoctor=doctor._id;
        ContentValues contentValues = new ContentValues();
        contentValues.put("soname", doctor.soname);
        contentValues.put("name", doctor.name);
        contentValues.put("patronymic", doctor.patronymic);
        contentValues.put("phone", doctor.phone);
        contentValues.put("email", doctor.email);
        contentValues.put("address", doctor.address);
        contentValues.put("inform", doctor.inform);
        contentValues.put("taskField", doctor.tackField);
        contentValues.put("avatar", doctor.avatar);
        contentValues.put("activeOrders_count", doctor.activeOrdersCount);
        contentValues.put("doctorsCredit", 0);
        contentValues.put("visible", 1);
        contentValues.put("needSync", 1);
        contentValues.put("needGSync", 1);
        // The number of updated rows is ignored; the row is re-read anyway, and an unknown id
        // yields an empty Doctor.
        context.getContentResolver().update(mUri, contentValues,
                "_id = ?", new String[]{idDoctor});

        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{idDoctor}, null);
        if(cursor!=null) {
            cursor.moveToFirst();
            Doctor newDoctor = cursorToDoctor(cursor);
            cursor.close();
            Log.i(TAG_DEBUG, "Доктор с ид = '" + idDoctor + "' был обновлен");
            return newDoctor;
        }

        return new Doctor();
    }
    /**
     * Rewrites the full row with visible 0 so the change is flagged for sync; count and list
     * queries then skip the doctor, while getDoctorById still finds it.
     */
    public void deleteDoctor(Doctor doctor){
        //--- database
        String idDoctor=doctor._id;
        ContentValues contentValues = new ContentValues();
        contentValues.put("soname", doctor.soname);
        contentValues.put("name", doctor.name);
        contentValues.put("patronymic", doctor.patronymic);
        contentValues.put("phone", doctor.phone);
        contentValues.put("email", doctor.email);
        contentValues.put("address", doctor.address);
        contentValues.put("inform", doctor.inform);
        contentValues.put("taskField", doctor.tackField);
        contentValues.put("avatar", doctor.avatar);
        contentValues.put("activeOrders_count", doctor.activeOrdersCount);
        contentValues.put("doctorsCredit", 0);
        // the row is kept and only hidden
        contentValues.put("visible", 0);
        contentValues.put("needSync", 1);
        contentValues.put("needGSync", 1);
        context.getContentResolver().update(mUri, contentValues,
                "_id = ?", new String[]{idDoctor});
        Log.v(TAG_DEBUG, "Доктор с ид = '" + idDoctor + "' был удален");
    }

    /**
     * Read-modify-write of activeOrders_count, e.g. 3 becomes 4; if no row has that id, the update
     * matches nothing.
     */
    public void setPlus1Rating(String idDoctor, boolean sending){

        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{idDoctor}, null);
        if(cursor!=null) {
            cursor.moveToFirst();
            Doctor d = cursorToDoctor(cursor);
            cursor.close();
            int rating = d.activeOrdersCount;
            ContentValues contentValues = new ContentValues();
            contentValues.put("activeOrders_count", rating + 1);
            contentValues.put("needSync", 1);
            contentValues.put("needGSync", 1);
            context.getContentResolver().update(mUri, contentValues,
                    "_id = ?", new String[]{idDoctor});
        }
    }
    /**
     * Same as the increment but clamped at zero: 5 becomes 4, 0 stays 0.
     */
    public void setMinus1Rating(String idDoctor, boolean sending){
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{idDoctor}, null);
        if(cursor!=null) {
            cursor.moveToFirst();
            Doctor d = cursorToDoctor(cursor);
            cursor.close();
            int rating = d.activeOrdersCount;
            ContentValues contentValues = new ContentValues();
            contentValues.put("activeOrders_count", (rating - 1)<0 ? 0 : (rating - 1));
            contentValues.put("needSync", 1);
            contentValues.put("needGSync", 1);
            context.getContentResolver().update(mUri, contentValues,
                    "_id = ?", new String[]{idDoctor});
        }
    }
    //--------------------
    public long getDoctorsListSize() {
        // Counts only visible rows, fetching just _id; a null cursor gives 0.
        Cursor cursor = context.getContentResolver().query(mUri, idColumn, "visible = 1", null, null);
        if(cursor!=null) {
            long size = cursor.getCount();
            cursor.close();
            return size;
        }
        return 0;
    }
    /**
     * LIMIT and OFFSET ride on the sort-order string, so position 20 and size 10 return visible
     * rows 21 to 30 by soname; the HashMap is keyed by _id and does not keep that order.
     */
    public HashMap<String, Doctor> getPartDoctors(long position, long size) {
        HashMap<String, Doctor> hashMapDoctors = new HashMap<>();
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "(visible = 1)", null,
                "soname ASC" + " " + " LIMIT " + size + " OFFSET " + position);
        if(cursor!=null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Doctor doctor = cursorToDoctor(cursor);
                    hashMapDoctors.put(doctor._id, doctor);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return hashMapDoctors;
        }
        return new HashMap<>();
    }

    /**
     * Visible doctors with the most active orders first.
     */
    public List<Doctor> getDoctorsByRating() {
        List<Doctor> doctors = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "(visible = 1)", null,
                "activeOrders_count DESC");
        if(cursor!=null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Doctor doctor = cursorToDoctor(cursor);
                    doctors.add(doctor);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return doctors;
        }
        return new ArrayList<>();
    }

    /**
     * Queries on the disk executor and delivers the result on the main thread, so callback methods
     * run on the main thread.
     */
    public void getDoctors(final LoadDoctorsCallback callback){

        AppDTLab.Companion.getAppExecutors().diskIO().execute(() -> {
            final List<Doctor> doctors = getDoctors();
            AppDTLab.Companion.getAppExecutors().mainThread().execute(() -> {
                if (doctors.isEmpty()) {
                    // This will be called if the table is new or just empty.
                    callback.onDataNotAvailable();
                } else {
                    callback.onDoctorsLoaded(doctors);
                }
            });
        });
    }

    /**
     * Visible doctors sorted by soname; a null cursor gives an empty list.
     */
    public List<Doctor> getDoctors() {
        List<Doctor> doctors = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "(visible = 1)", null, "soname ASC");
        if(cursor!=null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Doctor doctor = cursorToDoctor(cursor);
                    doctors.add(doctor);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return doctors;
        }
        return new ArrayList<>();
    }

    /**
     * No visibility filter, so hidden doctors are returned too; an unknown id gives an empty
     * Doctor.
     */
    public Doctor getDoctorById(String id){
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{id}, null);
        if(cursor!=null) {
            cursor.moveToFirst();
            Doctor doctor = cursorToDoctor(cursor);
            cursor.close();
            return doctor;
        }
        return new Doctor();
    }
    /**
     * Delete the table contents
     */
    public boolean deleteDoctors(){
        // A null selection removes every row, hidden ones included; returns true only when at
        // least one row was deleted.
        return context.getContentResolver().delete(mUri, null, null) > 0;
    }

    /**
     * Writes straight to the database instead of going through the content provider, and keeps the
     * given _id and sync flags. An existing row with the same _id is replaced whole, and
     * doctorsCredit is fixed at 0. A null text field is stored as NULL.
     */
    public void replace(Doctor doctor) {
        // values are bound as arguments, so quotes in any text field are safe
        ADTD_LocalDBHelper.getInstance().getWritableDatabase().execSQL("INSERT OR REPLACE INTO doctors (" +
                "_id, " +
                "soname, " +
                "name, " +
                "patronymic, " +
                "phone, " +
                "email, " +
                "address, " +
                "inform, " +
                "taskField, " +
                "avatar, " +
                "activeOrders_count, " +
                "doctorsCredit, " +
                "visible, " +
                "needSync, " +
                "needGSync)" +
                " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, ?, ?, ?);",
                new Object[]{doctor._id, doctor.soname, doctor.name,
                        doctor.patronymic, doctor.phone,
                        doctor.email, doctor.address,
                        doctor.inform, doctor.tackField,
                        doctor.avatar, doctor.activeOrdersCount,
                        doctor.visible, doctor.needSync, doctor.needSyncG});
    }

    /**
     * Reads whatever row the cursor is on, so the caller must have positioned it and queried with
     * allColumns; a cursor with no rows yields an empty Doctor.
     */
    public Doctor cursorToDoctor(Cursor cursor) {
        if (cursor.getCount()> 0){
            return new Doctor(
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getString(6),
                    cursor.getString(7),
                    cursor.getString(8),
                    cursor.getString(9),
                    cursor.getInt(10),
                    cursor.getDouble(11),
                    cursor.getInt(12),
                    cursor.getInt(13),
                    cursor.getInt(14)
            );
        }
        return new Doctor();
    }

    /**
     * Result channel for the asynchronous getDoctors.
     */
    public interface LoadDoctorsCallback {

        void onDoctorsLoaded(List<Doctor> doctors);

        /**
         * Called instead of onDoctorsLoaded when no visible doctor exists.
         */
        void onDataNotAvailable();
    }
 }
