/*
 * Holds one theme's data as ThemeAdapter reads it: image URLs, tags, package and name, plus two
 * mutable flags. The constructor sets every field except hasNew and isGifLoaded, which change
 * later through their setters. The getters expose the fields, apart from id and name, which only
 * toString reads.
 */
package com.lorvidor.android.keyboard.ui.theme;

import java.util.Arrays;

public class ThemeDataItemVo {

    private String id;
    private String[] preview_image_urls;
    private String[] tags;
    private String promotion_image;
    private String name;
    private String package_name;
    private String preview_gif_image_url;
    private String promotion_image_url;
    private int isNew;
    /**
     * Separate from the int isNew the constructor takes. It starts false and is the flag
     * ThemeAdapter checks to show the "new" badge.
     */
    private boolean hasNew;
    /**
     * Starts false; loadGif sets it true or false when the GIF load ends.
     */
    private boolean isGifLoaded;

    /**
     * The arrays are stored as passed, so changes the caller makes to them later show up here.
     */
    public ThemeDataItemVo(String id, String[] preview_image_urls, String[] tags, String promotion_image, String name, String package_name, String preview_gif_image_url, String promotion_image_url, int isNew) {
        this.id = id;
        this.preview_image_urls = preview_image_urls;
        this.tags = tags;
        this.promotion_image = promotion_image;
        this.name = name;
        this.package_name = package_name;
        this.preview_gif_image_url = preview_gif_image_url;
        this.isNew = isNew;
        this.promotion_image_url = promotion_image_url;
    }

    public boolean isGifLoaded() {
        return isGifLoaded;
    }

    public void setGifLoaded(boolean gifLoaded) {
        isGifLoaded = gifLoaded;
    }

    public boolean isHasNew() {
        return hasNew;
    }

    public void setHasNew(boolean hasNew) {
        this.hasNew = hasNew;
    }

    public String getPromotion_image_url() {
        return promotion_image_url;
    }

    /**
     * Returns the int from the constructor, not hasNew.
     */
    public int isNew() {
        return isNew;
    }

    public String[] getTags() {
        return tags;
    }

    public String getPreview_gif_image_url() {
        return preview_gif_image_url;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String[] getPreview_image_urls() {
        return preview_image_urls;
    }

    public String getPromotion_image() {
        return promotion_image;
    }

    /**
     * Leaves out hasNew and isGifLoaded.
     */
    @Override
    public String toString() {
        return "ThemeDataItemVo{" +
                "id='" + id + '\'' +
                ", preview_image_urls=" + Arrays.toString(preview_image_urls) +
                ", tags=" + Arrays.toString(tags) +
                ", promotion_image='" + promotion_image + '\'' +
                ", promotion_image_url='" + promotion_image_url + '\'' +
                ", name='" + name + '\'' +
                ", package_name='" + package_name + '\'' +
                ", preview_gif_image_url='" + preview_gif_image_url + '\'' +
                ", isNew=" + isNew +
                '}';
    }
}
