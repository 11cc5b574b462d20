/*
 * Runs on each daily alarm that CommonUtils.showLocalNotification schedules. It compares today's
 * date with the start and end dates carried in the intent. Only when today falls between them,
 * both ends included, does it build and post a notification with the intent's title and content.
 */
package com.valrovan.sdk.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Posts the daily local notification that CommonUtils.showLocalNotification scheduled, while
 * today lies between its start and end dates.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

    static final String EXTRA_TITLE = "title";
    static final String EXTRA_CONTENT = "content";
    static final String EXTRA_START = "start_date";
    static final String EXTRA_END = "end_date";
    private static final String CHANNEL_ID = "ln_local_push";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Today in the device's default time zone, in the same yyyy-MM-dd form as the stored
        // dates.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
        // The dates are yyyy-MM-dd, so text order is date order.
        if (today.compareTo(intent.getStringExtra(EXTRA_START)) < 0 || today.compareTo(intent.getStringExtra(EXTRA_END)) > 0) {
            // Outside the range the repeating alarm still fires each day but posts nothing.
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification needs a channel; creating the same channel again has
            // no effect.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Game", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        String title = intent.getStringExtra(EXTRA_TITLE);
        // Falls back to a system icon when the app has none, because a notification must have a
        // small icon.
        builder.setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(intent.getStringExtra(EXTRA_CONTENT))
                .setAutoCancel(true);
        // The id comes from the title, so the next day's notice with the same title replaces the
        // earlier one. A null title uses id 0.
        manager.notify(title == null ? 0 : title.hashCode(), builder.build());
    }
}
