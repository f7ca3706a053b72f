/*
 * Reads and writes technician price rows (technician, tooth/element, price, sync flag) through the
 * PricesForTechniciansContentProvider URI, plus raw INSERT OR REPLACE statements into
 * techniciansPrices on the database from ADTD_LocalDBHelper. newInstance must run before
 * getInstance returns anything other than null, and the first Context passed is kept in a static
 * field. createPrice and updatePrice set needSync = 1 and read the row back; createPrice also
 * queues the new id with SyncHelper when nearby sync is enabled in shared preferences. Every query
 * goes through cursorToPrice, which depends on the allColumns order, and a lookup that finds
 * nothing returns an empty PriceForTechnician rather than null.
 */
package com.quatetia.adtd.adtlab.appCore.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.contentProviders.PricesForTechniciansContentProvider;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PricesForTechniciansDataSource {

    private static final String TAG_DEBUG = "PricesForTechDataSource";
    private static PricesForTechniciansDataSource mInstance;
    private static Context context;
    Uri mUri = PricesForTechniciansContentProvider.CONTENT_URI;
    /**
     * The order sets the indexes cursorToPrice reads: 0 _id, 1 technicianId, 2 toothId, 3 price, 4
     * needSync. Keep the two in step.
     */
    private String[] allColumns = {"_id",
            "technicianId",
            "toothId",
            "price", "needSync"};

    /**
     * Only _id is fetched, because getPricesListSize needs nothing but the row count.
     */
    private String[] idColumn = {"_id"};

    public static PricesForTechniciansDataSource getInstance() {
        return mInstance;
    }

    /**
     * Later calls do nothing, so the instance and its Context stay as first created.
     */
    public static void newInstance(Context _context) {
        if (mInstance == null) {
            mInstance = new PricesForTechniciansDataSource(_context);
        }
    }

    private PricesForTechniciansDataSource(Context _context) {
        context = _context;
    }

    /**
     * The row is always stored with needSync = 1. The new id is taken from the second path segment
     * of the returned URI and used to read the row back. A null URI or a null cursor gives an
     * empty PriceForTechnician and no sync entry.
     */
    public PriceForTechnician createPrice(PriceForTechnician price) {
        Log.e(TAG_DEBUG, "CREATE PriceForTechnician 1 objectId=" + price.elementId + " price=" + price.newPrice);

        ContentValues values = new ContentValues();
        values.put("technicianId", price.technicianId);
        values.put("toothId", price.elementId);
        values.put("price", price.newPrice);
        values.put("needSync", 1);

        Uri insertUri = context.getContentResolver().insert(mUri, values);

        if (insertUri != null) {
            String insertedId = insertUri.getPathSegments().get(1);

            Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                    "_id = ?",
                    new String[]{insertedId}, null);

            if (cursor != null) {
                cursor.moveToFirst();
                PriceForTechnician createdPrice = cursorToPrice(cursor);
                cursor.close();
                Log.d(TAG_DEBUG, "CREATE PRICE_FOR_TECHNICIANS " + createdPrice.toString());
                // The sync entry is queued only after the row has been read back. createdPrice._id
                // must parse as a decimal integer, otherwise Integer.valueOf throws
                // NumberFormatException.
                if (SharedPreferenceHelper.isNearbySyncEnabled(context)) {
                    SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_PRICE_FOR_TECHNICIAN, ConstantsValues.MODE_SYNC_CREATE, Integer.valueOf(createdPrice._id), "");
                }
                return createdPrice;

            }
        }
        return new PriceForTechnician();
    }

    /**
     * Updates by _id, then reads the row back and returns it. Unlike createPrice, this queues no
     * SyncHelper entry. An _id that matches no row yields an empty PriceForTechnician.
     */
    public PriceForTechnician updatePrice(PriceForTechnician price) {
        ContentValues values = new ContentValues();
        String idToUpdate = price._id;

        values.put("technicianId",
                price.technicianId);
        values.put("toothId", price.elementId);
        values.put("price", price.newPrice);
        values.put("needSync", 1);

        context.getContentResolver().update(mUri, values, "_id" +
                        " = ?",
                new String[]{idToUpdate});
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                "_id" +
                        " = ?",
                new String[]{idToUpdate}, null);

        if (cursor != null) {
            cursor.moveToFirst();
            PriceForTechnician updatedPrice = cursorToPrice(cursor);
            cursor.close();
            Log.i(TAG_DEBUG, "PriceForTechnician with id = '"
                    + idToUpdate + "' was updated");
            return updatedPrice;
        }
        return new PriceForTechnician();
    }

    /**
     * Deletes by _id only and queues no sync entry. An id that matches nothing changes nothing.
     */
    public void deletePrice(PriceForTechnician price) {
        String id = price._id;

        context.getContentResolver().delete(mUri, "_id = ?",
                new String[]{id});
        Log.i(TAG_DEBUG, "PriceForTechnician с ид = '"
                + id + "' был удален");
    }

    /**
     * Counts every row for the technician, whatever their toothId prefix.
     */
    public long getPricesListSize(String technicianId) {
        Cursor cursor = context.getContentResolver().query(mUri, idColumn,
                "technicianId" +
                        " = ?", new String[]{technicianId}, null);

        long count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * prefix + "%" turns the prefix into a LIKE pattern: "B" matches "B1" and "B22", and an empty
     * prefix matches all of the technician's rows. A % or _ inside prefix acts as a wildcard. Rows
     * come back in toothId order.
     */
    public List<PriceForTechnician> getPrices(String technicianId, String prefix) {
        List<PriceForTechnician> prices = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                "(technicianId = ?) AND(" +
                        "toothId"
                        + " LIKE ?)",
                new String[]{technicianId, prefix + "%"}, "toothId ASC");
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    PriceForTechnician priceForTechnician = cursorToPrice(cursor);
                    prices.add(priceForTechnician);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return prices;
        }
        return new ArrayList<>();
    }

    /**
     * Matches toothId exactly across all technicians, in no set order.
     */
    public List<PriceForTechnician> getPricesByElement(String toothId) {
        List<PriceForTechnician> prices = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                "toothId = ?", new String[]{toothId}, null);
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    PriceForTechnician priceForTechnician = cursorToPrice(cursor);
                    prices.add(priceForTechnician);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return prices;
        }
        return new ArrayList<>();
    }

    /**
     * Uses the same filter as getPrices, but orders the rows by _id instead of toothId.
     */
    public List<PriceForTechnician> getPricesSortedById(String technicianId, String prefix) {
        List<PriceForTechnician> prices = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                "(technicianId = ?) AND(" +
                        "toothId"
                        + " LIKE ?)",
                new String[]{technicianId, prefix + "%"}, "_id ASC");
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    PriceForTechnician priceForTechnician = cursorToPrice(cursor);
                    prices.add(priceForTechnician);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return prices;
        }
        return new ArrayList<>();
    }

    /**
     * type and el_id are joined into one exact toothId: type "X" with el_id "12" matches only
     * toothId "X12". The match covers all technicians, in _id order.
     */
    public List<PriceForTechnician> getPricesByTypeId(String type, String el_id) {
        List<PriceForTechnician> prices = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                "(toothId = ?)"
                , new String[]{type + el_id}, "_id ASC");
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    PriceForTechnician priceForTechnician = cursorToPrice(cursor);
                    prices.add(priceForTechnician);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return prices;
        }
        return new ArrayList<>();
    }

    /**
     * Returns the whole table ordered by technicianId, with no filter.
     */
    public List<PriceForTechnician> getAllPrices() {
        List<PriceForTechnician> prices = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                null, null, "technicianId ASC");
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    PriceForTechnician priceForTechnician = cursorToPrice(cursor);
                    prices.add(priceForTechnician);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return prices;
        }
        return new ArrayList<>();
    }

    /**
     * LIMIT and OFFSET ride on the sort-order string: offset 0 and limit 50 build "toothId ASC
     * LIMIT 50 OFFSET 0" and return the first 50 matches. Rows are keyed by _id in a HashMap, so
     * the caller does not get them in toothId order.
     */
    public HashMap<String, PriceForTechnician> getPartPrices
            (long offset, long limit, String technicianId, String prefix) {
        HashMap<String, PriceForTechnician> prices = new HashMap<>();
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                "(technicianId = ?) AND(" +
                        "toothId"
                        + " LIKE ?)",
                new String[]{technicianId, prefix + "%"}, "toothId ASC  LIMIT " + limit + " " + "OFFSET " + offset);
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    PriceForTechnician priceForTechnician = cursorToPrice(cursor);
                    prices.put(priceForTechnician._id, priceForTechnician);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return prices;
        }
        return new HashMap<>();
    }

    /**
     * Returns the row with this _id, or an empty PriceForTechnician when there is no such row or
     * the cursor is null.
     */
    public PriceForTechnician getPriceById(String id) {
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                "_id = ?", new String[]{id}, null);

        if (cursor != null) {
            cursor.moveToFirst();
            PriceForTechnician priceForTechnician = cursorToPrice(cursor);
            cursor.close();
            return priceForTechnician;
        }
        return new PriceForTechnician();
    }

    /**
     * Only the first matching row is returned. Exceptions from the query are not caught here, so
     * they reach the caller.
     */
    public PriceForTechnician getPriceByTechnicianVsObject(String technicianId, String el_id) {
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                "(technicianId = ?)" +
                        " AND " + "(toothId = ?)", new String[]{technicianId, el_id}, null);

        if (cursor != null) {
            cursor.moveToFirst();
            PriceForTechnician price = cursorToPrice(cursor);
            cursor.close();
            return price;
        }
        return new PriceForTechnician();
    }

    /**
     * Writes straight to techniciansPrices and keeps price.needSync as given. String.valueOf turns
     * a null technicianId or elementId into the text "null" instead of SQL NULL. INSERT OR REPLACE
     * overwrites any row that conflicts on the table's unique key.
     */
    public void replace(PriceForTechnician price) {
        Log.d("my_logs", "replace() " + price.toString());
        String sql = "INSERT OR REPLACE INTO techniciansPrices"
                + " (_id, technicianId, toothId, price, needSync) VALUES (?, ?, ?, ?, ?);";
        SQLiteDatabase dataBase = ADTD_LocalDBHelper.getInstance().getWritableDatabase();
        dataBase.execSQL(sql, new Object[]{price._id, String.valueOf(price.technicianId),
                String.valueOf(price.elementId), price.newPrice, price.needSync});
    }

    /**
     * Both fields are chosen from technicianId alone. Example: technicianId "X:9" and elementId
     * "4" are stored as technicianId "4" and toothId "X:9". When technicianId has no ":", both
     * values are kept as given.
     */
    public void insert(PriceForTechnician price) {
        // Ids arriving swapped (element id in the technician field) are put back in place
        String technicianId = price.technicianId.contains(":") ?
                price.elementId : price.technicianId;
        String toothId =
                price.technicianId.contains(":") ?
                        price.technicianId : price.elementId;

        // The caller's object is changed in place, so after the call it holds the corrected ids.
        price.technicianId = technicianId;
        price.elementId = toothId;

        String sql = "INSERT OR REPLACE INTO techniciansPrices" +
                " (_id, technicianId, toothId, price, needSync)" +
                " VALUES (?, ?, ?, ?, ?);";
        SQLiteDatabase dataBase = ADTD_LocalDBHelper.getInstance().getWritableDatabase();
        dataBase.execSQL(sql, new Object[]{price._id, String.valueOf(price.technicianId),
                String.valueOf(price.elementId), price.newPrice, price.needSync});
    }

    /**
     * Reads the current row by position in allColumns order, so the caller must have positioned
     * the cursor. Returns an empty PriceForTechnician when the cursor has no rows.
     */
    public PriceForTechnician cursorToPrice(Cursor cursor) {
        if (cursor.getCount() > 0) {
            return new PriceForTechnician(
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getDouble(3),
                    cursor.getInt(4));
        }
        return new PriceForTechnician();
    }
}
