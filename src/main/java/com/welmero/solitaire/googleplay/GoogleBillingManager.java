/*
 * Runs Play Billing purchases for the scripts over one lazily built BillingClient, with this
 * object as its purchase listener. toGooglePay connects, queries one in-app product and launches
 * the purchase UI; the outcome arrives in onPurchasesUpdated, which consumes or acknowledges each
 * bought product by its goods type before answering. checkPayOrderResult lists owned,
 * unacknowledged purchases, sends them to the scripts as JSON, then finishes them without sending
 * a pay result. Every path through connect needs a context, and connect failures answer through
 * the same fail path as query failures.
 */
package com.welmero.solitaire.googleplay;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.gson.Gson;
import com.welmero.solitaire.MainActivity;
import com.welmero.solitaire.NativeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Buys the store's products through Play Billing and answers the scripts with "pay|success" or
 * "pay|fail", ending their loading with "hidePayLoading|".
 */
public class GoogleBillingManager implements PurchasesUpdatedListener {

    /**
     * The store's product table that pay(id) indexes: {goods type, product id}. Goods type 0 is a
     * consumable product (consumed once bought), 1 a non-consumable one (acknowledged).
     */
    public static String[][] billing_param = {
            {"0", "solitaire_coins_small"},
            {"0", "solitaire_coins_large"},
            {"1", "solitaire_remove_ads"},
    };

    /**
     * Made on the first getInstance call and kept, so the BillingClient and its listener are
     * shared by every caller.
     */
    private static GoogleBillingManager instance = null;
    /**
     * Built by the first connect call with the application context; later calls reuse it.
     */
    private BillingClient billingClient = null;

    public static GoogleBillingManager getInstance() {
        if (instance == null) {
            instance = new GoogleBillingManager();
        }
        return instance;
    }

    /**
     * Linear lookup by product id: "solitaire_remove_ads" gives 1 and is acknowledged,
     * "solitaire_coins_small" gives 0 and is consumed.
     */
    private static int goodsType(String productId) {
        for (String[] param : billing_param) {
            if (param[1].equals(productId)) {
                return Integer.parseInt(param[0]);
            }
        }
        // An id missing from the table counts as consumable.
        return 0;
    }

    /**
     * Hides the loading before answering, the same order onPurchasesUpdated uses.
     */
    private static void payFail() {
        NativeHelper.pay_hidePayLoading();
        NativeHelper.pay_result("fail");
    }

    /**
     * Runs onReady once the client is connected, or onFail when the connection fails.
     */
    private void connect(Context context, Runnable onReady, Runnable onFail) {
        // Pending one-time purchases are enabled, so a purchase may arrive as PENDING; only
        // PURCHASED ones are finished.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context.getApplicationContext())
                    .setListener(this)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .build();
        }
        // Already connected: onReady runs at once on the caller's thread.
        if (billingClient.isReady()) {
            onReady.run();
            return;
        }
        // Otherwise exactly one of onReady or onFail runs later from the setup callback.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                Log.d("KKK", "onBillingSetupFinished: " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    onReady.run();
                } else {
                    onFail.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d("KKK", "onBillingServiceDisconnected");
            }
        });
    }

    public void toGooglePay(MainActivity activity, int goodsType, String productId) {
        Log.d("KKK", "toGooglePay: " + goodsType + " " + productId);
        connect(activity, () -> {
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()))
                    .build();
            billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
                // A query error or an empty list, as for a product id Play does not know, ends the
                // purchase with "fail".
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || productDetailsList.isEmpty()) {
                    Log.d("KKK", "queryProductDetails fail: " + billingResult.getDebugMessage());
                    payFail();
                    return;
                }
                // Only one product was queried, so the first details are the ones to buy.
                ProductDetails productDetails = productDetailsList.get(0);
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build()))
                        .build();
                BillingResult launchResult = billingClient.launchBillingFlow(activity, flowParams);
                // A failed launch answers now; after a good launch the answer comes through
                // onPurchasesUpdated.
                if (launchResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    payFail();
                }
            });
        }, GoogleBillingManager::payFail);
    }

    /**
     * The purchase flow's outcome: a bought product is consumed or acknowledged by its goods type,
     * then answered "pay|success"; anything else answers "pay|fail".
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
        Log.d("KKK", "onPurchasesUpdated: " + billingResult.getResponseCode());
        // The loading is hidden for every outcome, cancelled ones included.
        NativeHelper.pay_hidePayLoading();
        // A user cancel arrives here as a non-OK response code, so it answers "fail".
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            NativeHelper.pay_result("fail");
            return;
        }
        // Each PURCHASED item sends its own pay result; an update holding only PENDING items hides
        // the loading but sends none.
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                finishPurchase(purchase, true);
            }
        }
    }

    private void finishPurchase(Purchase purchase, boolean answer) {
        String token = purchase.getPurchaseToken();
        // The goods type comes from the purchase's first product id.
        if (goodsType(purchase.getProducts().get(0)) == 0) {
            billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(),
                    (billingResult, purchaseToken) -> finished(billingResult, answer));
        } else {
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build(),
                    billingResult -> finished(billingResult, answer));
        }
    }

    private void finished(BillingResult billingResult, boolean answer) {
        Log.d("KKK", "finishPurchase: " + billingResult.getResponseCode());
        // Only a user purchase answers; restored purchases from checkPayOrderResult pass false,
        // since the scripts already got them as JSON.
        if (answer) {
            // "success" only when the consume or acknowledge call returned OK.
            NativeHelper.pay_result(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ? "success" : "fail");
        }
    }

    /**
     * Sends the bought products that are not yet consumed or acknowledged to the scripts as JSON,
     * then consumes or acknowledges them.
     */
    final QueryListener payOrderListener = new QueryListener() {
        @Override
        public void error() {
            NativeHelper.checkPayOrderResult("[]");
        }

        @Override
        public void finish(List<Purchase> productList) {
            List<PayProduct> products = new ArrayList<>();
            List<Purchase> unfinished = new ArrayList<>();
            for (Purchase purchase : productList) {
                // Acknowledged purchases, such as a remove-ads purchase finished earlier, are left
                // out.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                    for (String productId : purchase.getProducts()) {
                        // One entry per product id, so a purchase with several products gives
                        // several entries sharing one token.
                        products.add(new PayProduct(productId, purchase.getPurchaseToken()));
                    }
                    unfinished.add(purchase);
                }
            }
            // Sent before finishing starts, so the scripts get the list even if a later consume or
            // acknowledge fails; with nothing unfinished Gson writes "[]", as error() does.
            NativeHelper.checkPayOrderResult(new Gson().toJson(products));
            for (Purchase purchase : unfinished) {
                finishPurchase(purchase, false);
            }
        }
    };

    public void checkPayOrderResult(Context context) {
        // A failed connection and a failed query both answer through error(), so the scripts
        // always get a list.
        connect(context, () -> billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (billingResult, purchases) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        payOrderListener.finish(purchases);
                    } else {
                        payOrderListener.error();
                    }
                }), payOrderListener::error);
    }
}
