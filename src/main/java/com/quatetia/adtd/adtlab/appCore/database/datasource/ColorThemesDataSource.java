/*
 * Provides access to stored color themes through their content provider: create, update, delete,
 * paging, listing and lookup by id or by name. The single instance comes from newInstance(Context)
 * and keeps a static Context for every call. Rows become ColorTheme objects through
 * cursorToColorTheme, which reads columns by position. Creates and updates set needSync to 1 and
 * read the stored row back. replace writes straight to SQLite with the model's own needSync.
 * Deletes remove the row outright, with no visibility flag.
 */
package com.quatetia.adtd.adtlab.appCore.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.quatetia.adtd.adtlab.appCore.contentProviders.ColorThemesContentProvider;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.ColorTheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ColorThemesDataSource {
    private final static String TAG_DEBUG = "ADTD_AppCore.database.datasource.ColorThemesDataSource";

    Uri mUri = ColorThemesContentProvider.CONTENT_URI;

    private static Context context;
    private static ColorThemesDataSource mInstance = null;

    /**
     * cursorToColorTheme reads these three columns by index, so their order here must match it.
     */
    private String[] allColumns = {
            "_id",
            "themeName",
            "needSync"
    };

    private String[] idColumn = {
        "_id"
    };

    public static ColorThemesDataSource getInstance() {
        return mInstance;
    }

    public static void newInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ColorThemesDataSource(context);
        }
    }

    private ColorThemesDataSource(Context context) {
        ColorThemesDataSource.context = context;
    }

    /**
     * Inserts the name with needSync 1 and reads the row back using the id from the second path
     * segment of the returned Uri. A null Uri or cursor gives an empty ColorTheme.
     */
    public ColorTheme createColorTheme(ColorTheme colorTheme) {
        ContentValues values = new ContentValues();
        values.put("themeName", colorTheme.name);
        values.put("needSync", 1);

        Uri colorUri = context.getContentResolver().insert(mUri, values);
        if (colorUri != null) {
            String themeId = colorUri.getPathSegments().get(1);

            Cursor cursor = context.getContentResolver().query(mUri,
                    allColumns, "_id = '" + themeId + "'", null, null);

            if (cursor != null) {
                cursor.moveToFirst();
                ColorTheme newColorTheme = cursorToColorTheme(cursor);
                cursor.close();

                return newColorTheme;
            }
        }
        return new ColorTheme();
    }

    public ColorTheme updateColorTheme(ColorTheme colorTheme) {
        String themeId = colorTheme._id;

        ContentValues values = new ContentValues();
        values.put("themeName", colorTheme.name);
        values.put("needSync", 1);

        // The row is queried again whether or not the update matched; when nothing matched, the
        // zero-row cursor yields an empty ColorTheme.
        context.getContentResolver().update(mUri, values, "_id = '" + themeId + "'", null);

        Cursor cursor = context.getContentResolver().query(mUri,
                allColumns, "_id = '" + themeId + "'", null, null);

        if (cursor != null) {
            cursor.moveToFirst();
            ColorTheme newColorTheme = cursorToColorTheme(cursor);
            cursor.close();

            Log.i(TAG_DEBUG, "ColorTheme с ид = '" + themeId + "' был обновлен");

            return newColorTheme;
        }
        return new ColorTheme();
    }

    public void deleteColorTheme(ColorTheme colorTheme) {
        String themeId = colorTheme._id;

        // Removes the row itself through the provider, unlike the visibility-flag delete used for
        // casts.
        context.getContentResolver().delete(mUri, "_id = '" + themeId + "'", null);
        Log.i(TAG_DEBUG, "ColorTheme с ид = '" + themeId + "' был удален");

    }

    public long getColorThemesListSize() {
        // A null selection counts every theme; only the id column is fetched because just the
        // count is used.
        Cursor cursor = context.getContentResolver().query(mUri,
                idColumn,
                null,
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

    public HashMap<String, ColorTheme> getPartColorThemes(long rowNumber, long limit) {
        HashMap<String, ColorTheme> themesList = new HashMap<>();

        // Sorts by themeName and appends LIMIT and OFFSET to the sort order. For example,
        // rowNumber 0 and limit 5 give the first five names. The map keyed by _id does not keep
        // that order.
        Cursor cursor = context.getContentResolver().query(
                mUri,
                allColumns,
                "",
                null,
                "themeName ASC " +
                        " LIMIT " + limit +
                        " OFFSET " + rowNumber
        );
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    ColorTheme colorTheme = cursorToColorTheme(cursor);
                    themesList.put(colorTheme._id, colorTheme);
                    cursor.moveToNext();
                }
            }
            cursor.close();

            return themesList;

        }

        return new HashMap<>();
    }

    public List<ColorTheme> getColorThemes() {
        List<ColorTheme> themeList = new ArrayList<>();

        // Every theme sorted by name; a null cursor or no rows gives an empty list.
        Cursor cursor = context.getContentResolver().query(mUri,
                allColumns, "", null, "themeName ASC"
        );

        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    ColorTheme colorTheme = cursorToColorTheme(cursor);
                    themeList.add(colorTheme);
                    cursor.moveToNext();
                }
            }
            cursor.close();

            return themeList;
        }

        return new ArrayList<>();
    }

    // Получение цветовой темы по ид
    public ColorTheme getColorThemeById(String id) {
        // The id goes into the selection unquoted; no match returns an empty ColorTheme.
        Cursor cursor = context.getContentResolver().query(
                mUri,
                allColumns,
                "_id = " + id,
                null,
                null
        );
        if (cursor != null) {
            cursor.moveToFirst();
            ColorTheme colorTheme = cursorToColorTheme(cursor);
            cursor.close();

            return colorTheme;
        }

        return new ColorTheme();
    }

    // Получение цветовой темы по имени
    public ColorTheme getColorThemeByName(String themeName) {
        // The name is passed as a bound argument. If several themes share a name, only the first
        // row is mapped, and no sort order decides which one comes first.
        Cursor cursor = context.getContentResolver().query(
                mUri,
                allColumns,
                "themeName = ?",
                new String[]{themeName},
                null
        );
        if (cursor != null) {
            cursor.moveToFirst();
            ColorTheme colorTheme = cursorToColorTheme(cursor);
            cursor.close();

            return colorTheme;
        }

        return new ColorTheme();
    }

    public boolean deleteColorThemes() {
        // Deletes all themes; true only when at least one row was removed.
        return context.getContentResolver().delete(mUri,
                null, null) > 0;
    }

    public void replace(ColorTheme colorTheme){
        // Skips the provider and writes through the shared helper to the colorTheme table,
        // replacing any row that conflicts on a unique constraint.
        SQLiteDatabase db = ADTD_LocalDBHelper.getInstance().getWritableDatabase();
        db.execSQL("INSERT OR REPLACE INTO colorTheme"
                + " (_id"
                + ", themeName"
                + ", needSync"
                + ") VALUES"
                + " (?, ?, ?);",
                new Object[]{
                        colorTheme._id,
                        colorTheme.name,
                        colorTheme.needSync
                });
    }

    /**
     * Needs a positioned cursor; a cursor with no rows gives an empty ColorTheme instead of a read
     * error.
     */
    public ColorTheme cursorToColorTheme(Cursor cursor) {
        if (cursor.getCount() > 0) {
            return new ColorTheme(
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getInt(2)
            );
        }
        return new ColorTheme();
    }
}
