// Stand-in for the Play Billing Library 1.x BillingFlowParams (SKU and SKU type of a purchase flow).
package com.android.billingclient.api;

/**
 * Carries only a purchase flow's SKU and type, while the library's builder also sets old SKUs and
 * an account ID.
 */
public class BillingFlowParams {
    private String mSku;
    private String mSkuType;

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return mSku;
    }

    public String getSkuType() {
        return mSkuType;
    }

    public static class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        private Builder() {
        }

        public Builder setSku(String sku) {
            mParams.mSku = sku;
            return this;
        }

        public Builder setType(String type) {
            mParams.mSkuType = type;
            return this;
        }

        public BillingFlowParams build() {
            return mParams;
        }
    }
}
