/*
 * Shows four subscription plans, striking through the original prices of the 3, 6 and 12 month
 * plans, and starts a Play Billing subscription purchase when a plan button is tapped. The billing
 * connection is opened in onCreate, and purchaseForSub refuses to launch a flow until that
 * asynchronous connection reports ready. Purchase results arrive in onPurchasesUpdated, which
 * stores the product id and purchase time in SharedPrefsUtil, sets flag and leaves the screen.
 * onBackPressed turns flag into the result code the caller receives. Each screen open, plan press,
 * failure and success is reported through AnalysisHelper.
 */
package com.lorvidor.android.keyboard.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;

import java.util.List;

public class SubscriptionActivity extends KeyboardBaseActivity implements View.OnClickListener, PurchasesUpdatedListener {
    private static final String TAG = "SubscriptionActivity";

    /**
     * Created once in onCreate and used by purchaseForSub. onDestroy ends the connection and nulls
     * it only when the client is ready.
     */
    private BillingClient mBillingClient;
    /**
     * Becomes true when at least one purchase comes back with an OK response. It is never reset,
     * and onBackPressed maps it to result code 1, otherwise 0.
     */
    private boolean flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.melons_activity_subscription);
        TextView bt_1_month = (TextView) findViewById(R.id.bt_subscriptions_1_month);
        TextView bt_3_month = (TextView) findViewById(R.id.bt_subscriptions_3_month);
        TextView bt_6_month = (TextView) findViewById(R.id.bt_subscriptions_6_month);
        TextView bt_12_month = (TextView) findViewById(R.id.bt_subscriptions_12_month);

        TextView original_price_3_month = (TextView) findViewById(R.id.subscriptions_original_price_3_month);

        TextView original_price_6_month = (TextView) findViewById(R.id.subscriptions_original_price_6_month);

        TextView original_price_12_month = (TextView) findViewById(R.id.subscriptions_original_price_12_month);

        // The span runs from 0 to the text length, so the whole string is struck through. For a
        // 6-character price, the span covers indices 0 to 6. EXCLUSIVE_EXCLUSIVE keeps text
        // inserted at either edge outside the span.
        String text_3_month = getString(R.string.subscriptions_original_price_3_month);
        SpannableString spannableString_origin_3_month = new SpannableString(text_3_month);
        spannableString_origin_3_month.setSpan(new StrikethroughSpan(), 0, text_3_month.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        original_price_3_month.setText(spannableString_origin_3_month);

        String text_6_month = getString(R.string.subscriptions_original_price_6_month);
        SpannableString spannableString_origin_6_month = new SpannableString(text_6_month);
        spannableString_origin_6_month.setSpan(new StrikethroughSpan(), 0, text_6_month.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        original_price_6_month.setText(spannableString_origin_6_month);

        String text_12_month = getString(R.string.subscriptions_original_price_12_month);
        SpannableString spannableString_origin_12_month = new SpannableString(text_12_month);
        spannableString_origin_12_month.setSpan(new StrikethroughSpan(), 0, text_12_month.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        original_price_12_month.setText(spannableString_origin_12_month);

        // All four buttons share this activity's onClick, which tells them apart by view id.
        bt_1_month.setOnClickListener(this);
        bt_3_month.setOnClickListener(this);
        bt_6_month.setOnClickListener(this);
        bt_12_month.setOnClickListener(this);

        Toolbar tools = (Toolbar) findViewById(R.id.common_toolbar);
        setSupportActionBar(tools);
        // getSupportActionBar can return null, so the title and up arrow are only set when an
        // action bar exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.subscriptions_title);
        }
        // The navigation arrow goes through the overridden onBackPressed, so the purchase result
        // code is set on this path too.
        tools.setNavigationOnClickListener(v -> onBackPressed());

        //init billing client
        mBillingClient = BillingClient.newBuilder(this).setListener(this).build();
        // The connection finishes asynchronously and the callbacks only log. A disconnect is not
        // retried here, so purchaseForSub checks isReady on every tap.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                Log.e(TAG, "onBillingSetupFinished() billingResponseCode:" + billingResponseCode);
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e(TAG, "onBillingServiceDisconnected()");

            }
        });
        AnalysisHelper.onEvent(this, "SubscriptionActivityCreate");
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        Log.e(TAG, "onPurchasesUpdated " + responseCode);
        // A null list with an OK code falls through to the failure branch. Each purchase
        // overwrites the stored id and time, so with several purchases the last one in the list
        // remains.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                Log.e(TAG, "onPurchasesUpdated purchase = " + purchase);
                SharedPrefsUtil.setSubscriptionId(this, purchase.getSku());
                SharedPrefsUtil.setSubscriptionTime(this, purchase.getPurchaseTime());
                flag = true;
                analysisPurchaseResultSuccess(purchase.getSku());
                // Leaving through onBackPressed makes the caller receive result 1, because flag
                // was just set.
                onBackPressed();
            }
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            analysisPurchaseResult(responseCode + "");
        } else {
            analysisPurchaseResult(responseCode + "");
        }
    }

    @Override
    public void onClick(View v) {
        // Each button maps to a product id from string resources. The press is logged after
        // purchaseForSub returns, so it is logged even when a guard there stops the purchase.
        switch (v.getId()) {
            case R.id.bt_subscriptions_1_month:
                purchaseForSub(getString(R.string.subscriptions_id_1_month));
                analysisItemPress(getString(R.string.subscriptions_id_1_month));
                break;
            case R.id.bt_subscriptions_3_month:
                purchaseForSub(getString(R.string.subscriptions_id_3_month));
                analysisItemPress(getString(R.string.subscriptions_id_3_month));
                break;
            case R.id.bt_subscriptions_6_month:
                purchaseForSub(getString(R.string.subscriptions_id_6_month));
                analysisItemPress(getString(R.string.subscriptions_id_6_month));
                break;
            case R.id.bt_subscriptions_12_month:
                purchaseForSub(getString(R.string.subscriptions_id_12_month));
                analysisItemPress(getString(R.string.subscriptions_id_12_month));
                break;
            default:
                break;
        }
    }

    private void analysisItemPress(String subId) {
        Bundle bundle = new Bundle();
        bundle.putString("name", subId);
        AnalysisHelper.onEvent(this, "SubscriptionItemClick", bundle);
    }

    /**
     * Logs the reason under the "name" key. The reason is either a billing code or one of the
     * fixed guard texts from purchaseForSub.
     */
    private void analysisPurchaseResult(String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "result msg : " + msg);
        AnalysisHelper.onEvent(this, "SubscriptionPurchaseResult", bundle);
    }

    /**
     * Logs only the product id of a successful purchase, under the event name that is kept apart
     * from failures.
     */
    private void analysisPurchaseResultSuccess(String subId) {
        Bundle bundle = new Bundle();
        bundle.putString("name", subId);
        AnalysisHelper.onEvent(this, "SubscriptionSuccess", bundle);
    }

    /**
     * Each guard shows a toast, logs its reason and returns before any flow starts. Otherwise it
     * builds SUBS-type parameters for the given product id and launches the flow. The outcome
     * comes back later through onPurchasesUpdated, not from this call.
     */
    private void purchaseForSub(String subId) {
        if (!mBillingClient.isReady()) {
            Toast.makeText(getApplicationContext(), R.string.purchase_error_not_ready, Toast.LENGTH_SHORT).show();
            analysisPurchaseResult("not ready");
            return;
        }
        // Subscriptions must be supported by the installed store client. Any answer other than OK
        // counts as unsupported.
        if (mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS) != BillingClient.BillingResponse.OK) {
            Toast.makeText(getApplicationContext(), R.string.purchase_error_feature_not_support, Toast.LENGTH_SHORT).show();
            analysisPurchaseResult("feature subs not support");
            return;
        }
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSku(subId)
                .setType(BillingClient.SkuType.SUBS)
                .build();
        mBillingClient.launchBillingFlow(this, flowParams);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When the client never became ready, it is neither ended nor cleared.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
        // Result 1 means a purchase succeeded while this screen was open, and 0 means none did.
        setResult(flag ? 1 : 0);
        super.onBackPressed();
    }
}
