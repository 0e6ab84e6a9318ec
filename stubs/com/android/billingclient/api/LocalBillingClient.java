// Stand-in for the Play Billing Library 1.x client behind BillingClient.newBuilder(...).build().
// It connects at once and answers unpaid: no purchases, no history, no SKU details; a purchase
// flow ends in ITEM_UNAVAILABLE to the PurchasesUpdatedListener. Results arrive on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

class LocalBillingClient extends BillingClient {
    private static final String TAG = "BillingClient";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mPurchasesUpdatedListener;
    private boolean mReady;

    LocalBillingClient(PurchasesUpdatedListener listener) {
        mPurchasesUpdatedListener = listener;
    }

    @Override
    public boolean isReady() {
        return mReady;
    }

    @Override
    public void startConnection(final BillingClientStateListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mReady = true;
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    @Override
    public void endConnection() {
        mReady = false;
    }

    @Override
    public int isFeatureSupported(String feature) {
        // Every feature name counts as supported once connected; the library asks the Play service
        // per feature.
        return mReady ? BillingResponse.OK : BillingResponse.SERVICE_UNAVAILABLE;
    }

    @Override
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen is shown. Once connected, every flow ends in ITEM_UNAVAILABLE,
        // followed by a null purchase list posted to the listener.
        final int response = mReady ? BillingResponse.ITEM_UNAVAILABLE : BillingResponse.SERVICE_UNAVAILABLE;
        Log.i(TAG, "launchBillingFlow " + params.getSkuType() + " " + params.getSku() + ": nothing is sold, response " + response);
        // The store's own purchase screen, reduced to its answer.
        Toast.makeText(activity, com.lorvidor.android.keyboard.R.string.stub_billing_unavailable, Toast.LENGTH_LONG).show();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mPurchasesUpdatedListener.onPurchasesUpdated(response, null);
            }
        });
        return response;
    }

    @Override
    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        final int response = mReady ? BillingResponse.OK : BillingResponse.SERVICE_UNAVAILABLE;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseHistoryResponse(response, new ArrayList<Purchase>());
            }
        });
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        int response = mReady ? BillingResponse.OK : BillingResponse.SERVICE_UNAVAILABLE;
        // Always an empty list, whatever the type; the library returns the purchases the Play
        // store holds.
        return new Purchase.PurchasesResult(response, new ArrayList<Purchase>());
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        Log.i(TAG, "querySkuDetailsAsync " + params.getSkuType() + " " + params.getSkusList() + ": no SKU details");
        final int response = mReady ? BillingResponse.OK : BillingResponse.SERVICE_UNAVAILABLE;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(response, new ArrayList<SkuDetails>());
            }
        });
    }
}
