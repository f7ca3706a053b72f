package com.quatetia.adtd.adtlab.appCore.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.log.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images no larger than needed and scales bitmaps to a wanted size, keeping the aspect
 * ratio. How the source is fitted into the wanted size is given by {@link ScalingLogic}.
 */
public class ScalingUtilities {

    private static final String TAG = "ScalingUtilities";

    /**
     * FIT keeps the whole image: the result fits inside the wanted size and may be smaller on one
     * side. CROP fills the whole wanted size and cuts the overflowing part of the image off
     * (centred).
     */
    public enum ScalingLogic {
        CROP, FIT
    }

    /**
     * Decodes the image file at path with the largest power-of-two subsampling that still keeps
     * the bitmap at least as large as the wanted size (for FIT: as the side that limits; for
     * CROP: both sides). The result can still be up to twice the wanted size; scale it with
     * {@link #createScaledBitmap} when the exact size matters.
     *
     * @return the bitmap, or null when the file cannot be decoded
     */
    public static Bitmap decodeFile(String path, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            Log.e(TAG, "decodeFile: can not read the size of " + path);
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight,
                dstWidth, dstHeight, scalingLogic);
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Decodes the image behind uri (file or content uri) into a bitmap that fits the wanted size
     * as scalingLogic says: subsampled while decoding, then scaled down to the exact size if it is
     * still larger. A photo that carries an EXIF rotation is turned upright, since the bitmap
     * written from the result has no EXIF data.
     *
     * @return the bitmap, or null when the image cannot be read or decoded
     */
    public static Bitmap decodeFile(Uri uri, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        ContentResolver resolver = AppDTLab.Companion.getContext().getContentResolver();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream input = resolver.openInputStream(uri)) {
            if (input == null) return null;
            BitmapFactory.decodeStream(input, null, options);
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "decodeFile: can not open " + uri + ": " + e);
            return null;
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            Log.e(TAG, "decodeFile: can not read the size of " + uri);
            return null;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight,
                dstWidth, dstHeight, scalingLogic);
        Bitmap bitmap;
        try (InputStream input = resolver.openInputStream(uri)) {
            if (input == null) return null;
            bitmap = BitmapFactory.decodeStream(input, null, options);
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "decodeFile: can not decode " + uri + ": " + e);
            return null;
        }
        if (bitmap == null) return null;
        bitmap = rotateByExif(resolver, uri, bitmap);

        if (bitmap.getWidth() > dstWidth || bitmap.getHeight() > dstHeight) {
            Bitmap scaled = createScaledBitmap(bitmap, dstWidth, dstHeight, scalingLogic);
            if (scaled != bitmap) bitmap.recycle();
            bitmap = scaled;
        }

        return bitmap;
    }

    /**
     * Draws the bitmap into a new bitmap of the wanted size (FIT: the largest size with the
     * source's aspect ratio that fits inside it). The source bitmap is not recycled.
     */
    public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight,
                                            ScalingLogic scalingLogic) {
        int srcWidth = unscaledBitmap.getWidth();
        int srcHeight = unscaledBitmap.getHeight();
        Rect srcRect = calculateSrcRect(srcWidth, srcHeight, dstWidth, dstHeight, scalingLogic);
        Rect dstRect = calculateDstRect(srcWidth, srcHeight, dstWidth, dstHeight, scalingLogic);

        Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaledBitmap;
    }

    /**
     * The largest power of two the source can be divided by while it still covers the wanted size.
     * For FIT the limiting side is the one with the larger ratio source/wanted; for CROP it is the
     * one with the smaller ratio. A source smaller than the wanted size gives 1.
     */
    private static int calculateSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                                           ScalingLogic scalingLogic) {
        if (dstWidth <= 0 || dstHeight <= 0) return 1;
        float widthRatio = (float) srcWidth / dstWidth;
        float heightRatio = (float) srcHeight / dstHeight;
        float ratio = (scalingLogic == ScalingLogic.FIT)
                ? Math.max(widthRatio, heightRatio)
                : Math.min(widthRatio, heightRatio);
        int sampleSize = 1;
        while (sampleSize * 2 <= ratio) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * The part of the source that is drawn: all of it for FIT, the centred part with the wanted
     * aspect ratio for CROP.
     */
    private static Rect calculateSrcRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                                         ScalingLogic scalingLogic) {
        if (scalingLogic == ScalingLogic.CROP && dstWidth > 0 && dstHeight > 0) {
            float srcAspect = (float) srcWidth / (float) srcHeight;
            float dstAspect = (float) dstWidth / (float) dstHeight;
            if (srcAspect > dstAspect) {
                int cropWidth = Math.round(srcHeight * dstAspect);
                int left = (srcWidth - cropWidth) / 2;
                return new Rect(left, 0, left + cropWidth, srcHeight);
            } else {
                int cropHeight = Math.round(srcWidth / dstAspect);
                int top = (srcHeight - cropHeight) / 2;
                return new Rect(0, top, srcWidth, top + cropHeight);
            }
        }
        return new Rect(0, 0, srcWidth, srcHeight);
    }

    /**
     * The size of the result: the wanted size for CROP, the largest size with the source's aspect
     * ratio inside the wanted size for FIT. Never smaller than 1x1.
     */
    private static Rect calculateDstRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                                         ScalingLogic scalingLogic) {
        if (scalingLogic == ScalingLogic.FIT) {
            float srcAspect = (float) srcWidth / (float) srcHeight;
            float dstAspect = (float) dstWidth / (float) dstHeight;
            int width;
            int height;
            if (srcAspect > dstAspect) {
                width = dstWidth;
                height = Math.round(dstWidth / srcAspect);
            } else {
                width = Math.round(dstHeight * srcAspect);
                height = dstHeight;
            }
            return new Rect(0, 0, Math.max(1, width), Math.max(1, height));
        }
        return new Rect(0, 0, Math.max(1, dstWidth), Math.max(1, dstHeight));
    }

    /**
     * Turns the bitmap by the rotation in the image's EXIF data. Reading EXIF from a stream needs
     * API 24; before that only file uris are read. Without EXIF data the bitmap is returned as it
     * is.
     */
    private static Bitmap rotateByExif(ContentResolver resolver, Uri uri, Bitmap bitmap) {
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try (InputStream input = resolver.openInputStream(uri)) {
                    if (input != null) {
                        orientation = new ExifInterface(input).getAttributeInt(
                                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    }
                }
            } else if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && uri.getPath() != null) {
                orientation = new ExifInterface(uri.getPath()).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "rotateByExif: " + e);
        }

        int degrees;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) bitmap.recycle();
        return rotated;
    }
}
