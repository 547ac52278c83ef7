/*
 * Tests GameServicesManager against the Play Games classes on the classpath: loading the
 * achievement list, opening the achievements screen, and applying progress updates sent from the
 * script as JSON. Each list is read back from getAchieveMentsAll events, whose JSON array carries
 * id, name, state, type and steps.
 */
package com.welmero.solitaire.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welmero.solitaire.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GameServicesManagerTest {
    /**
     * Prefix of each list answer sent to the scripts; the JSON array follows it.
     */
    private static final String ANS = "native_event getAchieveMentsAll|";

    @Before
    public void fresh() throws Exception {
        Field f = GameServicesManager.class.getDeclaredField("inst");
        f.setAccessible(true);
        // Clearing the private static inst makes getInst build a new manager, so no state carries
        // over between tests, or into the second start within the third test.
        f.set(null, null);
        ShadowLog.clear();
    }

    // The achievements by id from the last answer; the answers count must be n.
    private static Map<String, JsonObject> answer(int n) {
        // Idling 10 ms of main-looper time runs posted and briefly delayed work before the answers
        // are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        List<String> a = ShadowLog.getLogsForTag("CocosScripts").stream()
                .map(l -> l.msg).filter(m -> m.startsWith(ANS)).toList();
        assertEquals(n, a.size());
        Map<String, JsonObject> byId = new LinkedHashMap<>();
        for (JsonElement e : JsonParser.parseString(a.get(n - 1).substring(ANS.length())).getAsJsonArray())
            byId.put(e.getAsJsonObject().get("achievementId").getAsString(), e.getAsJsonObject());
        return byId;
    }

    @Test
    public void loadsTableAndShowsAchievements() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GameServicesManager.getInst().getArchieveMentsAll();
        Map<String, JsonObject> all = answer(1);
        // The order follows the achievement table, which the client keeps in file order.
        assertEquals(List.of("first_win", "no_undo", "win_10", "win_100"), List.copyOf(all.keySet()));
        assertEquals(JsonParser.parseString("{\"achievementId\":\"first_win\",\"name\":\"First Win\","
                + "\"description\":\"Win one game\",\"state\":1,\"type\":0,\"curStep\":0,\"totalStep\":1,"
                + "\"lastTimeStamp\":0}"), all.get("first_win"));
        assertEquals(1, all.get("win_100").get("type").getAsInt());
        assertEquals(100, all.get("win_100").get("totalStep").getAsInt());

        GameServicesManager.getInst().showAchievements();
        shadowOf(Looper.getMainLooper()).idle();
        var started = shadowOf(activity).getNextStartedActivityForResult();
        // showAchievements starts the achievements screen for a result, with request code 9003.
        assertEquals(9003, started.requestCode);
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", started.intent.getAction());
    }

    @Test
    public void achieveUpRefreshesStatesPastUnknownIds() {
        Robolectric.buildActivity(MainActivity.class).setup();
        GameServicesManager gs = GameServicesManager.getInst();
        // Sent before any list was loaded: the list is loaded (first answer), then the updates go.
        gs.achieveUp("[{\"aid\":\"1\",\"gid\":\"no_undo\",\"type\":0},{\"aid\":\"2\",\"gid\":\"win_100\",\"type\":1,\"step\":7}]");
        // Two answers come back: the load, then the refresh after the updates. The type 0 entry
        // unlocks no_undo (state 0). The type 1 entry sets win_100 to 7 of 100 steps, so it stays
        // revealed.
        Map<String, JsonObject> all = answer(2);
        assertEquals(0, all.get("no_undo").get("state").getAsInt());
        assertEquals(7, all.get("win_100").get("curStep").getAsInt());
        assertEquals(1, all.get("win_100").get("state").getAsInt());

        // gone is not in the table, and its failure must not stop the later win_10 update, which
        // the third answer shows.
        gs.achieveUp("[{\"gid\":\"gone\",\"type\":0},{\"gid\":\"win_10\",\"type\":1,\"step\":10}]");
        all = answer(3);
        assertEquals(10, all.get("win_10").get("curStep").getAsInt());
    }

    @Test
    public void updatesWaitForSignInAndMalformedOnesChangeNothing() throws Exception {
        GameServicesManager.getInst().achieveUp("[{\"gid\":\"first_win\",\"type\":0}]");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GameServicesManager.getInst().getArchieveMentsAll();
        // The update sent before any activity existed has not unlocked first_win.
        assertEquals(1, answer(1).get("first_win").get("state").getAsInt());
        // The closing bracket is missing, so this JSON cannot be parsed and first_win stays
        // revealed.
        GameServicesManager.getInst().achieveUp("[{\"gid\":\"first_win\",\"type\":0}");
        assertEquals(1, answer(2).get("first_win").get("state").getAsInt());

        fresh(); // a new start: its sign-in has not ended when the script reports progress
        GameServicesManager.getInst().init(activity);
        GameServicesManager.getInst().achieveUp("[{\"gid\":\"win_100\",\"type\":1,\"step\":5}]");
        // fresh() cleared the log, so the count restarts at two: a load and a refresh, the second
        // showing 5 steps.
        assertEquals(5, answer(2).get("win_100").get("curStep").getAsInt());
    }
}
