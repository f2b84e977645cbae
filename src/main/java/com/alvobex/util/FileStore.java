package com.alvobex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's files: one storage directory under the app's files, where pictures (avatars, circle
 * icons and covers, chat photos and their thumbnails, shared snapshots) are kept under their full
 * paths. The callers name that one directory in several ways; every getter returns it.
 */
public class FileStore {
    private static final int THUMBNAIL_SIZE = 300;
    private static File storageDir;

    public static void init(Context context) {
        storageDir = context.getExternalFilesDir(null);
        if (storageDir == null) {
            storageDir = context.getFilesDir();
        }
        storageDir.mkdirs();
    }

    public static String getDirectory() {
        return storageDir.getAbsolutePath() + "/";
    }

    public static String getImageDir() {
        return getDirectory();
    }

    public static String getMediaDir() {
        return getDirectory();
    }

    public static String getCacheDir() {
        return getDirectory();
    }

    public static String getCachePath() {
        return getDirectory();
    }

    public static String getCachePrefix() {
        return getDirectory();
    }

    public static String getBasePath() {
        return getDirectory();
    }

    public static String getThumbDir() {
        return getDirectory();
    }

    public static String getOriginalImageDir() {
        return getDirectory();
    }

    public static String getStorageDir() {
        return getDirectory();
    }

    public static boolean exists(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean fileExists(String path) {
        return exists(path);
    }

    /** Writes the bitmap as PNG to the full path; a null bitmap writes nothing. */
    public static void saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Logger2.error("FileStore", "save " + path + " failed: " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** The bitmap after a JPEG round trip at quality 80, as it is sent for upload. */
    public static Bitmap compress(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bytes);
        byte[] data = bytes.toByteArray();
        Bitmap compressed = BitmapFactory.decodeByteArray(data, 0, data.length);
        return compressed != null ? compressed : bitmap;
    }

    /** Scales so the longer side is at most 300 pixels, keeping the ratio. */
    public static Bitmap createThumbnail(Bitmap bitmap) {
        return ImageUtils.scaleBitmap(bitmap, THUMBNAIL_SIZE);
    }

    /** The largest centred circle of the bitmap, transparent outside. */
    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
        return output;
    }
}
