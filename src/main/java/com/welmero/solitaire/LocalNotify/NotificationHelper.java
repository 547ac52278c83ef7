/*
 * Builds and posts notifications on one channel, each opening MainActivity when tapped, and
 * supplies a WorkManager worker that posts a notification from its input data. The constructor
 * creates the channel before anything is posted, so any instance can call showNotification. When
 * its input asks for a loop, the worker enqueues another one-time run of itself for the next daily
 * occurrence of a fixed hour, minute and second. The worker turns the string id into the int
 * notification id through hashCode and tags each follow-up request with the string id.
 * cancelAllNotifications clears posted notifications and all WorkManager work together.
 */
package com.welmero.solitaire.LocalNotify;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.welmero.solitaire.MainActivity;
import com.welmero.solitaire.R;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class NotificationHelper {

    /**
     * The same id is used to create the channel and to build each notification, so the two must
     * stay equal or notifications target a channel that was never created.
     */
    private static final String CHANNEL_ID = "default_channel";
    private static final String CHANNEL_NAME = "Default Channel";

    private final Context context;
    private final NotificationManager notificationManager;

    @SuppressLint("ServiceCast")
    public NotificationHelper(Context context) {
        // The application context is kept so the helper can outlive the caller, such as an
        // activity or the worker.
        this.context = context.getApplicationContext();
        notificationManager =
                (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        createNotificationChannel();
    }

    private void createNotificationChannel() {
        // Channels exist only from Android O; on earlier versions notifications are posted without
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel =
                    new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Default notification channel");
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void notify(int notificationId, Notification notification) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        // A thrown SecurityException is printed and the notification is not posted, so callers
        // never see the failure.
        try {
            // notificationId is a unique int for each notification that you must define.
            notificationManagerCompat.notify(notificationId, notification);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public void cancelAllNotifications() {
        notificationManager.cancelAll();
        // This also cancels every WorkManager request in the app, not just notification work, so
        // looping reminders stop scheduling themselves.
        WorkManager.getInstance(context).cancelAllWork();
    }

    public void cancelNotification(int notifyId) {
        // Only a notification already posted is removed; a worker scheduled under the same id
        // still runs.
        notificationManager.cancel(notifyId);
    }

    public void showNotification(Context context, int id, String title, String message) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // The id doubles as the request code, so notifications with different ids get separate
        // PendingIntents; FLAG_ONE_SHOT makes each usable once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.mipmap.ic_stat_ic_notification)
                        .setContentText(message)
                        .setContentTitle((title!=null && !title.isEmpty())?title:null)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT) // 设置优先级
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true);

        try {
            int iconResId = context.getApplicationInfo().icon;
            // decodeResource returns null when the icon can't be decoded as a bitmap, and then no
            // large icon is set.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), iconResId);
            if (bitmap != null) {
                builder.setLargeIcon(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        notify(id,builder.build());
    }

    public static class NotificationWorker extends Worker {

        private final Context context;

        /**
         * These keys must match between the input read in doWork and the input written for the
         * next run.
         */
        private static final String KEY_NOTIFICATION_ID = "notification_id";
        private static final String KEY_TITLE = "title";
        private static final String KEY_CONTENT = "content";
        private static final String KEY_LOOP = "loop";
        private static final String KEY_FIXED_HOUR = "fixed_hour";
        private static final String KEY_FIXED_MINUTE = "fixed_minute";
        private static final String KEY_FIXED_SECOND = "fixed_second";

        public NotificationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
            super(context, workerParams);
            this.context = context.getApplicationContext();
        }

        /**
         * Sets today's date to the given time and, if that is not strictly later than now, adds
         * one day; for 09:00:00 with now at 10:30 it returns tomorrow 09:00, with now at 08:00
         * today 09:00, and exactly 09:00 gives tomorrow.
         */
        private static long nextDailyTimeMillis(int fixedHour, int fixedMinute, int fixedSecond) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, fixedHour);
            calendar.set(Calendar.MINUTE, fixedMinute);
            calendar.set(Calendar.SECOND, fixedSecond);
            calendar.set(Calendar.MILLISECOND, 0);
            long nowAt = System.currentTimeMillis();
            long triggerAt = calendar.getTimeInMillis();
            if (triggerAt <= nowAt) {
                triggerAt += TimeUnit.DAYS.toMillis(1);
            }
            return triggerAt;
        }


        @NonNull
        @Override
        public Result doWork() {
            Data input = getInputData();
            String id = input.getString(KEY_NOTIFICATION_ID);
            String title = input.getString(KEY_TITLE);
            String content = input.getString(KEY_CONTENT);
            boolean loop = input.getBoolean(KEY_LOOP, false);
            int fixedHour = input.getInt(KEY_FIXED_HOUR, 0);
            int fixedMinute = input.getInt(KEY_FIXED_MINUTE, 0);
            int fixedSecond = input.getInt(KEY_FIXED_SECOND, 0);

            // Without an id nothing is shown or scheduled, and the work still reports success so
            // it is not retried.
            if (id == null) return Result.success();

            NotificationHelper helper = new NotificationHelper(context);
            helper.showNotification(context, id.hashCode(),title, content);

            if (loop) {

                long nextTrigger = nextDailyTimeMillis(fixedHour, fixedMinute, fixedSecond);
                // Time passes between computing the trigger and this line, so the delay is clamped
                // to zero rather than going negative.
                long delay = Math.max(0, nextTrigger - System.currentTimeMillis());
                Data nextInput = new Data.Builder()
                        .putString(KEY_NOTIFICATION_ID, id)
                        .putString(KEY_TITLE, title)
                        .putString(KEY_CONTENT, content)
                        .putBoolean(KEY_LOOP, true)
                        .putInt(KEY_FIXED_HOUR, fixedHour)
                        .putInt(KEY_FIXED_MINUTE, fixedMinute)
                        .putInt(KEY_FIXED_SECOND, fixedSecond)
                        .build();

                OneTimeWorkRequest nextRequest = new OneTimeWorkRequest.Builder(NotificationWorker.class)
                        .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                        .setInputData(nextInput)
                        .addTag(id)
                        .build();

                WorkManager.getInstance(context).enqueue(nextRequest);
                // The next trigger time and fixed fields are handed to GameNotifyManager together
                // with the id.
                GameNotifyManager.getInstance(context).saveNotificationData(id, title, content, nextTrigger, true, fixedHour, fixedMinute, fixedSecond);
            } else {
                GameNotifyManager.getInstance(context).removeNotificationData(id);
            }

            return Result.success();
        }
    }
}
