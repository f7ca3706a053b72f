/*
 * Singleton data access for prosthesis types. Reads, creates, updates and deletes go through the
 * content resolver at the provider URI. insert and replace write SQL straight to the writable
 * database of ADTD_LocalDBHelper. Creating a type of kind "general" also adds technician prices
 * keyed "typeProsthesis:<id>", and deleting a type removes the technician and doctor prices under
 * that same key. newInstance must run before getInstance returns an object, and every method
 * relies on the static context it stores.
 */
package com.quatetia.adtd.adtlab.appCore.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.quatetia.adtd.adtlab.appCore.contentProviders.TypeProsthesisContentProvider;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TypesProsthesisDataSource {

	private static final String TAG_DEBUG = "ADTD_AppCore.database.datasource.TypesProsthesisDataSource";
	/**
	 * Stays null until newInstance is first called, so getInstance returns null before then.
	 */
	private static TypesProsthesisDataSource mInstance   = null;
	/**
	 * Static and shared by all methods; it is set once, from the context given to the first
	 * newInstance call.
	 */
	private static Context                   context;
	/**
	 * The order matters: cursorToTypeProsthesis reads columns by index 0 to 8 in exactly this
	 * order, with kind at index 8.
	 */
	private String[] allColumns = { 
			"_id",
			"name",
			"price",
			"typeProsthesisColor",
			"removable",
			"needCadCam",
			"needCast",
			"needSync",
			"kind"};
	/**
	 * Only _id is projected when rows are just counted.
	 */
	private String[] idColumn = { 
			"_id"};
	Uri mUri = TypeProsthesisContentProvider.CONTENT_URI;
	
	private static final String TAG = "TypesProsthesisDataSour";

	public static TypesProsthesisDataSource getInstance(){
		return mInstance;
	}
	/**
	 * Only the first call creates the instance, so a later call with another context is ignored
	 * and the first context is kept.
	 */
	public static void newInstance(Context context){
		if(mInstance == null)
			mInstance = new TypesProsthesisDataSource(context);
	}
	private TypesProsthesisDataSource(Context context){
		TypesProsthesisDataSource.context = context;
	}


	/**
	 * Inserts with needSync forced to 1, then reads the stored row back by the new id. That
	 * re-read row, not the argument, is returned and used for price seeding. If the provider
	 * returns no URI or the query returns no cursor, an empty TypeProsthesis is returned and no
	 * prices are made. kind must be non-null, since it is compared with "general".
	 */
	public TypeProsthesis createTypeProsthesis(TypeProsthesis typeProsthesis) {
		ContentValues values = new ContentValues();
		values.put("name", typeProsthesis.name);
		values.put("price", typeProsthesis.price);
		values.put("typeProsthesisColor", typeProsthesis.colorTypeProsthesis);
		values.put("removable", typeProsthesis.removable);
		values.put("needCadCam", typeProsthesis.needCAD_CAM);
		values.put("needCast", typeProsthesis.needCast);
		values.put("needSync", 1);
		values.put("kind", typeProsthesis.kind);
		Uri insertUri = context.getContentResolver().insert(mUri, values);
		if (insertUri != null) {
			// The new row id is taken as the second path segment of the URI returned by the
			// provider.
			String id = insertUri.getPathSegments().get(1);
			Cursor cursor = context.getContentResolver().query(mUri,
					allColumns, "_id = '" + id + "'", null,
					null);
			if (cursor != null) {
				// If no row matches, cursorToTypeProsthesis sees a count of 0 and returns an empty
				// object.
				cursor.moveToFirst();
				TypeProsthesis newTypeProsthesis = cursorToTypeProsthesis(cursor);

				// The cursor is closed before the price seeding, which runs its own queries.
				cursor.close();
                //create prices
                if(typeProsthesis.kind.equals("general") )
                    addPricesForTypeProsthesis(newTypeProsthesis);
				Log.e(TAG_DEBUG,"Created typeProsthesis ="+typeProsthesis);
				return newTypeProsthesis;
			}
		}
		return (new TypeProsthesis());
	}

	/**
	 * Overwrites every column except _id and sets needSync to 1. It then re-reads the row so the
	 * caller gets the stored values. It returns an empty TypeProsthesis only when the query yields
	 * no cursor.
	 */
	public TypeProsthesis updateTypeProsthesis(TypeProsthesis typeProsthesis){
		String id = typeProsthesis._id;
		ContentValues values = new ContentValues();
		values.put("name", typeProsthesis.name);
		values.put("price", typeProsthesis.price);
		values.put("typeProsthesisColor", typeProsthesis.colorTypeProsthesis);
		values.put("removable", typeProsthesis.removable);
		values.put("needCadCam", typeProsthesis.needCAD_CAM);
		values.put("needCast", typeProsthesis.needCast);
		values.put("needSync", 1);
		values.put("kind", typeProsthesis.kind);
		context.getContentResolver().update(mUri,
				values, "_id = '" + id + "'", null);
		Cursor cursor = context.getContentResolver().query(mUri,
				allColumns, "_id = '" + id + "'", null,
				null);
		if (cursor != null) {
			cursor.moveToFirst();
			TypeProsthesis typeProsthesisChange = cursorToTypeProsthesis(cursor);
			cursor.close();
			Log.i(TAG_DEBUG,"TypeProsthesis с ид = '" + id + "' был обновлен");
			return typeProsthesisChange;
		}
		return (new TypeProsthesis());
	}

	/**
	 * удаляет TypeProsthesis
	 */
	public void deleteTypeProsthesis(TypeProsthesis typeProsthesis) {
		// The row is deleted first, then the linked prices: those of each non-admin technician and
		// of every doctor.
		String id = typeProsthesis._id;
		context.getContentResolver().delete(mUri,"_id = '" + id + "'", null);
		deletePricesForTypeProsthesis(typeProsthesis);
		Log.i(TAG_DEBUG,"TypeProsthesis с ид = '" + id + "' был удален");
	}
	/**
	 * Counts rows by querying only the id column and taking the cursor count; it returns 0 when no
	 * cursor comes back.
	 */
	public long getTypesProsthesisListSize(){
		long size = 0;
		Cursor cursor  = context.getContentResolver().query(mUri,
				idColumn, null, null, null);
		if(cursor!= null){
			size = cursor.getCount();
			cursor.close();
		}
		return size;
	}

	/**
	 * Paging is done by appending LIMIT and OFFSET to the sort-order string. For example, offset
	 * 20 and limit 10 give "name ASC  LIMIT 10 OFFSET 20". The result is keyed by _id, and a
	 * HashMap does not keep the name order.
	 */
	public HashMap<String,TypeProsthesis> getPartTypesProsthesis(long offset, long limit) {
		HashMap<String,TypeProsthesis> hashMap = new HashMap<>();
		Cursor cursor  = context.getContentResolver().query(mUri,
				allColumns, "", null, "name" +" ASC "+" LIMIT "+limit+" OFFSET "+offset);
		if (cursor != null) {

			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				while (!cursor.isAfterLast()) {
					TypeProsthesis typeProsthesis = cursorToTypeProsthesis(cursor);

					hashMap.put(typeProsthesis._id, typeProsthesis);
					cursor.moveToNext();
				}

			}
			cursor.close();

			return hashMap;
		}
		return new HashMap<>();
	}

	/**
	 * Возвращает все типы протеза
	 */
	public List<TypeProsthesis> getTypesProsthesis() {
        	return getTypesProsthesis("");
    }

	/**
	 * Возвращает типы протеза для указанного kind (все, если kind пустой)
	 */

	public List<TypeProsthesis> getTypesProsthesis(String kind) {

		// For example, kind "general" gives "(kind = 'general')". Null or an empty kind gives "",
		// which means no filter.
		String selection = (kind == null || kind.isEmpty())?
				"":
				"("  + "kind" + " = '" + kind + "')";


		Log.e(TAG, "getTypesProsthesis: selection = "+selection );

		List<TypeProsthesis> typesProsthesis = new ArrayList<>();
		Cursor cursor  = context.getContentResolver().query(mUri,
				allColumns, selection, null, "name" +" ASC");
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				while (!cursor.isAfterLast()) {
					TypeProsthesis typeProsthesis = cursorToTypeProsthesis(cursor);

					typesProsthesis.add(typeProsthesis);
					cursor.moveToNext();
				}

			}
			cursor.close();
			return typesProsthesis;
		}
		return new ArrayList<>();
	}
	/**
	 * The id goes into the selection without quotes, so it must be a bare numeric value. If no row
	 * matches, an empty object comes back through the zero-count branch of cursorToTypeProsthesis.
	 */
	public TypeProsthesis getTypeProsthesisById(String id){
		Cursor cursor  = context.getContentResolver().query(mUri, allColumns, "_id" + " = " + id, null, null);
		if(cursor != null){
			cursor.moveToFirst();
			TypeProsthesis typeProsthesis = cursorToTypeProsthesis(cursor);
			cursor.close();
			return typeProsthesis;
		}

		return  new TypeProsthesis();
	}

	/**
	 * Writes straight into the type_prosthesis table with an explicit _id, replacing any row that
	 * has the same id. It keeps the incoming needSync instead of forcing it to 1, and it creates
	 * no prices.
	 */
	public void insert(TypeProsthesis typeProsthesis) {
		String sql ="INSERT OR REPLACE INTO "+ "type_prosthesis" +
				" ("+
				"_id"                      +", "+
				"name"          	       +", "+
				"price"                    +", "+
				"typeProsthesisColor"      +", "+
				"removable"                +", "+
				"needCadCam"               +", "+
				"needCast"                 +", "+
				"needSync"                 +", "+
				"kind"           	       +
				") VALUES (" +

				typeProsthesis._id                  +", '"+
				typeProsthesis.name                 +"', "+
				typeProsthesis.price                +", "+
				typeProsthesis.colorTypeProsthesis  +", "+
				typeProsthesis.removable            +", "+
				typeProsthesis.needCAD_CAM          +", "+
				typeProsthesis.needCast             +", "+
				typeProsthesis.needSync             +", '"+
				typeProsthesis.kind                 +"'" +
				");";
		
		// single quotes in the name are doubled for the SQL literal
		if(typeProsthesis.name.contains("'")){
			// replaceAll treats "'" as a regex that matches the quote literally. For example,
			// Jaw's becomes Jaw''s.
			String escapedName = typeProsthesis.name.replaceAll("'","''");
			sql ="INSERT OR REPLACE INTO "+ "type_prosthesis" +
					" ("+
					"_id"                      +", "+
					"name"          	       +", "+
					"price"                    +", "+
					"typeProsthesisColor"      +", "+
					"removable"                +", "+
					"needCadCam"               +", "+
					"needCast"                 +", "+
					"needSync"                 +", "+
					"kind"           	       +
					") VALUES (" +

					typeProsthesis._id                  +", '"+
					escapedName                         +"', "+
					typeProsthesis.price                +", "+
					typeProsthesis.colorTypeProsthesis  +", "+
					typeProsthesis.removable            +", "+
					typeProsthesis.needCAD_CAM          +", "+
					typeProsthesis.needCast             +", "+
					typeProsthesis.needSync             +", '"+
					typeProsthesis.kind                 +"'" +
					");";
		}
		// This needs the ADTD_LocalDBHelper singleton to exist already.
		ADTD_LocalDBHelper.getInstance().getWritableDatabase().execSQL(sql);
		
	}
	
	/**
	 * Same upsert as insert, with a different column order. Here the name is always escaped, using
	 * the literal String.replace.
	 */
	public void replace(TypeProsthesis typeProsthesis) {
		Log.e(TAG_DEBUG,"Before TypeProsthesis = "+typeProsthesis);
		ADTD_LocalDBHelper.getInstance().getWritableDatabase().execSQL(
				"INSERT OR REPLACE INTO "+ "type_prosthesis"+" "+
						"(" +
						"_id" + ", " +
						"name" + ", " +
						"price" + ", " +
						"needCast" + ", " +
						"needCadCam" + ", " +
						"removable" + ", "	+
						"typeProsthesisColor" + ", "	+
						"needSync" + ", " +
						"kind"+
						") VALUES (" +
						typeProsthesis._id  + ", '" +
						typeProsthesis.name.replace("'", "''")  + "', "+
						typeProsthesis.price  + ", "+
						typeProsthesis.needCast  + ", " +
						typeProsthesis.needCAD_CAM  + ", " +
						typeProsthesis.removable  + ", " +
						typeProsthesis.colorTypeProsthesis  + ", " +
						typeProsthesis.needSync   + ", '" +
						typeProsthesis.kind   + "'"+
						");");

	}
	
		
	/**
	 * Each non-admin technician gets a price of 0.2 times the type price, under the key
	 * "typeProsthesis:<id>". For example, a type price of 500 gives 100.0.
	 */
	private void addPricesForTypeProsthesis(TypeProsthesis typeProsthesis){
		List<Technician> technicians =  TechniciansDataSource.getInstance().getTechnicians();
		PricesForTechniciansDataSource pricesForTechniciansDAO = PricesForTechniciansDataSource.getInstance();
		for(Technician t : technicians){
			if(t.isAdmin == 0) {
				pricesForTechniciansDAO.createPrice(new PriceForTechnician("-1", t._id, "typeProsthesis:" + typeProsthesis._id, typeProsthesis.price * 0.2, 1));
			}
		}
		
	}
	/**
	 * Looks up prices by the same key string used at creation. Admin technicians are skipped,
	 * while every doctor is checked.
	 */
	private  void deletePricesForTypeProsthesis(TypeProsthesis typeProsthesis){
		List<Technician> technicians =  TechniciansDataSource.getInstance().getTechnicians();
		PricesForTechniciansDataSource pricesForTechniciansDAO = PricesForTechniciansDataSource.getInstance();
		for(Technician t : technicians){
			if(t.isAdmin == 0) {
				pricesForTechniciansDAO.deletePrice(pricesForTechniciansDAO.getPriceByTechnicianVsObject(t._id,"typeProsthesis:" + typeProsthesis._id));
			}
		}
		List<Doctor> doctors = DoctorsDataSource.getInstance().getDoctors();
		PricesDataSource pricesDataSource =  PricesDataSource.getInstance();
		for(Doctor d : doctors){
			pricesDataSource.deletePrice(pricesDataSource.getPriceByDoctorVsObject(d._id,"typeProsthesis:" + typeProsthesis._id));
		}

	}
	/**
	 * Maps the current row by column position, so the caller must position the cursor first. If
	 * the cursor has no rows, an empty TypeProsthesis is returned.
	 */
	public TypeProsthesis cursorToTypeProsthesis(Cursor cursor) {
		TypeProsthesis typeProsthesis = new TypeProsthesis();
		if(cursor.getCount()>0) {
			String kind ="general";
			// Projections with fewer than nine columns have no kind column, so kind stays
			// "general".
			if( cursor.getColumnCount() >=9 ){
				kind  = cursor.getString(8);
			}
			typeProsthesis = new TypeProsthesis(
					cursor.getString(0),
					cursor.getString(1),
					cursor.getDouble(2),
					cursor.getInt(3),
					cursor.getInt(4),
					cursor.getInt(5),
					cursor.getInt(6),
					cursor.getInt(7),
					kind,
					true
			);
		}

		return typeProsthesis;
	}
	
}
