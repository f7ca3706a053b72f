/*
 * Static helpers shared across the app: string, byte and date conversions, dp/px math, Wi-Fi and
 * content-URI lookups, and file handling for photos and records kept on external storage.
 * getBytesFromBitmap and getBytesFromRecord build a byte frame from three parts: a 4-byte
 * big-endian length from intToByteArray, a UTF-8 tag, and the media bytes from readBitmap or
 * readRecord. byteArrayToInt and byteArrayToString are the matching readers for the first two
 * parts. writeBitmap stores a byte array at a path relative to external storage after a
 * canonical-path check, then runs decodeFile. No state is held besides the application context and
 * the external storage root that the methods read.
 */
package com.quatetia.adtd.adtlab.appCore.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ActionLogsDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.ActionLog;
import com.quatetia.adtd.adtlab.appCore.service.managers.FileManager;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Class with helpers methods
 */
public class Util {

    /**
     * Log tag used by the methods in this class.
     */
    public static final String TAG = "util";

    /**
     * Covers(convert) boolean string to appropriate boolean
     *
     * @param boolAsString - boolean string
     * @return true = "true", false = "false"
     */
    public static boolean getBooleanFromString(String boolAsString) {
        // The match is exact and case-sensitive, so "True" or " true" gives false, and a null
        // argument throws NullPointerException.
        return boolAsString.equals("true");
    }


    public static int byteArrayToInt(byte[] b) {
        // Big-endian decode and the inverse of intToByteArray: {0,0,1,44} gives 256+44 = 300. b[0]
        // is left unmasked because shifting by 24 pushes its sign-extended bits out. The array
        // needs at least 4 bytes, and any bytes after the fourth are ignored.
        return b[0] << 24 | (b[1] & 0xFF) << 16 | (b[2] & 0xFF) << 8 | (b[3] & 0xFF);
    }

    public static String byteArrayToString(byte[] b) {
        String text = "";
        try {
            // UTF-8 is always supported on Java, so the catch never runs in practice and the
            // result is the decoded text.
            text = new String(b, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return text;
    }

    public static byte[] stringToByteArray(String text) {
        byte[] bytes = new byte[0];
        try {
            // Returns an empty array only if the charset lookup fails, which cannot happen for
            // UTF-8.
            bytes = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    public static String dateToString(long date) {
        // Formats in the device's default time zone, so the same millis can print a different hour
        // on another device.
        return DateFormat.format("dd MMM yyyy HH:mm:ss", date).toString();
    }

    public static String dateToString(String date) {
        long longDate = System.currentTimeMillis();
        try {
            // Text that is not a whole number keeps the current time, so "abc" prints the current
            // moment instead of failing.
            longDate = Long.parseLong(date);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Log.e("NFE", "Exception = " + e.getMessage());
        }
        return DateFormat.format("dd MMM yyyy HH:mm:ss", longDate).toString();
    }

    public static int dpToPx(int dp) {
        // The result is cast to int, which truncates: 10 dp at density 1.5 gives 15 px, and 3 dp
        // at density 1.33 gives 3 px, not 4.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, AppDTLab.Companion.getContext().getResources().getDisplayMetrics());
    }

    /**
     * Convert pixels to dp
     * @param px
     * @return dp
     */
    public static float pxToDp(int px){
        // Divides by the system's scaledDensity, which includes the user's font scale. 30 px at a
        // scaledDensity of 1.5 gives 20.0.
        return (float) px / Resources.getSystem().getDisplayMetrics().scaledDensity;
    }

    // --------------------------------------------------------------------------------
    public static byte[] getBytesFromBitmap(String photoPath) {
        // The frame is the length of the UTF-8 path, then the path itself, then the JPEG bytes.
        // For "/a.jpg" the header is 00 00 00 06. If the image cannot be decoded, readBitmap
        // throws and the method returns an empty array.
        Log.d(TAG, "getBytesFromBitmap path =" + photoPath);
        byte[] tagBytes = stringToByteArray(photoPath);
        byte[] tagLengthBytes = intToByteArray(tagBytes.length);
        try {
            ByteArrayOutputStream realBytes = new ByteArrayOutputStream();
            realBytes.write(tagLengthBytes);
            realBytes.write(tagBytes);
            realBytes.write(readBitmap(photoPath));
            return realBytes.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    public static byte[] getBytesFromBitmap(String photoPath, String photoUuid) {
        // Same frame layout, but the tag is the UUID while the pixels still come from photoPath.
        byte[] tagBytes = stringToByteArray(photoUuid);
        byte[] tagLengthBytes = intToByteArray(tagBytes.length);
        try {
            ByteArrayOutputStream realBytes = new ByteArrayOutputStream();
            realBytes.write(tagLengthBytes);
            realBytes.write(tagBytes);
            realBytes.write(readBitmap(photoPath));
            return realBytes.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    /**
     * Unlike the bitmap variants, the payload is the file's raw bytes, read by readRecord without
     * re-encoding.
     */
    public static byte[] getBytesFromRecord(String recordPath) {
        byte[] tagBytes = stringToByteArray(recordPath);
        byte[] tagLengthBytes = intToByteArray(tagBytes.length);
        try {
            ByteArrayOutputStream realBytes = new ByteArrayOutputStream();
            realBytes.write(tagLengthBytes);
            realBytes.write(tagBytes);
            realBytes.write(readRecord(recordPath));
            return realBytes.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new byte[0];
    }


    public static boolean hasWiFiConnection(Context context) {
        // Returns true only when all three conditions hold: the nearby-sync preference is on, the
        // Wi-Fi radio is enabled, and the active network is of Wi-Fi type. Every other case falls
        // through and returns false.
        if (SharedPreferenceHelper.isNearbySyncEnabled(context)) {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            ConnectivityManager mgrConn = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = mgrConn.getActiveNetworkInfo();
            if (activeNetwork != null && WifiManager.WIFI_STATE_ENABLED == wifi.getWifiState() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                Log.d(TAG, "Wifi is now enabled");
                return true;
            } else {
                Log.e(TAG, "activeNetwork == null");
            }
        } else {
            Log.e(TAG, "wifiSyncEnabled = false");
        }
        return false;
    }


    /**
     * Returns newPath's absolute path once decoding succeeds. It returns oldPath when the bitmap
     * cannot be decoded or an exception is thrown before the target file is chosen.
     */
    public static String decodeFile(String oldPath, int desiredWidth, int desiredHeight, String newPath) {
        Log.d(TAG, "Util decodeFile");
        String resizedPath = null;
        Bitmap decodedBitmap;
        Bitmap unscaledBitmap;

        try {
            Log.d(TAG, "ScalingUtilities.decodeFile");
            unscaledBitmap = ScalingUtilities.decodeFile(oldPath, desiredWidth, desiredHeight,
                    ScalingUtilities.ScalingLogic.FIT);
            // A null result means ScalingUtilities could not decode oldPath, so no file is written
            // and oldPath is returned.
            if (unscaledBitmap == null) {
                Log.e(TAG, "unscaledBitmap == null");
            } else {
                // A second resize happens only when the decoded bitmap is still larger than the
                // box in either dimension. Otherwise the decoded bitmap is written as it is.
                if (!(unscaledBitmap.getWidth() <= desiredWidth
                        && unscaledBitmap.getHeight() <= desiredHeight)) {
                    Log.d(TAG, "!(unscaledBitmap.getWidth() <= desiredWidth");
                    decodedBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmap,
                            desiredWidth, desiredHeight,
                            ScalingUtilities.ScalingLogic.FIT);
                } else {
                    decodedBitmap = unscaledBitmap;
                    Log.d(TAG, "ELSE !(unscaledBitmap.getWidth() <= desiredWidth");
                }
                File scaled = new File(newPath);
                Log.d(TAG, "oldPath=" + oldPath);
                Log.d(TAG, "newPath=" + newPath);
                // The path is recorded before the write, so a failed write below still returns
                // newPath.
                resizedPath = scaled.getAbsolutePath();
                try {
                    FileOutputStream fout = new FileOutputStream(scaled);
                    try {
                        // The output is always JPEG at quality 100, whatever extension newPath
                        // has.
                        decodedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                        fout.flush();
                    } finally {
                        fout.close();
                    }
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "FileNotFoundException" + e);
                    e.printStackTrace();

                } catch (Exception e) {
                    Log.e(TAG, "Exception" + e);
                    e.printStackTrace();

                }
                // Frees the pixel memory of the bitmap that was written. When no second resize
                // happened, this is the same object as unscaledBitmap.
                decodedBitmap.recycle();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception" + e);
            e.printStackTrace();
        }
        if (resizedPath == null) {
            return oldPath;
        } else {
            return resizedPath;
        }
    }

    public static byte[] readBitmap(String path) throws IOException {
        BitmapFactory.Options bmfOptions = new BitmapFactory.Options();
        bmfOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // The path is joined by plain string concatenation, so it must begin with a separator:
        // "/x.jpg" works, but "x.jpg" points at a sibling of the storage root.
        Bitmap bitmap = BitmapFactory.decodeFile((Environment.getExternalStorageDirectory().getAbsolutePath()+path), bmfOptions);
        if (bitmap == null) {
            throw new IOException("Cannot decode bitmap: " + path);
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The image is re-encoded at JPEG quality 75, so the result is not the original file's
        // bytes and is usually smaller.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);
        return stream.toByteArray();
    }

    public static byte[] readRecord(String path) throws IOException {
        // File(parent, child) adds the separator itself, unlike readBitmap's concatenation.
        File receivedFile = new File(Environment.getExternalStorageDirectory(), path);
        return readFile(receivedFile);
    }

    public static byte[] intToByteArray(int value) {
        byte[] result = new byte[4];
        // Big-endian order, with the most significant byte first: 300 becomes {0,0,1,44}.
        result[0] = (byte) (value >>> 24);
        result[1] = (byte) (value >>> 16);
        result[2] = (byte) (value >>> 8);
        result[3] = (byte) (value);
        return result;
    }

    public static byte[] readFile(File file)
            throws IOException {
        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
        try {
            long length = randomAccessFile.length();
            // A length of 2^31 or more does not survive the int cast (2^31 becomes negative), so
            // the mismatch check rejects any file that cannot fit in one array.
            int size = (int) length;
            if (size != length) {
                throw new IOException("File size >= 2 GB");
            }
            byte[] result = new byte[size];
            // Throws EOFException if the file is shorter than the length read above. The finally
            // block closes the file either way.
            randomAccessFile.readFully(result);
            return result;
        } finally {
            randomAccessFile.close();
        }
    }

    public static boolean writeBitmap(byte[] bitmapBytes, String path) {
        Log.d(TAG, "writeBitmap path =" + path);
        try {
            // The temporary file "tmp.png" goes in the same folder as path. A path without a
            // separator makes the substring on the next line throw
            // StringIndexOutOfBoundsException, which the IOException catch does not handle.
            int lastSlash = path.lastIndexOf(File.separator);
            String tempPath = path.substring(0, lastSlash+1) + "tmp.png";
            String folder = path.substring(0, path.lastIndexOf(File.separator));
            File newfolder = new File(Environment.getExternalStorageDirectory(), folder);
            File receivedFile = new File(Environment.getExternalStorageDirectory(), path);
            // The check comes before mkdir and the write, so a path with ".." segments or links
            // that resolve outside external storage writes nothing and returns false.
            if (!isInsideExternalStorage(receivedFile)) {
                Log.e(TAG, "writeBitmap path is outside external storage: " + path);
                return false;
            }
            // mkdir creates only the last folder level, so the parent folders must already exist
            // or the FileOutputStream below fails with FileNotFoundException.
            newfolder.mkdir();
            BufferedOutputStream streamOut = new BufferedOutputStream(new FileOutputStream(receivedFile));
            try {
                streamOut.write(bitmapBytes);
                streamOut.flush();
            } finally {
                streamOut.close();
            }
            // The resized copy is written to tmp.png and deleted on the next lines, so the file
            // left in storage is the original bytes.
            decodeFile(receivedFile.getAbsolutePath(), 500, 500, Environment.getExternalStorageDirectory().getAbsolutePath()+tempPath);
            File temp = new File(Environment.getExternalStorageDirectory(), tempPath);
            temp.delete();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
    private static boolean isInsideExternalStorage(File file) throws IOException {
        // Canonical paths resolve "." and ".." segments and symbolic links on both sides before
        // the comparison.
        String base = Environment.getExternalStorageDirectory().getCanonicalPath();
        String target = file.getCanonicalPath();
        // The trailing separator stops a sibling such as "/base2/x" from matching the base
        // "/base".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }
    // --------------------------------------------------------------------------------

    public static void copyTempOrderFiles(String tempOrderUid, String order_uid) {
        // The temp image folder must exist. Otherwise listFiles returns null and the size log
        // throws NullPointerException.
        File tempPath = new File(FileManager.FILES_DIRECTORY("temp_orders" + File.separator + "order" + tempOrderUid));
        File targetPath = new File(FileManager.FILES_DIRECTORY("order" + order_uid));
        Log.e(TAG, "tempPath = " + tempPath.getAbsolutePath());
        Log.e(TAG, "targetPath = " + targetPath.getAbsolutePath());

            Log.e(TAG, "Size images before copy from temp folder " + tempPath.listFiles().length);



        File tempRecordsPath = new File(FileManager.FILES_DIRECTORY("temp_orders_records" + File.separator + "order_record" + tempOrderUid));
        File targetRecordsPath = new File(FileManager.FILES_DIRECTORY("order_record" + order_uid));


        CopyFilesHelper copyFilesHelper = new CopyFilesHelper();

        // The temp folders are deleted only after both copies succeed. If either copy throws, the
        // remaining steps are skipped and the temp files stay in place.
        try {
            copyFilesHelper.copyDirectory(tempPath, targetPath);
            copyFilesHelper.copyDirectory(tempRecordsPath, targetRecordsPath);
            CopyFilesHelper.deleteRecursive(tempPath);
            CopyFilesHelper.deleteRecursive(tempRecordsPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Also needs the target folder to exist after the copy, for the same listFiles reason.
        Log.e(TAG, "Size images after copy from temp folder " + targetPath.listFiles().length);
    }

    /**
     * Ids of local rows are numbers kept as text; an id that is not a number is logged as -1.
     */
    public static void newActionLog(String tag, String elementId, String description, int isAdminAction, int syncSessionId) {
        int id;
        try {
            // Integer.parseInt throws NumberFormatException for null as well as for text like
            // "abc", so both log as -1.
            id = Integer.parseInt(elementId);
        } catch (NumberFormatException e) {
            id = -1;
        }
        newActionLog(tag, id, description, isAdminAction, syncSessionId);
    }

    public static void newActionLog(String tag, int elementId, String description, int isAdminAction, int syncSessionId) {
        // Stamps the entry with the current time and stores it through the shared data source
        // singleton.
        ActionLog actionLog = new ActionLog(-1, tag, elementId, description, System.currentTimeMillis(), isAdminAction, syncSessionId);
        ActionLogsDataSource.getInstance().createActionLog(actionLog);
    }

    // Values outside the int range with more than 9 digits are reduced to their trailing digits
    public static int longToInt(long length) {
        // Only values outside the int range are trimmed; in-range values are cast unchanged.
        if (length < Integer.MIN_VALUE || length > Integer.MAX_VALUE) {
            String sLength = String.valueOf(length);
            int iLength = sLength.length();
            if ( iLength > 9){
                String sHalfLength = "";
                int halfPoint = iLength/2;
                // Keeps the characters after position halfPoint. For 12345678901 (11 digits),
                // halfPoint is 5, so the result is "78901" → 78901. For -3000000000, the sign
                // counts as a character and the result is "00000" → 0.
                sHalfLength = sLength.substring(halfPoint+1, iLength);
                return Integer.valueOf(sHalfLength);
            } else {
                throw new IllegalArgumentException
                        (length + " cannot be cast to int without changing its value.");
            }

        }
        return (int) length;
    }


    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            Log.v("getRealPathFromURI", "uri = " + contentUri.toString());
            Log.v("getRealPathFromURI", "contentUri.getAuthority = " + contentUri.getAuthority());
            String[] proj = { MediaStore.Images.Media.DATA };
            // The query asks only for the MediaStore DATA column.
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            if (cursor == null) {
                return "";
            }
            // A URI without a DATA column makes this throw IllegalArgumentException, which is
            // caught, and the method returns "". A missing cursor or an empty result also returns
            // "".
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (!cursor.moveToFirst()) {
                return "";
            }
            return cursor.getString(column_index);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the cursor on every exit, including the early returns.
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    public static String getRealRecordPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            // The images DATA constant resolves to the shared MediaColumns data column, so this
            // query also works for non-image media URIs.
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            if (cursor == null) {
                return "";
            }
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (!cursor.moveToFirst()) {
                return "";
            }
            return cursor.getString(column_index);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    public static void saveBitmapToFile(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            try {
                out = new FileOutputStream(path);
                // Always writes JPEG at quality 100, whatever extension path has. A null bitmap
                // throws NullPointerException, which is caught below.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }

    }

    public static void setMarqueeSpeed(TextView tv, float speed) {

        if (tv != null) {
            try {
                Field f;
                // AppCompatTextView subclasses TextView, which declares mMarquee
                if (tv instanceof AppCompatTextView) {
                    // Goes up one class level on the assumption that the direct superclass of an
                    // AppCompatTextView declares mMarquee, as TextView does.
                    f = tv.getClass().getSuperclass().getDeclaredField("mMarquee");
                } else {
                    f = tv.getClass().getDeclaredField("mMarquee");
                }

                if (f != null) {
                    f.setAccessible(true);
                    // The marquee object exists only once scrolling has started, so the call has
                    // no effect if it is made before the marquee runs.
                    Object marquee = f.get(tv);

                    if (marquee != null) {
                        String fieldName = "mScrollUnit";
                        // The speed field is named mPixelsPerMs on Lollipop and later, and
                        // mScrollUnit before that.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            fieldName = "mPixelsPerMs";
                        }
                        Field mf = marquee.getClass().getDeclaredField(fieldName);
                        mf.setAccessible(true);
                        mf.setFloat(marquee, speed);
                    }
                } else {
                    Log.e("Marquee", "mMarquee object is null.");
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static File createImageFile(Context context) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String fileName = timeStamp + "_";
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile inserts random digits between the prefix and ".jpg", so two calls in the
        // same second still get different names. A null storageDir makes it use the default
        // temporary directory.
        return File.createTempFile(fileName, /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */
        );
    }

    public static void grantUriPermissionToIntent(Context context, Intent intent, Uri uri) {
        // Grants read and write access to every app whose activity can resolve the intent, so
        // whichever app handles it can use the uri.
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    public static double getCurrentDateInServerFormat() {
        return getDateInServerFormat(System.currentTimeMillis());
    }

    public static double getDateInServerFormat(long millis) {
        // Converts to seconds and keeps the milliseconds as a fraction: 1500 ms gives 1.5.
        return millis / 1000.0;
    }

    public static String getHexColor(int color) {
        // Drops the alpha byte and pads to six hex digits: 0xFF00FF00 gives "#00FF00", and
        // 0x0000FF gives "#0000FF".
        return String.format("#%06X", (0xFFFFFF & color));
    }

    public static int booleanToInt(boolean value) {
        return value ? 1 : 0;
    }

    public static boolean intToBoolean(int value) {
        // Only 1 maps to true; 0, 2 and -1 all give false.
        return value == 1;
    }

    public static String getSkuTitle(String sku) {
        if (sku==null || sku.isEmpty()) return "";
        int index = sku.indexOf("(");
        String skuTitle = sku;
        //remove id in sku
        if (index != -1) {
            // Cuts at the first "(", so "Blue shirt (123)" gives "Blue shirt " with the trailing
            // space kept. A sku with no parenthesis is returned whole.
            skuTitle = sku.substring(0, sku.indexOf("("));
        }
        return skuTitle;
    }
}
