/*
 * Stores and reads colour records through the colours content provider and returns them as Color
 * objects. The shared instance must be created with newInstance before getInstance returns
 * anything but null. Each lookup builds a selection on _id, colorTheme or color, queries the
 * provider with allColumns, and maps rows through cursorToColor, which yields an empty Color when
 * no row matched. Writes through the provider set needSync to 1, while replace writes straight to
 * the database and keeps the record's own flag.
 */
package com.quatetia.adtd.adtlab.appCore.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.quatetia.adtd.adtlab.appCore.contentProviders.ColorsContentProvider;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Color;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ColorsDataSource {
    private static final String TAG_DEBUG = "ADTD_AppCore.database.datasource.ColorsDataSource";
    /**
     * Static and set by the private constructor, so every instance method resolves its
     * ContentResolver from the context given to the first newInstance call.
     */
    private static Context context;
    private static ColorsDataSource mInstance;
    Uri mUri = ColorsContentProvider.CONTENT_URI;

    /**
     * The order here is the order cursorToColor reads by index: 0 _id, 1 colorTheme, 2 color, 3
     * needSync.
     */
    private String[] allColumns = {
            "_id",
            "colorTheme",
            "color",
            "needSync"};

    private String[] idColumn = {
            "_id",
    };

    /**
     * Returns null until newInstance has run once.
     */
    public static ColorsDataSource getInstance() {
        return mInstance;
    }

    /**
     * Only the first call creates the instance; later calls keep the earlier context and ignore
     * the new one.
     */
    public static void newInstance(Context mContext) {
        if (mInstance == null) {
            mInstance = new ColorsDataSource(mContext);
        }
    }

    private ColorsDataSource(Context mContext) {
        context = mContext;
    }

    /**
     * Inserts through the provider with needSync forced to 1, whatever the passed object holds,
     * then reads the stored row back so the caller gets its generated _id.
     */
    public Color createColor(Color newColor) {
        ContentValues values = new ContentValues();
        values.put("colorTheme", newColor.color_theme_id);
        values.put("color", newColor.color_name);
        values.put("needSync", 1);

        Uri insertUri = context.getContentResolver().insert(mUri, values);
        if (insertUri != null) {
            // The second path segment of the returned URI is taken as the new row's _id for the
            // read-back query.
            String id = insertUri.getPathSegments().get(1);
            Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{String.valueOf(id)}, null);

            if (cursor != null) {
                cursor.moveToFirst();
                Color savedItem = cursorToColor(cursor);
                cursor.close();
                return savedItem;
            }
        }

        // Reached when the insert returned no URI or the query returned no cursor; the caller gets
        // an empty Color rather than null.
        return new Color();
    }

    /**
     * Updates by _id, marks the row with needSync 1, and re-queries; if no row has that _id the
     * empty cursor maps to an empty Color.
     */
    public Color updateColor(Color thisColor) {
        final String id = thisColor._id;

        ContentValues values = new ContentValues();
        values.put("colorTheme", thisColor.color_theme_id);
        values.put("color", thisColor.color_name);
        values.put("needSync", 1);

        context.getContentResolver().update(mUri, values, "_id = ?", new String[]{String.valueOf(id)});

        //получаем обновленные данные
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{String.valueOf(id)}, null);

        if (cursor != null) {
            cursor.moveToFirst();
            Color savedItem = cursorToColor(cursor);
            cursor.close();

            Log.i(TAG_DEBUG, "Color с ид = '" + id + "' был обновлен");
            return savedItem;
        }

        return new Color();
    }

    public void deleteColor(Color thisItem) {
        final String id = thisItem._id;
        context.getContentResolver().delete(mUri, "_id = ?", new String[]{String.valueOf(id)});

        Log.i(TAG_DEBUG, "Color с ид = '" + id + "' был удален");
    }

    /**
     * Only the _id column is fetched, since just the row count is needed.
     */
    public long getColorsListSize() {
        Cursor cursor = context.getContentResolver().query(mUri, idColumn, null, null, null);
        if (cursor != null) {
            long count = cursor.getCount();
            cursor.close();
            return count;
        }

        return 0;
    }


    public HashMap<String, Color> getPartColors(long offset, long limit) {
        HashMap<String, Color> colors = new HashMap<>();
        // Paging rides in the sort-order string: offset 20 and limit 10 give "color ASC  LIMIT 10
        // OFFSET 20", so rows 21 to 30 in colour order.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "", null, "color" + " ASC " + " LIMIT " + limit + " OFFSET " + offset);

        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Color newColor = cursorToColor(cursor);
                    // Keyed by _id; the HashMap does not keep the ascending order the query
                    // returned.
                    colors.put(newColor._id, newColor);
                    cursor.moveToNext();
                }
            }

            cursor.close();
            return colors;
        }

        return new HashMap<>();
    }

    //ищет Color по id цветовой темы
    public List<Color> getColorsByColorThemeId(String colorTheme_id) {
        List<Color> colors = new ArrayList<>();
        // Exact match on colorTheme, with the list sorted by color.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "colorTheme" + " = ?", new String[]{String.valueOf(colorTheme_id)}, "color" + " ASC");

        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Color thisColor = cursorToColor(cursor);
                    colors.add(thisColor);
                    cursor.moveToNext();
                }
            }

            cursor.close();
            return colors;
        }

        return new ArrayList<>();
    }

    //ищет Color по значению поля colorTheme
    public List<Color> getColorsByColorThemeName(String colorTheme_name) {
        List<Color> colors = new ArrayList<>();
        // Exact match of the argument against the colorTheme column, sorted by color.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "colorTheme" + " = ?", new String[]{String.valueOf(colorTheme_name)}, "color" + " ASC");

        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Color thisColor = cursorToColor(cursor);
                    colors.add(thisColor);
                    cursor.moveToNext();
                }
            }

            cursor.close();
            return colors;
        }

        return new ArrayList<>();
    }

    //ищем Color по его ID
    public Color getColorById(String ColorId) {
        // Any exception thrown while querying or mapping is printed, and the method falls through
        // to return an empty Color.
        try {
            Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id" + " = ?", new String[]{String.valueOf(ColorId)}, null);

            if (cursor != null) {
                cursor.moveToFirst();
                Color thisColor = cursorToColor(cursor);
                cursor.close();
                return thisColor;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new Color();
    }

    //ищет Color по имени и цветовой теме
    //если не найден возвращается пустой объект
    public Color getColor(String color_name, String color_theme_id) {
        // The leading "%" makes LIKE match every color value that ends with color_name, so "red"
        // also matches "dark red"; only the first matching row is returned.
        final String CHOICE_COMPILERS_QUERY = "color" + " LIKE ?" + " AND " + "colorTheme" + " = ?";

        Cursor cursor = context.getContentResolver().query(mUri, allColumns, CHOICE_COMPILERS_QUERY, new String[]{"%" + color_name, String.valueOf(color_theme_id)}, null);

        if (cursor != null) {
            cursor.moveToFirst();
            Color thisColor = cursorToColor(cursor);
            cursor.close();
            return thisColor;
        }
        return new Color();
    }

    //ищет Color по имени
    //если не найден возвращается пустой объект
    public Color getColorByName(String color_name) {
        final String CHOICE_COMPILERS_QUERY = "color" + " LIKE ?";

        // Same suffix match as getColor but over all themes; the first matching row wins.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, CHOICE_COMPILERS_QUERY, new String[]{"%" + color_name}, null);

        if (cursor != null) {
            cursor.moveToFirst();
            Color thisColor = cursorToColor(cursor);
            cursor.close();
            return thisColor;
        }
        return new Color();
    }

    /**
     * True when at least one row was deleted, so it is false for an already empty table.
     */
    public boolean deleteColors() {
        return context.getContentResolver().delete(mUri, null, null) > 0;
    }


    /**
     * Writes straight to the database rather than through the provider, keeping the record's own
     * _id and needSync; a row that conflicts with it is replaced.
     */
    public void replace(Color thisRecord) {
        String query = "INSERT OR REPLACE INTO " + "colors" +
                " ("
                + "_id" + ", "
                + "colorTheme" + ", "
                + "color" + ", "
                + "needSync" +
                ") VALUES (?, ?, ?, ?);";

        SQLiteDatabase db = ADTD_LocalDBHelper.getInstance().getWritableDatabase();
        db.execSQL(query, new Object[]{
                thisRecord._id,
                thisRecord.color_theme_id,
                thisRecord.color_name,
                thisRecord.needSync});
    }

    /**
     * Reads the row the cursor currently points at, so callers must move it first; an empty cursor
     * gives an empty Color.
     */
    public Color cursorToColor(Cursor cursor) {
        Color newColor;

        if (cursor.getCount() > 0) {
            newColor = new Color(
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getInt(3));

            return newColor;
        }
        return new Color();
    }
}
