/*
 * Supplies a placeholder drawable through a lazily created singleton.
 */
package com.lorvidor.android.keyboard.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * 提供颜色占位图
 */

public class PlaceHolderUtils {

    /**
     * The holder class defers creating the instance until getInstance first touches it.
     */
    private static class SingletonHolder {
        private static final PlaceHolderUtils INSTANCE = new PlaceHolderUtils();
    }

    private PlaceHolderUtils() {
    }

    public static PlaceHolderUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private String[] allColors = null;

    /**
     * Returns a new white ColorDrawable on each call; context and position do not change the
     * result.
     */
    public Drawable getPlaceHolder(Context context, int position) {
        return new ColorDrawable(Color.parseColor("#ffffff"));
    }
}
