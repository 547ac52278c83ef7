/*
 * Drives GoogleBillingManager through NativeHelper.pay, checkPayOrder and its purchase listeners
 * while no store answers, and checks the events sent to the scripts. Each check reads and clears
 * the events sent since the previous one.
 */
package com.welmero.solitaire.googleplay;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.welmero.solitaire.MainActivity;
import com.welmero.solitaire.NativeHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GoogleBillingManagerTest {

    private ActivityController<MainActivity> controller;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Drains the messages sent during setup so that a test's first check sees only its own.
        sent();
    }

    @After
    public void stop() {
        // Destroying the activity clears MainActivity's static state before the next test starts.
        controller.destroy();
    }

    private static List<String> sent() {
        // Idling first runs callbacks posted to the main thread, so their events are logged before
        // reading. The prefix is then stripped and the log cleared, so each call returns only new
        // events.
        ShadowLooper.idleMainLooper();
        List<String> s = ShadowLog.getLogsForTag("CocosScripts").stream()
                .map(l -> l.msg.replace("native_event ", "")).collect(Collectors.toList());
        ShadowLog.clear();
        return s;
    }

    private static Purchase purchase(String id, String token, int state, boolean ack) throws Exception {
        return new Purchase("{\"productId\":\"" + id + "\",\"purchaseToken\":\"" + token
                + "\",\"purchaseState\":" + state + ",\"acknowledged\":" + ack + "}", "sig");
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Test
    public void payAndCheckOrderWithoutStoreAnswerUnpaid() {
        // billing_param.length is one past the last index, so this pay fails at once with only
        // pay|fail. Index 0 also reports hidePayLoading before failing.
        NativeHelper.pay(GoogleBillingManager.billing_param.length);
        assertEquals(Arrays.asList("pay|fail"), sent());
        NativeHelper.pay(0);
        assertEquals(Arrays.asList("hidePayLoading|", "pay|fail"), sent());
        NativeHelper.checkPayOrder();
        // With no store answering, the order check reports an empty list.
        assertEquals(Arrays.asList("checkPayOrderResult|[]"), sent());
    }

    @Test
    public void purchasesHandedInAreReportedAndFinished() throws Exception {
        GoogleBillingManager m = GoogleBillingManager.getInstance();
        NativeHelper.checkPayOrder(); // the client exists once the program has used it
        sent();
        // Only bought, unacknowledged purchases are reported; finishing them answers nothing more.
        m.payOrderListener.finish(Arrays.asList(purchase("solitaire_coins_small", "t1", 0, false),
                purchase("solitaire_remove_ads", "t2", 0, true), purchase("solitaire_coins_large", "t3", 4, false),
                purchase("solitaire_remove_ads", "t4", 0, false)));
        // Of the four purchases, t1 and t4 are reported. t2 is already acknowledged, and t3 has
        // purchaseState 4, which the billing library reads as pending.
        assertEquals(Arrays.asList("checkPayOrderResult|[{\"productId\":\"solitaire_coins_small\",\"token\":\"t1\"},"
                + "{\"productId\":\"solitaire_remove_ads\",\"token\":\"t4\"}]"), sent());
        List<String> fail = Arrays.asList("hidePayLoading|", "pay|fail");
        // A cancelled purchase with a null list gets the same hidePayLoading and pay|fail pair as
        // a failure.
        m.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        assertEquals(fail, sent());
        // A bought product the store-less client cannot consume or acknowledge is not a success.
        m.onPurchasesUpdated(result(BillingResponseCode.OK), Arrays.asList(purchase("solitaire_coins_small", "t5", 0, false)));
        assertEquals(fail, sent());
        m.onPurchasesUpdated(result(BillingResponseCode.OK), Arrays.asList(purchase("solitaire_remove_ads", "t6", 0, false)));
        assertEquals(fail, sent());
    }
}
