/*
 * Supplies the keyboard themes as KeyboardThemeAddOn objects under the single-add-on rules of its
 * base: one theme is enabled at a time, stored under the "theme_" preference prefix, with the
 * default theme id taken from a string resource. Built-in and installed themes are loaded the same
 * way; only the extra attributes of each theme node are read here.
 */
package com.lorvidor.android.keyboard.addons.theme;

import android.content.Context;
import android.util.AttributeSet;

import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.addons.AddOnsFactory;

/**
 * The keyboard themes: the built-in ones of R.xml.keyboard_themes and those of installed theme
 * packages. Each theme node names its theme style (themeRes) and may name a sound (soundRes), a
 * dynamic background (dynamicBackground) and a font path (fontPath).
 */
public class KeyboardThemeFactory extends AddOnsFactory.SingleAddOnsFactory<KeyboardThemeAddOn> {
    private static final String THEME_INTENT = "com.lorvidor.keyboard.plugin.new.KEYBOARD_THEME";
    private static final String THEME_META_NAME = "com.lorvidor.keyboard.plugin.new.KEYBOARD_THEME_XML";

    public KeyboardThemeFactory(Context context) {
        super(context, "ASK_KTF", THEME_INTENT, THEME_META_NAME, "KeyboardThemes", "KeyboardTheme", "theme_",
                R.xml.keyboard_themes, R.string.settings_default_keyboard_theme_id, true);
    }

    @Override
    protected KeyboardThemeAddOn createConcreteAddOn(Context androidContext, Context packageContext, CharSequence prefId,
                                                     CharSequence name, CharSequence description, boolean sortable,
                                                     int sortOrder, AttributeSet attrs) {
        // An absent resource attribute gives 0 and an absent fontPath gives null; both are passed
        // on unchanged.
        final int themeResId = attrs.getAttributeResourceValue(null, "themeRes", 0);
        final int soundResId = attrs.getAttributeResourceValue(null, "soundRes", 0);
        final int dynamicBackgroundResId = attrs.getAttributeResourceValue(null, "dynamicBackground", 0);
        final String fontPath = attrs.getAttributeValue(null, "fontPath");
        return new KeyboardThemeAddOn(androidContext, packageContext, prefId, name, themeResId, soundResId,
                dynamicBackgroundResId, fontPath, sortable, description, sortOrder);
    }

    /**
     * The default built-in theme, which is always present and has a setting palette style.
     */
    public KeyboardThemeAddOn getFallbackTheme() {
        for (KeyboardThemeAddOn addOn : getAllAddOns()) {
            // Restricted to this app's package, so an installed pack that reuses the default id is
            // never the fallback; null only if no built-in theme has that id.
            if (mContext.getPackageName().equals(addOn.getPackageName()) && isAddOnEnabledByDefault(addOn.getId())) {
                return addOn;
            }
        }
        return null;
    }

    /**
     * Loads the list again, so a theme package installed since is found.
     */
    public void loadAllAddOn() {
        // Reloads even when nothing was loaded before, replacing the whole list.
        loadAddOns();
    }
}
