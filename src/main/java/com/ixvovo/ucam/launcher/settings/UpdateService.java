/*
 * Runs one APK download at a time on a background thread. onStartCommand turns away a start with
 * no data URI, or one that arrives while mIsDownloading is set. Otherwise it downloads the file,
 * hands it to the installer and stops with its own start id. download writes to a .tmp file beside
 * the target and renames it only after the byte count matches the advertised length, so the target
 * name only ever receives a whole download.
 */
package com.ixvovo.ucam.launcher.settings;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.UiUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update APK whose URL is the data of the starting intent into DIRECTORY and
 * offers it for install once it is whole. The file is named as CheckVersion looks for it: the
 * URL's text after its last '=', or after its last '/' when it has no '='.
 */
public class UpdateService extends Service {
    private static final String TAG = "UpdateService";

    /**
     * Static, so one flag covers every start in the process. It is set on the main thread and
     * cleared on the worker in a finally block, so a failed download still lets the next request
     * through.
     */
    public static boolean mIsDownloading = false;
    public static final String DIRECTORY = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final Uri url = intent == null ? null : intent.getData();
        if (url == null || mIsDownloading) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        mIsDownloading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File apk = download(url.toString());
                    if (apk != null) {
                        UiUtils.installApp(UpdateService.this, apk.getPath());
                    }
                } finally {
                    mIsDownloading = false;
                    // stopSelf with this start id stops the service only if no later start has
                    // arrived since.
                    stopSelf(startId);
                }
            }
        }).start();
        return START_NOT_STICKY;
    }

    /**
     * Example: a URL ending "?file=ucam.apk" or "/apk/ucam.apk" gives "ucam.apk". With neither
     * character, cut stays -1 and the whole trimmed URL is the name.
     */
    static String fileNameOf(String url) {
        int cut = url.lastIndexOf('=');
        if (cut < 0) {
            cut = url.lastIndexOf('/');
        }
        return url.substring(cut + 1).trim();
    }

    /** The downloaded file, or null when the download failed or came short. */
    private File download(String url) {
        File target = new File(DIRECTORY + fileNameOf(url));
        File part = new File(target.getPath() + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtils.error(TAG, "download answered " + connection.getResponseCode() + ": " + url);
                return null;
            }
            // This is -1 when the server sends no length, and then the size check below is
            // skipped.
            long length = connection.getContentLength();
            long written = 0;
            target.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    written += n;
                }
            } finally {
                out.close();
                in.close();
            }
            // Example: with a length of 5000000 but 4800000 bytes read, the stream ended early, so
            // the partial .tmp file is deleted.
            if (length >= 0 && written != length) {
                LogUtils.error(TAG, "download came short: " + written + " of " + length);
                part.delete();
                return null;
            }
            return part.renameTo(target) ? target : null;
        } catch (Exception e) {
            LogUtils.error(TAG, "download failed: " + url, e);
            part.delete();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
