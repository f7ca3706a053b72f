/*
 * Copies file trees and deletes single files or whole trees. A string overload accepts either a
 * plain path or a URI string and maps it to a local file before deleting. Copying and deleting
 * both walk directories depth-first by recursion. The list overload passes each URI's string form
 * through the string overload.
 */
package com.quatetia.adtd.adtlab.appCore.utils;

import android.net.Uri;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.utils.files.FileUtilsKt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class CopyFilesHelper {

    /**
     * A source directory is recreated at the target, and each child is copied under the same name.
     * A single file is streamed through a 1024-byte buffer after its parent directory is created.
     * Any failure to create a directory aborts with IOException and leaves whatever was already
     * copied in place. Both streams are closed even when a read or write throws.
     */
    public void copyDirectory(File sourceLocation, File targetLocation)
            throws IOException {
        Log.d("my_logs", "sourceLocation = " + sourceLocation + " targetLocation = " + targetLocation);
        if (sourceLocation.isDirectory()) {
            Log.d("my_logs", "sourceLocation.isDirectory()");
            if (!targetLocation.exists() && !targetLocation.mkdirs()) {
                Log.d("my_logs", "!targetLocation.exists() && !targetLocation.mkdirs()");
                throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
            }

            String[] children = sourceLocation.list();
            Log.d("my_logs", "children.length = " + children.length);
            for (int i = 0; i < children.length; i++) {
                Log.d("my_logs", "recursive path = " + sourceLocation.getAbsolutePath());
                copyDirectory(new File(sourceLocation, children[i]),
                        new File(targetLocation, children[i]));
            }
        } else {
            Log.d("my_logs", "else sourceLocation.isDirectory()");
            // make sure the parent directory of the target file exists
            File directory = targetLocation.getParentFile();
            if (directory != null && !directory.exists() && !directory.mkdirs()) {
                Log.d("my_logs", "directory != null && !directory.exists() && !directory.mkdirs()");
                throw new IOException("Cannot create dir " + directory.getAbsolutePath());
            }

            InputStream in = new FileInputStream(sourceLocation);
            try {
                OutputStream out = new FileOutputStream(targetLocation);
                try {
                    // Copy the bits from InputStream to OutputStream
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        }
    }

    /**
     * Children are deleted before their directory because File.delete only removes empty
     * directories. The result of each delete is logged, not returned.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        }

        Log.v("deleteRecursive", "result delete = " + fileOrDirectory.delete());
    }

    public static void deleteRecursive(String filePath){
        Log.v("deleteRecursive", "delete Photo = " + filePath);
        try{
            if (FileUtilsKt.isUri(filePath)) {
                if (filePath.contains("content://"))
                    filePath = filePath.replace("content://", "file:///storage/emulated/0/Android/data/");
                if (filePath.contains(".provider"))
                    filePath = filePath.replace(".provider", "");
                Uri uri = Uri.parse(filePath);
                String pathString = uri.getPath();
                if (pathString != null) {
                    File photoFile = new File(pathString);
                    deleteRecursive(photoFile);
                }
            } else {
                File photoFile = new File(filePath);
                deleteRecursive(photoFile);
            }
        }catch (Exception e){ e.printStackTrace();}
    }
    public static void deleteRecursive(List<Uri> uri){
            for (Uri u: uri) {
                deleteRecursive(u.toString());
            }
    }
}
