/*
 * Fills the about screen for MyDialogStub. getContentView supplies the layout, and onBind, working
 * on mContext, shows the formatted package version and makes the back icon finish mContext.
 */
package com.ixvovo.ucam.launcher.settings;

import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.utils.Utils;

public class MyAboutusDialogStub extends MyDialogStub {

    @Override
    protected int getContentView() {
        return R.layout.settings_aboutus;
    }

    @Override
    protected void onBind() {
        TextView version = (TextView) mContext.findViewById(R.id.tv_app_version);
        // setting_net_version is a format string, and the version from Utils.getPackageVersion
        // fills its placeholder.
        version.setText(String.format(mContext.getString(R.string.setting_net_version),
                            Utils.getPackageVersion(mContext)));
        ImageView mAboutUsIcon = (ImageView) mContext.findViewById(R.id.about_us_back);
        mAboutUsIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                // Going back from the about screen finishes the whole mContext, not just a single
                // view.
                mContext.finish();
			}
		});

    }

    private CharSequence getAppVersion() {
        String variant = " Standard";
        if (mContext.getPackageName().contains("pro")) {
            variant = " Pro";
        }
        return new SpannableStringBuilder()
                .append(Utils.getPackageVersion(mContext))
                .append(variant);
    }
}
