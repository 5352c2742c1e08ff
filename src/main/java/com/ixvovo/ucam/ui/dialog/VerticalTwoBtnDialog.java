/*
 * A themed dialog with a title, a message and two stacked buttons whose texts come from string
 * resource ids. The constructor inflates the layout and wires the buttons right away, so the
 * dialog is ready to show when construction returns. showDialog shows it once per preference key:
 * showRealDialog marks the key "yes" before showing, and a later showDialog call with the same key
 * finds "yes" and does nothing.
 */
package com.ixvovo.ucam.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvovo.ucam.haiwai.R;

public class VerticalTwoBtnDialog extends Dialog {
    private int mLayoutRes = R.layout.vertical_two_button_dialog;
    protected Context mContext;
    private View.OnClickListener mConfirmListener;
    private View.OnClickListener mCancelListener;
    private int mTitleTextId;
    private int mMsgTextId;
    private int mConfirmTextId;
    private int mCancelTextId;

    public VerticalTwoBtnDialog(Context context, int theme,
            int titleId,int msgId,int confirmTextId,int cancelTextId,
            View.OnClickListener confirmListener,View.OnClickListener cancelListener) {
        super(context, theme);
        mContext = context;
        mConfirmListener = confirmListener;
        mCancelListener = cancelListener;
        mTitleTextId = titleId;
        mMsgTextId = msgId;
        mConfirmTextId = confirmTextId;
        mCancelTextId = cancelTextId;
        bindView();
    }

    public void onBindView(){

    }

    /**
     * Each button first calls its listener, passing null instead of the clicked view, and then
     * dismisses the dialog, so listeners neither get the Button nor need to close the dialog
     * themselves.
     */
    public void bindView(){
        View rootView = LayoutInflater.from(mContext)
                .inflate(mLayoutRes, null);

        TextView tv_title   = (TextView)rootView.findViewById(R.id.tv_vertical_button_title);
        TextView tv_message   = (TextView)rootView.findViewById(R.id.tv_vertical_button_message);
        Button btn_confirm  = (Button)rootView.findViewById(R.id.btn_vertical_button_confirm);
        Button btn_cancel = (Button)rootView.findViewById(R.id.btn_vertical_button_cancel);

        tv_title.setText(mTitleTextId);
        tv_message.setText(mMsgTextId);
        btn_confirm.setText(mConfirmTextId);
        btn_cancel.setText(mCancelTextId);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCancelListener.onClick(null);
                dismiss();
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConfirmListener.onClick(null);
                dismiss();
            }

        });

        this.setContentView(rootView);

    }

    /**
     * The default "no" covers a key that was never written; a null preference skips showing
     * entirely.
     */
    public void showDialog(SharedPreferences preference,String objName){
        if(preference != null){
            String value = preference.getString(objName,"no");
            if(value.equals("no")){
                showRealDialog(preference,objName);
            }
        }
    }

    /**
     * commit writes synchronously before show, so the flag is stored even if the dialog is closed
     * at once. Unlike showDialog, a null preference still shows the dialog, just without recording
     * that it was shown.
     */
    public void showRealDialog(SharedPreferences preference,String objName){
        if (preference != null) {
            preference.edit()
                    .putString(objName, "yes")
                    .commit();
        }
        this.show();
    }
}
