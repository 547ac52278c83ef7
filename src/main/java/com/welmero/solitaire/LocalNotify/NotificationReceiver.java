/*
 * Handles a broadcast that carries a notification_id extra: it reads the stored record through
 * GameNotifyManager and logs it as JSON. If the id is among the scheduled ones, it shows the
 * record and removes it. For a looping record, it schedules the record again at the same fixed
 * hour, minute and second.
 */
package com.welmero.solitaire.LocalNotify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;

import java.util.Arrays;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String notificationId = intent.getStringExtra("notification_id");

        GameNotifyManager notificationManager = new GameNotifyManager(context);
        NotificationData data = notificationManager.getNotificationData(notificationId);
        Log.d("ad_log", "NotificationReceiver data:"+ new Gson().toJson(data));
        // A missing extra or an id with no stored record shows nothing and schedules nothing.
        if (notificationId != null && Arrays.asList(notificationManager.getAllScheduledNotifications()).contains(data.id)) {
            notificationManager.showNotification(context, data.id, data.title, data.message);
            // Removal comes before the loop branch, and rescheduling uses the values already read
            // into data.
            notificationManager.removeNotificationData(notificationId);

            if (data.loop) {
                notificationManager.scheduleLocalNotificationDateTime(context, data.id, data.title, data.message,
                        data.fixedHour, data.fixedMinute, data.fixedSecond, true);
            }
        }
    }


}
