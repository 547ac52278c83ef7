/*
 * Static bridge between the Cocos game script and Android services: ads, analytics events, Google
 * Play billing and in-app review, sharing, email, device queries and a user-id marker on shared
 * storage. Most script-facing entry points check MainActivity.context and return early when it is
 * null, then post UI work through runUIThread. Native results go back to script in one of two
 * ways: as "name|payload" strings through JsbBridge.send, or as script calls that callJs builds
 * and evaluates. callJs stays silent until onGameLaunched sets engineLaunched. All ad work is
 * delegated to one shared AdManagerChannel and all analytics to one AnalyticsManagerChannel, both
 * held in static fields.
 */
package com.welmero.solitaire;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.welmero.solitaire.googleplay.GoogleBillingManager;
import com.welmero.solitaire.listener.AdSplashListener;

import java.io.File;

public class NativeHelper {

    /**
     * One instance serves every ad entry point, so initAdView, initAdSdk, splash, banner,
     * interstitial and rewarded calls all act on the same object.
     */
    private static final AdManagerChannel adManagerChannel = new AdManagerChannel();
    private static final AnalyticsManagerChannel analyticsManagerChannel = new AnalyticsManagerChannel();
    /**
     * Gate for callJs: it is false until onGameLaunched sets it, and nothing here resets it, so
     * calls made before launch are dropped rather than queued.
     */
    private static boolean engineLaunched;

    /**
     * Returns a fixed string used in the email subjects, independent of the installed package's
     * versionName that the Context overload reads.
     */
    public static String getVersionName() {
        return "2.2.7";
    }

    /**
     * Reads versionName from the installed package info; if the lookup throws
     * NameNotFoundException, the trace is printed and the fallback "unknow-android" is returned.
     */
    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String versionName = "unknow-android";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * The three Firebase-named methods only forward their arguments to the shared
     * AnalyticsManagerChannel; any event shaping happens there.
     */
    public static void FirebaseCustomEvent(String s){
        analyticsManagerChannel.customEvent(s);
    }

    public static void FirebaseCustomEventWithBundle(String s){
        analyticsManagerChannel.customEventWithBundle(s);
    }

    public static void FirebaseCustomEventWithParam(String s, String k, String v){
        analyticsManagerChannel.customEventWithParam(s,k,v);
    }

    /**
     * Builds a call on the popgo script object and hands it to the game thread for evaluation.
     * Each param is inserted verbatim inside double quotes, so callJs("onNetworkChanged", "1")
     * becomes popgo.onNetworkChanged("1"), and params a and b give popgo.m("a","b"). With no
     * params, or a null varargs array, it produces popgo.m().
     */
    public static void callJs(String method, String ... params) {
        if (!engineLaunched) return;
        StringBuilder arguments = new StringBuilder("popgo.");
        arguments.append(method);
        if (params != null && params.length > 0) {
            arguments.append("(");
            for (String param : params) {
                arguments.append("\"").append(param).append("\"").append(",");
            }
            // The loop leaves a comma after the last quoted argument, and that comma is the last
            // one in the builder, so deleting it closes the argument list.
            int index = arguments.lastIndexOf(",");
            if (index >= 0) {
                arguments.deleteCharAt(index);
            }
            arguments.append(")");
        } else {
            arguments.append("()");
        }
        // Evaluation is posted through runOnGameThreadAtForeground instead of running on the
        // caller's thread; the builder is turned into a string only when that task runs.
        CocosHelper.runOnGameThreadAtForeground(() -> CocosJavascriptJavaBridge.evalString(arguments.toString()));
    }
    /**
     * Asks the billing manager to re-check purchase results with the application context;
     * MainActivity.context is dereferenced without a null check, so an activity must exist.
     */
    public static void checkPayOrder() {
        GoogleBillingManager googleBillingManager = GoogleBillingManager.getInstance();
        MainActivity activity = MainActivity.context;
        googleBillingManager.checkPayOrderResult(activity.getApplicationContext());
    }

    /**
     * Reports a purchase-check outcome to script as "checkPayOrderResult|" followed by the result
     * text.
     */
    public static void checkPayOrderResult(String result) {
        JsbBridge.send("checkPayOrderResult|" + result);
    }

    /**
     * Converts dp to pixels with the current display metrics and truncates toward zero; it returns
     * 0 when no activity is set.
     */
    public static int dp2px(float dp) {
        if (MainActivity.context == null) return 0;
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, MainActivity.context.getResources().getDisplayMetrics());
    }

    /**
     * Banner height in dp, shared by getBannerHeight and getBannerParentHeight.
     */
    private static final float heightDp = 70f;

    /**
     * Multiplies the pixel height of 70 dp by 2/density, which cancels the density and leaves
     * about 140 on any screen. At density 2.625, dp2px gives (int)183.75 = 183, and 183 × 0.7619 =
     * 139.4, which truncates to 139. At density 3 it is 210 × 0.6667 = 140. It returns 0 with no
     * activity.
     */
    public static int getBannerHeight() {
        if (MainActivity.context == null) return 0;
        DisplayMetrics dm = MainActivity.context.getResources().getDisplayMetrics();
        float scaled = 2.0f / dm.density;
        return (int) (dp2px(heightDp) * scaled);
    }

    /**
     * Full banner container height in device pixels, for example 210 at density 3.
     */
    public static int getBannerParentHeight() {
        return dp2px(heightDp);
    }

    public static String getChannel() {
        return "google";
    }

    /**
     * Model name as reported by android.os.Build.
     */
    public static String getDevice() {
        return android.os.Build.MODEL;
    }

    /**
     * Device id held by SdkManager for the given context; readExistUserInfo copies it into the
     * JSON key c.
     */
    private static String getDeviceId(Context context) {
        return SdkManager.getInstance(context).getDeviceId();
    }

    /**
     * Returns the cutout safe insets as "top,left,bottom,right" in pixels. On API levels below 28,
     * or when the window reports no cutout, the result is "0,0,0,0". It reads the root window
     * insets of MainActivity.context without null checks, so it needs an attached activity window.
     */
    public static String getSafeArea() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout displayCutout = MainActivity.context.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (displayCutout != null) {
                return displayCutout.getSafeInsetTop() + "," + displayCutout.getSafeInsetLeft() + "," + displayCutout.getSafeInsetBottom() + "," + displayCutout.getSafeInsetRight();
            }
        }
        return "0,0,0,0";
    }

    /**
     * Sends "getVersion|" to script through JsbBridge, followed by the package versionName and a
     * fixed build suffix.
     */
    public static void getVersion() {
        MainActivity context = MainActivity.context;
        String version = getVersionName(context) + "-20240807-1716";
        JsbBridge.send("getVersion|" + version);
    }

    /**
     * Fixed code placed next to getVersionName() in the support email subjects.
     */
    public static int getVersionCode() {
        return 227;
    }

    /**
     * Banner visibility changes are posted to the UI thread through runUIThread; with no activity
     * the call is ignored.
     */
    public static void hideBanner() {
        if (MainActivity.context == null) return;
        MainActivity activity = MainActivity.context;
        activity.runUIThread(adManagerChannel::hideBanner);
        Log.d("KKK", "hideBanner: ");
    }

    /**
     * Hands the container layout to the shared ad channel; this method does not check for an
     * activity.
     */
    public static void init(FrameLayout frameLayout) {
        adManagerChannel.initAdView(frameLayout);
        Log.d("KKK", "init: ");
    }

    public static void initAd(Context context) {
        adManagerChannel.initAdSdk(context);
        Log.d("KKK", "initAd: ");
    }

    /**
     * This and the other interstitial and rewarded callbacks below follow one pattern: while an
     * activity is present, each sends its event name and "|" with an empty payload through
     * JsbBridge.
     */
    public static void interstitialAdDidClose() {
        if (MainActivity.context == null) return;
        JsbBridge.send("interstitialAdDidClose|");
        Log.d("KKK", "interstitialAdDidClose: ");
    }

    public static void interstitialAdDidFailToLoad() {
        if (MainActivity.context == null) return;
        JsbBridge.send("interstitialAdDidFailToLoad|");
        Log.d("KKK", "interstitialAdDidFailToLoad: ");
    }

    public static void interstitialAdDidLoad() {
        if (MainActivity.context == null) return;
        JsbBridge.send("interstitialAdDidLoad|");
        Log.d("KKK", "interstitialAdDidLoad: ");
    }

    public static void interstitialAdWillOpen() {
        if (MainActivity.context == null) return;
        JsbBridge.send("interstitialAdWillOpen|");
        Log.d("KKK", "interstitialAdWillOpen: ");
    }

    /**
     * Treats the device as low-end when total RAM (ActivityManager.MemoryInfo.totalMem, in bytes)
     * is under 6,000,000,000 bytes. It also answers true when there is no activity or no
     * ActivityManager.
     */
    public static boolean isLowPhone() {
        if (MainActivity.context == null) return true;
        ActivityManager activityManager = ((ActivityManager) MainActivity.context.getSystemService(
                Context.ACTIVITY_SERVICE));
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        if (activityManager == null) return true;
        activityManager.getMemoryInfo(info);
        return info.totalMem <  6000000000L;
    }

    /**
     * True only when an active network exists and reports itself available; false when there is no
     * activity or no active network.
     */
    public static boolean isNetworkConnected() {
        if (MainActivity.context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) MainActivity.context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null) {
            return netInfo.isAvailable();
        }
        return false;
    }

    /**
     * Load and show requests are only posted to the UI thread, so this method returns before the
     * ad channel starts any work.
     */
    public static void loadInterstitial() {
        if (MainActivity.context == null) return;
        MainActivity activity = MainActivity.context;
        activity.runUIThread(adManagerChannel::loadInterstitial);
        Log.d("KKK", "loadInterstitial: ");
    }

    public static void loadReward() {
        if (MainActivity.context == null) return;
        MainActivity activity = MainActivity.context;
        activity.runUIThread(adManagerChannel::loadRewardedVideo);
        Log.d("KKK", "loadReward: ");
    }

    /**
     * Forwards a network change to script as popgo.onNetworkChanged("var"); the call is dropped if
     * the engine has not launched.
     */
    public static void networkConnectionDidChanged(String var) {
        NativeHelper.callJs("onNetworkChanged", var);
    }

    /**
     * Opens the callJs gate for all later script calls.
     */
    public static void onGameLaunched() {
        engineLaunched = true;
    }

    /**
     * On the UI thread, starts a VIEW intent for the store link only if some activity can resolve
     * it; if an exception is thrown, an "Error" toast is shown instead.
     */
    public static void openStore(String storeurl) {
        if (MainActivity.context == null) return;
        MainActivity activity = MainActivity.context;
        activity.runUIThread(() -> {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(storeurl));
                if (browserIntent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(browserIntent);
                }
            } catch (Exception e) {
                Toast.makeText(activity, "Error", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        });

    }

    /**
     * Unlike openStore, this starts the VIEW intent directly on the calling thread without
     * resolving it first. If startActivity throws, as it does when no app handles the link, an
     * "Error" toast is shown.
     */
    public static void openUrl(String url) {
        if (MainActivity.context == null) return;
        MainActivity activity = MainActivity.context;
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));
            activity.startActivity(browserIntent);
        } catch (Exception e) {
            Toast.makeText(activity, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up a product by index in billing_param, where each row holds a numeric goods type
     * followed by a SKU name. An index at or past the table length sends "pay|fail" to script at
     * once. Otherwise the purchase starts with the activity, the parsed type and the SKU.
     */
    public static void pay(int id) {
        if (id >= GoogleBillingManager.billing_param.length) {
            pay_result("fail");
            return;
        }

        String[] billingParam = GoogleBillingManager.billing_param[id];
        // Integer.parseInt throws NumberFormatException if the first column is not a decimal
        // integer, and nothing here catches it.
        int goods_type = Integer.parseInt(billingParam[0]);
        String sku_name = billingParam[1];
        Log.d("KKK", "toGooglePay id:" + id);
        Log.d("KKK", "toGooglePay goods_type:" + goods_type);
        GoogleBillingManager.getInstance().toGooglePay(MainActivity.context ,goods_type, sku_name);
    }

    /**
     * Tells script to dismiss its payment loading indicator.
     */
    public static void pay_hidePayLoading() {
        JsbBridge.send("hidePayLoading|");
    }

    /**
     * Sends "pay|" followed by the given outcome, for example "pay|fail".
     */
    public static void pay_result(String isSuccess) {
        JsbBridge.send("pay|" + isSuccess);
    }

    /**
     * Prefix shared by readExistUserInfo and writeUserId for marker entries in the public
     * Documents directory.
     */
    private static final String fileName = "Breeze-";
    /**
     * Rebuilds user identity from marker names in the public Documents directory and returns it as
     * JSON. A name like "Breeze-123,abc" gives userId 123 and userCode abc. Names that split into
     * any other number of parts are skipped, and a later match overwrites an earlier one. The
     * device id is added afterwards and authID is never set. Any exception keeps whatever fields
     * were filled so far.
     */
    public static String readExistUserInfo() {
        Log.d("KKK", "readExistUserInfo ===== ");
        MainActivity activity = MainActivity.context;
        final BreezeUserInfo userInfo = new BreezeUserInfo();
        try {
            File documents = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            if (documents.exists() && documents.isDirectory() && documents.listFiles() != null) {
                File[] list = documents.listFiles();
                if (list != null) {
                    for (File file : list) {
                        if (file.getName().startsWith(fileName)) {
                            // replace strips every occurrence of the prefix, not only the leading
                            // one, before the name is split on commas.
                            String[] results = file.getName().replace(fileName, "").split(",");
                            if (results.length == 2) {
                                userInfo.userId = results[0];
                                userInfo.userCode = results[1];
                            }
                        }
                    }
                }
            }
            // Runs only if the directory scan did not throw, because both steps share one try
            // block.
            userInfo.deviceId = getDeviceId(activity);
            Log.i("用户信息读出", userInfo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Gson writes the one-letter keys from @SerializedName and by default leaves out null
        // fields, so the usual output has keys a, b and c and no d.
        return new Gson().toJson(userInfo);
    }

    /**
     * Empty; calling it has no effect.
     */
    public static void removeSplash() {
    }

    /**
     * Requests review info from the Play review manager asynchronously. On success it launches the
     * in-app review flow on MainActivity.context and ignores the flow's outcome; on failure it
     * logs the ReviewException error code. Nothing is reported back to script either way.
     */
    public static void requestReviewFlow() {
        Log.d("KKK", "requestReviewFlow " );
        ReviewManager manager = ReviewManagerFactory.create(MainActivity.context);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Log.d("KKK", "requestReviewFlow isSuccessful" );
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(MainActivity.context, reviewInfo);
                Log.d("KKK", "requestReviewFlow manager = " + manager + "|reviewInfo = "+reviewInfo);
                flow.addOnCompleteListener(task2 -> {
                    // The flow has finished. The API does not indicate whether the user
                    // reviewed or not, or even whether the review dialog was shown. Thus, no
                    // matter the result, we continue our app flow.

                });
            } else {
                // There was some problem, continue regardless of the result.
                ReviewException e = (ReviewException) task.getException();
                int reviewErrorCode = e.getErrorCode();
                Log.d("KKK", "reviewErrorCode = " + reviewErrorCode);
            }
        });
    }

    public static void rewardDidReceive() {
        if (MainActivity.context == null) return;
        JsbBridge.send("rewardDidReceive|");
        Log.d("KKK", "rewardDidReceive: ");
    }

    public static void rewardedAdDidClose() {
        if (MainActivity.context == null) return;
        JsbBridge.send("rewardedAdDidClose|");
        Log.d("KKK", "rewardedAdDidClose: ");
    }

    public static void rewardedAdDidFailToLoad() {
        if (MainActivity.context == null) return;
        JsbBridge.send("rewardedAdDidFailToLoad|");
        Log.d("KKK", "rewardedAdDidFailToLoad: ");
    }

    public static void rewardedAdDidLoad() {
        if (MainActivity.context == null) return;
        JsbBridge.send("rewardedAdDidLoad|");
        Log.d("KKK", "rewardedAdDidLoad: ");
    }

    public static void rewardedAdWillOpen() {
        if (MainActivity.context == null) return;
        JsbBridge.send("rewardedAdWillOpen|");
        Log.d("KKK", "rewardedAdWillOpen: ");
    }

    /**
     * Gathers install date, device, country and time zone from DataBase, fills a support template
     * with them and the caller's fields, then opens an email chooser. The subject carries the
     * version code, version name, a build stamp and the star count, ending in " - 5 star" when
     * starNum is "5".
     */
    public static void sendEmail_Star(String uid, String language, String level, String starNum, String contentTxt) {
        String installDate = DataBase.getInstance(MainActivity.context).getInstallDate();
        String deviceInfo = DataBase.getInstance(MainActivity.context).getDevice();
        String country = DataBase.getInstance(MainActivity.context).getCountry();
        String zoneTime = DataBase.getInstance(MainActivity.context).getZoneTime();
        Log.d("KKK", "installDate = " + installDate );
        Log.d("KKK", "deviceInfo = " + deviceInfo );
        Log.d("KKK", "country = " + country );
        Log.d("KKK", "zoneTime = " + zoneTime );
        Log.d("KKK", "userId = " + uid );
        Log.d("KKK", "lang = " + language );
        Log.d("KKK", "gamelevel = " + level );
        Log.d("KKK", "starNum = " + starNum );
        Log.d("KKK", "contentTxt = " + contentTxt );

        String Body = "\nHello,\nThank you for reaching out to us. We're here to help ensure your experience is smooth and enjoyable. To assist you more efficiently, could you please provide the following details:\n\n• Reason for Contact:" +
                contentTxt + "\n• Screenshots or Videos: If applicable, attach a screenshot or video to illustrate the issue. This can help us understand and resolve your query faster.\n\n"+
                "• User ID: "+uid+"\n• Install Date: "+installDate+"\n• Device Information: "+deviceInfo+"\n• Country: "+country+"\n• Time Zone: "+zoneTime+"\n• Language: "+language+"\n• Game Level: "+level+
                "\n\nYour feedback and details are invaluable to us, and we appreciate your patience as we work to resolve your issue.\n\nNote: Please do not delete the information provided above as it will help us in diagnosing the issue more accurately.\n\nBest regards,\nExample Games Team\n\n";
        //收件人
        String[] receiver = new String[]{"service@mail.example"};
        //标题
        String titleStr = "Subject: Feedback - Kitty Solitaire(" + getVersionCode() + "(" + getVersionName() + ")-" + "20240807-1716" + ") - "+
        starNum +" star";
        // SENDTO with a bare mailto: URI limits matching to apps that handle mailto links; the
        // recipient, subject and body travel as extras.
        Intent email = new Intent(Intent.ACTION_SENDTO);
        email.setType("message/rfc822");
        email.setType("text/plain");
        email.setData(Uri.parse("mailto:")); // only email apps should handle this
        //设置邮件地址
        email.putExtra(Intent.EXTRA_EMAIL, receiver);
        //设置邮件标题
        email.putExtra(Intent.EXTRA_SUBJECT, titleStr);
        //设置邮件内容
        email.putExtra(Intent.EXTRA_TEXT, Body);

        // The chooser starts only when resolveActivity finds a handler; otherwise the case is only
        // logged and the user sees nothing.
        Intent starter = Intent.createChooser(email, null);
        if (starter != null && starter.resolveActivity(MainActivity.context.getPackageManager()) != null) {
            MainActivity.context.startActivity(starter);
        } else {
            Log.d("KKK", "error: no email server!");
        }
    }

    /**
     * Same flow as sendEmail_Star, but there is no star count and the subject ends in " -
     * Support".
     */
    public static void sendEmail_Support(String uid, String language, String level, String contentTxt) {
        String installDate = DataBase.getInstance(MainActivity.context).getInstallDate();
        String deviceInfo = DataBase.getInstance(MainActivity.context).getDevice();
        String country = DataBase.getInstance(MainActivity.context).getCountry();
        String zoneTime = DataBase.getInstance(MainActivity.context).getZoneTime();
        Log.d("KKK", "installDate = " + installDate );
        Log.d("KKK", "deviceInfo = " + deviceInfo );
        Log.d("KKK", "country = " + country );
        Log.d("KKK", "zoneTime = " + zoneTime );
        Log.d("KKK", "userId = " + uid );
        Log.d("KKK", "lang = " + language );
        Log.d("KKK", "gamelevel = " + level );
        Log.d("KKK", "contentTxt = " + contentTxt );

        String Body = "\nHello,\nThank you for reaching out to us. We're here to help ensure your experience is smooth and enjoyable. To assist you more efficiently, could you please provide the following details:\n\n• Reason for Contact:" + contentTxt + "\n" +
                "• Screenshots or Videos: If applicable, attach a screenshot or video to illustrate the issue. This can help us understand and resolve your query faster.\n\n"+
                "• User ID: "+uid+"\n• Install Date: "+installDate+"\n• Device Information: "+deviceInfo+"\n• Country: "+country+"\n• Time Zone: "+zoneTime+"\n• Language: "+language+"\n• Game Level: "+level+
                "\n\nYour feedback and details are invaluable to us, and we appreciate your patience as we work to resolve your issue.\n\nNote: Please do not delete the information provided above as it will help us in diagnosing the issue more accurately.\n\nBest regards,\nExample Games Team\n\n";
        //收件人
        String[] receiver = new String[]{"service@mail.example"};
        //标题
        String titleStr = "Subject: Feedback - Kitty Solitaire(" + getVersionCode() + "(" + getVersionName() + ")-" + "20240807-1716" + ")" + " - Support";
        Intent email = new Intent(Intent.ACTION_SENDTO);
        email.setType("message/rfc822");
        email.setType("text/plain");
        email.setData(Uri.parse("mailto:")); // only email apps should handle this
        //设置邮件地址
        email.putExtra(Intent.EXTRA_EMAIL, receiver);
        //设置邮件标题
        email.putExtra(Intent.EXTRA_SUBJECT, titleStr);
        //设置邮件内容
        email.putExtra(Intent.EXTRA_TEXT, Body);

        Intent starter = Intent.createChooser(email, null);
        if (starter != null && starter.resolveActivity(MainActivity.context.getPackageManager()) != null) {
            MainActivity.context.startActivity(starter);
        } else {
             Log.d("KKK", "error: no email server!");
        }
    }

    /**
     * Stores the id in SdkManager, the same source getDeviceId reads from.
     */
    public static void setDeviceId(Context context, String deviceId) {
        SdkManager.getInstance(context).setDeviceId(deviceId);
    }

    /**
     * On the UI thread, adds a fixed link on a new line after the text and opens a plain-text
     * share chooser.
     */
    public static void share(String text) {
        if (MainActivity.context == null) return;
        MainActivity activity = MainActivity.context;
        activity.runUIThread(() -> {
            Intent share_intent = new Intent();
            share_intent.setAction(Intent.ACTION_SEND);
            share_intent.putExtra(Intent.EXTRA_TEXT, text + "\nhttps://game.example");
            share_intent.setType("text/plain");
            share_intent = Intent.createChooser(share_intent, "分享到");
            activity.startActivity(share_intent);
        });
    }

    public static void showBanner() {
        if (MainActivity.context == null) return;
        MainActivity activity = MainActivity.context;
        activity.runUIThread(adManagerChannel::showBanner);
        Log.d("KKK", "showBanner: ");
    }

    public static void showInterstitial() {
        if (MainActivity.context == null) return;
        MainActivity activity = MainActivity.context;
        activity.runUIThread(adManagerChannel::showInterstitial);
        Log.d("KKK", "showInterstitial: ");
    }

    public static void showReward() {
        if (MainActivity.context == null) return;
        MainActivity activity = MainActivity.context;
        activity.runUIThread(adManagerChannel::showRewardedVideo);
        Log.d("KKK", "showReward: ");
    }

    /**
     * Passes through to the ad channel with the caller's activity and container, so it does not
     * depend on MainActivity.context.
     */
    public static void showSplashAd(Activity activity, ViewGroup container, AdSplashListener listener) {
        adManagerChannel.showSplashAd(activity, container, listener);
        Log.d("KKK", "showSplashAd: ");
    }

    /**
     * Long toast, posted to the UI thread.
     */
    public static void showToast(String msg) {
        if (MainActivity.context == null) return;
        MainActivity activity = MainActivity.context;
        activity.runUIThread(() -> {
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        });

    }

    /**
     * Vibrates once for 50 ms through the millisecond overload; it is skipped when there is no
     * activity or no vibrator service.
     */
    public static void vibration() {
        if (MainActivity.context == null) return;
        Vibrator vibrator = (Vibrator) MainActivity.context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) vibrator.vibrate(50);
    }

    /**
     * Tells script about the URL as "willOpenURL|" followed by the url; it opens nothing itself.
     */
    public static void willOpenURL(String url) {
        if (MainActivity.context == null) return;
        JsbBridge.send("willOpenURL|" + url);
    }

    /**
     * Keeps a single marker on shared storage: every Documents entry whose name starts with the
     * prefix is deleted, then an empty directory named prefix plus userId is created. Each
     * deletion and the creation log success or failure. Exceptions are printed and swallowed.
     */
    public static void writeUserId(String userId) {
        try {
            File documents = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            if (documents != null && documents.isDirectory()) {
                // Remove any previously written user id markers
                File[] list = documents.listFiles((dir, name) -> name.startsWith(fileName));
                if (list != null && list.length > 0) {
                    for (File file : list) {
                        String name = file.getName();
                        Log.i(file.delete() ? "删除文件成功" : "删除文件失败", name);
                    }
                }
            }
            // The user id is stored as the name of an empty directory
            Log.i(new File(documents, fileName + userId).mkdir() ? "用户信息写入成功" : "用户信息写入失败", userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * JSON payload for readExistUserInfo. Its fields are package-private and set directly, and
     * here toString serves only the log line.
     */
    private static class BreezeUserInfo {

        @Override
        public String toString() {
            return "BreezeUserInfo{" +
                    "userId='" + userId + '\'' +
                    ", userCode='" + userCode + '\'' +
                    ", deviceId='" + deviceId + '\'' +
                    ", authID='" + authID + '\'' +
                    '}';
        }

        /**
         * The short serialized names a to d are the JSON keys written in place of the field names.
         */
        @SerializedName("a")
        String userId;
        @SerializedName("b")
        String userCode;
        @SerializedName("c")
        String deviceId;
        @SerializedName("d")
        String authID;
    }

}
