/*
 * Mirrors the user's Google Play purchases into shared preferences. One-time in-app purchases are
 * merged into the stored set of sticker SKUs, and a subscription is stored as an id plus a
 * purchase time that isSubscribed later checks against a fixed window. Each sync method builds its
 * own BillingClient and connects it. The query runs inside the connection callback, results are
 * written through SharedPrefsUtil, and the client is ended when it is still ready. getErrorMessage
 * turns billing response codes into user-facing strings.
 */
package com.lorvidor.android.keyboard.utils;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.R;

import java.util.List;
import java.util.Set;

public class PurchaseUtil {
    private static final String TAG = PurchaseUtil.class.getSimpleName();

    /**
     * Runs at most until it succeeds once: the synced flag is set only after a query returns OK,
     * so a failed setup or query leaves the flag unset and the next call tries again.
     */
    public static void SyncPurchaseAfterInstall(Context context) {
        Context appContext = context.getApplicationContext();
        // The update listener is empty because this client only reads purchase data and never
        // starts a purchase flow.
        final BillingClient billingClient = BillingClient.newBuilder(appContext).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
            }
        }).build();
        // When the flag is already set, no connection is opened at all, so later calls cost
        // nothing.
        if (!SharedPrefsUtil.isPurchaseSynced(appContext)) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                    Logger.e(TAG, "onBillingSetupFinished() billingResponseCode:" + billingResponseCode);
                    if (billingResponseCode == BillingClient.BillingResponse.OK) {//执行得到原始购买列表
                        // Asks for the purchase history first; the FEATURE_NOT_SUPPORTED branch
                        // below falls back to queryPurchases, which returns its result directly
                        // instead of through a callback.
                        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
                            @Override
                            public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchaseHistory) {
                                Logger.e(TAG, "queryPurchaseHistoryAsync() responseCode:" + responseCode);
                                if (responseCode == BillingClient.BillingResponse.OK) {
                                    PurchaseUtil.parsePurchaseList(appContext, purchaseHistory);
                                    SharedPrefsUtil.setPurchaseSynced(appContext);
                                } else if (responseCode == BillingClient.BillingResponse.FEATURE_NOT_SUPPORTED) {
                                    // Fallback path: if this result is not OK either, the flag
                                    // stays unset and the sync is retried on the next call.
                                    Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                                    Logger.e(TAG, "queryPurchases() responseCode:" + purchasesResult.getResponseCode());
                                    if (purchasesResult.getResponseCode() == BillingClient.BillingResponse.OK) {
                                        List<Purchase> list = purchasesResult.getPurchasesList();
                                        PurchaseUtil.parsePurchaseList(appContext, list);
                                        SharedPrefsUtil.setPurchaseSynced(appContext);
                                    }
                                }
                                // Closes the client after every history response, successful or
                                // not, so each call leaves no connection open.
                                if (billingClient.isReady()) {//中止在线情况
                                    billingClient.endConnection();
                                }
                            }
                        });
                    } else {
                        // Setup failed: close without touching the flag, so the sync stays
                        // pending.
                        if (billingClient.isReady()) {//中止在线情况
                            billingClient.endConnection();
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // A dropped service is not retried here; the synced flag keeps whatever value
                    // it had.
                    Logger.e(TAG, "onBillingServiceDisconnected()");
                    if (billingClient.isReady()) {//中止在线情况
                        billingClient.endConnection();
                    }
                }
            });
        }
    }

    /**
     * Unlike the install sync, this has no once-only flag and connects on every call; it only
     * updates the stored subscription id and time.
     */
    public static void SyncPurchaseSubscriptions(Context context) {
        Context appContext = context.getApplicationContext();
        final BillingClient billingClient = BillingClient.newBuilder(appContext).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
            }
        }).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                Log.e(TAG, "onBillingSetupFinished() billingResponseCode:" + billingResponseCode);
                if (billingResponseCode == BillingClient.BillingResponse.OK) {//执行得到原始购买列表
                    // Only subscription purchases are queried, and the stored values change only
                    // when the result code is OK.
                    Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    Log.e(TAG, "queryPurchases() responseCode:" + purchasesResult.getResponseCode());
                    if (purchasesResult.getResponseCode() == BillingClient.BillingResponse.OK) {
                        List<Purchase> list = purchasesResult.getPurchasesList();
                        // Order matters, because a replaced id is what later items are compared
                        // against. Example: stored id "a", list [b auto-renewing, a not renewing].
                        // First b becomes the stored id, then a no longer matches and is not
                        // renewing, so nothing changes and b stays stored.
                        for (Purchase purchase : list) {
                            Log.e(TAG, "purchase 1 = " + purchase.getSku());
                            // The stored subscription is still present: a renewing one gets its
                            // time refreshed. A non-renewing one clears the time to 0 and the id
                            // to "", which makes isSubscribed return false.
                            if (purchase.getSku().equals(SharedPrefsUtil.getSubscriptionId(appContext))) {
                                //发现已经的订阅信息
                                if (purchase.isAutoRenewing()) {
                                    SharedPrefsUtil.setSubscriptionTime(appContext, purchase.getPurchaseTime());
                                } else {
                                    SharedPrefsUtil.setSubscriptionTime(appContext, 0);
                                    SharedPrefsUtil.setSubscriptionId(appContext, "");
                                }

                            } else if (purchase.isAutoRenewing()) {
                                SharedPrefsUtil.setSubscriptionId(appContext, purchase.getSku());
                                SharedPrefsUtil.setSubscriptionTime(appContext, purchase.getPurchaseTime());
                            }
                        }
                    }
                } else {
                    // A setup failure closes the client without changing the stored subscription.
                    if (billingClient.isReady()) {//中止在线情况
                        billingClient.endConnection();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Logger.e(TAG, "onBillingServiceDisconnected()");
                if (billingClient.isReady()) {//中止在线情况
                    billingClient.endConnection();
                }
            }
        });
    }

    /**
     * True only when both a nonzero time and a non-empty id are stored and the id matches one of
     * the four known subscription ids; any other id returns false.
     */
    public static boolean isSubscribed(Context context) {
        context = context.getApplicationContext();
        long subTime = SharedPrefsUtil.getSubscriptionTime(context);
        String id = SharedPrefsUtil.getSubscriptionId(context);
        if (subTime != 0 && !TextUtils.isEmpty(id)) {
            if (id.equals(context.getString(R.string.subscriptions_id_1_month))) {
                // The (long) cast comes before the multiplication, so the product is computed in
                // long. 31*24*60*60*1000 = 2,678,400,000 ms, which would overflow int (max
                // 2,147,483,647). The window counts from the stored time: 31 days per month here,
                // 93 for three months, 186 for six, and 366 days for twelve.
                return System.currentTimeMillis() - subTime <= (long) 31 * 24 * 60 * 60 * 1000;
            } else if (id.equals(context.getString(R.string.subscriptions_id_3_month))) {
                return System.currentTimeMillis() - subTime <= (long) 31 * 24 * 60 * 60 * 1000 * 3;
            } else if (id.equals(context.getString(R.string.subscriptions_id_6_month))) {
                return System.currentTimeMillis() - subTime <= (long) 31 * 24 * 60 * 60 * 1000 * 6;
            } else if (id.equals(context.getString(R.string.subscriptions_id_12_month))) {
                return System.currentTimeMillis() - subTime <= (long) 366 * 24 * 60 * 60 * 1000;
            }
        }
        return false;
    }

    /**
     * Any code not listed, such as OK or USER_CANCELED, falls through to the not-ready message.
     */
    public static String getErrorMessage(Context context, @BillingClient.BillingResponse int errorCode) {
        switch (errorCode) {
            case BillingClient.BillingResponse.SERVICE_UNAVAILABLE://2
                return context.getString(R.string.purchase_error_service_unavailable);
            case BillingClient.BillingResponse.BILLING_UNAVAILABLE://	3
                return context.getString(R.string.purchase_error_billing_unavailable);
            case BillingClient.BillingResponse.ITEM_UNAVAILABLE://4
                return context.getString(R.string.purchase_error_item_unavailable);
            case BillingClient.BillingResponse.DEVELOPER_ERROR://5
                return context.getString(R.string.purchase_error_developer_error);
            case BillingClient.BillingResponse.ERROR://6
                return context.getString(R.string.purchase_error_error);
            case BillingClient.BillingResponse.ITEM_ALREADY_OWNED://7
                return context.getString(R.string.purchase_error_item_already_owned);
            case BillingClient.BillingResponse.ITEM_NOT_OWNED://8
                return context.getString(R.string.purchase_error_item_not_owned);
            case BillingClient.BillingResponse.FEATURE_NOT_SUPPORTED: //-2
                return context.getString(R.string.purchase_error_feature_not_support);
        }
        return context.getString(R.string.purchase_error_not_ready);
    }

    /**
     * Adds each purchase's SKU to the current sticker set and saves it back. Duplicate SKUs
     * collapse because the collection is a Set, and existing entries are never removed.
     */
    private static void parsePurchaseList(Context context, List<Purchase> purchaseHistoryList) {
        Set<String> keys = KiwiApplication.getStickerBuys(context);
        for (Purchase purchase : purchaseHistoryList) {
            keys.add(purchase.getSku());
        }
        SharedPrefsUtil.setStickerBuysSet(context, keys);
    }

}
