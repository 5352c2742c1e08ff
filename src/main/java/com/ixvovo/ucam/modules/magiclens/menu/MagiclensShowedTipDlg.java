/*
 * Builds a title-less dialog at absolute window coordinates with a translucent black background
 * and returns it unshown, so the caller must call show().
 */
package com.ixvovo.ucam.modules.magiclens.menu;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixvovo.ucam.haiwai.R;

/**
 * First-run tip over the lens page: a dimmed window at the given place and size holding one
 * line of help; any touch closes it.
 */
public class MagiclensShowedTipDlg {

    public static Dialog createMagiclensShowedDlg(Context context, int x, int y, int width, int height) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.magiclens_showed_tip_dlg_layout);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // An alpha of 160 out of 255 makes the black about 63% opaque, so the tip's area is dimmed
        // rather than hidden.
        window.setBackgroundDrawable(new ColorDrawable(Color.argb(160, 0, 0, 0)));
        WindowManager.LayoutParams params = window.getAttributes();
        // LEFT|TOP gravity makes x and y offsets from the window's top-left corner, instead of
        // from the centre that a dialog uses by default.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = x;
        params.y = y;
        params.width = width;
        params.height = height;
        window.setAttributes(params);
        // Touches that reach the decor view close the dialog here, and returning true consumes
        // them; touches outside are handled by the cancel-on-outside-touch flag set above.
        window.getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dialog.dismiss();
                return true;
            }
        });
        return dialog;
    }
}
