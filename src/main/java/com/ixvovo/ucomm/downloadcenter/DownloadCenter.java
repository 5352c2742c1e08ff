package com.ixvovo.ucomm.downloadcenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.ixvovo.ucam.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The decorative resources (frames, manga frames) the app ships as assets under
 * "<category>/<category>/<name>", and the entry to the resource centre. With
 * RESOURCE_DOWNLOAD_ON, item 0 of every list is the resource-centre tile.
 */
public class DownloadCenter {
    private static final String TAG = "DownloadCenter";

    public static boolean RESOURCE_DOWNLOAD_ON = true;
    /** Where resources fetched by the resource centre would be kept. */
    public static String DOWNLOAD_DIRECTORY = Environment.getExternalStorageDirectory().getPath()
            + "/download/resource/";
    /** Name of the resource-centre tile at item 0; it names no asset. */
    static final String RESOURCE_CENTER_ITEM = "resource_center";

    private static String sFileName;

    public interface OnLoadCallback {
        void onLoadComplete(String[] names);
    }

    public static void loadFrame(Context context, OnLoadCallback callback) {
        load(context, "frame", callback);
    }

    public static void loadMangaFrame(Context context, OnLoadCallback callback) {
        load(context, "mangaframe", callback);
    }

    /** The shipped resource names of a category, sorted. */
    static List<String> listAssets(Context context, String category) {
        List<String> names = new ArrayList<String>();
        try {
            String[] files = context.getAssets().list(category + "/" + category);
            if (files != null) {
                names.addAll(Arrays.asList(files));
            }
        } catch (IOException e) {
            LogUtils.error(TAG, "cannot list " + category, e);
        }
        Collections.sort(names);
        return names;
    }

    /** Lists the category and answers on the UI thread. */
    private static void load(Context context, String category, final OnLoadCallback callback) {
        List<String> names = listAssets(context, category);
        if (RESOURCE_DOWNLOAD_ON) {
            names.add(0, RESOURCE_CENTER_ITEM);
        }
        final String[] result = names.toArray(new String[names.size()]);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onLoadComplete(result);
            }
        });
    }

    /**
     * The picture of a resource: a file when the name is a path, else the shipped asset. Null for
     * the resource-centre tile or a name that cannot be read.
     */
    public static Bitmap thumbNameToBitmap(Context context, String name, String category) {
        if (name == null || RESOURCE_CENTER_ITEM.equals(name)) {
            return null;
        }
        if (name.startsWith("/")) {
            return BitmapFactory.decodeFile(name);
        }
        InputStream is = null;
        try {
            is = context.getAssets().open(category + "/" + category + "/" + name);
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            LogUtils.error(TAG, "cannot read " + name, e);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }

    /** Opens the resource centre on the category. */
    public static void openResourceCenter(Context context, String category) {
        Intent intent = new Intent(context, ResourceCenterActivity.class);
        intent.putExtra(ResourceCenterActivity.EXTRA_CATEGORY, category);
        context.startActivity(intent);
    }

    /** The file of the frame last laid over a full-size picture. */
    public static void setFileName(String fileName) {
        sFileName = fileName;
    }

    public static String getFileName() {
        return sFileName;
    }
}
