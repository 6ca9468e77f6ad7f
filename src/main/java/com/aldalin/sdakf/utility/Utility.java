package com.aldalin.sdakf.utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.aldalin.sdakf.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Saves items into getExternalFilesDir(Pictures)/<app_name>/Images or /GIF, names them, and tells
 * whether a sharing target app is installed.
 */
public class Utility {

    /** The last path segment of a remote URL, without its query. */
    public static String getFileName(String url) {
        return Uri.parse(url).getLastPathSegment();
    }

    /** The name of a local file; for a saved item it equals getFileName of its URL. */
    public static String getLocalFileName(String path) {
        return new File(path).getName();
    }

    /** Writes the bitmap as a JPEG into the Images folder. With no bitmap it leaves no file. */
    public static void saveImage(Context context, Bitmap bitmap, String name) {
        if (bitmap == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(new File(folder(context, "Images"), name))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            Toast.makeText(context, "Saved successfully!!", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the GIF at url into the GIF folder off the UI thread, then tells "REFRESH_GIF"
     * receivers. Until complete, the download is a part file of its own, removed if cut short.
     */
    public static void saveGIFfile(Context context, String url, String name) {
        new Thread(() -> {
            File gif = new File(folder(context, "GIF"), name);
            File part = new File(gif.getPath() + "." + Thread.currentThread().getId() + ".part");
            try (InputStream in = new URL(url).openStream();
                 FileOutputStream out = new FileOutputStream(part)) {
                byte[] data = new byte[2048];
                int count;
                while ((count = in.read(data)) != -1) {
                    out.write(data, 0, count);
                }
            } catch (IOException e) {
                e.printStackTrace();
                part.delete();
                return;
            }
            part.renameTo(gif);
            new Handler(Looper.getMainLooper()).post(() -> {
                Toast.makeText(context, "Saved successfully!!", Toast.LENGTH_LONG).show();
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("REFRESH_GIF"));
            });
        }).start();
    }

    public static boolean appInstalledOrNot(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static File folder(Context context, String kind) {
        File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name) + "/" + kind);
        dir.mkdirs();
        return dir;
    }
}
