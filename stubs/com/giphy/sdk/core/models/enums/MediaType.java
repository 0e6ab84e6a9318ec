/*
 * Stand-in for the Giphy SDK's com.giphy.sdk.core.models.enums.MediaType: the kind of media asked
 * for; its name plus "s" is the path segment on the stand-in content server (gif -> gifs).
 */
package com.giphy.sdk.core.models.enums;

public enum MediaType {
    gif
}
