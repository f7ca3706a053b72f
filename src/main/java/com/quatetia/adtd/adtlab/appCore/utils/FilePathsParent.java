/*
 * Defines the "Temp Records" work directory path, which FilePaths inherits as a static constant.
 */
package com.quatetia.adtd.adtlab.appCore.utils;

import com.quatetia.adtd.adtlab.appCore.service.managers.FileManager;

public class FilePathsParent {

    public static final String TEMP_RECORDS_DIRECTORY = FileManager.WORK_DIRECTORY("Temp Records");

}
