/*
 * Static builders that each create a new Dialog from a style and a layout, fill in its title and
 * message views and return it unshown, so the caller calls show() and later dismiss(). Every
 * builder turns off cancel-on-outside-touch. The String and int overloads do the same work; the
 * int versions pass resource ids to setText, which looks the strings up through the dialog's
 * context.
 */
package com.ixvovo.ucam.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvovo.ucam.haiwai.R;

/**
 * Builds the app's dialogs with their special styles.
 */
public final class NoticeDialog 
{

    
    public static void showDilaog()
    {
        
    }
    
    /**
     * Attaches the given listeners to the confirm and cancel buttons of the rename layout. Nothing
     * here dismisses the dialog, so the listeners decide when it closes, and they read the entered
     * name through the returned dialog.
     */
    public static Dialog showRenameDialog(Context context,android.view.View.OnClickListener ok,android.view.View.OnClickListener cancel)
    {

        Dialog mDialog;
        mDialog = new Dialog(context, R.style.TextEditDialog);

        mDialog.setContentView(R.layout.dialog_gallery_rename);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.findViewById(R.id.dialog_text_alert_confirmbutton)
                .setOnClickListener(ok);
        mDialog.findViewById(R.id.dialog_text_alert_cancelbutton)
                .setOnClickListener(cancel);        
        
        return mDialog;
    }
    
    
    /**
     * Builds the loading dialog with a message string and starts the rotation animation on its
     * image before returning, so the caller only has to show it and later dismiss it.
     */
    public static Dialog showLoadingDialog(Context context, String mes)
    {
        Dialog mLoadingDialog;
        mLoadingDialog = new Dialog(context, R.style.XLoadDialog);
        mLoadingDialog.setContentView(R.layout.dialog_loading);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        ImageView img = (ImageView) mLoadingDialog.findViewById(R.id.loading_image);
        TextView text = (TextView) mLoadingDialog.findViewById(R.id.loading_message);
        text.setText(mes);
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.anim_loading_rotation);
        img.startAnimation(anim);
        return mLoadingDialog;
    }
    
    /**
     * Same as the String overload, but resources is a string resource id, so an id with no
     * matching string makes setText throw Resources.NotFoundException.
     */
    public static Dialog showLoadingDialog(Context ctx, int resources) {
        Dialog mLoadingDialog;
        mLoadingDialog = new Dialog(ctx, R.style.XLoadDialog);
        mLoadingDialog.setContentView(R.layout.dialog_loading);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        ImageView img = (ImageView) mLoadingDialog.findViewById(R.id.loading_image);
        TextView text = (TextView) mLoadingDialog.findViewById(R.id.loading_message);
        text.setText(resources);
        Animation anim = AnimationUtils.loadAnimation(ctx, R.anim.anim_loading_rotation);
        img.startAnimation(anim);
        return mLoadingDialog;
    }
    
    /**
     * Two-button alert. The listeners are set directly on the buttons and receive the clicked
     * Button as their view, and the dialog stays open after a click unless a listener dismisses
     * it.
     */
    public static Dialog showNormalAlterDialog(Context context,String title,String message,android.view.View.OnClickListener oklistener,android.view.View.OnClickListener cancellistener) {
        Dialog mDialog;
        mDialog = new Dialog(context, R.style.TextEditDialog);

        mDialog.setContentView(R.layout.dialog_normal_alter);
        mDialog.setCanceledOnTouchOutside(false);
        Button mOkbtn = (Button) mDialog
                .findViewById(R.id.dialog_text_alert_confirmbutton);
        Button mCancle = (Button) mDialog
                .findViewById(R.id.dialog_text_alert_cancelbutton);
        mOkbtn.setOnClickListener(oklistener);
        mCancle.setOnClickListener(cancellistener);
        TextView mTitle = (TextView) mDialog.findViewById(R.id.edittext_dialog_titletext);
        mTitle.setText(title);
        TextView mMessage = (TextView) mDialog.findViewById(R.id.dialog_text_alert_context);
        mMessage.setText(message);
        
        return mDialog;
    }
    
    /**
     * Resource-id version of the alert above; setText resolves title and message through the
     * dialog's context.
     */
    public static Dialog showNormalAlterDialog(Context context,int title,int message,android.view.View.OnClickListener oklistener,android.view.View.OnClickListener cancellistener) {
        Dialog mDialog;
        mDialog = new Dialog(context, R.style.TextEditDialog);

        mDialog.setContentView(R.layout.dialog_normal_alter);
        mDialog.setCanceledOnTouchOutside(false);
        Button mOkbtn = (Button) mDialog
                .findViewById(R.id.dialog_text_alert_confirmbutton);
        Button mCancle = (Button) mDialog
                .findViewById(R.id.dialog_text_alert_cancelbutton);
        mOkbtn.setOnClickListener(oklistener);
        mCancle.setOnClickListener(cancellistener);
        TextView mTitle = (TextView) mDialog.findViewById(R.id.edittext_dialog_titletext);
        mTitle.setText(title);
        TextView mMessage = (TextView) mDialog.findViewById(R.id.dialog_text_alert_context);
        mMessage.setText(message);
        
        return mDialog;
    }
    
    
    /**
     * Takes the body as a SpannableStringBuilder so any spans it carries are kept when it is
     * displayed. No click listeners are attached here.
     */
    public static Dialog showUpdateAlterDialog(Context context,int title,SpannableStringBuilder mReleaseListContent) {
        Dialog mDialog;
        mDialog = new Dialog(context, R.style.TextEditDialog);
        mDialog.setContentView(R.layout.dialog_update_alter);
        mDialog.setCanceledOnTouchOutside(false);
        TextView mTitle = (TextView) mDialog.findViewById(R.id.edittext_dialog_titletext);
        mTitle.setText(title);
        TextView mMessage = (TextView) mDialog.findViewById(R.id.dialog_text_alert_context);
        mMessage.setText(mReleaseListContent);
        
        return mDialog;
    }
    
    /**
     * Uses the dialog_normal_alter2 layout and sets no listeners, so any controls it has are
     * handled by the caller through findViewById on the returned dialog.
     */
    public static Dialog showNormalAlterDialog2(Context context,int title,int message) {
        Dialog mDialog;
        mDialog = new Dialog(context, R.style.TextEditDialog);

        mDialog.setContentView(R.layout.dialog_normal_alter2);
        mDialog.setCanceledOnTouchOutside(false);
        TextView mTitle = (TextView) mDialog.findViewById(R.id.edittext_dialog_titletext);
        mTitle.setText(title);
        TextView mMessage = (TextView) mDialog.findViewById(R.id.dialog_text_alert_context);
        mMessage.setText(message);
        return mDialog;
    }
    
    
    public static Dialog showNormalAlterDialog2(Context context, String title, String message) {
        Dialog mDialog;
        mDialog = new Dialog(context, R.style.TextEditDialog);
        mDialog.setContentView(R.layout.dialog_normal_alter2);
        mDialog.setCanceledOnTouchOutside(false);
        
        TextView mTitle = (TextView) mDialog.findViewById(R.id.edittext_dialog_titletext);
        mTitle.setText(title);
        TextView mMessage = (TextView) mDialog.findViewById(R.id.dialog_text_alert_context);
        mMessage.setText(message);
        return mDialog;
    }
    /**
     * Same flow as showNormalAlterDialog2 but with the dialog_libao_alter layout; only the title
     * and message are set.
     */
    public static Dialog showLiBaoDialog(Context context,String title,String message) {
        Dialog mDialog;
        mDialog = new Dialog(context, R.style.TextEditDialog);
        mDialog.setContentView(R.layout.dialog_libao_alter);
        mDialog.setCanceledOnTouchOutside(false);
        TextView mTitle = (TextView) mDialog.findViewById(R.id.edittext_dialog_titletext);
        mTitle.setText(title);
        TextView mMessage = (TextView) mDialog.findViewById(R.id.dialog_text_alert_context);
        mMessage.setText(message);
        
        return mDialog;
    }

    public static Dialog showLiBaoDialog(Context context, int title, int message) {
        Dialog mDialog;
        mDialog = new Dialog(context, R.style.TextEditDialog);

        mDialog.setContentView(R.layout.dialog_libao_alter);
        mDialog.setCanceledOnTouchOutside(false);
        TextView mTitle = (TextView) mDialog.findViewById(R.id.edittext_dialog_titletext);
        mTitle.setText(title);
        TextView mMessage = (TextView) mDialog.findViewById(R.id.dialog_text_alert_context);
        mMessage.setText(message);
        return mDialog;
    }

    /**
     * Only the title is filled in, and no listeners are attached.
     */
    public static Dialog showShareAlertDilaog(Context context, int title) {
        Dialog mDialog;
        mDialog = new Dialog(context, R.style.TextEditDialog);
        mDialog.setContentView(R.layout.dialog_share_alter);
        mDialog.setCanceledOnTouchOutside(false);
        TextView mTitle = (TextView) mDialog.findViewById(R.id.edittext_dialog_titletext);
        mTitle.setText(title);
        return mDialog;
    }
    
}
