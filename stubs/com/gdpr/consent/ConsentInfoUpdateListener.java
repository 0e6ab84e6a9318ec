// Stand-in for the GDPR consent SDK's ConsentInfoUpdateListener, told the answer of
// GDPRHelper.requestConsentInfo.
package com.gdpr.consent;

public interface ConsentInfoUpdateListener {
    void onRequestSuccess(ConsentInfoStatus consentInfoStatus);

    void onRequestFail();
}
