/*
 * Exercises NativeHelper's static entry points with a live MainActivity: support mails, user and
 * device ids kept in the public Documents folder, Firebase events, vibration, URL opening,
 * sharing, toasts and the review flow. Results are read from Robolectric shadows: started intents,
 * the vibrator, toasts and log lines under "KKK".
 */
package com.welmero.solitaire;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;

import com.google.firebase.FirebaseApp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class NativeHelperTest {
    private MainActivity activity;

    @Before
    public void start() {
        // Each test gets its own activity, and the log is cleared after setup so only lines from
        // the test body are counted.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLog.clear();
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void supportMailsCarryDeviceFactsAndSubject() throws Exception {
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("X1");
        NativeHelper.sendEmail_Support("u8", "fr", "3", "bug");
        // No activity can handle the chooser yet, so nothing starts and only the error line is
        // logged.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(logs("KKK").contains("error: no email server!"));
        ComponentName chooserApp = new ComponentName("android", "ChooserActivity");
        // Registering an activity that answers ACTION_CHOOSER in the default category lets the
        // later mails resolve and start.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(chooserApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(chooserApp, filter);
        // A fixed install time makes the body's Install Date line predictable.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .firstInstallTime = 1723032000000L; // 2024-08-07 12:00 UTC
        TimeZone tz = TimeZone.getDefault();
        // The default zone is changed only for these calls and restored in finally, so the body
        // shows this zone and other tests keep theirs.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            NativeHelper.sendEmail_Star("u7", "en", "12", "5", "hi");
            NativeHelper.sendEmail_Support("u8", "fr", "3", "bug");
        } finally {
            TimeZone.setDefault(tz);
        }
        String country = activity.getResources().getConfiguration().getLocales().get(0).getCountry();
        assertFalse(country.isEmpty());
        for (String tail : new String[]{") - Support", ") - 5 star"}) {
            // getNextStartedActivity returns the latest start first, so the Support mail, sent
            // second, is checked before the 5-star one.
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("Subject: Feedback - Kitty Solitaire(227(2.2.7)-20240807-1716" + tail,
                    mail.getStringExtra(Intent.EXTRA_SUBJECT));
            String body = mail.getStringExtra(Intent.EXTRA_TEXT);
            // body is passed as the failure message so a mismatch shows the whole text. The
            // country comes from the activity's first locale and was checked above to be
            // non-empty.
            assertTrue(body, body.contains("• Install Date: 2024-08-07\n• Device Information: Acme X1\n• Country: "
                    + country + "\n• Time Zone: Asia/Tokyo\n"));
        }
    }

    @Test
    public void userIdsAndDeviceIdReadBack() throws Exception {
        File docs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        docs.mkdirs();
        NativeHelper.writeUserId("1,old");
        // The second write must replace the first: readExistUserInfo returns 42 and abc, and only
        // one Breeze- file stays in Documents.
        NativeHelper.writeUserId("42,abc");
        NativeHelper.setDeviceId(activity, "dev-9");
        JSONObject info = new JSONObject(NativeHelper.readExistUserInfo());
        assertEquals("42", info.getString("a"));
        assertEquals("abc", info.getString("b"));
        assertEquals("dev-9", info.getString("c"));
        assertEquals(1, docs.list((d, n) -> n.startsWith("Breeze-")).length);
    }

    @Test
    public void analyticsEventsReachFirebaseAndMalformedBundlesDrop() {
        NativeHelper.FirebaseCustomEvent("level_start");
        NativeHelper.FirebaseCustomEventWithParam("level_end", "level", "7");
        NativeHelper.FirebaseCustomEventWithBundle("{\"event\":\"buy\",\"item\":\"deck\"}");
        NativeHelper.FirebaseCustomEventWithBundle("not json");
        // The first bad bundle is not JSON and the second has no event key, so both are logged as
        // dropped instead of sent. In a good bundle, the event value becomes the event name and
        // the other keys become its parameters.
        NativeHelper.FirebaseCustomEventWithBundle("{\"item\":\"deck\"}");
        assertFalse(FirebaseApp.getApps(activity).isEmpty());
        List<String> kkk = logs("KKK").stream().filter(m -> m.startsWith("customEvent")).collect(Collectors.toList());
        assertEquals(List.of("customEvent: level_start Bundle[{}]", "customEvent: level_end Bundle[{level=7}]",
                "customEvent: buy Bundle[{item=deck}]", "customEventWithBundle dropped: not json",
                "customEventWithBundle dropped: {\"item\":\"deck\"}"), kkk);
    }

    @Test
    public void vibrationReachesVibrator() {
        NativeHelper.vibration();
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());
        // vibration() asks for a single 50 ms pulse.
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void openUrlShareToastAndReviewFlow() {
        NativeHelper.openUrl("https://game.example/x");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://game.example/x", view.getDataString());
        NativeHelper.share("my score");
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // share wraps the text in a chooser. The inner intent's text is the message, then a
        // newline, then a fixed link.
        assertEquals("my score\nhttps://game.example", share.getStringExtra(Intent.EXTRA_TEXT));
        NativeHelper.showToast("saved");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        NativeHelper.requestReviewFlow();
        // The review request answers asynchronously. Idling the main looper runs its callback,
        // which here logs the failure code -1.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logs("KKK").contains("reviewErrorCode = -1"));
    }
}
