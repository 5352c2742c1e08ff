/*
 * Posts one app notification that opens CameraActivity when tapped, optionally carrying a url
 * extra for that activity. The channel is created on each call before the notification is built.
 * Every notification uses the same id, so a new one replaces the one already shown.
 */
package com.ixvovo.ucam.pushmaker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.haiwai.R;

public class NotificationUtil {
    private static final String CHANNEL_ID = "push";
    public static final int NOTIFICATION_REQUEST_CODE = 100;
    public static final int NOTIFICATION_REQUEST_CODE_ERR = 101;

    public static void showNotification(Context context, String msgText,
            String filename, String url) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating a channel whose id already exists does not add a second channel, so repeating
        // this call on every notification is allowed.
        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.ucam_app_name), NotificationManager.IMPORTANCE_DEFAULT));
        Intent snapintent = new Intent(context, CameraActivity.class);
        if (url != null) {
            
            // The extra is added only when url is non-null, so the activity finds no url key at
            // all when none was given.
            snapintent.putExtra("url", url);
        }
        PendingIntent pi = PendingIntent.getActivity(context,
                NOTIFICATION_REQUEST_CODE, snapintent,
                Intent.FLAG_ACTIVITY_NEW_TASK | PendingIntent.FLAG_IMMUTABLE);
        // msgText serves as both the ticker and the body text; the title is always the app name.
        Notification notification = new Notification.Builder(context, CHANNEL_ID).setSmallIcon(R.drawable.ic_camera)
                .setTicker(msgText).setWhen(System.currentTimeMillis()).setContentTitle(
                context.getString(R.string.ucam_app_name)).setContentText(msgText).setContentIntent(pi).build();

        // Defaults and flags are OR'ed onto the built notification so the bits it already has stay
        // set; FLAG_AUTO_CANCEL removes the notification once it is tapped.
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_LIGHTS;

        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify(NOTIFICATION_REQUEST_CODE, notification);

    }
}
