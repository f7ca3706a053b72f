/*
 * Reads and writes doctor price rows (doctor, tooth/element, price, sync flag) through the
 * PricesContentProvider URI, and also writes raw SQL straight to the database from
 * ADTD_LocalDBHelper. newInstance creates the single instance and getInstance returns it, so
 * getInstance gives null until newInstance has run; the first Context passed is kept in a static
 * field that every call uses. createPrice and updatePrice set needSync = 1 and then read the row
 * back, so the caller gets the stored values. Each query result goes through cursorToPrice, and a
 * lookup that finds nothing returns an empty Price rather than null.
 */
package com.quatetia.adtd.adtlab.appCore.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.quatetia.adtd.adtlab.appCore.contentProviders.PricesContentProvider;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Price;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PricesDataSource {

    private static final String TAG = "PricesDataSource";
    private static PricesDataSource mInstance;
    private static Context context;
    private static final String TAG_DEBUG = "ADTD_AppCore.database.datasource.PricesDataSource";
    Uri mUri = PricesContentProvider.CONTENT_URI;
    /**
     * The order of this array sets the column indexes that cursorToPrice reads (0 _id, 1 doctorId,
     * 2 toothId, 3 price, 4 needSync), so reordering it breaks that mapping.
     */
    private String[] allColumns = {"_id", "doctorId", "toothId", "price", "needSync"};
    /**
     * Only _id is fetched when just the row count is needed.
     */
    private String[] idColumn = {"_id"};

    public static PricesDataSource getInstance() {
        return mInstance;
    }

    /**
     * Later calls do nothing, so the Context from the first call stays in use for the whole
     * process.
     */
    public static void newInstance(Context _context) {
        if (mInstance == null) {
            mInstance = new PricesDataSource(_context);
        }
    }

    private PricesDataSource(Context _context) {
        context = _context;
    }

    /**
     * The new row is always flagged needSync = 1 whatever price.needSync holds. The returned URI
     * must carry the new id as its second path segment: a path like x/42 gives "42", and that id
     * is used to read the row back. If the insert returns null or the query returns no cursor, an
     * empty Price is returned.
     */
    public Price createPrice(Price price) {
        Log.e(TAG_DEBUG, "CREATE PRICE 1 objectId=" + price.elementId + " price=" + price.newPrice);

        ContentValues values = new ContentValues();
        values.put("doctorId", price.doctorId);
        values.put("toothId", price.elementId);
        values.put("price", price.newPrice);
        values.put("needSync", 1);

        Uri insertUri = context.getContentResolver().insert(mUri, values);
        if (insertUri != null) {
            String insertedId = insertUri.getPathSegments().get(1);

            Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                    "_id = ?", new String[]{insertedId}, null);
            if (cursor != null) {
                // On an empty result moveToFirst leaves the cursor unpositioned, but cursorToPrice
                // checks getCount first, so a missing row gives an empty Price instead of a failed
                // read.
                cursor.moveToFirst();
                Price newPrice = cursorToPrice(cursor);
                cursor.close();

                Log.e(TAG_DEBUG, "CREATE PRICE 2 objectId=" + newPrice.elementId + " newPrice=" + price.newPrice);
                return newPrice;
            }
        }
        return new Price();
    }

    /**
     * Updates by _id and then reads the same row back, so the result shows what is stored. An _id
     * that matches no row changes nothing and yields an empty Price.
     */
    public Price updatePrice(Price price) {
        ContentValues values = new ContentValues();
        String idToUpdate = price._id;

        values.put("doctorId", price.doctorId);
        values.put("toothId", price.elementId);
        values.put("price", price.newPrice);
        values.put("needSync", 1);

        context.getContentResolver().update(mUri, values, "_id = ?",
                new String[]{idToUpdate});
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                "_id = ?", new String[]{idToUpdate}, null);

        if (cursor != null) {
            cursor.moveToFirst();
            Price updatedPrice = cursorToPrice(cursor);
            cursor.close();
            Log.i(TAG_DEBUG, "Price с ид = '"
                    + idToUpdate + "' был обновлен");
            return updatedPrice;
        }
        return new Price();
    }

    public void deletePrice(Price price) {
        String id = price._id;
        context.getContentResolver().delete(mUri, "_id = ?",
                new String[]{id});
        Log.i(TAG_DEBUG, "Price с ид = '"
                + id + "' был удален");
    }

    /**
     * Counts every row for the doctor and ignores the tooth prefix that getPrices applies.
     */
    public long getPricesListSize(String doctorId) {
        Cursor cursor = context.getContentResolver().query(mUri, idColumn,
                "doctorId = ?",
                new String[]{doctorId}, null);

        long count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * toothId is matched as a prefix: prefix "A" becomes LIKE "A%" and matches "A1" or "AB", and
     * an empty prefix matches all of the doctor's rows. A % or _ inside prefix also acts as a
     * wildcard. Results are sorted by toothId.
     */
    public List<Price> getPrices(String doctorId, String prefix) {
        List<Price> prices = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                "(doctorId = ?) AND(" +
                        "toothId LIKE ?)", new String[]{doctorId, prefix + "%"}, "toothId ASC");
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Price price = cursorToPrice(cursor);
                    prices.add(price);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return prices;
        }
        return new ArrayList<>();
    }

    /**
     * LIMIT and OFFSET are appended to the sort-order string: offset 20 and limit 10 build
     * "toothId ASC  LIMIT 10 OFFSET 20" and return rows 21–30 of the matches. The rows are keyed
     * by _id in a HashMap, so the caller does not get them in toothId order.
     */
    public HashMap<String, Price> getPartPrices
            (long offset, long limit, String doctorId, String prefix) {
        HashMap<String, Price> prices = new HashMap<>();
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                "(doctorId = ?) AND(" +
                        "toothId LIKE ?)", new String[]{doctorId, prefix + "%"},
                "toothId ASC  LIMIT " + limit + " OFFSET " + offset);
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Price price = cursorToPrice(cursor);
                    prices.put(price._id, price);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return prices;
        }
        return new HashMap<>();
    }

    public Price getPriceById(String id) {
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                "_id = ?", new String[]{id}, null);

        if (cursor != null) {
            cursor.moveToFirst();
            Price price = cursorToPrice(cursor);
            cursor.close();
            return price;
        }
        return new Price();
    }
    /**
     * Matches toothId exactly across all doctors, in no set order.
     */
    public List<Price> getPricesByElement(String toothId) {
        List<Price> prices = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                "toothId = ?", new String[]{toothId}, null);
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Price price = cursorToPrice(cursor);
                    prices.add(price);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return prices;
        }
        return new ArrayList<>();
    }

    /**
     * Only the first matching row is used. Any exception from the query or the cursor is
     * swallowed, and an empty Price is returned.
     */
    public Price getPriceByDoctorVsObject(String doctorId, String el_id) {
        try {
            Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                    "(doctorId = ?)" +
                            " AND " + "(toothId = ?)", new String[]{doctorId, el_id}, null);

            if (cursor != null) {
                cursor.moveToFirst();
                Price price = cursorToPrice(cursor);
                cursor.close();
                return price;
            }
        } catch (Exception ignored) {
        }
        return new Price();
    }

    /**
     * A null selection deletes every row in the table; the result is true only when at least one
     * row was removed.
     */
    public boolean deletePrices() {
        return context.getContentResolver().delete(mUri, null, null) > 0;
    }

    /**
     * Writes straight to the prices table instead of going through the content provider, and
     * stores price.needSync as given rather than forcing 1. INSERT OR REPLACE overwrites any row
     * that conflicts on the table's unique key.
     */
    public void replace(Price price) {
        Log.e(TAG, "Price for Doctor = " + price);
        String sql = "INSERT OR REPLACE INTO prices"
                + " (_id, doctorId, toothId, price, needSync) VALUES (?, ?, ?, ?, ?);";

        SQLiteDatabase dataBase = ADTD_LocalDBHelper.getInstance().getWritableDatabase();
        dataBase.execSQL(sql, new Object[]{price._id, String.valueOf(price.doctorId),
                String.valueOf(price.elementId), price.newPrice, price.needSync});
    }

    /**
     * Writes the same way as replace, but first fixes the ids and writes them back into the passed
     * Price. Example: doctorId "X:9" and elementId "4" are stored as doctorId "4" and toothId
     * "X:9".
     */
    public void insert(Price price) {
        // Ids arriving swapped (element id in the doctor field) are put back in place
        String doctorId = price.doctorId.contains(":") ?
                price.elementId : price.doctorId;
        String toothId = price.elementId.contains(":") ?
                price.elementId : price.doctorId;

        // The caller's object is changed in place, so it shows the ids as they were stored.
        price.doctorId = doctorId;
        price.elementId = toothId;

        String sql = "INSERT OR REPLACE INTO prices" +
                " (_id, doctorId, toothId, price, needSync)" +
                " VALUES (?, ?, ?, ?, ?);";
        SQLiteDatabase dataBase = ADTD_LocalDBHelper.getInstance().getWritableDatabase();
        dataBase.execSQL(sql, new Object[]{price._id, doctorId, toothId, price.newPrice, price.needSync});
    }

    /**
     * Reads the current row by column position, so the cursor must come from a query that uses the
     * allColumns order and must already be positioned. Returns an empty Price when the cursor has
     * no rows.
     */
    public Price cursorToPrice(Cursor cursor) {
        if (cursor.getCount() > 0) {
            return new Price(
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getDouble(3),
                    cursor.getInt(4));
        }
        return new Price();
    }
}
