/*
 * Checks an update server for a newer build of the running package and reports the results to the
 * caller through a Handler. toUpdate, toUpdateManually, checkEvent and checkHotApp each store the
 * given Handler in mHandler and start a worker thread. The update path runs toUpdate, then
 * connectToNewServer, then update, and posts GOTO_UPDATE messages. The static mIsManualUpdate flag
 * marks a check the user asked for: it skips the one-day throttle, gets a reply on each path, and
 * is cleared once that reply is sent. getEvent and getHotApp post messages 3 and 4 with an event
 * url and an availability flag.
 */
package com.ixvovo.ucam.launcher.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.mipush.MiPushUtils;
import com.ixvovo.ucam.settings.CameraSettings;
import com.ixvovo.ucam.utils.AppUtils;
import com.ixvovo.ucam.utils.Utils;
import com.ixvovo.ucam.variant.Build;

import java.io.File;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CheckVersion {
    @SuppressWarnings("unused")
    private static final String TAG = "CheckVersion";
    /**
     * Message what code for every update result. Its obj is a String: either a status text ready
     * to show, or a file path or download url joined to the update description by "#".
     */
    public static final int GOTO_UPDATE = 1;

    /**
     * Default shared preferences, loaded on the worker thread only for automatic checks, where
     * lastUpdateTime is read.
     */
    private SharedPreferences mPreferences;

    /**
     * Compared in toUpdate with the stored lastUpdateTime to decide whether an automatic check is
     * due.
     */
    private static final long updateTime = 24*60*60*1000;  //1 day

    private static final String mURLExternal = "http://www.update-host.example/downloads/android/";
    private static final String mNewURL = "http://www.update-host.example/api/version.php";
    /**
     * Static, so one manual request is seen by every instance and thread. toUpdateManually sets
     * it, and it goes back to false as soon as a manual check posts its reply.
     */
    private static boolean mIsManualUpdate = false;

    public static String mUpdateServer = "http://www.update-host.example/downloads/android/";
    public static final String EXTENSION = ".apk";

    /**
     * makeApkName joins APKNAME, the release filesuffix, the trimmed version and EXTENSION to form
     * the apk file name.
     */
    public static final String APKNAME = "UCam-";

    /**
     * getEvent sends a GET here, and only a 200 body is scanned for get_url.
     */
    private static final String EVENT_URL = "http://www.update-host.example:9978/ucam/api/get_activities/";

    /**
     * getHotApp only checks that a GET here answers 200; the body is never read.
     */
    public static final String HOT_APP_URL = "http://www.partner-host.example:9978/resource/recommendation/ucam-app/";

    // Extracts the relative "get_url" value from the event response
    private static final Pattern EVENT_URL_PATTERN = Pattern.compile("\"get_url\"\\s*:\\s*\"(\\S*?)\"");

    /**
     * Target of every posted message. This one field is shared by toUpdate, checkEvent and
     * checkHotApp, so each worker posts to the handler passed by the latest of those calls on this
     * instance.
     */
    private Handler mHandler;
    /**
     * Maps an installed package name to the module name sent to the server and to the suffix of
     * the apk file name. Entries may share values: the docomo and KDDI test entries reuse the
     * packages of their non-test twins, and UCamPro and UCamMZ share the module name "UCam-Pro"
     * but differ in suffix.
     */
    public enum Release {
        UCam      (".ucam",    "UCam",               ""),
        UCamPro   (".ucampro", "UCam-Pro",           "pro-"),
        UCamMZ   (".ucammz", "UCam-Pro",           "mz-"),
        UCamDocomo(".ucamdo",  "UCam-docomo",        "docomo-"),
        UCamKDDI  (".ucamsn",  "UCam-kddi",          "kddi-"),
        UCamTablet(".ucamtablet","UCam-Tablet",      "tablet-"),
        UCamTabletPro(".ucamtabletpro","UCam-Tablet-Pro", "tabletpro-"),
        UCamDocomoTest   (".ucamdo", "UCam-docomo-test",      "docomo-test-"),
        UCamKDDITest     (".ucamsn", "UCam-kddi-test",        "kddi-test-");

        public final String pkgname;
        public final String modulename;
        public final String filesuffix;

        /**
         * pkg is the part after "com.ixvovo"; for example ".ucamdo" gives pkgname
         * "com.ixvovo.ucamdo".
         */
        Release(String pkg, String m, String suffix) {
            this.pkgname = "com.ixvovo"+pkg;
            this.modulename = m;
            this.filesuffix = suffix;
        }
        
        /**
         * Returns the entry whose pkgname equals pkg. When Build.TEST_VERSION is on, the test
         * entries are searched first, so "com.ixvovo.ucamdo" resolves to UCamDocomoTest. Otherwise
         * the scan runs in declaration order and returns UCamDocomo, which comes before its test
         * twin. An unknown package throws RuntimeException.
         */
        public static Release fromPkg(String pkg) {
            if (Build.TEST_VERSION.isOn()) {
                for (Release v : tests()) {
                    if (v.pkgname.equals(pkg)) {
                        return v;
                    }
                }
            }
            for (Release v : values()) {
                if (v.pkgname.equals(pkg)) {
                    return v;
                }
            }
            throw new RuntimeException(pkg + " is not a valid Release enum");
        }
        
        /**
         * Lists only the entries that duplicate another entry's package, so that they win in test
         * builds.
         */
        private static Release[] tests() {
            return new Release[] {
                    UCamDocomoTest,
                    UCamKDDITest,
            };
        }
    }
    
    /**
     * Builds the check url from the server address and the URL-encoded module name. For package
     * com.ixvovo.ucampro the query is ?name=UCam-Pro, since letters and "-" encode unchanged. It
     * is only called inside try blocks.
     */
    private static String makeCheckURL(Context context) {
        Release release = Release.fromPkg(context.getPackageName());
        return AppUtils.serverUrl(mNewURL) + "?name=" + URLEncoder.encode(release.modulename);
    }

    /**
     * For com.ixvovo.ucampro and version " 5.0 " this returns "UCam-pro-5.0.apk". The version is
     * trimmed but not otherwise checked.
     */
    private static String makeApkName(Context context, String version) {
        Release release = Release.fromPkg(context.getPackageName());
        return APKNAME + release.filesuffix + version.trim() + EXTENSION;
    }

    /**
     * Public and outside any try block, so an unknown package name throws from here to the caller.
     */
    public static final String makeUpdateURL(Context context, String version) {
        return AppUtils.serverUrl(mUpdateServer) + makeApkName(context, version);
    }

    /**
     * Sets the static flag before the worker starts, so the thread skips the throttle and reports
     * every outcome, including no network and already up to date.
     */
    public void toUpdateManually(final Context context, Handler handler) {
        mIsManualUpdate = true;
        toUpdate(context, handler);
    }

    /**
     * Compares the two strings once Version has parsed them. Any exception from parsing reaches
     * the catch block of the caller.
     */
    private static boolean isNewerVersion(String newVersion, String currentVersion) {
        return Version.fromString(newVersion).isNewerThan(Version.fromString(currentVersion));
    }

    public static boolean isInternalDownload() {
        return false;
    }

    /**
     * Runs on the worker thread started by toUpdate. It sends a POST with an empty body and 5 s
     * connect and read timeouts, parses the JSON reply, tags the device with a MiPush alias, and
     * hands the result to update. A non-200 status or any exception (network, missing JSON key,
     * version parsing) ends the check, and only a manual check then posts the no-network text.
     */
    public void connectToNewServer(Context context,
            String language, String currentVersionString, boolean timeToUpdate) {
        try {
            HttpPost postRequest = new HttpPost(makeCheckURL(context));
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
            HttpConnectionParams.setSoTimeout(httpParameters, 5000);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
            HttpResponse response = httpClient.execute(postRequest);
            if (response.getStatusLine().getStatusCode() == 200) {
                String retSrc = EntityUtils.toString(response.getEntity());
                JSONObject result = new JSONObject(retSrc);
                // The response must contain a name
                result.getString("name");
                // version, download_url and the description for the chosen language are also
                // required. getString throws JSONException when a key is missing, and that lands
                // in the catch below.
                String newVersion = result.getString("version");
                String updateinfo;
                boolean isThereNewVersion = isNewerVersion(newVersion.trim(), currentVersionString);
                String downloadUrl = result.getString("download_url");
                // Locale.getLanguage gives a lowercase code, so only Chinese locales get
                // desc_chinese and every other language gets desc_english.
                if (language.equals("zh"))
                    updateinfo = result.getString("desc_chinese");
                else
                    updateinfo = result.getString("desc_english");

                // The alias "oldversion" marks devices whose build is older than the server's; all
                // others get "newversion".
                if(isThereNewVersion) {
                    MiPushUtils.setAlias(context, "oldversion", null);
                } else {
                    MiPushUtils.setAlias(context, "newversion", null);
                }
                update(context, currentVersionString, downloadUrl,
                        updateinfo, isThereNewVersion, timeToUpdate);
            } else {
                // Automatic checks fail silently; only a check the user asked for is told.
                if (mIsManualUpdate) {
                    Resources res = context.getResources();
                    Message m = mHandler.obtainMessage(GOTO_UPDATE, res.getString(R.string.text_no_network_available));
                    mHandler.sendMessage(m);
                    mIsManualUpdate = false;
                }
            }
            httpClient.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
            if (mIsManualUpdate) {
                Resources res = context.getResources();
                Message m = mHandler.obtainMessage(GOTO_UPDATE, res.getString(R.string.text_no_network_available));
                mHandler.sendMessage(m);
                mIsManualUpdate = false;
            }
        }
    }

    /**
     * Synchronous variant that runs the same POST on the calling thread and blocks for up to the
     * two 5 s timeouts. It returns true only when a 200 reply holds a version newer than
     * currentVersionString, and false on any other status or exception. It does not touch
     * mIsManualUpdate or mHandler.
     */
    public boolean hasNewVersionOnUCamServer(Context context, String currentVersionString) {
        boolean hasNew = false;
        try {
            HttpPost postRequest = new HttpPost(makeCheckURL(context));
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
            HttpConnectionParams.setSoTimeout(httpParameters, 5000);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
            HttpResponse response = httpClient.execute(postRequest);
            if (response.getStatusLine().getStatusCode() == 200) {
                String retSrc = EntityUtils.toString(response.getEntity());
                JSONObject result = new JSONObject(retSrc);
                String newVersion = result.getString("version");
                hasNew = isNewerVersion(newVersion.trim(), currentVersionString);
            }
            httpClient.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNew;
    }

    /**
     * Stores the handler and fetches the event url on a new thread; the result arrives as message
     * 3.
     */
    public void checkEvent(Handler handler) {
        mHandler = handler;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                getEvent();
            }};
        new Thread(r).start();
    }

    /**
     * Same pattern as checkEvent; the result arrives as message 4 holding a Boolean.
     */
    public void checkHotApp(Handler handler) {
        mHandler = handler;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                getHotApp();
            }};
        new Thread(r).start();
    }
    
    /**
     * Blocks on the network and posts to mHandler, so a check method must have set mHandler before
     * this is called directly.
     */
    public void getEvent() {
        try {
            HttpGet getRequest = new HttpGet(AppUtils.serverUrl(EVENT_URL));
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
            HttpConnectionParams.setSoTimeout(httpParameters, 5000);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
            HttpResponse response = httpClient.execute(getRequest);
            // Message 3 carries the event url (or null)
            if (response.getStatusLine().getStatusCode() == 200) {
                String retSrc = EntityUtils.toString(response.getEntity());
                String url = getEventUrl(retSrc);
                Message m = mHandler.obtainMessage(3, url);
                mHandler.sendMessage(m);
            } else {
                Message m = mHandler.obtainMessage(3, null);
                mHandler.sendMessage(m);
            }
            httpClient.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
            Message m = mHandler.obtainMessage(3, null);
            mHandler.sendMessage(m);
        }
    }

    /**
     * Posts message 4 with true only for a 200 status, shutting down the client before posting. A
     * failure posts false instead, so the receiver hears back in both cases.
     */
    public void getHotApp() {
        try {
            HttpGet getRequest = new HttpGet(AppUtils.serverUrl(HOT_APP_URL));
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
            HttpConnectionParams.setSoTimeout(httpParameters, 5000);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
            HttpResponse response = httpClient.execute(getRequest);
            boolean result = false;
            if (response.getStatusLine().getStatusCode() == 200) {
                    result = true;
            }
            httpClient.getConnectionManager().shutdown();
            // Message 4 carries whether the hot app resource is available
            Message m = mHandler.obtainMessage(4, result);
            mHandler.sendMessage(m);
        } catch (Exception e) {
            e.printStackTrace();
            Message m = mHandler.obtainMessage(4, false);
            mHandler.sendMessage(m);
        }
    }

    /**
     * Returns null when no get_url is found; otherwise the first match is made absolute. For a
     * body containing "get_url" : "/act/7.html", group 1 is "/act/7.html", which is appended to
     * the fixed host and port and passed through AppUtils.serverUrl. The lazy \S*? stops at the
     * first quote, and whitespace inside the value prevents a match.
     */
    private String getEventUrl(String response) {
        String url = null;
        Matcher matcher = EVENT_URL_PATTERN.matcher(response);
        if (matcher.find()) {
            url = AppUtils.serverUrl("http://www.update-host.example:9978" + matcher.group(1));
        }
        return url;
    }

    /**
     * Picks the reply from three ordered cases, and the first match wins. For a manual check
     * timeToUpdate is always true, so every mix of downloading and newer ends in one message and
     * clears the flag. An automatic check posts only when the check is due, a newer version exists
     * and no download is running; otherwise nothing is sent.
     */
    private void update(Context context, String currentVersion, String downloadUrl,
            String updateinfo, boolean isThereNewVersion, boolean timeToUpdate) {
        // For a manual check, a running download takes precedence, so such a check never reaches
        // the download branch.
        if (UpdateService.mIsDownloading && mIsManualUpdate) {
            mIsManualUpdate = false;
            Resources res = context.getResources();
            Message m = mHandler.obtainMessage(GOTO_UPDATE,
                    res.getString(R.string.text_service_starting_notification));
            mHandler.sendMessage(m);
        } else if (timeToUpdate && isThereNewVersion &&
                !UpdateService.mIsDownloading) {
            String fileName = UpdateService.DIRECTORY + "UCam-" + downloadUrl.trim() + ".apk";
            if (!isInternalDownload()) {
                if (downloadUrl.startsWith("http://")) {
                    // Keeps what follows the last "=". A download_url ending in
                    // "?file=UCam-pro-5.0.apk" gives UpdateService.DIRECTORY + "UCam-pro-5.0.apk".
                    // With no "=", lastIndexOf is -1 and the whole url is kept.
                    String s = downloadUrl.substring(downloadUrl.lastIndexOf("=") + 1, downloadUrl.length());
                    fileName = UpdateService.DIRECTORY + s.trim();
                }           
            }
            // If the apk is already in the download directory, its path is sent; otherwise the url
            // is sent. Either way the description follows a "#".
            if (new File(fileName).exists()) {
                Message m = mHandler.obtainMessage(GOTO_UPDATE, fileName + "#" + updateinfo);
                mHandler.sendMessage(m);
            } else {
                Message m = mHandler.obtainMessage(GOTO_UPDATE, downloadUrl + "#" + updateinfo);
                mHandler.sendMessage(m);
            }
            mIsManualUpdate = false;
        } else if (mIsManualUpdate && !isThereNewVersion) {
            Resources res = context.getResources();
            Message m = mHandler.obtainMessage(GOTO_UPDATE, res.getString(R.string.already_update));
            mHandler.sendMessage(m);
            mIsManualUpdate = false;
        }
    }

    /**
     * Stores the handler and starts a worker thread. A manual check is always due. An automatic
     * one is due only when more than updateTime has passed since lastUpdateTime, which defaults to
     * 0, so a first check with no stored value is due. For example, a last check at T ms is due
     * once now exceeds T + 86,400,000. The server is queried even when the check is not due, and
     * update then stays silent.
     */
    public void toUpdate(final Context context, Handler handler) {
        mHandler = handler;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    boolean timeToUpdate = false;
                    if (mIsManualUpdate) {
                        timeToUpdate = true;
                    } else {
                        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                        // Runs before lastUpdateTime is read from the same preferences.
                        CameraSettings.upgradeGlobalPreferences(mPreferences);

                        long lastUpdateTime = mPreferences.getLong("lastUpdateTime", 0);
                        if (lastUpdateTime + updateTime < System.currentTimeMillis()) {
                            timeToUpdate = true;
                        }
                    }

                    String currentVersionString = Utils.getPackageVersion(context);
                    String language = Locale.getDefault().getLanguage();
                    connectToNewServer(context, language,
                            currentVersionString, timeToUpdate);
                } catch (Exception e) {
                    // Failures before the request, such as reading the package version, arrive
                    // here, and only a manual check is told.
                    if (mIsManualUpdate) {
                        Resources res = context.getResources();
                        Message m = mHandler.obtainMessage(GOTO_UPDATE, res.getString(R.string.text_no_network_available));
                        mHandler.sendMessage(m);
                        mIsManualUpdate = false;
                    }
                    e.printStackTrace();
                }
            }
        };
        new Thread(r).start();
    }
}
