/*
 * Turns a reminder broadcast into a notification. It makes sure the notification channel exists on
 * newer Android versions. It then builds the notification from the intent's title and message and
 * attaches a tap action that launches the app. Finally it posts the notification under a tag built
 * from the action and id, so each reminder keeps its own notification.
 */
package com.quavilor.reminders;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.quavilor.R;

/**
 * Shows the notification of a reminder alarm set by {@link ReminderManager}; tapping it opens the app.
 */
public class ReminderReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        // Notification channels exist only from Android O; creating one that already exists leaves
        // it in place, so doing this on every broadcast is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        String title = intent.getStringExtra(ReminderManager.EXTRA_TITLE);
        String message = intent.getStringExtra(ReminderManager.EXTRA_MESSAGE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.junior_little_triangle)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);
        // Can be null when the package has no launcher activity, in which case the notification is
        // shown with no tap action.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // The tag combines action and id while the notify id stays 0. A reminder and a birthday
        // reminder with the same id therefore show separately, and a repeat of one reminder
        // replaces its earlier notification. A missing id reads as 0.
        notificationManager.notify(intent.getAction() + ":" + intent.getIntExtra(ReminderManager.EXTRA_ID, 0),
                0, builder.build());
    }
}
