/*
 * Holds one stored notification as read back by GameNotifyManager: id, texts, trigger time,
 * daily-loop flag and fixed time of day.
 */
package com.welmero.solitaire.LocalNotify;

// 通知数据模型
public class NotificationData {
    public final String id;
    public final String title;
    public final String message;
    /**
     * Despite the name, an absolute epoch-millisecond trigger time, not a duration; BootReceiver
     * compares it with the current clock.
     */
    public long delayTime;
    public boolean loop;
    public int fixedHour;
    public int fixedMinute;
    public int fixedSecond;

    public NotificationData(String id, String title, String message, long delayTime, boolean loop,
                            int fixedHour, int fixedMinute, int fixedSecond) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.delayTime = delayTime;
        this.loop = loop;
        this.fixedHour = fixedHour;
        this.fixedMinute = fixedMinute;
        this.fixedSecond = fixedSecond;
    }
}
