/*
 * Stand-in for the Giphy SDK's com.giphy.sdk.core.models.Media: one GIF of a result list.
 */
package com.giphy.sdk.core.models;

public class Media {
    private final Images images;

    public Media(Images images) {
        this.images = images;
    }

    public Images getImages() {
        return images;
    }
}
