// Stand-in for Facebook Audience Network's AdError, the reason a load failed.
package com.facebook.ads;

public class AdError {
    /** The error every stand-in ad load fails with: nothing to show. */
    public static final AdError NO_FILL = new AdError("No fill");

    /**
     * There is no error code, unlike the SDK's AdError.
     */
    private final String mErrorMessage;

    public AdError(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
