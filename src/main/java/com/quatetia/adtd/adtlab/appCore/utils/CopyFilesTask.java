/*
 * Moves two folder pairs in the background. It resolves four directories, creating any that are
 * missing, then copies the first into the second and the third into the fourth, and finally
 * deletes the two sources. Any IOException, including a directory that could not be created, is
 * logged and ends the run. Sources are therefore deleted only after both copies finish.
 */
package com.quatetia.adtd.adtlab.appCore.utils;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.service.managers.FileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyFilesTask extends AsyncTask<Void, Void, Void> {


    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // Array order matters: indexes 0 and 2 are the sources and 1 and 3 the targets, as
            // built by getDirectories.
            File[] directories = getDirectories();
            for (int i = 0; i < directories.length; i++)
                Log.d("my_logs", "directories[" + i + "] = " + directories[i]);
            // makeDirectory returns null when mkdirs fails. Any null is turned into an IOException
            // here, before copyDirectory would dereference it.
            for (File directory : directories)
                if (directory == null) throw new IOException("Cannot create dir");
            copyDirectory(directories[0], directories[1]);
            copyDirectory(directories[2], directories[3]);
            deleteRecursive(directories[0]);
            deleteRecursive(directories[2]);
        } catch (IOException e) {Log.d("my_logs", "IOException e = " + e.toString()); e.printStackTrace();}
        return null;
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }

    /**
     * Mirrors directories by name and streams files through a 1024-byte buffer. The nested finally
     * closes the input first and still closes the output if that close throws. A failure to create
     * a directory aborts with IOException.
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
            OutputStream out = null;
            try {
                out = new FileOutputStream(targetLocation);

                // Copy the bits from InputStream to OutputStream
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                try {
                    in.close();
                } finally {
                    if (out != null) out.close();
                }
            }
        }
    }

    /**
     * Deletes children before the directory itself because only empty directories can be removed.
     * Delete results are ignored.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        }
        fileOrDirectory.delete();
    }

    /**
     * Builds, in this order: a DTLabFiles folder under the public Pictures directory, a
     * DTLab/DTLabFiles folder at the external storage root, and the "avatar" and "avatars" work
     * directories from FileManager. Each entry is null if it could not be created.
     */
    private File[] getDirectories(){

        String dtLabOnlineFiles = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES) + File.separator + "DTLabFiles";

        String dtLabFiles = Environment.getExternalStorageDirectory() + File.separator + "DTLab" + File.separator + "DTLabFiles";

        File dtLabFilesDirectoryPictures = makeDirectory(dtLabOnlineFiles);

        File dtLabFilesDirectoryExternal = makeDirectory(dtLabFiles);

        File avatarDirectoryFiles = makeDirectory(FileManager.WORK_DIRECTORY("avatar"));

        File avatarsDirectoryExternal = makeDirectory(FileManager.WORK_DIRECTORY("avatars"));

        return new File[]{dtLabFilesDirectoryPictures,
                dtLabFilesDirectoryExternal,
                avatarDirectoryFiles,
                avatarsDirectoryExternal};
    }

    /**
     * Returns an existing directory as is, a newly created one on success, or null when mkdirs
     * fails. An existing plain file at that path is also returned unchanged.
     */
    public static File makeDirectory(String dir_path){
        File dir = new File(dir_path);
        if(!dir.exists())
        {
            boolean success = dir.mkdirs();
            return (success)?dir:null;
        }
        else return dir;
    }
}
