/*
 * After the device finishes booting, re-queues every notification that GameNotifyManager has
 * stored. Daily ones go back at their saved hour, minute and second, one-shot ones get whatever
 * delay remains, and one-shot entries whose time has passed are dropped. Each reschedule call also
 * rewrites that entry's stored data.
 */
package com.welmero.solitaire.LocalNotify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {

    private void restoreNotifications(Context context) {
        // 重新设置所有保存的通知
        Log.d("ad_log", "restoreNotifications-----");
        GameNotifyManager nm = GameNotifyManager.getInstance(context);
        String[] allKeys = nm.getAllScheduledNotifications();
        if (allKeys != null) {
            for (String notificationId : allKeys) {
                Log.d("ad_log", "restoreNotifications-----notificationId = "+notificationId);
                NotificationData data = nm.getNotificationData(notificationId);
                if (data != null) {
                    // Entries with no stored data read back with loop false and delayTime 0, so
                    // they fall through to the removal branch.
                    if (data.loop ) {
                        // 重新设置每日循环通知
                        nm.scheduleLocalNotificationDateTime(context,
                                data.id,
                                data.title,
                                data.message,
                                data.fixedHour,
                                data.fixedMinute,
                                data.fixedSecond,
                                true);
                    } else if (data.delayTime > System.currentTimeMillis()) {
                        // Remaining time in whole seconds, truncated; e.g. 90,500 ms left gives
                        // 90. The check above keeps this positive.
                        int delaySeconds = (int)((data.delayTime - System.currentTimeMillis()) / 1000);

                        nm.scheduleLocalNotificationDelay(context,
                                data.id,
                                data.title,
                                data.message,
                                delaySeconds);
                    } else {
                        // 已经过期的通知，直接移除
                        nm.removeNotificationData(data.id);
                    }
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // Other broadcast actions are ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            restoreNotifications(context);
        }
    }
}
