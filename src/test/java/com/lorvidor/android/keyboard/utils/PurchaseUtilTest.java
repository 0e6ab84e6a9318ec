/*
 * Checks how PurchaseUtil.isSubscribed reads the subscription id and purchase time stored through
 * SharedPrefsUtil. Each plan counts as active for its number of days after purchase. A product
 * that is not a plan, or a purchase time of zero, counts as not subscribed. Prefs written in one
 * step carry into the next, so each check rewrites the value it depends on first.
 */
package com.lorvidor.android.keyboard.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lorvidor.android.keyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseUtilTest {
    /**
     * This is a long, so daysAgo * DAY stays long. For example, 367 days is 31,708,800,000 ms,
     * which is past the int range.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void subscriptionLastsItsPlansDaysFromPurchase() {
        Context context = RuntimeEnvironment.getApplication();
        int[] plans = {R.string.subscriptions_id_1_month, R.string.subscriptions_id_3_month,
                R.string.subscriptions_id_6_month, R.string.subscriptions_id_12_month};
        // Days each plan lasts, in the order of plans. Each plan is checked one day inside and one
        // day past its end, e.g. the 1-month plan at 30 and at 32 days.
        int[] days = {31, 93, 186, 366};
        for (int i = 0; i < plans.length; i++) {
            SharedPrefsUtil.setSubscriptionId(context, context.getString(plans[i]));
            assertEquals(true, subscribedSince(context, days[i] - 1));
            assertEquals(false, subscribedSince(context, days[i] + 1));
        }
        // A product that is no plan, and a plan without a purchase time, give nothing.
        SharedPrefsUtil.setSubscriptionId(context, "stickerpack_test");
        assertEquals(false, subscribedSince(context, 0));
        SharedPrefsUtil.setSubscriptionId(context, context.getString(R.string.subscriptions_id_12_month));
        SharedPrefsUtil.setSubscriptionTime(context, 0);
        assertEquals(false, PurchaseUtil.isSubscribed(context));
    }

    private static boolean subscribedSince(Context context, int daysAgo) {
        SharedPrefsUtil.setSubscriptionTime(context, System.currentTimeMillis() - daysAgo * DAY);
        return PurchaseUtil.isSubscribed(context);
    }
}
