/*
 * Caches bitmaps as PNG files in a "cache" folder under the app's internal files directory, naming
 * each file after the last path segment of a URL, with an optional prefix joined by an underscore.
 * saveBitmap creates the folder if needed and then writes the file. getBitmap rebuilds the same
 * name and decodes the file, returning null when it is absent. Both methods must build names the
 * same way, or reads will miss saved files.
 */
package com.sohu.appwidget.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtils {

    /**
     * Returns true when the directory already exists or mkdirs creates it; false stops the save.
     */
    private static boolean ensureDirExists(String path) {
        File f = new File(path);
        if (!f.exists()) {
            return f.mkdirs();
        }
        return true;
    }

    public static Bitmap getBitmap(Context context, String url, String prefix) {
        String bitmapPath = context.getFilesDir() + "/cache/";
        String bitmapName = getBitmapName(url);
        if (!TextUtils.isEmpty(prefix)) {
            bitmapName = prefix + "_" + bitmapName;
        }
        File file = new File(bitmapPath, bitmapName);
        if (file.exists()) {
            return BitmapFactory.decodeFile(file.toString());
        }
        return null;
    }

    private static String getBitmapName(String url) {
        if (TextUtils.isEmpty(url)) {
            // A null or empty url comes back unchanged, and the caller builds the file name from
            // it as is.
            return url;
        }
        // Keeps the text after the last slash, so "a/b/c.png" gives "c.png"; with no slash,
        // lastIndexOf is -1 and the whole string is kept.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    public static void saveBitmap(String url, String prefix, Bitmap bitmap, Context context) {
        Log.d("Save Bitmap", "Ready to save picture");
        String savePath = context.getFilesDir() + "/cache/";
        Log.d("Save Bitmap", "Save Path=" + savePath);
        if (!ensureDirExists(savePath)) {
            Log.d("Save Bitmap", "TargetPath isn't exist");
            return;
        }
        String bitmapName = getBitmapName(url);
        if (!TextUtils.isEmpty(prefix)) {
            bitmapName = prefix + "_" + bitmapName;
        }
        File file = new File(savePath, bitmapName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // PNG is lossless, so compress ignores the quality value 80.
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
            fos.flush();
            Log.d("Save Bitmap", "The picture is save to your phone!");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Bitmap getBitmap(Context context, String url) {
        return getBitmap(context, url, null);
    }


    public static void saveBitmap(String url, Bitmap bitmap, Context context) {
        saveBitmap(url, null, bitmap, context);
    }

}
