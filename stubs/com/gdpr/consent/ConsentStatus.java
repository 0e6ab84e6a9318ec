// Stand-in for the GDPR consent SDK's ConsentStatus: the user's choice, UNKNOWN until chosen.
package com.gdpr.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
