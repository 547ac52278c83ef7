/*
 * Tests local notifications against WorkManager's test driver: immediate posts, delayed and daily
 * work, cancelling, restoring after boot, and the receiver. Each test clears GameNotifyManager's
 * static instance by reflection and makes a new one for the test application, so no records or
 * singleton carry over. Due work is forced with setInitialDelayMet and runs on the calling thread;
 * notifications are looked up by the hashCode of their string id.
 */
package com.welmero.solitaire.LocalNotify;

import static androidx.work.WorkInfo.State.CANCELLED;
import static androidx.work.WorkInfo.State.ENQUEUED;
import static androidx.work.WorkInfo.State.SUCCEEDED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.welmero.solitaire.MainActivity;
import com.welmero.solitaire.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameNotifyManagerTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 86_400_000L;
    private Application app;
    private GameNotifyManager gm;
    private ShadowNotificationManager nm;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The app's own WorkManager configuration; the test driver runs due work on this thread.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder(
                ((Configuration.Provider) app).getWorkManagerConfiguration()).setExecutor(new SynchronousExecutor())
                .setTaskExecutor(new SynchronousExecutor()).build());
        // Granted so the notification manager accepts posts on API levels that require this
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        nm = shadowOf(app.getSystemService(NotificationManager.class));
        Field f = GameNotifyManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        // Clearing the static instance makes getInstance build a manager for this test's
        // application.
        f.set(null, null);
        gm = GameNotifyManager.getInstance(app);
    }

    private List<WorkInfo> work(String tag) throws Exception {
        return WorkManager.getInstance(app).getWorkInfosByTag(tag).get();
    }

    private List<WorkInfo> enqueued(String tag) throws Exception {
        return work(tag).stream().filter(w -> w.getState() == ENQUEUED).toList();
    }

    /**
     * Marks each enqueued request as due, then idles the main looper so anything posted there also
     * runs.
     */
    private void runDue(String tag) throws Exception {
        for (WorkInfo w : work(tag)) {
            if (w.getState() == ENQUEUED) WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(w.getId());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String shown(String id) {
        // Notifications are posted under the hashCode of their string id, here "now".hashCode().
        Notification n = nm.getNotification(id.hashCode());
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    private String ids() {
        return Arrays.toString(gm.getAllScheduledNotifications());
    }

    @Test
    public void showsAtOnceAndWorkerPostsDelayedOne() throws Exception {
        gm.showNotification(app, "now", "Hi", "Now");
        assertEquals(R.mipmap.ic_stat_ic_notification, nm.getNotification("now".hashCode()).getSmallIcon().getResId());
        assertEquals("Hi|Now", shown("now"));
        gm.showNotification(app, "two", "Hi", "Two");
        // Each notification opens the game, whichever is tapped first.
        nm.getNotification("now".hashCode()).contentIntent.send();
        nm.getNotification("two".hashCode()).contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        gm.scheduleLocalNotificationDelay(app, "d1", "T", "M", 60);
        assertEquals("[d1]", ids());
        // A 60-second delay becomes a 60,000 ms initial delay.
        assertEquals(60_000, work("d1").get(0).getInitialDelayMillis());
        // Only the two immediate notifications exist; the delayed one has not run yet.
        assertEquals(2, nm.size());
        runDue("d1");
        assertEquals("T|M", shown("d1"));
        assertEquals(SUCCEEDED, work("d1").get(0).getState());
        // A one-shot notification leaves the id list once it has run, and its stored data reads
        // back with an empty title.
        assertEquals("[]", ids());
        assertEquals("", gm.getNotificationData("d1").title);
    }

    @Test
    public void dailyPostsThenEnqueuesAndSavesNextDay() throws Exception {
        Calendar c = Calendar.getInstance();
        // The daily target is one second from now, so a single short sleep makes it due.
        c.add(Calendar.SECOND, 1);
        gm.scheduleLocalNotificationDateTime(app, "day", "T", "M",
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), true);
        long first = gm.getNotificationData("day").delayTime;
        // Waits past the target time before the work is run.
        Thread.sleep(1100);
        runDue("day");
        assertEquals("T|M", shown("day"));
        NotificationData d = gm.getNotificationData("day");
        assertTrue(d.loop);
        // The record moves forward exactly one day from the first target.
        assertEquals(first + DAY, d.delayTime);
        List<WorkInfo> w = work("day");
        // Two records: the finished run and the next day's enqueued request.
        assertEquals(2, w.size());
        WorkInfo next = enqueued("day").get(0);
        // The next request's delay is the saved time minus now, within one second.
        assertEquals(first + DAY - System.currentTimeMillis(), next.getInitialDelayMillis(), 1000);
    }

    @Test
    public void cancelAndRemoveAllDropWorkAndRecords() throws Exception {
        gm.scheduleLocalNotificationDelay(app, "a", "T", "M", 60);
        gm.scheduleLocalNotificationDelay(app, "b", "T", "M", 60);
        gm.scheduleLocalNotificationDelay(app, "b", "T", "M", 60); // the same id again replaces its request
        gm.scheduleLocalNotificationDateTime(app, "c", "T", "M", 8, 0, 0, true);
        gm.cancelScheduledNotification("a");
        // Cancelled work stays queryable with state CANCELLED.
        assertEquals(CANCELLED, work("a").get(0).getState());
        // Scheduling "b" twice still leaves one enqueued request.
        assertEquals(1, enqueued("b").size());
        // "a" is gone from the ids; "b" and "c" stay in scheduling order.
        assertEquals("[b, c]", ids());
        gm.removeAllNotifys();
        assertEquals("[]", ids());
        assertEquals(0, enqueued("b").size());
        assertEquals(CANCELLED, work("c").get(0).getState());
        // c's stored hour falls back to 0 from the 8 it was scheduled with.
        assertEquals(0, gm.getNotificationData("c").fixedHour);
    }

    @Test
    public void bootRestoresStoredAndDropsExpiredAndUnknown() throws Exception {
        // An id with no stored data, in the "|"-ended list format.
        app.getSharedPreferences("notifications_prefs", 0).edit().putString("notify_allIds", "ghost|").commit();
        // A non-looping record whose time has already passed.
        gm.saveNotificationData("old", "T", "M", System.currentTimeMillis() - 1000, false, 0, 0, 0);
        gm.scheduleLocalNotificationDelay(app, "soon", "T", "M", 600);
        long at = gm.getNotificationData("soon").delayTime;
        gm.scheduleLocalNotificationDateTime(app, "day", "T", "M", 8, 0, 0, true);
        // WorkManager keeps its queued work across the reboot.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // After boot "ghost" and "old" are dropped, leaving the ids in scheduling order.
        assertEquals("[soon, day]", ids());
        assertEquals(1, enqueued("soon").size());
        // "soon" is enqueued again with its remaining delay, within 1.5 seconds.
        assertEquals(at - System.currentTimeMillis(), enqueued("soon").get(0).getInitialDelayMillis(), 1500);
        // The daily request is replaced, not doubled.
        assertEquals(1, enqueued("day").size());
    }

    @Test
    public void receiverShowsOnlyStoredId() throws Exception {
        gm.scheduleLocalNotificationDateTime(app, "r", "T", "M", 8, 0, 0, true);
        // A null id and an unknown id post nothing; only "r" is shown.
        for (String id : new String[]{null, "nope", "r"}) {
            app.sendBroadcast(new Intent(app, NotificationReceiver.class).putExtra("notification_id", id));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, nm.size());
        assertEquals("T|M", shown("r"));
        assertEquals("[r]", ids());
        // The receiver keeps "r" scheduled and leaves a second work record for it.
        assertEquals(2, work("r").size());
    }
}
