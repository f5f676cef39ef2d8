/*
 * Turns C2DM push broadcasts into a status-bar notification. onReceive filters on the receive
 * action, and onMessage builds a notification whose text is the message extra and whose tap opens
 * the application's launch activity. Other actions sent to this receiver are ignored.
 */
package net.talveren.asdk.api.notifications.c2dm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the platform's C2DM push messages and shows them as notifications.
 */
public class GreeC2DMReceiver extends BroadcastReceiver {
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    /**
     * One fixed id, so each new message replaces the previous message's notification instead of
     * adding another.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(context, intent);
        }
    }

    /**
     * Posts a notification with the message that opens the application.
     */
    protected void onMessage(Context context, Intent intent) {
        // This is the package's launcher intent; the immutable pending intent wraps it so the
        // system can start it on tap, and auto-cancel removes the notification then.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(intent.getStringExtra("message"))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, notification);
    }
}
