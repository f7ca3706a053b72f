/*
 * Holds fixed storage locations, computed once when the class is loaded. Most derive from
 * FileManager.WORK_DIRECTORY subfolders, while FILES_DIRECTORY sits under the public Pictures
 * directory. Through FilePathsParent it also exposes TEMP_RECORDS_DIRECTORY.
 */
package com.quatetia.adtd.adtlab.appCore.utils;

import android.os.Environment;

import com.quatetia.adtd.adtlab.appCore.service.managers.FileManager;

import java.io.File;

public class FilePaths extends  FilePathsParent{
    public static final String DB_DIRECTORY = FileManager.WORK_DIRECTORY("ADTLabDB") + "/onlineDB";

    public static final String AVATARS_DIRECTORY = FileManager.WORK_DIRECTORY("avatar");

    public static final String ORDER_IMAGES_DIRECTORY = FileManager.WORK_DIRECTORY("images");

    public static final String ORDER_RECORDS_DIRECTORY = FileManager.WORK_DIRECTORY("records");

    public static final String TEMP_ORDER_RECORDS_DIRECTORY = FileManager.WORK_DIRECTORY("records" + File.separator + "temp");

    public static final String FILES_DIRECTORY = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES) + File.separator + "DTLabOnlineFiles";

    /**
     * The received database file lives in a temp subfolder of DB_DIRECTORY, at
     * ADTLabDB/onlineDB/temp/received_db.db under the work directory.
     */
    public static final String TEMP_DB_NAME = DB_DIRECTORY + File.separator
            + "temp" + File.separator + "received_db.db";

    /**
     * All avatar image files share AVATARS_DIRECTORY, the same "avatar" work directory that
     * CopyFilesTask copies from and then deletes.
     */
    public static final String TEMP_AVATAR = AVATARS_DIRECTORY + "/temp.png";

    public static final String NEW_DOCTOR_AVATAR = AVATARS_DIRECTORY + "/newDoctor.png";

    public static final String NEW_CAST_AVATAR = AVATARS_DIRECTORY + "/newCast.png";

    public static final String NEW_TECHNICIAN_AVATAR = AVATARS_DIRECTORY + "/newTechnician.png";
}
