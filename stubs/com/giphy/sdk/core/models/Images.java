/*
 * Stand-in for the Giphy SDK's com.giphy.sdk.core.models.Images: the renditions of one GIF (only
 * the fixed-width one is used).
 */
package com.giphy.sdk.core.models;

public class Images {
    private final Image fixedWidth;

    public Images(Image fixedWidth) {
        this.fixedWidth = fixedWidth;
    }

    public Image getFixedWidth() {
        return fixedWidth;
    }
}
