/*
 * Shows an install prompt dialog for a module, styled with R.style.OCRDialog and tied to the
 * Activity it is given. onCreate sets the layout, listens for the install button and swaps the
 * detail text for the whiteboard module. A click on the install button starts an ACTION_VIEW
 * intent for OCR_APP_URL from mActivity, and any click handled here closes the dialog.
 */
package com.ixvovo.ucam.launcher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.modules.menu.ModuleMenu;

public class OCRInstallDialog extends Dialog implements View.OnClickListener {
    private static final String OCR_APP_URL = "";
    private static final String TAG = "OCRInstallDialog";
    private Activity mActivity;
    private View mContentView;
    private int mModuleId;

    public OCRInstallDialog(Activity activity, int moduleId) {
        super(activity, R.style.OCRDialog);
        mActivity = activity;
        mModuleId = moduleId;
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ocr_app_view);
        findViewById(R.id.ocr_install_now).setOnClickListener(this);
        TextView ocrDetail = (TextView) findViewById(R.id.ocr_detail);
        // Module 19 is the whiteboard module
        if (mModuleId == ModuleMenu.ID_WHITEBOARD) {
            ocrDetail.setText(R.string.whiteboard_textview_detail);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ocr_install_now:
                Intent appIntent = new Intent();
                appIntent.setAction(Intent.ACTION_VIEW);
                appIntent.setData(Uri.parse(OCR_APP_URL));
                mActivity.startActivity(appIntent);
                break;
        }
        // Sits after the switch, so the dialog closes on every click routed here, after any intent
        // has been started.
        dismiss();
    }
}
