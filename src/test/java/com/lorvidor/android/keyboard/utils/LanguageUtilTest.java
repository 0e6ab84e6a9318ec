/*
 * Checks, under Robolectric, that LanguageUtil reports a dictionary for de, es, fr, it, pt_BR and
 * ru, and that each has a .dict file in the served folder under the name getDictionaryLocale
 * gives. It also checks that en_US, ja and the empty locale report none.
 */
package com.lorvidor.android.keyboard.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LanguageUtilTest {

    @Test
    public void theSixServedLanguagesHaveADictionaryEnglishAndOthersNot() {
        Context context = RuntimeEnvironment.getApplication();
        for (String locale : new String[]{"de", "es", "fr", "it", "pt_BR", "ru"}) {
            assertTrue(locale, LanguageUtil.isEffectiveDictionary(context, locale));
            // ...under the name the content server serves it by.
            assertTrue(locale, new File("stubs/server-data/public/dict/"
                    + LanguageUtil.getDictionaryLocale(context, locale) + ".dict").isFile());
        }
        for (String locale : new String[]{"en_US", "ja", ""}) {
            assertFalse(locale, LanguageUtil.isEffectiveDictionary(context, locale));
        }
    }
}
