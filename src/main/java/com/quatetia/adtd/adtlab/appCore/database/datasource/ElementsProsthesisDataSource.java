/*
 * Keeps a single shared gateway to the prosthesis-elements content provider, whose rows hold an
 * id, a name, a price and a needSync flag. newInstance must run first with a Context, which is
 * kept in a static field. Creating an element inserts through the provider, re-reads the row, and
 * then adds a price row for each non-admin technician. Deleting removes the element row and then
 * looks up and deletes those prices. Both steps need TechniciansDataSource and
 * PricesForTechniciansDataSource to be initialised. Reads apply no filter and build objects
 * through cursorToElementProsthesis.
 */
package com.quatetia.adtd.adtlab.appCore.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.quatetia.adtd.adtlab.appCore.contentProviders.ElementsProsthesisContentProvider;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.Technician;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ElementsProsthesisDataSource {

    //--- static final
    private static final String TAG_DEBUG = "ADTD_AppCore.database.datasource.ElementsProsthesisDataSource";
    //--- static

    private static ElementsProsthesisDataSource mInstance;

    /**
     * Shared by all methods through the single instance; later newInstance calls never replace it.
     */
    private static Context context;

    Uri mUri= ElementsProsthesisContentProvider.CONTENT_URI;
    /**
     * Order must match the indices read in cursorToElementProsthesis.
     */
    private String allColumns[]= {
            "_id",
            "name",
            "price",
            "needSync"
    };
    private String idColumn[]= {
            "_id"
    };

    /**
     * Returns null until newInstance has run.
     */
    public static ElementsProsthesisDataSource getInstance() {
        return mInstance;
    }

    /**
     * Only the first call creates the instance; a later Context is ignored.
     */
    public static void newInstance(Context context) {
        if (mInstance ==  null) {
            mInstance = new ElementsProsthesisDataSource(context);
        }
    }

    private ElementsProsthesisDataSource(Context context){
        ElementsProsthesisDataSource.context = context;
    }

    /**
     * The incoming _id is ignored; the provider assigns one, and needSync starts at 1.
     */
    public ElementProsthesis createElementProsthesis(ElementProsthesis element_prosthesis){
        //--- database
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", element_prosthesis.name);
        contentValues.put("price", element_prosthesis.price);
        contentValues.put("needSync", 1);
        Uri uri = context.getContentResolver().insert(mUri, contentValues);
        if(uri!=null){
            List<String> pathSegments= uri.getPathSegments();
            // Requires the new row id to be the second path segment of the returned URI.
            String insertId= pathSegments.get(1);
            Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{insertId}, null);
            if(cursor!=null) {
                cursor.moveToFirst();
                ElementProsthesis newElementProsthesis = cursorToElementProsthesis(cursor);
                cursor.close();
                // Prices are built from the re-read element, so they carry the stored _id and
                // price.
                addPricesForElementProsthesis(newElementProsthesis);
                return newElementProsthesis;
            }
        }
        // Reached when insert or the read-back fails; no technician prices are created then.
        return new ElementProsthesis();
    }

    /**
     * Price rows for technicians are not touched here, so they keep the values computed from the
     * price at creation.
     */
    public ElementProsthesis updateElementProsthesis(ElementProsthesis element_prosthesis){
        //database
        String id=element_prosthesis._id;
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", element_prosthesis.name);
        contentValues.put("price", element_prosthesis.price);
        contentValues.put("needSync", 1);
        context.getContentResolver().update(mUri, contentValues,
                "_id = ?", new String[]{id});
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{id}, null);
        if(cursor!=null) {
            cursor.moveToFirst();
            ElementProsthesis newElementProsthesis = cursorToElementProsthesis(cursor);
            cursor.close();
            Log.i(TAG_DEBUG, "ElementProsthesis с ид = '" + id + "' был обновлен");
            return newElementProsthesis;
        }
        return new ElementProsthesis();
    }

    /**
     * A real row delete, followed by removal of each non-admin technician's price for this
     * element.
     */
    public void deleteElementProsthesis(ElementProsthesis element_prosthesis){
        String id=element_prosthesis._id;
        context.getContentResolver().delete(mUri, "_id = ?", new String[]{id});
        deletePricesForElementProsthesis(element_prosthesis);
        Log.i(TAG_DEBUG, "ElementProsthesis с ид = '" + id + "' был удален");
    }

    //--------------------
    public long getElementsProsthesisListSize(){
        // Counts every row, with no filter.
        Cursor cursor = context.getContentResolver().query(mUri, idColumn, null, null, null);
        if(cursor!=null) {
            long size = cursor.getCount();
            cursor.close();
            return size;
        }
        return 0;
    }
    /**
     * LIMIT and OFFSET ride on the sort-order string, so position 0 and size 15 return the first
     * 15 rows by name; the HashMap is keyed by _id and loses that order.
     */
    public HashMap<String, ElementProsthesis> getPartElementsProsthesis(long position, long size) {
        HashMap<String, ElementProsthesis> hashMapElementsProsthesis = new HashMap<>();
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "", null,
                "name ASC" + " " + " LIMIT " + size + " OFFSET " + position);
        if(cursor!=null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    ElementProsthesis element_prosthesis = cursorToElementProsthesis(cursor);
                    hashMapElementsProsthesis.put(element_prosthesis._id, element_prosthesis);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return hashMapElementsProsthesis;
        }
        return new HashMap<>();
    }

    /**
     * All elements sorted by name; a null cursor gives an empty list.
     */
    public List<ElementProsthesis> getElementsProsthesisList(){
        List<ElementProsthesis> element_prostheses = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "", null, "name ASC");
        if(cursor!=null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    ElementProsthesis element_prosthesis = cursorToElementProsthesis(cursor);
                    element_prostheses.add(element_prosthesis);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return element_prostheses;
        }
        return new ArrayList<>();
    }

    /**
     * An unknown id gives an empty ElementProsthesis, because the cursor count is 0.
     */
    public ElementProsthesis getElementProsthesisById(String id){
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{id}, null);
        if(cursor!=null) {
            cursor.moveToFirst();
            ElementProsthesis element_prosthesis = cursorToElementProsthesis(cursor);
            cursor.close();
            return element_prosthesis;
        }
        return new ElementProsthesis();
    }

    /**
     * Writes straight to the database instead of going through the provider, and keeps the given
     * _id and needSync. A null name is stored as NULL.
     */
    public void replace(ElementProsthesis elementProsthesis) {
        // values are bound as arguments, so quotes in the name are safe
        ADTD_LocalDBHelper.getInstance().getWritableDatabase().execSQL("INSERT OR REPLACE INTO element_prosthesis (" +
                "_id, " +
                "name, " +
                "price, " +
                "needSync)" +
                " VALUES (?, ?, ?, ?);",
                new Object[]{elementProsthesis._id, elementProsthesis.name,
                        elementProsthesis.price, elementProsthesis.needSync});
    }

    /**
     * Each technician with isAdmin == 0 gets a price keyed by "elementProsthesis:" plus the
     * element _id, set to 20% of the element price, e.g. 500.0 gives 100.0; admins get none.
     */
    public void addPricesForElementProsthesis(ElementProsthesis elementProsthesis) {
        List<Technician> technicians = TechniciansDataSource.getInstance().getTechnicians();
        PricesForTechniciansDataSource pricesDS = PricesForTechniciansDataSource.getInstance();
        for(Technician t : technicians){
            if(t.isAdmin == 0) {
                pricesDS.createPrice(new PriceForTechnician("-1", t._id, "elementProsthesis:" + elementProsthesis._id, 0.2 * elementProsthesis.price, 1));
            }
        }
    }

    /**
     * Uses the same key format as addPricesForElementProsthesis, so the two must change together
     * or prices will not be found for deletion.
     */
    private void deletePricesForElementProsthesis(ElementProsthesis elementProsthesis) {
        List<Technician> technicians = TechniciansDataSource.getInstance().getTechnicians();
        PricesForTechniciansDataSource pricesDS = PricesForTechniciansDataSource.getInstance();
        for(Technician t : technicians){
            if(t.isAdmin == 0) {
                pricesDS.deletePrice(pricesDS.getPriceByTechnicianVsObject(t._id, "elementProsthesis:" + elementProsthesis._id));
            }
        }
    }

    /**
     * Reads by position: 0 as _id, 1 as name, 2 as price as a double, 3 as needSync as an int; a
     * cursor with no rows yields an empty ElementProsthesis.
     */
    public ElementProsthesis cursorToElementProsthesis(Cursor cursor) {
        if (cursor.getCount()> 0){
            return new ElementProsthesis(
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getDouble(2),
                    cursor.getInt(3),
                    true
            );
        }
        return new ElementProsthesis();
    }
}
