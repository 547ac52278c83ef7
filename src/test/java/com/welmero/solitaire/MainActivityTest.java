/*
 * Starts MainActivity under Robolectric and checks that launch sets the shared static
 * MainActivity.context and isEngineRunning, which destroy clears again. Messages from Java reach
 * the scripts only while the engine runs, and network changes reach them only after
 * onGameLaunched. Script traffic is read back from log lines under "CocosScripts".
 */
package com.welmero.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static List<String> sent() {
        // CocosJavascriptJavaBridge.evalString and JsbBridgeWrapper.dispatchEventToScript each log
        // one line under this tag, so the list holds what the scripts would have received, oldest
        // first.
        return ShadowLog.getLogsForTag("CocosScripts").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void launchShowsLayoutAndClearsStateOnDestroy() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertSame(activity, MainActivity.context);
        assertTrue(MainActivity.isEngineRunning);
        FrameLayout content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof FrameLayout);

        controller.destroy();
        assertNull(MainActivity.context);
        assertFalse(MainActivity.isEngineRunning);
        // Cleared so only the two sends below can appear; after destroy both must be dropped.
        ShadowLog.clear();
        JsbBridge.send("dropped|");
        new JsbRunable().callJSMethod("dropped|");
        assertTrue(sent().isEmpty());
    }

    @Test
    public void messagesReachTheScripts() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLog.clear();
        NativeHelper.getVersion();
        // The argument is not passed as written: for "a|b" the expected script carries 'YXxi'.
        new JsbRunable().callJSMethod("a|b");
        assertEquals(List.of("native_event getVersion|2.2.7-20240807-1716",
                "evalString window.NativeAPI.jsb_send_msg('YXxi')"), sent());

        Field launched = NativeHelper.class.getDeclaredField("engineLaunched");
        launched.setAccessible(true);
        // engineLaunched is a private static flag that outlives the activity. Setting it false
        // mimics a game that has not reported launch, so the network change before onGameLaunched
        // sends nothing.
        launched.set(null, false);
        ShadowLog.clear();
        NativeHelper.networkConnectionDidChanged("1");
        assertTrue(sent().isEmpty());
        NativeHelper.onGameLaunched();
        NativeHelper.networkConnectionDidChanged("1");
        NativeHelper.callJs("onResume");
        assertEquals(List.of("evalString popgo.onNetworkChanged(\"1\")", "evalString popgo.onResume()"), sent());
    }
}
