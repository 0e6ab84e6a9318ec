package com.lorvidor.android.keyboard.utils;

import android.text.TextUtils;

public class CoolFontDataUtil {
    private static final String TAG = "CoolFontDataUtil";

    public static String getCoolFontLabel(String key, String coolFontName) {
        String tempLabel = null;
        if (TextUtils.isEmpty(key) || key.length() != 1) {
            return tempLabel;
        }
        char letter = key.charAt(0);
        int letterIndex = -1;
        if (letter >= 'a' && letter <= 'z') {
            letterIndex = letter - 'a';
            tempLabel = getLabel(letterIndex, getCoolName(coolFontName, false));
        } else if (letter >= 'A' && letter <= 'Z') {
            letterIndex = letter - 'A';
            tempLabel = getLabel(letterIndex, getCoolName(coolFontName, true));
        }

        return tempLabel;
    }

    private static String getLabel(int index, char[] coolLabelArr) {
        if (coolLabelArr != null) {
            return String.valueOf(coolLabelArr[index]).toString();
        } else {
            return null;
        }
    }


    private static char[] getCoolName(String coolFontName, boolean isUpper) {
        switch (coolFontName) {
            case "cool_font_default":
                return (isUpper ? "ABCDEFGHIJKLMNOPQRSTUVWXYZ" : "abcdefghijklmnopqrstuvwxyz").toCharArray();
            case "cool_font_1":
                return "".toCharArray();
            case "cool_font_2":
                return "".toCharArray();
            case "cool_font_3":
                return "ⓐⓑⓒⓓⓔⓕⓖⓗⓘⓙⓚⓛⓜⓝⓞⓟⓠⓡⓢⓣⓤⓥⓦⓧⓨⓩ".toCharArray();
            case "cool_font_4":
                return "".toCharArray();
            case "cool_font_5":
                return "".toCharArray();
            case "cool_font_6":
                return "".toCharArray();
            case "cool_font_7":
                return "".toCharArray();
            case "cool_font_8":
                return "".toCharArray();
            case "cool_font_9":
                return "".toCharArray();
            case "cool_font_10":
                return "".toCharArray();
            case "cool_font_11":
                return "".toCharArray();
            case "cool_font_12":
                return "".toCharArray();
            case "cool_font_13":
                return "".toCharArray();
            case "cool_font_14":
                return "".toCharArray();
            case "cool_font_15":
                return "".toCharArray();
            default:
                return "abcdefghijklmnopqrstuvwxyz".toCharArray();
        }
    }


}
