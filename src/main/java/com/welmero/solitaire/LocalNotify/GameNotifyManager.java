/*
 * Schedules local notifications through WorkManager and keeps a copy of each in SharedPreferences
 * so they can be rebuilt later. Each notification is stored as seven keys prefixed with its id,
 * and the ids themselves are kept in one pipe-separated index string; the save and remove methods
 * keep keys and index in step. Scheduling normalizes the id, writes the stored copy, then replaces
 * any queued request tagged with that id by a new one-time request carrying the same fields as
 * input data. getInstance hands out one shared instance built on the application context.
 */
package com.welmero.solitaire.LocalNotify;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class GameNotifyManager {

	private static final String PREFERENCES_NAME = "notifications_prefs";
	private final Context context;
    private static GameNotifyManager instance = null;
	private final SharedPreferences preferences;

    /**
     * Input-data keys for the worker request; the stored copy uses its own "<id>_field" keys
     * instead.
     */
    private static final String KEY_NOTIFICATION_ID = "notification_id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_LOOP = "loop";
    private static final String KEY_FIXED_HOUR = "fixed_hour";
    private static final String KEY_FIXED_MINUTE = "fixed_minute";
    private static final String KEY_FIXED_SECOND = "fixed_second";
    /**
     * Turns a null string into an empty one so nothing null is stored or handed to the worker.
     */
    private static String nz(String s) {
        return s == null ? "" : s;
    }
    /**
     * Blank or null ids get a time-based id, "notify_" plus the current milliseconds. '|' becomes
     * '_' because '|' separates ids in the index, e.g. "daily|1" becomes "daily_1". Applying it
     * again to a non-blank result changes nothing.
     */
    private static String ensureNotificationId(String notificationId) {
        if (notificationId == null || notificationId.trim().isEmpty()) {
            return "notify_" + System.currentTimeMillis();
        }
        return notificationId.replace("|", "_");
    }

	public GameNotifyManager(Context context) {
		// Holding the application context means a passed-in activity is not retained by this
		// long-lived instance.
		this.context = context.getApplicationContext();
		this.preferences = this.context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        this.isPushNotifyAll = false;
	}

    /**
     * The first caller's context builds the instance; contexts passed on later calls are ignored.
     */
    public static GameNotifyManager getInstance(Context context) {
        if (instance == null) {
            instance = new GameNotifyManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Reads the index string, e.g. "a|b|". split drops the trailing empty piece, giving ["a",
     * "b"], and a missing or empty index gives an empty array.
     */
    private String[] getNotificationIds() {
        // 读取所有保存的通知 Key
        String allKeys = preferences.getString("notify_allIds", "");
        if (allKeys == null || allKeys.isEmpty()) {
            return new String[0];
        }
        return allKeys.split("\\|");
    }

    /**
     * Rewrites the index, keeping existing non-empty ids in order, and appends the id only if it
     * is absent. With "a|b|", saving "c" gives "a|b|c|" while saving "a" leaves "a|b|".
     */
    private void saveNotificationIds(String notificationId) {
        // 缓存所有保存的通知 Key
        notificationId = ensureNotificationId(notificationId);
        String[] allKeys = getNotificationIds();
        StringBuilder builder = new StringBuilder();
        boolean has = false;
        if (allKeys != null) {
            for (String s : allKeys) {
                if (s != null && !s.isEmpty()) {
                    if (s.equals(notificationId)) {
                        has = true;
                    }
                    builder.append(s).append("|");
                }
            }
        }
        if (!has) {
            // 追加新的通知 Key
            builder.append(notificationId).append("|");
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("notify_allIds", builder.toString());
        editor.apply();
    }
    private void removeNotificationIds(String notificationId) {
        // Blank ids return early rather than being turned into a fresh generated id that could
        // never match.
        if (notificationId == null || notificationId.trim().isEmpty()) {
            return;
        }
        notificationId = ensureNotificationId(notificationId);

        String[] allKeys = getNotificationIds();
        if (allKeys == null) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        for (String s : allKeys) {
            // Keeps every other non-empty id; e.g. removing "b" from "a|b|c|" leaves "a|c|".
            if (s != null && !s.isEmpty() && !s.equals(notificationId)) {
                builder.append(s).append("|");
            }
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("notify_allIds", builder.toString());
        editor.apply();
    }


    // 保存通知数据
    public void saveNotificationData(String notificationId, String title, String message,
                                     long delayTime, boolean loop, int fixedHour, int fixedMinute, int fixedSecond) {
        notificationId = ensureNotificationId(notificationId);
        title = nz(title);
        message = nz(message);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(notificationId + "_title", title);
        editor.putString(notificationId + "_message", message);
        // delayTime holds an absolute epoch-millisecond trigger time, not a duration; both
        // schedule methods pass their computed trigger time here.
        editor.putLong(notificationId + "_delayTime", delayTime);
        editor.putBoolean(notificationId + "_loop", loop);
        editor.putInt(notificationId + "_fixedHour", fixedHour);
        editor.putInt(notificationId + "_fixedMinute", fixedMinute);
        editor.putInt(notificationId + "_fixedSecond", fixedSecond);
        editor.apply();
        // The index update is a second apply() after the field writes, so the id is listed only
        // once its fields are queued.
        this.saveNotificationIds(notificationId);
    }

    /**
     * Never returns null. Missing keys read back as empty strings, 0 and false, so an unknown id
     * yields a record with delayTime 0.
     */
    public NotificationData getNotificationData(String notificationId) {
        notificationId = ensureNotificationId(notificationId);
        String title = preferences.getString(notificationId + "_title", "");
        String message = preferences.getString(notificationId + "_message", "");
        long delayTime = preferences.getLong(notificationId + "_delayTime", 0);
        boolean loop = preferences.getBoolean(notificationId + "_loop", false);
        int fixedHour = preferences.getInt(notificationId + "_fixedHour", 0);
        int fixedMinute = preferences.getInt(notificationId + "_fixedMinute", 0);
        int fixedSecond = preferences.getInt(notificationId + "_fixedSecond", 0);
        return new NotificationData(notificationId, nz(title), nz(message), delayTime, loop, fixedHour, fixedMinute, fixedSecond);
    }

    // 移除通知数据
    public void removeNotificationData(String notificationId) {
        if (notificationId == null || notificationId.trim().isEmpty()) {
            return;
        }
        notificationId = ensureNotificationId(notificationId);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(notificationId + "_title");
        editor.remove(notificationId + "_message");
        editor.remove(notificationId + "_delayTime");
        editor.remove(notificationId + "_loop");
        editor.remove(notificationId + "_fixedHour");
        editor.remove(notificationId + "_fixedMinute");
        editor.remove(notificationId + "_fixedSecond");
        editor.apply();
        // Also drops the id from the index so later listings no longer include it.
        this.removeNotificationIds(notificationId);
    }



    /**
     * Today's date in the device's default time zone, with the given time of day and milliseconds
     * zeroed; e.g. 9, 0, 0 gives today at 09:00:00.000. Calendar is lenient by default, so
     * out-of-range values roll over into neighbouring fields.
     */
    public long getMillSTime(int hour, int minute, int second) {
        Calendar fixed = Calendar.getInstance();
        fixed.set(Calendar.HOUR_OF_DAY, hour);
        fixed.set(Calendar.MINUTE, minute);
        fixed.set(Calendar.SECOND, second);
        fixed.set(Calendar.MILLISECOND, 0);
        return fixed.getTimeInMillis();
    }

    // 安排定时通知 开始时间 当天，循环时间 每天
    public boolean scheduleLocalNotificationDateTime(Context context,
                                                     String notificationId,
                                                     String title,
                                                     String message,
                                                     int hour,
                                                     int minute,
                                                     int second,
                                                     boolean loop) {
        notificationId = ensureNotificationId(notificationId);
        title = nz(title);
        message = nz(message);
        long currentTime = System.currentTimeMillis();

        long triggerTime = getMillSTime(hour, minute, second);
        // 如果固定时间已经过去，设置为明天的固定时间
        if (triggerTime <= currentTime) {
            // For example, at 10:00 asking for 09:00 gives tomorrow 09:00, an initial delay of 23
            // hours (82,800,000 ms).
            triggerTime += 24 * 60 * 60 * 1000; // 加一天
        }

        // 计算延时时间（毫秒）
        long initialDelay = Math.max(0, triggerTime - currentTime);

        // 保存通知数据到SharedPreferences（用于开机启动后恢复）
        saveNotificationData(notificationId, title, message, triggerTime, loop, hour, minute, second);


        // The worker receives every field under the KEY_ constants, so the loop flag and fixed
        // time travel with the request.
        Data inputData = new Data.Builder()
                .putString(KEY_NOTIFICATION_ID, notificationId)
                .putString(KEY_TITLE, title)
                .putString(KEY_CONTENT, message)
                .putBoolean(KEY_LOOP, loop)
                .putInt(KEY_FIXED_HOUR, hour)
                .putInt(KEY_FIXED_MINUTE, minute)
                .putInt(KEY_FIXED_SECOND, second)
                .build();

        // The tag is what lets a later cancel or reschedule find this request.
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(NotificationHelper.NotificationWorker.class)
                .setInitialDelay(initialDelay, TimeUnit.MILLISECONDS)
                .setInputData(inputData)
                .addTag(notificationId)
                .build();

        // A request queued earlier for this id is replaced, so the notification fires once.
        WorkManager.getInstance(this.context).cancelAllWorkByTag(notificationId);
        // Enqueued only after the cancel: the new request has the same tag, so cancelling
        // afterwards would remove it too.
        WorkManager.getInstance(this.context).enqueue(workRequest);

        return true;
    }

    // 安排定时通知（延时推送）
    public boolean scheduleLocalNotificationDelay(Context context,
                                                  String notificationId,
                                                  String title,
                                                  String message,
                                                  int delaySeconds) {
        notificationId = ensureNotificationId(notificationId);
        title = nz(title);
        message = nz(message);
        // Negative delays are clamped to 0, and multiplying by 1000L keeps the math in long so
        // large second counts cannot overflow int; e.g. 90 gives 90,000 ms and -5 gives 0.
        long delayInMillis = Math.max(0, delaySeconds) * 1000L;
        long triggerTime = System.currentTimeMillis() + delayInMillis;
        // Stored as non-looping with a zero fixed time, so a boot restore treats it as one-shot
        // and uses the saved trigger time to work out the delay left.
        saveNotificationData(notificationId, title, message, triggerTime,
                false, 0, 0, 0);


        Data inputData = new Data.Builder()
                .putString(KEY_NOTIFICATION_ID, notificationId)
                .putString(KEY_TITLE, title)
                .putString(KEY_CONTENT, message)
                .putBoolean(KEY_LOOP, false)
                .putInt(KEY_FIXED_HOUR, 0)
                .putInt(KEY_FIXED_MINUTE, 0)
                .putInt(KEY_FIXED_SECOND, 0)
                .build();

        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(NotificationHelper.NotificationWorker.class)
                .setInitialDelay(delayInMillis, TimeUnit.MILLISECONDS)
                .setInputData(inputData)
                .addTag(notificationId)
                .build();

        // A request queued earlier for this id is replaced, so the notification fires once.
        WorkManager.getInstance(this.context).cancelAllWorkByTag(notificationId);
        WorkManager.getInstance(this.context).enqueue(workRequest);

        return true;
    }

    /**
     * Cancels queued work for the id, then deletes its stored fields and index entry; blank ids do
     * nothing.
     */
    public void cancelScheduledNotification(String notificationId) {
        if (notificationId == null || notificationId.trim().isEmpty()) {
            return;
        }
        notificationId = ensureNotificationId(notificationId);
        // 通过取消 WorkManager 任务来取消通知
        WorkManager.getInstance(context).cancelAllWorkByTag(notificationId);

        this.removeNotificationData(notificationId);
    }

    public void removeAllNotifys() {
        // 移除所有已保存的通知
        String[] allKeys = getNotificationIds();
        // Loops over the index read once at the start; each cancel rewrites the stored index,
        // which leaves this array untouched.
        for (String notificationId : allKeys) {
            if (notificationId == null || notificationId.isEmpty()) {
                continue;
            }
            this.cancelScheduledNotification(notificationId);
        }
    }

    public boolean isPushNotifyAll = false;

    public String[] getAllScheduledNotifications() {

        // Ids come back in the order they were first saved.
        return getNotificationIds();
    }

    // 立刻显示通知
    public void showNotification(Context context,
                                 String notificationId,
                                 String title,
                                 String message) {
        NotificationHelper notificationHelper = new NotificationHelper(this.context);
        notificationId = ensureNotificationId(notificationId);
        // String.hashCode maps the same string id to the same int every time, though distinct ids
        // can share a value.
        int id = notificationId.hashCode();
        notificationHelper.showNotification(this.context, id, nz(title), nz(message));
    }

}
