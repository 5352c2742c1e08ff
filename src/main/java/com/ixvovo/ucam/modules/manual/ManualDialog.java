/*
 * Shows a full-screen, translucent dialog holding a WebView that loads a manual or registration
 * page chosen at class load by the build variant. The constructor builds the page URL from the
 * serial info stored in default shared preferences, and onCreate builds the WebView and a loading
 * spinner around it. RegisterWebViewClient drives the rest: it shows the spinner while a page
 * loads, reveals the WebView when one finishes, closes everything on a load error, and intercepts
 * the app callback URL, saving any serial it carries before dismissing the dialog.
 */
package com.ixvovo.ucam.modules.manual;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.utils.AppUtils;
import com.ixvovo.ucam.variant.Build;

import java.net.URLEncoder;

public class ManualDialog extends Dialog {

	/**
	 * Preference key under which the serial taken from the callback URL is saved, and from which
	 * the constructor later reads it to build the page URL.
	 */
	public static final String PREF_KEY_SERIAL_INFO = "serialInfo";
	/**
	 * Prefix of the in-app callback: page navigations starting with it are intercepted instead of
	 * loaded, and it is also passed URL-encoded as the scheme argument of the page URL.
	 */
	public static final String CALL_BACK_URL = "ucam://com.ixvovo.ucam";

	private static final String TAG = "ManualDialog";

	private WebView mWebView;
	private FrameLayout mContent;
	private ProgressDialog mSpinner;
	private SharedPreferences mPreference;

	private String mUrl;

	/**
	 * One LayoutParams instance, shared by the WebView and the content frame.
	 */
	private static final ViewGroup.LayoutParams MATCH_PARENT = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

	public static String REGIST_URL_PATTERN;
	public static String SERIAL_HEAD;

	static {
		// Tapnow and any unmatched variant use the same URL. Only the KDDI pattern has %s slots;
		// for the others String.format ignores the two encoded arguments and returns the pattern
		// unchanged.
		String tapnowUrl = "http://www.manual.example/manual_sc/android/use/a_use_000855_v3/";
		if (Build.isTapnow()) {
			REGIST_URL_PATTERN = tapnowUrl;
		} else if (Build.isDocomo()) {
			REGIST_URL_PATTERN = "https://www.portal.example/cs/cpsite.html?url=https://www3.manual.example/01cpn141001/import/camera/manual/v4/";
		} else if (Build.isKDDI()) {
			REGIST_URL_PATTERN = "http://www.manual.example/manual_sc/android/use/a_use_000855_v4_au/?serial=%s&scheme=%s";
		} else {
			REGIST_URL_PATTERN = tapnowUrl;
		}

		// SERIAL_HEAD is both the default serial sent before any is stored and the marker searched
		// for in callback URLs.
		if (Build.isMopita()) {
			SERIAL_HEAD = "EPAWM";
		} else {
			SERIAL_HEAD = "BERSD";
		}
	};


	public ManualDialog(Context context){
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mPreference = PreferenceManager.getDefaultSharedPreferences(context);

		String url = null;
		try {
			// With nothing stored yet, the bare head, such as BERSD, is sent as the serial.
			String serialInfo = mPreference.getString(PREF_KEY_SERIAL_INFO, SERIAL_HEAD);
            url = String.format(REGIST_URL_PATTERN,
					URLEncoder.encode(serialInfo, "UTF-8"),
					URLEncoder.encode(CALL_BACK_URL, "UTF-8"));
        } catch (Exception e) {
			// On an encoding failure mUrl stays null.
			Log.d(TAG, "Error encodeing", e);
		}

		mUrl = url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The WebView is built here, so nothing loads until the dialog is first shown.
		setUpWebView();
	}

	private void setUpWebView() {
		mSpinner = new ProgressDialog(getContext());
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Cancelling the spinner, as with the back key, stops loading and cancels this dialog too.
		mSpinner.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if(mWebView != null){
					mWebView.stopLoading();
					cancel();
				}
			}
		});

		// Any NullPointerException thrown by the framework's focus handling is swallowed, so a
		// focus change cannot crash the dialog.
		mWebView = new WebView(getContext()) {
			@Override
			public void onWindowFocusChanged(boolean hasFocus) {
				try {
					super.onWindowFocusChanged(hasFocus);
				} catch (NullPointerException e) {
					// ignore
				}
			}
		};

		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new RegisterWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.loadUrl(AppUtils.serverUrl(mUrl));
		mWebView.setLayoutParams(MATCH_PARENT);
		// Kept hidden until onPageFinished, so the spinner shows over a blank screen and not over
		// a half-drawn page.
		mWebView.setVisibility(View.INVISIBLE);

		mContent = new FrameLayout(getContext());
		mContent.addView(mWebView);
		setContentView(mContent, MATCH_PARENT);
	}


	private class RegisterWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d(TAG, "Accessing url: " + url);
            boolean result = false;
            if (url != null && url.startsWith(CALL_BACK_URL)) {
            	int serialStart = url.indexOf(SERIAL_HEAD);
            	if (serialStart != -1) {
                    mPreference.edit().putString(PREF_KEY_SERIAL_INFO, url.substring(serialStart)).commit();
            	}

        		dismiss();
        		// Returning true keeps the WebView from trying to load the custom scheme itself.
        		result = true;
            } else {
                result = super.shouldOverrideUrlLoading(view, url);
            }

            return result;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.w(TAG, String.format("Error[%d] %s, while retrive: %s", errorCode, description, failingUrl));
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error closes the dialog, and the spinner with it.
			mSpinner.dismiss();
			dismiss();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Log.d(TAG, "start url:" + url);
			// Shown on every page start, redirects included, and dismissed in onPageFinished or
			// onReceivedError.
			mSpinner.show();
			mSpinner.setMessage(getContext().getString(R.string.msg_loading));
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Log.d(TAG, "finish url:" + url);
			mSpinner.dismiss();
			mWebView.setVisibility(View.VISIBLE);
		}
	}
}
