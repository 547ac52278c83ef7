package com.welmero.solitaire;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start: Android (Robolectric) launches MainActivity, then this does the scripts'
 * first steps and prints what reached them. Run with: mvn -B -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("started " + activity.getComponentName().flattenToShortString()
                + ", engine running: " + MainActivity.isEngineRunning);
        NativeHelper.onGameLaunched();
        NativeHelper.getVersion();
        NativeHelper.networkConnectionDidChanged("1");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CocosScripts")) {
            System.out.println("to the scripts: " + item.msg);
        }
    }
}
