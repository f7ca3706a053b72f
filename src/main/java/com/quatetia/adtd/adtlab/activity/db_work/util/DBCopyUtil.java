/*
 * Copies SQLite database files byte for byte, through FileChannel transfers, between the app's
 * database directory and a folder given as a path string. Export writes a timestamped copy into
 * that folder, creating the folder first. Import and restore overwrite the app's live database
 * file with a named file taken from the folder. Copying happens only when the folder reports
 * itself writable and the app's database file already exists; otherwise each method returns
 * without copying. Export and restore throw IOException, while importData reports failures through
 * its returned string.
 */
package com.quatetia.adtd.adtlab.activity.db_work.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.AppDTLab;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DBCopyUtil {

    private static final String TAG = "DBCopyUtil";

    /**
     * The live database is the app's own file named by the last segment of dbPath. Open and
     * transfer failures propagate as IOException.
     */
    public void exportDBToStorage(String storageFolderStr, String dbPath, String dbName) throws IOException {
        Log.e(TAG, "storageFolder =" + storageFolderStr + " dbPath = " + dbPath + " dbName =" + dbName);
        // The folder is created before the canWrite check, so a folder that does not exist yet can
        // still receive the export.
        createFolder(storageFolderStr);
        File storageFolder = new File(storageFolderStr);

        // If the folder is still not writable, for example because mkdirs failed, the export does
        // nothing and raises no error.
        if (storageFolder.canWrite()) {

            @SuppressLint("SimpleDateFormat") SimpleDateFormat dataFormatter = new SimpleDateFormat("yyyy_MM_dd__HH_mm_ss");
            String dateString = dataFormatter.format(new Date());
            // The name has the form dbName_yyyy_MM_dd__HH_mm_ss_v35, with no extension. Two
            // exports within the same second get the same name, and the second overwrites the
            // first because FileOutputStream truncates the file.
            String backupDBPath = dbName + "_" + dateString + "_v35";
            Log.e(TAG, "backupDBPath =" + backupDBPath);
            // Only the file name of dbPath is used; its directories are ignored, and the file is
            // resolved inside the app's database directory through the app-wide context.
            File currentDB = AppDTLab.Companion.getContext().getDatabasePath(new File(dbPath).getName());
            File backupDB = new File(storageFolder, backupDBPath);
            Log.e("REWRITE", "currentDB = " + currentDB.getPath());
            if (currentDB.exists()) {
                try (FileChannel src = new FileInputStream(currentDB).getChannel();
                     FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                    // One transferFrom call moves src.size() bytes from position 0. The
                    // try-with-resources block closes both channels even when the transfer throws.
                    dst.transferFrom(src, 0, src.size());
                }
            }
        }
    }

    public void createFolder(String storageFolderStr) {
        File storageFolder = new File(storageFolderStr);
        if (!storageFolder.exists()) {
            // The result of mkdirs is ignored, so a failure only shows up later as canWrite
            // returning false.
            storageFolder.mkdirs();
        }
    }

    /**
     * Returns null when the copy succeeds or when nothing is copied, "Error load file" when the
     * backup file cannot be opened, and "Error import" on any other I/O failure.
     */
    public String importData(String backupFileName, String destinationFolderStr, String dbName, Context context) {
        String errorStr = null;
        // Opening with CREATE_IF_NECESSARY makes sure the database file exists and yields its
        // absolute path. The handle is closed before the copy, so the file is not held open while
        // it is overwritten.
        SQLiteDatabase db = context.openOrCreateDatabase(dbName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
        File currentDB;

        String dbFilePath = db.getPath();
        db.close();
        File destinationFolder = new File(destinationFolderStr);

        if (destinationFolder.canWrite()) {
            Log.d("my_logs", "create temp database dbBackup = " + dbName);
            currentDB = new File(dbFilePath);

            File backupDB = new File(destinationFolder, backupFileName);

            if (currentDB.exists()) {
                try {
                    try (FileChannel src = new FileInputStream(backupDB).getChannel();
                         FileChannel dst = new FileOutputStream(currentDB).getChannel()) {
                        dst.transferFrom(src, 0, src.size());
                    }
                } catch (FileNotFoundException fileNotFoundException) {
                    fileNotFoundException.printStackTrace();
                    errorStr = "Error load file";
                } catch (IOException ioException) {
                    errorStr = "Error import";
                    return errorStr;
                }
            }
        }
        return errorStr;
    }

    /**
     * Overwrites the app's database named by the last segment of dbName with the named backup.
     * A failed open or copy propagates as IOException.
     */
    public void restoreDB(String dbBackupName, String backupFolderStr, String dbName) throws IOException {
        Log.e("Restore", "restoreDB: ");
        File backupFolder = new File(backupFolderStr);
        File currentDB;
        // Unlike export, restore does not create the folder, so a missing or unwritable folder
        // means no restore and no exception.
        if (backupFolder.canWrite()) {
            currentDB = AppDTLab.Companion.getContext().getDatabasePath(new File(dbName).getName());
            File backupDBFile = new File(backupFolder, dbBackupName);
            if (currentDB.exists()) {
                try (FileChannel src = new FileInputStream(backupDBFile).getChannel();
                     FileChannel dst = new FileOutputStream(currentDB).getChannel()) {
                    dst.transferFrom(src, 0, src.size());
                }
            } else {
                Log.e("Restore", "!currentDB.exists()");
            }
        }
    }

}
