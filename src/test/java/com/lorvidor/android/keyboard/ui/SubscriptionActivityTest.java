/*
 * Checks the subscription screen with billing that cannot charge. The four plan buttons show their
 * labels, and buying the 12-month plan leaves the user unsubscribed and keeps the screen open with
 * an unavailable toast. Leaving with back returns a cancelled result.
 */
package com.lorvidor.android.keyboard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.utils.PurchaseUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {

    @Test
    public void buyingAPlanThroughUnpaidBillingLeavesTheUserUnsubscribed() {
        SubscriptionActivity subscription = Robolectric.setupActivity(SubscriptionActivity.class);
        // Drains the main looper so work posted during setup has run before the buttons are read.
        shadowOf(Looper.getMainLooper()).idle();
        int[] plans = {R.id.bt_subscriptions_1_month, R.id.bt_subscriptions_3_month,
                R.id.bt_subscriptions_6_month, R.id.bt_subscriptions_12_month};
        int[] labels = {R.string.subscriptions_button_1_month, R.string.subscriptions_button_3_month,
                R.string.subscriptions_button_6_month, R.string.subscriptions_button_12_month};
        // plans and labels are parallel arrays: index i of one pairs with index i of the other.
        for (int i = 0; i < plans.length; i++) {
            assertEquals(subscription.getString(labels[i]),
                    ((TextView) subscription.findViewById(plans[i])).getText().toString());
        }

        subscription.findViewById(R.id.bt_subscriptions_12_month).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PurchaseUtil.isSubscribed(subscription));
        assertFalse(subscription.isFinishing());
        // The toast is the only sign the purchase was refused; the screen stays up so another plan
        // can be tried.
        assertEquals(subscription.getString(R.string.stub_billing_unavailable), ShadowToast.getTextOfLatestToast());
        subscription.onBackPressed();
        // Backing out with no purchase sets RESULT_CANCELED as the screen's result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(subscription).getResultCode());
    }
}
