/*
 * Picks typefaces for keyboard text. getNewTypeface checks the preferences again on every call and
 * stores its result in a shared static field. That result is a font from assets/fonts only when no
 * cool font is chosen and a font name is set; otherwise it is the given default. getCustomTypeface
 * loads one theme typeface under a lock and keeps it until clearCustomTypeface resets it.
 */
package com.lorvidor.android.keyboard.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

public class TypefaceUtil {
    private static Typeface typeface;
    private static Typeface customTypeface;
    private static final Object mLock = new Object();

    public static Typeface getNewTypeface(Context context, Typeface defaultTypeface) {
        loadTypeface(context, defaultTypeface);
        return typeface;
    }

    private static void loadTypeface(Context context, Typeface defaultTypeface) {
        if (null != context) {
            // A chosen cool font, a null context, the default font name or a failed asset load all
            // lead to defaultTypeface.
            if (SharedPrefsUtil.getKeyboardCoolFontName(context, "cool_font_default").equals("cool_font_default")) {
                String fontName = SharedPrefsUtil.getKeyboardFontName(context, "default_system_font");
                if (fontName.equals("default_system_font")) {
                    typeface = defaultTypeface;
                } else {
                    try {
                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
                    } catch (Exception e) {
                        e.printStackTrace();
                        typeface = defaultTypeface;
                    }
                }
            } else {
                typeface = defaultTypeface;
            }
        } else {
            typeface = defaultTypeface;
        }
    }

    public static Typeface getCustomTypeface(Context context, CharSequence customTypefaceFontFile) {
        synchronized (mLock) {
            // Once a typeface is cached, later calls return it and ignore customTypefaceFontFile
            // until clearCustomTypeface runs.
            if (customTypeface == null) {
                // With no file given, the first name listed under assets/themeFonts is used. An
                // empty folder or a failed load leaves the cache null, so the next call tries
                // again.
                if (TextUtils.isEmpty(customTypefaceFontFile)) {
                    try {
                        String[] fontNamesList = context.getAssets().list("themeFonts");
                        if (fontNamesList.length > 0) {
                            customTypeface = Typeface.createFromAsset(context.getAssets(), "themeFonts/" + fontNamesList[0]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        customTypeface = Typeface.createFromAsset(context.getAssets(), customTypefaceFontFile.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return customTypeface;
    }

    public static void clearCustomTypeface() {
        // The next getCustomTypeface call then loads again from the file it is given.
        customTypeface = null;
    }

}
