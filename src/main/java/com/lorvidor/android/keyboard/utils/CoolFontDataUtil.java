/*
 * Turns a one-letter key into a styled character for a named font set. getCoolFontLabel turns the
 * letter into an index from 0 to 25, getCoolName picks that font's alphabet string, and getLabel
 * takes the character at that index. Only "cool_font_default" has a separate uppercase alphabet.
 */
package com.lorvidor.android.keyboard.utils;

import android.text.TextUtils;

public class CoolFontDataUtil {
    private static final String TAG = "CoolFontDataUtil";

    public static String getCoolFontLabel(String key, String coolFontName) {
        String label = null;
        // Null, empty or multi-character keys give null. A single character that is not an ASCII
        // letter also gives null, because label stays unset.
        if (TextUtils.isEmpty(key) || key.length() != 1) {
            return label;
        }
        char letter = key.charAt(0);
        int letterIndex = -1;
        if (letter >= 'a' && letter <= 'z') {
            letterIndex = letter - 'a';
            // For example, key "e" with "cool_font_1" gives index 4, which maps to 'ɛ'.
            label = getLabel(letterIndex, getCoolName(coolFontName, false));
        } else if (letter >= 'A' && letter <= 'Z') {
            letterIndex = letter - 'A';
            // Every font except the default ignores isUpper, so "E" with "cool_font_1" gives the
            // same 'ɛ' as "e".
            label = getLabel(letterIndex, getCoolName(coolFontName, true));
        }

        return label;
    }

    /**
     * getCoolName returns a non-null array for every name, so the null branch is not reached from
     * getCoolFontLabel.
     */
    private static String getLabel(int index, char[] coolLabelArr) {
        if (coolLabelArr != null) {
            return String.valueOf(coolLabelArr[index]);
        } else {
            return null;
        }
    }


    private static char[] getCoolName(String coolFontName, boolean isUpper) {
        // Switching on a null font name throws NullPointerException. Unknown names fall through to
        // the plain lowercase alphabet.
        switch (coolFontName) {
            case "cool_font_default":
                return (isUpper ? "ABCDEFGHIJKLMNOPQRSTUVWXYZ" : "abcdefghijklmnopqrstuvwxyz").toCharArray();
            case "cool_font_1":
                return "abcdɛfgɦijkʟmnօpqrstuvwxyz".toCharArray();
            case "cool_font_2":
                return "abcdєfgһijkʟmnopqrstuvwxyz".toCharArray();
            case "cool_font_3":
                return "ⓐⓑⓒⓓⓔⓕⓖⓗⓘⓙⓚⓛⓜⓝⓞⓟⓠⓡⓢⓣⓤⓥⓦⓧⓨⓩ".toCharArray();
            case "cool_font_4":
                return "abcdĔfgĤijkĹmnopqrstuvwxyz".toCharArray();
            case "cool_font_5":
                return "abcdҽfgհijkӀmnօpqrstuvwxyz".toCharArray();
            case "cool_font_6":
                return "abcdҽfgɧijkɭmnɷpqrstuvwxyz".toCharArray();
            case "cool_font_7":
                return "abcdєfgђijklmn๏pqrstuvwxyz".toCharArray();
            case "cool_font_8":
                return "abcdɛfgცijkٳmnơpqrstuvwxyz".toCharArray();
            case "cool_font_9":
                return "abcdefgнijklmnopqrstuvwxyz".toCharArray();
            case "cool_font_10":
                return "abcdξfg∏ijklmn☻pqrstuvwxyz".toCharArray();
            case "cool_font_11":
                return "abcdÊfgĤijkĹmnÕpqrstuvwxyz".toCharArray();
            case "cool_font_12":
                return "abcd㉫fgħijkしmn✿pqrstuvwxyz".toCharArray();
            case "cool_font_13":
                return "abcd€fgĦijkŁmnØpqrstuvwxyz".toCharArray();
            case "cool_font_14":
                return "abcdEfgħijkLmn㊉pqrstuvwxyz".toCharArray();
            case "cool_font_15":
                return "abcdɛfgɦijkʆmnѳpqrstuvwxyz".toCharArray();
            default:
                return "abcdefghijklmnopqrstuvwxyz".toCharArray();
        }
    }


}
