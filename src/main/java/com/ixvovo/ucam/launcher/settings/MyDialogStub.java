package com.ixvovo.ucam.launcher.settings;

import android.app.Activity;

/**
 * A settings sub-page shown as the whole content of an activity: bind() sets the page's layout
 * and lets the page wire its views.
 */
public abstract class MyDialogStub {
    protected Activity mContext;

    public void bind(Activity activity) {
        mContext = activity;
        activity.setContentView(getContentView());
        onBind();
    }

    protected abstract int getContentView();

    protected abstract void onBind();
}
