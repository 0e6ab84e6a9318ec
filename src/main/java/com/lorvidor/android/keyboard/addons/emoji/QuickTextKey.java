/*
 * An AddOnImpl that adds two resource ids of the set's package, fixed at construction; the ids
 * only mean something through the add-on's package context, not this app's.
 */
package com.lorvidor.android.keyboard.addons.emoji;

import android.content.Context;

import com.lorvidor.android.keyboard.addons.AddOnImpl;

/**
 * One page of an emoji set: the keyboard XML of its emoji and the icon of its tab, both resources
 * of the set's package. The panel shows the keyboard XML only, so the popup lists and the preview
 * icon are accepted but not kept.
 */
public class QuickTextKey extends AddOnImpl {
    /**
     * Keyboard XML of this page's emoji; 0 when the page has none, as for the history page.
     */
    private final int mPopupKeyboardResId;
    private final int mKeyIconResId;

    public QuickTextKey(Context androidContext, Context packageContext, CharSequence prefId, CharSequence name,
                        int popupKeyboardResId, int popupListTextResId, int popupListOutputResId,
                        int popupListIconsResId, int keyIconResId, int iconPreviewResId, boolean sortable,
                        CharSequence description, int sortOrder) {
        super(androidContext, packageContext, prefId, name, description, sortable, sortOrder);
        mPopupKeyboardResId = popupKeyboardResId;
        mKeyIconResId = keyIconResId;
    }

    public int getPopupKeyboardResId() {
        return mPopupKeyboardResId;
    }

    /**
     * Resource id in the set's package; load it through getPackageContext().
     */
    public int getKeyIconRes() {
        return mKeyIconResId;
    }
}
