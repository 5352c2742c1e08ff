package com.ixvovo.ucomm.sns.services;

import android.content.Context;
import android.content.SharedPreferences;

import org.scribe.model.Token;

/**
 * STAND-IN. The sign-in state of one share service. The share and sign-in services are not
 * rebuilt: this stand-in answers as a signed-out account would and shares to nothing outside
 * this machine. login() always ends in onFail and never succeeds, so no session is ever made;
 * loadSession/saveSession keep whatever session there is in the app's preferences.
 */
public class ShareService {
    private static final String PREFS = "sns_sessions";

    private final String mName;
    private Token mToken;

    ShareService(String name) {
        mName = name;
    }

    public void loadSession(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(mName + ".token", null);
        String secret = prefs.getString(mName + ".secret", null);
        mToken = token == null ? null : new Token(token, secret);
    }

    public void saveSession(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        if (mToken == null) {
            editor.remove(mName + ".token").remove(mName + ".secret");
        } else {
            editor.putString(mName + ".token", mToken.getToken()).putString(mName + ".secret", mToken.getSecret());
        }
        editor.commit();
    }

    public boolean isAuthorized() {
        return mToken != null;
    }

    /** No sign-in service is reachable from this build. */
    public void login(Context context, LoginListener listener) {
        listener.onFail(mName + ": sign-in service not available");
    }
}
