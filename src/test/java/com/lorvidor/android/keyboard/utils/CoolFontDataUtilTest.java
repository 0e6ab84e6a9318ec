/*
 * Checks CoolFontDataUtil.getCoolFontLabel for cool_font_1 to cool_font_15 on every letter a to z.
 * Letters in "hello" must match the SAMPLES entry for that font; every other letter must come back
 * unchanged, except in font 3.
 */
package com.lorvidor.android.keyboard.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CoolFontDataUtilTest {
    /** "hello" in cool_font_1 to cool_font_15, as setting/SettingPageCoolFontView shows them. */
    private static final String[] SAMPLES = {
            "\u0266\u025b\u029f\u029f\u0585", "\u04bb\u0454\u029f\u029fo", "\u24d7\u24d4\u24db\u24db\u24de",
            "\u0124\u0114\u0139\u0139o", "\u0570\u04bd\u04c0\u04c0\u0585", "\u0267\u04bd\u026d\u026d\u0277",
            "\u0452\u0454ll\u0e4f", "\u10ea\u025b\u0673\u0673\u01a1", "\u043dello", "\u220f\u03bell\u263b",
            "\u0124\u00ca\u0139\u0139\u00d5", "\u0127\u326b\u3057\u3057\u273f", "\u0126\u20ac\u0141\u0141\u00d8",
            "\u0127ELL\u3289", "\u0266\u025b\u0286\u0286\u0473"};

    @Test
    public void eachCoolFontWritesItsSampleLettersAndThePlainOnesElsewhere() {
        for (int font = 1; font <= 15; font++) {
            String name = "cool_font_" + font;
            for (char letter = 'a'; letter <= 'z'; letter++) {
                // indexOf gives the first match, so 'l' maps to index 2 and its second occurrence
                // is never read. For 'e', index 1 compares SAMPLES[font - 1].substring(1, 2).
                int inSample = "hello".indexOf(letter);
                if (inSample >= 0) {
                    // substring takes one UTF-16 unit, so each sample character must fit in a
                    // single char.
                    assertEquals(name, SAMPLES[font - 1].substring(inSample, inSample + 1),
                            CoolFontDataUtil.getCoolFontLabel(String.valueOf(letter), name));
                } else if (font != 3) { // the circled font has a letter of its own for each
                    assertEquals(name, String.valueOf(letter), CoolFontDataUtil.getCoolFontLabel(String.valueOf(letter), name));
                }
            }
        }
    }
}
