/*
 * Stand-in for the keyboard engine's SubtypeLocaleUtils: turns a subtype's locale string
 * ("en_US", "de", "pt_BR") into a Locale and a name to show.
 */
package com.android.inputmethod.latin.utils;

import android.content.res.Resources;

import java.util.Locale;

public final class SubtypeLocaleUtils {

    private SubtypeLocaleUtils() {
    }

    /**
     * @return the locale's name in the system language, e.g. "English (United States)" for "en_US"
     */
    public static String getSubtypeLocaleDisplayNameInSystemLocale(String localeString) {
        // Gives plain Locale names only, while the engine's version has its own names for special
        // locales such as the no-language one.
        Locale systemLocale = Resources.getSystem().getConfiguration().locale;
        return capitalizeFirst(constructLocale(localeString).getDisplayName(systemLocale), systemLocale);
    }

    /**
     * Builds a Locale from "language", "language_COUNTRY" or "language_COUNTRY_variant".
     */
    public static Locale constructLocale(String localeString) {
        String[] parts = localeString.split("_", 3);
        if (parts.length == 1) {
            return new Locale(parts[0]);
        } else if (parts.length == 2) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(parts[0], parts[1], parts[2]);
    }

    /**
     * Upper-cases the first letter, as language names are lower-case in some languages.
     */
    public static String capitalizeFirst(String text, Locale locale) {
        if (text.isEmpty()) {
            return text;
        }
        int firstLength = text.offsetByCodePoints(0, 1);
        return text.substring(0, firstLength).toUpperCase(locale) + text.substring(firstLength);
    }
}
