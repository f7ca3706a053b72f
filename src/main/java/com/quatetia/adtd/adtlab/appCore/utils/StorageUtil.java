package com.quatetia.adtd.adtlab.appCore.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Helpers for the media lists an order keeps (photos, audios) and for the daily local backup.
 * <p>
 * A media list is one string of ';'-separated entries (file names, paths or uris). The literals
 * "photos" and "audios" stand for an empty list, and so does "".
 */
public class StorageUtil {

    private static final String TAG = "StorageUtil";
    private static final String SEPARATOR = ";";

    /**
     * Removes the entry at index from the list. Empty entries and the empty-list markers do not
     * count as entries. An index outside the list leaves it unchanged.
     *
     * @return the list without that entry, "" when nothing is left
     */
    public static String deleteMedia(String mediaList, int index) {
        List<String> items = split(mediaList);
        if (index < 0 || index >= items.size()) {
            Log.e(TAG, "deleteMedia: index " + index + " is out of " + items.size());
            return mediaList;
        }
        items.remove(index);
        return TextUtils.join(SEPARATOR, items);
    }

    /**
     * Removes the first entry equal to item. An entry that only differs by its directory (a file
     * name against a full path or uri of that file) also matches.
     *
     * @return the list without that entry, "" when nothing is left; the list unchanged when
     * item is not in it
     */
    public static String deleteMedia(String mediaList, String item) {
        List<String> items = split(mediaList);
        if (item == null || item.isEmpty()) return mediaList;

        int found = items.indexOf(item);
        if (found == -1) {
            String name = fileName(item);
            for (int i = 0; i < items.size(); i++) {
                if (fileName(items.get(i)).equals(name)) {
                    found = i;
                    break;
                }
            }
        }
        if (found == -1) {
            Log.e(TAG, "deleteMedia: " + item + " is not in the list");
            return mediaList;
        }
        items.remove(found);
        return TextUtils.join(SEPARATOR, items);
    }

    /**
     * True once a day: when no backup was started today yet (the day of year of the last backup
     * is kept in the preferences under ConstantsValues.PREFERENCE_DAY_OF_YEAR) and the external
     * storage the backup is written to is mounted.
     */
    public static boolean needDoBackup() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        int lastBackupDay = SharedPreferenceHelper.getInt(ConstantsValues.PREFERENCE_DAY_OF_YEAR, -1);
        if (lastBackupDay == today) return false;
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static List<String> split(String mediaList) {
        List<String> items = new ArrayList<>();
        if (mediaList == null) return items;
        for (String item : mediaList.split(SEPARATOR)) {
            String trimmed = item.trim();
            if (!trimmed.isEmpty() && !trimmed.equals("photos") && !trimmed.equals("audios")) {
                items.add(trimmed);
            }
        }
        return items;
    }

    private static String fileName(String path) {
        int slash = path.lastIndexOf('/');
        return (slash >= 0) ? path.substring(slash + 1) : path;
    }
}
