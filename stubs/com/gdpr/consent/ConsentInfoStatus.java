// Stand-in for the GDPR consent SDK's ConsentInfoStatus: whether the user is in the EEA, UNKNOWN
// until a consent-info request has answered.
package com.gdpr.consent;

public enum ConsentInfoStatus {
    UNKNOWN,
    EEA,
    NON_EEA
}
