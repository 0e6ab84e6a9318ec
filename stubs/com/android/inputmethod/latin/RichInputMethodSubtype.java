/*
 * Stand-in for the keyboard engine's RichInputMethodSubtype: a keyboard subtype with its Locale
 * and the language name shown on the space key and in view/LanguageGuide.
 */
package com.android.inputmethod.latin;

import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.latin.utils.SubtypeLocaleUtils;

import java.util.Locale;

public class RichInputMethodSubtype {
    private final InputMethodSubtype mSubtype;
    private final Locale mLocale;

    public RichInputMethodSubtype(InputMethodSubtype subtype) {
        mSubtype = subtype;
        mLocale = SubtypeLocaleUtils.constructLocale(subtype.getLocale());
    }

    public Locale getLocale() {
        return mLocale;
    }

    /**
     * @return the language's name in that language, e.g. "English", "Deutsch"
     */
    public String getMiddleDisplayName() {
        return SubtypeLocaleUtils.capitalizeFirst(mLocale.getDisplayLanguage(mLocale), mLocale);
    }
}
