/*
 * Builds the page once in the constructor, hidden and filling the root, and shows or hides it by
 * visibility. showMagiclens brings it to the front and tells the callback; every path out goes
 * through hide, which tells the callback and then sends one message to the handler. A grid pick
 * rewrites category 0 of MagiclensUIResource's liked lists, saves the affected slots to the
 * "MagiclensMenu" preferences and hides with the matching message. onDestroy dismisses the tip
 * dialog and takes the page out of the root.
 */
package com.ixvovo.ucam.modules.magiclens.menu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvovo.ucam.utils.UiUtils;

import java.util.ArrayList;

/**
 * The "manage lenses" page over the preview: every lens in a grid. Tapping a lens puts it first
 * in the strip of category 0: one already there swaps places with the first (EXCHANGE_CATEGORY),
 * another replaces the first (CHANGE_CATEGORY). Close or Back return to the preview
 * (BACK_CAMERA_PREVIEW). The messages go to the menu's handler.
 */
public class MagiclensShowed {
    private static final String TAG = "MagiclensShowed";
    /**
     * Preference flag set once the tip has been shown.
     */
    private static final String TIP_KEY = "Magiclens_Showed_Tip";

    public interface MagiclensShowedCallBack {
        void effectMenuVisibleChanged(boolean isVisible);
    }

    private final Context mContext;
    private final ViewGroup mRoot;
    private final Handler mHandler;
    private final LinearLayout mPage;
    private final MagiclensUIResource mUIResource = MagiclensUIResource.getInstance();
    private MagiclensShowedCallBack mListener;
    private Dialog mTipDlg;

    public MagiclensShowed(Context context, ViewGroup root, Handler handler) {
        mContext = context;
        mRoot = root;
        mHandler = handler;

        mPage = new LinearLayout(context);
        mPage.setOrientation(LinearLayout.VERTICAL);
        mPage.setBackgroundColor(Color.argb(230, 0, 0, 0));
        // Clickable so touches on the page do not reach the preview underneath.
        mPage.setClickable(true);
        TextView close = new TextView(context);
        close.setText(android.R.string.cancel);
        close.setTextColor(Color.WHITE);
        close.setGravity(Gravity.CENTER);
        close.setPadding(0, 24, 0, 24);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide(MagiclensMenu.BACK_CAMERA_PREVIEW);
            }
        });
        mPage.addView(close);
        GridView grid = new GridView(context);
        grid.setNumColumns(4);
        // The grid shows the lens list as it stands when the page is built.
        grid.setAdapter(new MagiclensMenuCategoryAdapter(context, mUIResource.getMagiclensShowedList()));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                putFirst(mUIResource.getMagiclensShowedList().get(position));
            }
        });
        // Height 0 with weight 1 gives the grid all the space below Close.
        mPage.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        mPage.setVisibility(View.GONE);
        root.addView(mPage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setListener(MagiclensShowedCallBack listener) {
        mListener = listener;
    }

    /** Shows the tip once, the first time the page is built. */
    public void showTipDlg(SharedPreferences sp) {
        if (!sp.getBoolean(TIP_KEY, false)) {
            mTipDlg = MagiclensShowedTipDlg.createMagiclensShowedDlg(mContext, 0, 0,
                    UiUtils.screenWidth(), UiUtils.screenHeight());
            mTipDlg.show();
            // The flag is written with commit so the tip is shown only once, even if the page is
            // built again.
            sp.edit().putBoolean(TIP_KEY, true).commit();
        }
    }

    public void showMagiclens() {
        mPage.setVisibility(View.VISIBLE);
        // bringToFront keeps the page above views added to the root after it.
        mPage.bringToFront();
        if (mListener != null) {
            mListener.effectMenuVisibleChanged(true);
        }
    }

    public boolean isShowed() {
        return mPage.getVisibility() == View.VISIBLE;
    }

    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Both the down and the up of Back are consumed while the page shows, and only the up
        // hides it.
        if (keyCode == KeyEvent.KEYCODE_BACK && isShowed()) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                hide(MagiclensMenu.BACK_CAMERA_PREVIEW);
            }
            return true;
        }
        return false;
    }

    public void onDestroy() {
        if (mTipDlg != null) {
            mTipDlg.dismiss();
            mTipDlg = null;
        }
        mRoot.removeView(mPage);
    }

    private void putFirst(MagiclensUIResource.ShaderItem item) {
        ArrayList<MagiclensUIResource.ShaderItem> strip = mUIResource.getLikedList(0);
        // Position of the picked lens in the strip of category 0, -1 when it is not there.
        int index = strip.indexOf(item);
        int message;
        if (index >= 0) {
            // When the lens is already first, index is 0 and both arguments are the same item.
            mUIResource.exchangeLikedItems(0, index, strip.get(0), item);
            message = MagiclensMenu.EXCHANGE_CATEGORY;
        } else {
            mUIResource.updateLikedList(0, item);
            message = MagiclensMenu.CHANGE_CATEGORY;
        }
        SharedPreferences sp = mContext.getSharedPreferences("MagiclensMenu", Activity.MODE_PRIVATE);
        // Saves slot 0 and the swapped slot; when the lens replaced the first one, both entries
        // name slot 0.
        MagiclensUIResource.saveSharedPreferencesLikedShaderv(sp, new int[] {0, index >= 0 ? index : 0},
                new MagiclensUIResource.ShaderItem[] {strip.get(0), strip.get(index >= 0 ? index : 0)});
        hide(message);
    }

    private void hide(int message) {
        mPage.setVisibility(View.GONE);
        if (mListener != null) {
            mListener.effectMenuVisibleChanged(false);
        }
        // The message follows the callback, so listeners learn the page is hidden before the menu
        // acts on the message.
        mHandler.sendEmptyMessage(message);
    }
}
