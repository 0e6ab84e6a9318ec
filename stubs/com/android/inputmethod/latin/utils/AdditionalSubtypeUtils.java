/*
 * Stand-in for the keyboard engine's AdditionalSubtypeUtils: the keyboard's languages, each a
 * locale with a keyboard layout, as input method subtypes and as the one preference string that
 * settings.Settings keeps them in. The string lists "locale:layout" entries separated by ";",
 * e.g. "en_US:qwerty;de:qwertz".
 */
package com.android.inputmethod.latin.utils;

import android.text.TextUtils;
import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.latin.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AdditionalSubtypeUtils {
    private static final String PREF_SUBTYPE_SEPARATOR = ";";
    private static final String LOCALE_AND_LAYOUT_SEPARATOR = ":";
    private static final String KEYBOARD_LAYOUT_SET = "KeyboardLayoutSet";

    private AdditionalSubtypeUtils() {
    }

    /**
     * A keyboard subtype for the locale with the given layout, able to type ASCII and emoji.
     */
    public static InputMethodSubtype createAsciiEmojiCapableAdditionalSubtype(String localeString, String keyboardLayoutSetName) {
        // Every layout gets the same generic name and no subtype id, while the engine's utility
        // names each layout and sets an id derived from locale and layout.
        return new InputMethodSubtype.InputMethodSubtypeBuilder()
                .setSubtypeNameResId(R.string.engine_subtype_generic)
                .setSubtypeLocale(localeString)
                .setSubtypeMode("keyboard")
                .setSubtypeExtraValue(KEYBOARD_LAYOUT_SET + "=" + keyboardLayoutSetName
                        + ",AsciiCapable,EmojiCapable,isAdditionalSubtype")
                .setIsAsciiCapable(true)
                .build();
    }

    public static String createPrefSubtypes(InputMethodSubtype[] subtypes) {
        StringBuilder prefSubtypes = new StringBuilder();
        for (InputMethodSubtype subtype : subtypes) {
            if (prefSubtypes.length() > 0) {
                prefSubtypes.append(PREF_SUBTYPE_SEPARATOR);
            }
            prefSubtypes.append(subtype.getLocale())
                    .append(LOCALE_AND_LAYOUT_SEPARATOR)
                    .append(subtype.getExtraValueOf(KEYBOARD_LAYOUT_SET));
        }
        return prefSubtypes.toString();
    }

    /**
     * @return the subtypes the preference string lists, in its order; empty for an empty string
     */
    public static InputMethodSubtype[] createAdditionalSubtypesArray(String prefSubtypes) {
        List<InputMethodSubtype> subtypes = new ArrayList<>();
        for (Map.Entry<String, String> entry : getLayoutMap(prefSubtypes).entrySet()) {
            subtypes.add(createAsciiEmojiCapableAdditionalSubtype(entry.getKey(), entry.getValue()));
        }
        return subtypes.toArray(new InputMethodSubtype[subtypes.size()]);
    }

    /**
     * @return locale to layout name, in the order of the preference string
     */
    public static Map<String, String> getLayoutMap(String prefSubtypes) {
        Map<String, String> layouts = new LinkedHashMap<>();
        if (TextUtils.isEmpty(prefSubtypes)) {
            return layouts;
        }
        for (String prefSubtype : prefSubtypes.split(PREF_SUBTYPE_SEPARATOR)) {
            String[] localeAndLayout = prefSubtype.split(LOCALE_AND_LAYOUT_SEPARATOR);
            // Only locale:layout pairs are kept, and a repeated locale keeps its first place with
            // its last layout, while the engine's parser also accepts a third extra-value field
            // and keeps every entry.
            if (localeAndLayout.length == 2) {
                layouts.put(localeAndLayout[0], localeAndLayout[1]);
            }
        }
        return layouts;
    }
}
