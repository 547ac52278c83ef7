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

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithLayoutAndSendsVersion() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertSame(activity, MainActivity.context);
        assertTrue(MainActivity.isEngineRunning);
        FrameLayout root = activity.findViewById(android.R.id.content);
        assertTrue(root.getChildAt(0) instanceof FrameLayout);
        NativeHelper.getVersion();
        List<String> sent = ShadowLog.getLogsForTag("CocosScripts").stream().map(l -> l.msg).collect(Collectors.toList());
        assertEquals("native_event getVersion|2.2.7-20240807-1716", sent.get(sent.size() - 1));
        controller.destroy();
        assertNull(MainActivity.context);
        assertFalse(MainActivity.isEngineRunning);
    }
}
