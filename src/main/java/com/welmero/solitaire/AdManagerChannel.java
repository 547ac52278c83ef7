/*
 * Holds one shared ad state per channel: initAdSdk must run before any load succeeds, a successful
 * load arms exactly one show, and every answer reaches the scripts synchronously through
 * NativeHelper in the order the callbacks are called. The banner is a TextView that initAdView
 * adds to the given frame; showBanner and hideBanner only toggle its visibility.
 */
package com.welmero.solitaire;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welmero.solitaire.listener.AdSplashListener;

/**
 * The project's ad channel, written as a plain ad stand-in: no ad SDK is named anywhere, so it
 * shows a placeholder banner and has an ad ready on every load, answering the scripts through
 * NativeHelper as an ad network's callbacks would.
 */
public class AdManagerChannel {
    /**
     * Only initAdSdk sets this; until then every load answers with its DidFailToLoad callback.
     */
    private boolean initialized = false;
    /**
     * Set by a load, cleared by the next show: load, show, show gives DidLoad, WillOpen, DidClose,
     * then DidFailToLoad.
     */
    private boolean interstitialReady = false;
    private boolean rewardedReady = false;
    /**
     * Stays null until initAdView runs, so showBanner and hideBanner do nothing before it.
     */
    private TextView bannerView = null;

    public void initAdSdk(Context context) {
        initialized = true;
        Log.d("KKK", "initAdSdk: ");
    }

    public void initAdView(FrameLayout frameLayout) {
        bannerView = new TextView(frameLayout.getContext());
        bannerView.setText("Ad");
        bannerView.setGravity(Gravity.CENTER);
        bannerView.setTextColor(Color.WHITE);
        bannerView.setBackgroundColor(Color.rgb(69, 90, 100));
        // Starts hidden, so it appears only after showBanner.
        bannerView.setVisibility(View.GONE);
        // Full width, the height NativeHelper reports, pinned to the bottom; added as the frame's
        // last child, so it draws over the earlier ones.
        frameLayout.addView(bannerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                NativeHelper.getBannerParentHeight(), Gravity.BOTTOM));
    }

    public void showBanner() {
        if (bannerView != null) bannerView.setVisibility(View.VISIBLE);
    }

    public void hideBanner() {
        if (bannerView != null) bannerView.setVisibility(View.GONE);
    }

    public void loadInterstitial() {
        if (!initialized) {
            NativeHelper.interstitialAdDidFailToLoad();
            return;
        }
        interstitialReady = true;
        NativeHelper.interstitialAdDidLoad();
    }

    public void showInterstitial() {
        if (!interstitialReady) {
            NativeHelper.interstitialAdDidFailToLoad();
            return;
        }
        // Cleared before the callbacks are sent, so one load can back only one show.
        interstitialReady = false;
        NativeHelper.interstitialAdWillOpen();
        NativeHelper.interstitialAdDidClose();
    }

    public void loadRewardedVideo() {
        if (!initialized) {
            NativeHelper.rewardedAdDidFailToLoad();
            return;
        }
        rewardedReady = true;
        NativeHelper.rewardedAdDidLoad();
    }

    public void showRewardedVideo() {
        if (!rewardedReady) {
            NativeHelper.rewardedAdDidFailToLoad();
            return;
        }
        rewardedReady = false;
        NativeHelper.rewardedAdWillOpen();
        // The reward falls between open and close, so the scripts see WillOpen, rewardDidReceive,
        // DidClose.
        NativeHelper.rewardDidReceive();
        NativeHelper.rewardedAdDidClose();
    }

    public void showSplashAd(Activity activity, ViewGroup container, AdSplashListener listener) {
        // Only logs: the listener and container are left untouched, so no splash callback ever
        // arrives.
        Log.d("KKK", "showSplashAd: no splash ad to show");
    }
}
