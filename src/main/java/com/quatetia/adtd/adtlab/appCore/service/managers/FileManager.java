package com.quatetia.adtd.adtlab.appCore.service.managers;

import android.content.Context;

import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths;

import java.io.File;

/**
 * Helpers that resolve and create the app's working folders and delete file trees.
 */
public class FileManager {
    /** Create directory for internal app data and returns absolute path,
     * directory location /storage/emulated/0/Android/data/package_name/files/DTLab/dirToWork
     *
     * @param dirToWork - directory for internal app data
     * @return String absolute path to directory - success!
     *  null - error!
     * */
    public static String WORK_DIRECTORY(String dirToWork) {
        Context context = AppDTLab.Companion.getContext().getApplicationContext();
        File myPath;
        // An empty dirToWork gives the DTLab root itself; a null one throws from isEmpty().
        if (!dirToWork.isEmpty()) myPath = new File(context.getExternalFilesDir(null),
                File.separator + "DTLab" + File.separator + dirToWork);
        else myPath = new File(context.getExternalFilesDir(null),
                File.separator + "DTLab");

        if (!myPath.exists()) {
            // mkdirs() also creates missing parents, such as pdf_files and clients for a nested
            // dirToWork. A false result is reported as null.
            if(myPath.mkdirs()) return myPath.getAbsolutePath();
            else return null;
        }
        return myPath.getAbsolutePath();
    }

    /** Create directory for internal app data and returns absolute path,
     * directory location FilePaths.FILES_DIRECTORY/dirToWork
     *
     * @param dirToWork - directory for internal app data
     * @return String absolute path to directory - success!
     *  empty string - error!
     * */
    public static String FILES_DIRECTORY(String dirToWork) {

        File myPath = new File(FilePaths.FILES_DIRECTORY,dirToWork);

        if (!myPath.exists()) {
            // Failure here gives an empty string, not null, so callers must test isEmpty().
            if(myPath.mkdirs()) return myPath.getAbsolutePath();
            else return "";
        }
        return myPath.getAbsolutePath();
    }

    public static String FILES_DIRECTORY() {

        File myPath = new File(FilePaths.FILES_DIRECTORY);

        if (!myPath.exists()) {
            if(myPath.mkdirs()) return myPath.getAbsolutePath();
            else return "";
        }
        return myPath.getAbsolutePath();
    }

    /** Create directory for internal app data and returns absolute path,
     * directory location /storage/emulated/0/Android/data/package_name/files/DTLab/pdf_files/clients/userID
     *
     * @param userID - user ID
     * @return String absolute path to directory - success!
     *  null - error!
     * */
    public static String clientsPdfDirectory(String userID) {
        String dirToWork = "pdf_files" + File.separator + "clients";
        // An empty userID stops at the clients folder; "42" gives DTLab/pdf_files/clients/42.
        if (!userID.isEmpty()) dirToWork = dirToWork +  File.separator + userID;
        return WORK_DIRECTORY(dirToWork);
    }

    /** Create directory for internal app data and returns absolute path,
     * directory location /storage/emulated/0/Android/data/package_name/files/DTLab/pdf_files/technicians/userID
     *
     * @param userID - user ID
     * @return String absolute path to directory - success!
     *  null - error!
     * */
    public static String techniciansPdfDirectory(String userID) {
        String dirToWork = "pdf_files" + File.separator + "technicians";
        // Same layout as the clients folder, but under technicians.
        if (!userID.isEmpty()) dirToWork = dirToWork +  File.separator + userID;
        return WORK_DIRECTORY(dirToWork);
    }

    public static boolean deleteRecursive(File fileOrDirectory) {

        // Children go first because File.delete() fails on a non-empty directory.
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        }
        // Only this entry's result is returned. A failed child deletion leaves the directory
        // non-empty, so this call then returns false.
        return fileOrDirectory.delete();
    }
}
