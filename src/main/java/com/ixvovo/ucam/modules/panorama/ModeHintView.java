/*
 * Shows a short rotated hint in a popup over an activity's frame view and hides it three seconds
 * later. The popup and its inflated content are created on the first show and reused afterwards.
 * Each show resets the hide timer, and mHide runs hidePopupWindow on the Handler created with this
 * object.
 */
package com.ixvovo.ucam.modules.panorama;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.ui.RotateTextView;

public class ModeHintView {
	PopupWindow popwin = null;
	Handler mHandler = new Handler();
	Activity mActivity = null;
	public ModeHintView(){
		popwin = null;
	}
	/***
	 * 
	 * @param activity 
	 * @param textResId
	 * @param pos : x, y, x-gravity, y-gravity, pivot-x, pivot-y
	 * @param degree : 0, 90, 180, 270
	 */
	public void show(Activity activity, int textResId, int[] pos, int degree){
		if(activity.isFinishing()) return;
		mActivity = activity;
		int width = (int) activity.getResources().getDimension(R.dimen.mode_hint_width);
		int height = (int) activity.getResources().getDimension(R.dimen.mode_hint_height);
		if(popwin == null) {
			View hintView = activity.getLayoutInflater().inflate(R.layout.mode_hint, null);
			popwin = new PopupWindow(hintView, width, height);
		}
		RotateTextView textView = (RotateTextView)popwin.getContentView().findViewById(R.id.mode_hint_text);
		// pos must hold at least six values: entries 2 to 5 set the text rotation, and entries 0
		// and 1 place the popup.
		textView.setDegree(degree, pos[2], pos[3], pos[4], pos[5]);
		textView.setRotateText(activity.getResources().getString(textResId));
	    popwin.showAtLocation((View) activity.findViewById(R.id.frame), Gravity.NO_GRAVITY, pos[0], pos[1]);
	    // For 90 or 270 the width and height are swapped so the rotated text fits; a 200 by 50
	    // hint becomes 50 by 200. 0, 180 and 360 keep width by height, and any other value skips
	    // the update.
	    if(degree == 90 || degree == 270)
	    	popwin.update(pos[0], pos[1], height, width, true);
	    else if(degree == 180 || degree == 0 || degree == 360)
	    	popwin.update(pos[0], pos[1], width, height, true);
	    // Removing the pending hide first means repeated shows keep the hint up for three seconds
	    // after the latest one.
	    mHandler.removeCallbacks(mHide);
	    mHandler.postDelayed(mHide, 3000);
	}
	public final Runnable mHide = new Runnable() {
        public void run() {
        	hidePopupWindow();
        }
    };
    public boolean hidePopupWindow() {
        // The popup is dismissed whenever it is showing, also while its activity finishes.
        if (popwin != null && popwin.isShowing() && mActivity != null) {
        	popwin.dismiss();
            return true;
        }
        return false;
    }
}
