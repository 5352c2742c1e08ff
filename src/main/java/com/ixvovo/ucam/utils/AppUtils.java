/*
 * Keeps the app's download-and-launch helpers for companion apps, plus a few device queries. init
 * fills the shared static tables that map download URLs to local apk names and must run first,
 * because the helpers without a Context argument use the static mContext. downloadApp queues a
 * DownApkRunnable on a fixed thread pool. The runnable fetches the apk over HTTP, saves it with
 * writeToSDCard, renames it through mUrl2File and may start the install. Failures reach the UI as
 * a toast through mHandler. The download*App methods choose between launching the installed app,
 * installing an already saved apk, or starting a new download.
 */
package com.ixvovo.ucam.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvovo.ucam.compatible.params.StorageDirectory;
import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.mail.ErrNet404MailSender;
import com.ixvovo.ucomm.stat.StatApi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

public class AppUtils {

    private static final String TAG = "AppUtils" ;
    
    /**
     * Each downloadApp call overwrites this flag. The runnables and mHandler read it when they
     * finish, so the most recent call's choice decides toasts and installs for every download
     * still pending.
     */
    private static boolean mIsShowToast = false ;
    /**
     * With ten threads, at most ten downloads run at once, and any further submissions wait in the
     * pool's queue.
     */
    public static ExecutorService executorService = Executors.newFixedThreadPool( 10 ) ;
    /**
     * Set by init, by downloadApp and by isAppInstalled when given a non-null context. Methods
     * that take no context, or ignore theirs, use this one, so one of those calls must have run
     * first.
     */
    public static Context mContext = null ;
    
    /**
     * Resolved once when the class loads; saved apks are written to and looked up in this
     * directory.
     */
    public static final String mDirectory = StorageDirectory.instance().getSystemExternalStorageDir();
    public static final int NETWORK_FAILED = 10 ;
    public static final int START_DOWNLOAD = 11 ;
    
    public static final int TYPE_BANNER_DOWNLOAD = 1 ;
    
    /**
     * Holds the URLs whose download is queued or running. It is synchronized because callers add
     * to it and pool threads remove from it.
     */
    public static List< String > mBannerDownloadList = Collections.synchronizedList( new ArrayList< String >() ) ;
    
    public static final String YCamera = "http://downloads.example:9978/resource/download/ZM3Ld5TjQS9";
    
    public static final String HOST = "http://downloads.example:9978";
    public static final String UrlHerCamera = HOST+ "/resource/download/ZM3Ld5TjQS9?source=UCam";
    public static final String LocalFileHerCamera = "Selfportrait.apk";
    
    public static final String CrazyFace = HOST + "/resource/download/nfjKnlhLe29" ;
    
    public static final String UrlCrazyFace = CrazyFace + "?source=UCam";
    public static final String LocalFileCrazyFace = "CrazyFace.apk";
    
    public static final String Url360Game = "http://api.np.mobilem.360.cn/redirect/down?sid=1755765&from=10030293" ; 
    public static final String LocalFileName360apk = "360Game.apk";
    
    public static final String Url360Shouzhu = "http://openbox.mobilem.360.cn/channel/getUrl?src=490325&app=zs" ;
    public static final String LocalFileName360shouzhuapk = "360Shouzhu.apk";
    
    public static final String UrlAnzhi = "http://m.anzhi.com/redirect.php?do=dlapk&puid=874" ;
    public static final String LocalFileNameAnzhiapk = "Anzhi.apk";
    
    
    /**
     * Index i of this list and index i of mBannerNameList describe the same banner entry; init
     * appends to both in the same order.
     */
    public static ArrayList< String > mBannerUrlList = new ArrayList< String >() ;
    /**
     * Maps each download URL to the apk file name that a finished download is renamed to; a URL
     * with no entry keeps the name taken from the URL.
     */
    public static HashMap< String , String > mUrl2File = new HashMap< String , String >() ;
    public static ArrayList< String > mBannerNameList = new ArrayList< String >() ;
    
    /**
     * Appends on every call, so calling it twice duplicates the banner list entries, while the map
     * puts just overwrite.
     */
    public static void init( Context context ){
        mContext = context ;
        mBannerNameList.add( context.getString( R.string.text_hercamera ) ) ;
        mBannerNameList.add( context.getString( R.string.text_crazyface ) ) ;
        mBannerUrlList.add(AppUtils.UrlHerCamera);
        mBannerUrlList.add(AppUtils.UrlCrazyFace);
        mUrl2File.put(UrlHerCamera, LocalFileHerCamera);
        mUrl2File.put(UrlCrazyFace, LocalFileCrazyFace);
        mUrl2File.put(Url360Game, LocalFileName360apk);
        mUrl2File.put(Url360Shouzhu, LocalFileName360shouzhuapk);
        mUrl2File.put(UrlAnzhi, LocalFileNameAnzhiapk);
    }
    
    public static void destroy(){
    }
    
    /** url on the server named by system property "ucam.server" (e.g. a stand-in), when it is set. */
    public static String serverUrl( String url ){
        String server = System.getProperty( "ucam.server" ) ;
        return server == null ? url : url.replaceFirst( "^\\w+://[^/?#]+" , server ) ;
    }
    
    /** Shows in list the given field of each object of the JSON array that url serves. */
    public static void showList( final Activity activity , final ListView list , final String url , final String field ){
        // Network I/O runs on a new thread because it may not run on the UI thread; any failure is
        // only logged and leaves the list unchanged.
        new Thread( new Runnable(){
            @Override
            public void run(){
                try {
                    JSONArray items = new JSONArray( EntityUtils.toString(
                            new DefaultHttpClient().execute( new HttpGet( url ) ).getEntity() ) ) ;
                    final ArrayList< String > names = new ArrayList< String >() ;
                    // Each element must be an object that has the field, or
                    // getJSONObject/getString throws and the whole list is dropped, not just that
                    // entry.
                    for ( int i = 0 ; i < items.length() ; i++ ){
                        names.add( items.getJSONObject( i ).getString( field ) ) ;
                    }
                    // The adapter is set through runOnUiThread because views may only be touched
                    // on the UI thread.
                    activity.runOnUiThread( new Runnable(){
                        @Override
                        public void run(){
                            list.setAdapter( new ArrayAdapter< String >( activity , android.R.layout.simple_list_item_1 , names ) ) ;
                        }
                    } ) ;
                } catch ( Exception e ){
                    LogUtils.error( TAG , "no list from " + url , e ) ;
                }
            }
        } ).start() ;
    }
    
    public static boolean isAppInstalled( String packagename , Context context ){
        
        // A null context falls back to the static mContext, which then must already be set.
        if ( context != null ){
            mContext = context ;
        }
        
        
        PackageManager pm = mContext.getPackageManager() ;
        boolean app_installed = false ;
        try{
            // getPackageInfo throws NameNotFoundException when the package is absent, and that
            // exception is what yields false.
            pm.getPackageInfo( packagename , 0 ) ;
            app_installed = true ;
        }catch( PackageManager.NameNotFoundException e ){
            app_installed = false ;
        }
        
        return app_installed ;
    }
    
    
    /**
     * Starts a background download of url unless the same URL is already queued or running. The
     * toast flag also decides whether the runnable launches the installer afterwards.
     */
    public static void downloadApp( String url , Context context , boolean isShowToast ){
        
        mContext = context ;
        mIsShowToast = isShowToast ;
        // Duplicate requests only show a toast, so one URL never has two writers on the same file.
        if ( AppUtils.mBannerDownloadList.contains( url ) ){
            if ( mIsShowToast ){
                Toast.makeText( mContext , mContext.getString( R.string.hot_app_is_downloading ) , Toast.LENGTH_LONG ).show() ;
            }
        }else{
            AppUtils.mBannerDownloadList.add( url ) ;
            executorService.submit( new DownApkRunnable( url , TYPE_BANNER_DOWNLOAD , -1 , mContext) ) ;
            if ( mIsShowToast ){
                Toast.makeText( mContext , mContext.getString( R.string.hot_app_start_download ) , Toast.LENGTH_LONG ).show() ;
            }
        }
    }
    
    /**
     * Downloads one URL on a pool thread, verifies the byte count, renames the file and optionally
     * installs it. It always clears its entry from mBannerDownloadList when done.
     */
    private static class DownApkRunnable implements Runnable{
        
        private int mType = -1 ;
        private int mIndex = -1 ;
        private String mUrl = null ;
        private Context mContext = null ;
        
        public DownApkRunnable( String url , int type , int index ,  Context context ){
            this.mType = type ;
            this.mUrl = url ;
            this.mIndex = index ;
            this.mContext = context ;
        }
        
        @Override
		public void run() {
			// The name on disk comes from the URL's last path segment, not from mUrl2File; the
			// rename below applies the mapped name.
			String fileName = AppUtils.getNameFromUrl( mUrl ) ;
			HttpClient client = new DefaultHttpClient();  
			try {
			    // The request goes through serverUrl, while mUrl, the unrewritten URL, stays the
			    // key for the map and the in-progress list.
			    HttpGet get = new HttpGet( serverUrl( mUrl ) );
			    HttpResponse response = client.execute( get );
			    int statusCode = response.getStatusLine().getStatusCode();
			    
			    LogUtils.debug(TAG, "statusCode = " + statusCode);
			    // These codes are also reported by mail on a separate thread, so the download
			    // thread is not held up. Since they are not 200, the else branch still shows the
			    // network toast.
			    if (statusCode == 404 || statusCode == 502 || statusCode == 503){
		            new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								new ErrNet404MailSender(mContext).addAttachment(null).sendMail("FromUCam", statusCode + ": " + mUrl);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
			    }
			    
			    if( HttpStatus.SC_OK == statusCode ){
			    	Log.d("Download", "fileName="+fileName+" startDownloading");
			        HttpEntity entity = response.getEntity();
			        InputStream is = entity.getContent();
			        // The returned count is 0 if storage is not mounted or the file could not be
			        // opened, which the length check below treats as a failure.
			        int arclength = AppUtils.writeToSDCard( fileName , is , mContext);
			        is.close();
			        File file = new File( mDirectory , fileName ) ;
			        String filename = AppUtils.mUrl2File.get(mUrl);
			        
			        try {
					    // Any Throwable from the statistics call is ignored, so reporting can
					    // never abort the install step.
					    StatApi.onEvent(AppUtils.mContext, "SILENT_DOWNCLICK", "silent_down_"+filename);
			        } catch (Throwable e1) {
			        	
			        }
			        
			        // With an unknown length (-1), only an empty write counts as failure.
			        // Otherwise the count must match exactly: 1000 declared and 999 written
			        // returns here, with no rename or install, while finally still runs.
			        if ( entity.getContentLength() < 0 ? arclength == 0 : entity.getContentLength() != arclength ) 
			        	return ;
			        // A mapped URL gets renamed to its fixed apk name, which is the same name the
			        // download*App methods check for on disk.
			        if(filename != null && filename != ""){
		                File rname = new File( mDirectory , filename );
		                file.renameTo(rname);
		                if ( mIsShowToast ){
		                    UiUtils.installApp(mContext,rname.getPath());
		                }
		            }else{
		            	if ( mIsShowToast ){
		            		UiUtils.installApp(mContext,file.getPath());
		            	}
		            }
			        
			    }else{
			    	// Every non-200 status, including the mailed ones, ends here.
			    	mHandler.sendEmptyMessage( NETWORK_FAILED ) ;
			    }
			} catch (Exception e) {
				mHandler.sendEmptyMessage( NETWORK_FAILED ) ;
				e.printStackTrace();
			}finally{
			    // Runs on success, early return and error alike, releasing connections and
			    // removing the URL so a later downloadApp call can retry it.
			    client.getConnectionManager().shutdown() ;
			    if ( mType == TYPE_BANNER_DOWNLOAD ){
			        AppUtils.mBannerDownloadList.remove( mUrl ) ;
			    }
			}
			
			
		}
    }
    
    /**
     * Takes the text after the last "/", percent-decodes it, then strips characters not allowed in
     * file names: "a/b/x%20y?z" gives "x y?z", then "x yz".
     */
    public static String getNameFromUrl( String url ){
        String name = url.substring( url.lastIndexOf( "/" ) + 1 ) ; 
        name=URLDecoder.decode(name);
        if(name!=null){
            name = name.replace("?","");
            name = name.replace("/","");
            name = name.replace("\\","");
            name = name.replace(":","");
            name = name.replace("*","");
            name = name.replace( "\"" , "" ) ;
            name = name.replace( "<" , "" ) ;
            name = name.replace( ">" , "" ) ;
            name = name.replace( "|" , "" ) ;
        }
        return name ;
    }
    
    /**
     * Created when the class loads and bound to that thread's Looper. Posting to it lets pool
     * threads show toasts on that thread.
     */
    private static Handler mHandler = new Handler(){
        
        @Override
        public void handleMessage( Message msg ){
            switch ( msg.what ) {
            case NETWORK_FAILED:
                if ( AppUtils.mIsShowToast ){
                    Toast.makeText( 
                            mContext , 
                            mContext.getString(R.string.sns_msg_network_unavailable) , 
                            Toast.LENGTH_LONG ).show() ; 
                }
                break;
            
            default:
                break;
            }
        }
    };
    
    
    /**
     * Copies the stream into the shared storage directory and returns the number of bytes written.
     * It returns 0 when storage is not mounted or the file cannot be created, and it rethrows
     * other IOExceptions.
     */
    public static int writeToSDCard( 
            String fileName  , 
            InputStream is , 
            final Context context ) throws IOException {
        int length = 0 ;
        // Without mounted external storage, nothing is written; a toast is posted through mHandler
        // because this may run on a pool thread.
        if ( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) ) {  
            String directory = StorageDirectory.instance().getSystemExternalStorageDir();
            File file = new File( directory , fileName ) ;
            try ( FileOutputStream fos = new FileOutputStream( file ) ) {
                int j = 0 ;
                byte[] b = new byte[2048];
                // read returns -1 at end of stream; each chunk of up to 2048 bytes is written and
                // counted.
                while((j = is.read(b)) != -1 ){
                    fos.write( b , 0 , j );
                    length += j ;
                }
                fos.flush();
                fos.close();
                return length ;
                
            } catch (FileNotFoundException e) {
                // The FileNotFoundException is swallowed, so control falls to the final return
                // with length still 0.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // Other I/O errors propagate, and DownApkRunnable turns them into the network
                // failure toast.
                throw e ;
            }
        } else {
            mHandler.post( new Runnable(){
                @Override
                public void run(){
                    Toast.makeText( context , "NO SDCard" , Toast.LENGTH_LONG ).show();
                }
            } ) ;
        }
        return length ;
    }
    
    public static boolean isWifi( Context context ) { 
        // Returns true only when there is an active network and its type is Wi-Fi; with no active
        // network it returns false.
        ConnectivityManager connectivityManager = ( ConnectivityManager )context.getSystemService( Context.CONNECTIVITY_SERVICE ); 
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo(); 
        if ( activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI ) { 
            return true ;
        } 
        return false ; 
    } 
    
    
    
    /**
     * Handles a click on one companion app. With no saved apk, it downloads if the package is
     * missing or launches it otherwise. With a saved apk, it installs it if the package is missing
     * or launches it otherwise. It then records a statistics event. It uses mContext, so init must
     * have run.
     */
    public static void download360GameApp(Context sContext) {
        String filename = LocalFileName360apk ;
        if(filename != null && filename != ""){
            File file = new File( mDirectory , filename ) ;
            if( !file.exists() ){
            	// Passing null makes isAppInstalled reuse mContext.
            	if (!isAppInstalled("com.qihoo.gameunion", null)) {
            		AppUtils.downloadApp( AppUtils.Url360Game , mContext , true ) ;
				}else{
					Intent intent = new Intent(Intent.ACTION_MAIN);
			        ComponentName componentName = new ComponentName(
			                "com.qihoo.gameunion",
			                "com.qihoo.gameunion.activity.splash.SplashActivity");
			        intent.setComponent(componentName);
			        intent.addCategory(Intent.CATEGORY_LAUNCHER);
			        // NEW_TASK is required when starting an activity from a context that is not an
			        // Activity, which mContext may be.
			        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        mContext.startActivity(intent);
				}
            }else if(filename.equalsIgnoreCase(LocalFileName360apk)){
            		// The apk on disk was left by an earlier download, whose install step may not
            		// have run or finished, so installing from it avoids downloading again.
            		if (!isAppInstalled("com.qihoo.gameunion", null)) {
            			UiUtils.installApp(mContext,file.getPath());
            		}else{
            			Intent intent = new Intent(Intent.ACTION_MAIN);
            	        ComponentName componentName = new ComponentName(
            	                "com.qihoo.gameunion",
            	                "com.qihoo.gameunion.activity.splash.SplashActivity");
            	        intent.setComponent(componentName);
            	        intent.addCategory(Intent.CATEGORY_LAUNCHER);
            	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	        mContext.startActivity(intent);
            		}
                    
            	}
        }
        // Logged for every branch, including plain launches; failures of the statistics call are
        // ignored.
        try {
            StatApi.onEvent(mContext, "BANNER_CLICK", "BannerClick_"+filename);
        } catch (Throwable e1) {
        	
        }
    }
    
    /**
     * Same decision sequence as the method above, for its own apk name, package, launcher activity
     * and download URL.
     */
    public static void download360ShouzhuApp(Context sContext) {
        String filename = LocalFileName360shouzhuapk ;
        if(filename != null && filename != ""){
            File file = new File( mDirectory , filename ) ;
            if( !file.exists() ){
            	if (!isAppInstalled("com.qihoo.appstore", null)) {
            		AppUtils.downloadApp( AppUtils.Url360Shouzhu , mContext , true ) ;
            	}else{
            		Intent intent = new Intent(Intent.ACTION_MAIN);
    		        ComponentName componentName = new ComponentName(
    		                "com.qihoo.appstore",
    		                "com.qihoo.appstore.activities.LauncherActivity");
    		        intent.setComponent(componentName);
    		        intent.addCategory(Intent.CATEGORY_LAUNCHER);
    		        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		        mContext.startActivity(intent);
            	}
            }else if(filename.equalsIgnoreCase(LocalFileName360shouzhuapk)){
	        		if (!isAppInstalled("com.qihoo.appstore", null)) {
	        			UiUtils.installApp(mContext,file.getPath());
	        		}else{
	        			Intent intent = new Intent(Intent.ACTION_MAIN);
	        	        ComponentName componentName = new ComponentName(
	        	                "com.qihoo.appstore",
	        	                "com.qihoo.appstore.activities.LauncherActivity");
	        	        intent.setComponent(componentName);
	        	        intent.addCategory(Intent.CATEGORY_LAUNCHER);
	        	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	        mContext.startActivity(intent);
	        		}
            }
        }
        try {
            StatApi.onEvent(mContext, "BANNER_CLICK", "BannerClick_"+filename);
        } catch (Throwable e1) {
        	
        }
    }
    
    /**
     * Same decision sequence as the methods above, for its own apk name, package, launcher
     * activity and download URL.
     */
    public static void downloadAnzhiApp(Context sContext) {
        String filename = LocalFileNameAnzhiapk ;
        if(filename != null && filename != ""){
            File file = new File( mDirectory , filename ) ;
            if( !file.exists() ){
            	if (!isAppInstalled("cn.goapk.market", null)) {
            		AppUtils.downloadApp( AppUtils.UrlAnzhi , mContext , true ) ;
            	}else{
            		Intent intent = new Intent(Intent.ACTION_MAIN);
    		        ComponentName componentName = new ComponentName(
    		                "cn.goapk.market",
    		                "cn.goapk.market.GoApkLoginAndRegister");
    		        intent.setComponent(componentName);
    		        intent.addCategory(Intent.CATEGORY_LAUNCHER);
    		        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		        mContext.startActivity(intent);
            	}
            }else if(filename.equalsIgnoreCase(LocalFileNameAnzhiapk)){
	        		if (!isAppInstalled("cn.goapk.market", null)) {
	        			UiUtils.installApp(mContext,file.getPath());
	        		}else{
	        			Intent intent = new Intent(Intent.ACTION_MAIN);
	        	        ComponentName componentName = new ComponentName(
	        	                "cn.goapk.market",
	        	                "cn.goapk.market.GoApkLoginAndRegister");
	        	        intent.setComponent(componentName);
	        	        intent.addCategory(Intent.CATEGORY_LAUNCHER);
	        	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	        mContext.startActivity(intent);
	        		}
            }
        }
        try {
            StatApi.onEvent(mContext, "BANNER_CLICK", "BannerClick_"+filename);
        } catch (Throwable e1) {
        	
        }
    }
    
    /**
     * Needs mContext set; startActivity throws ActivityNotFoundException if the target app is not
     * installed.
     */
    public static void launchCrazyFace() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
        ComponentName componentName = new ComponentName(
                "com.cam001.crazyface",
                "com.cam001.crazyface.StartActivity");
        intent.setComponent(componentName);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
    
    /**
     * Same sequence as the methods above for its apk and package, but it records no statistics
     * event.
     */
    public static void downloadCrazyFace(Context sContext) {
        String filename = LocalFileCrazyFace ;
        if(filename != null && filename != ""){
            File file = new File( mDirectory , filename ) ;
            if( !file.exists() ){
            	if (!isAppInstalled("com.cam001.crazyface", null)) {
            		AppUtils.downloadApp( AppUtils.UrlCrazyFace , mContext , true ) ;
				}else{
					Intent intent = new Intent(Intent.ACTION_MAIN);
			        ComponentName componentName = new ComponentName(
			                "com.cam001.crazyface",
			                "com.cam001.crazyface.StartActivity");
			        intent.setComponent(componentName);
			        intent.addCategory(Intent.CATEGORY_LAUNCHER);
			        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        mContext.startActivity(intent);
				}
            }else if(filename.equalsIgnoreCase(LocalFileCrazyFace)){
            		if (!isAppInstalled("com.cam001.crazyface", null)) {
            			UiUtils.installApp(mContext,file.getPath());
            		}else{
            			Intent intent = new Intent(Intent.ACTION_MAIN);
            	        ComponentName componentName = new ComponentName(
            	                "com.cam001.crazyface",
            	                "com.cam001.crazyface.StartActivity");
            	        intent.setComponent(componentName);
            	        intent.addCategory(Intent.CATEGORY_LAUNCHER);
            	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	        mContext.startActivity(intent);
            		}
            }
        }

    }
    
    /**
     * Needs mContext set; startActivity throws ActivityNotFoundException if the target app is not
     * installed.
     */
    public static void launchHerCamera() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
        ComponentName componentName = new ComponentName(
                "com.ixtanex.hz.selfportrait",
                "com.ixtanex.hz.selfportrait.MainActivity");
        intent.setComponent(componentName);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
    
    /**
     * Same sequence as downloadCrazyFace for its own apk, package and URL, also with no statistics
     * event.
     */
    public static void downloadHerCamera(Context sContext) {
        String filename = LocalFileHerCamera ;
        if(filename != null && filename != ""){
            File file = new File( mDirectory , filename ) ;
            if( !file.exists() ){
            	if (!isAppInstalled("com.ixtanex.hz.selfportrait", null)) {
            		AppUtils.downloadApp( AppUtils.UrlHerCamera , mContext , true ) ;
				}else{
					Intent intent = new Intent(Intent.ACTION_MAIN);
			        ComponentName componentName = new ComponentName(
			                "com.ixtanex.hz.selfportrait",
			                "com.ixtanex.hz.selfportrait.MainActivity");
			        intent.setComponent(componentName);
			        intent.addCategory(Intent.CATEGORY_LAUNCHER);
			        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        mContext.startActivity(intent);
				}
            }else if(filename.equalsIgnoreCase(LocalFileHerCamera)){
            		if (!isAppInstalled("com.ixtanex.hz.selfportrait", null)) {
            			UiUtils.installApp(mContext,file.getPath());
            		}else{
            			Intent intent = new Intent(Intent.ACTION_MAIN);
            	        ComponentName componentName = new ComponentName(
            	                "com.ixtanex.hz.selfportrait",
            	                "com.ixtanex.hz.selfportrait.MainActivity");
            	        intent.setComponent(componentName);
            	        intent.addCategory(Intent.CATEGORY_LAUNCHER);
            	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	        mContext.startActivity(intent);
            		}
            }
        }
    }
   
}
