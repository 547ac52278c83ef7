/*
 * Starts MainActivity under Robolectric so NativeHelper's ad channel and banner are set up, then
 * drives the ads through NativeHelper. Messages to the scripts are read back from the
 * "CocosScripts" log tag with their "native_event " prefix removed, and are checked against the
 * exact order the channel sends them.
 */
package com.welmero.solitaire;

import static org.junit.Assert.*;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AdManagerChannelTest {
    private MainActivity activity;

    @Before
    public void start() {
        // setup runs the activity through onCreate, which initialises the ads and adds the banner;
        // the log is cleared so only this test's messages remain.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLog.clear();
    }

    @Test
    public void loadsAndShowsAnswerInOrderAndEmptyShowsFail() {
        NativeHelper.loadInterstitial();
        NativeHelper.showInterstitial();
        // The second show finds no loaded ad and answers interstitialAdDidFailToLoad.
        NativeHelper.showInterstitial();
        NativeHelper.loadReward();
        NativeHelper.showReward();
        NativeHelper.showReward();
        // A new channel never had initAdSdk, so these two loads give the last two fail messages.
        new AdManagerChannel().loadInterstitial();
        new AdManagerChannel().loadRewardedVideo();
        List<String> sent = ShadowLog.getLogsForTag("CocosScripts").stream()
                .map(l -> l.msg.replace("native_event ", "")).collect(Collectors.toList());
        assertEquals(List.of("interstitialAdDidLoad|", "interstitialAdWillOpen|", "interstitialAdDidClose|",
                "interstitialAdDidFailToLoad|", "rewardedAdDidLoad|", "rewardedAdWillOpen|", "rewardDidReceive|",
                "rewardedAdDidClose|", "rewardedAdDidFailToLoad|", "interstitialAdDidFailToLoad|",
                "rewardedAdDidFailToLoad|"), sent);
    }

    @Test
    public void bannerShowsAndHides() {
        // The content view's first child is the active_main root, where the banner was added last.
        FrameLayout root = (FrameLayout) ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        TextView banner = (TextView) root.getChildAt(root.getChildCount() - 1);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals("Ad", banner.getText().toString());
        assertEquals(NativeHelper.getBannerParentHeight(), lp.height);
        // A positive height makes sure the reported banner height is a real size, not zero or a
        // wrap value.
        assertTrue(lp.height > 0);
        assertEquals(Gravity.BOTTOM, lp.gravity);
        assertEquals(View.GONE, banner.getVisibility());
        NativeHelper.showBanner();
        assertEquals(View.VISIBLE, banner.getVisibility());
        NativeHelper.hideBanner();
        assertEquals(View.GONE, banner.getVisibility());
    }
}
