/*
 * Stand-in for the Giphy SDK's com.giphy.sdk.core.models.enums.RatingType. The app only ever
 * passes null, so it has no constants.
 */
package com.giphy.sdk.core.models.enums;

public enum RatingType {
}
