/*
 * Reads a theme attribute from a keyboard TypedArray and falls back to a second, stub TypedArray
 * when the first lacks it, then to the caller's default. Most getters pass the stub's value as the
 * default argument of the keyboard read, so the stub is read every time, even when the keyboard
 * array has the attribute. Both arrays are read at the same index, so they must share one
 * styleable layout for an index to mean the same attribute in each.
 */
package com.lorvidor.android.keyboard.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.android.inputmethod.latin.utils.ResourceUtils;

//Reads an attr from the keyboard attrs; if it is not there, reads it from the stub attrs
public class ThemeTypedArrayUtils {
    public static Drawable getDrawable(TypedArray keyboardAttrs, TypedArray stubKeyboardAttrs, int index) {
        Drawable result = keyboardAttrs.getDrawable(index);
        // A null drawable counts as missing; if the stub also has none, null is returned.
        if (result == null) {
            result = stubKeyboardAttrs.getDrawable(index);
        }

        return result;
    }

    public static int getInt(TypedArray keyboardAttrs, TypedArray stubKeyboardAttrs, int index, int defaultInt) {
        // For example, if the keyboard array lacks the attribute and the stub holds 4, the result
        // is 4; if neither has it, the result is defaultInt.
        return keyboardAttrs.getInt(index, stubKeyboardAttrs.getInt(index, defaultInt));
    }

    public static float getDimension(TypedArray keyboardAttrs, TypedArray stubKeyboardAttrs, int index, float defaultDimension) {
        return keyboardAttrs.getDimension(index, stubKeyboardAttrs.getDimension(index, defaultDimension));
    }

    public static int getColor(TypedArray keyboardAttrs, TypedArray stubKeyboardAttrs, int index, int defaultColor) {
        return keyboardAttrs.getColor(index, stubKeyboardAttrs.getColor(index, defaultColor));
    }

    public static int getResourceId(TypedArray keyboardAttrs, TypedArray stubKeyboardAttrs, int index, int defaultValue) {
        return keyboardAttrs.getResourceId(index, stubKeyboardAttrs.getResourceId(index, defaultValue));
    }

    public static float getFraction(TypedArray keyboardAttrs, TypedArray stubKeyboardAttrs, int index, int base, int pbase, float defaultFraction) {
        // base and pbase go unchanged to both reads, so the fallback value is scaled the same way
        // as the keyboard value.
        return keyboardAttrs.getFraction(index, base, pbase, stubKeyboardAttrs.getFraction(index, base, pbase, defaultFraction));
    }

    public static float getDimensionOrFraction(TypedArray keyboardAttrs, TypedArray stubKeyboardAttrs, int index, int base, float defValue) {
        return ResourceUtils.getDimensionOrFraction(keyboardAttrs, index, base, ResourceUtils.getDimensionOrFraction(stubKeyboardAttrs, index, base, defValue));
    }

    public static float getFraction(TypedArray keyboardAttrs, TypedArray stubKeyboardAttrs, int index) {
        float fraction = ResourceUtils.getFraction(keyboardAttrs, index);
        // -1 is treated as the not-set result of ResourceUtils.getFraction. Only then is the stub
        // read, and its result is returned as it is, -1 included.
        if (fraction == -1) {
            return ResourceUtils.getFraction(stubKeyboardAttrs, index);
        }
        return fraction;
    }

    public static float getFraction(TypedArray keyboardAttrs, TypedArray stubKeyboardAttrs, int index, float def) {
        // Unlike the three-argument getFraction, a missing value is resolved through a chain of
        // defaults rather than a -1 check.
        return ResourceUtils.getFraction(keyboardAttrs, index, ResourceUtils.getFraction(stubKeyboardAttrs, index, def));
    }

    public static int getDimensionPixelSize(TypedArray keyboardAttrs, TypedArray stubKeyboardAttrs, int index) {
        int dimensionPixelSize = ResourceUtils.getDimensionPixelSize(keyboardAttrs, index);
        // As with getFraction above, -1 from the keyboard array sends the read to the stub, and
        // the stub's value is returned unchecked.
        if (dimensionPixelSize == -1) {
            return ResourceUtils.getDimensionPixelSize(stubKeyboardAttrs, index);
        }
        return dimensionPixelSize;
    }

    public static int getDimensionPixelSize(TypedArray keyboardAttrs, TypedArray stubKeyboardAttrs, int index, int defaultSize) {
        return keyboardAttrs.getDimensionPixelSize(index, stubKeyboardAttrs.getDimensionPixelSize(index, defaultSize));
    }

    public static int getDimensionPixelOffset(TypedArray keyboardAttrs, TypedArray stubKeyboardAttrs, int index, int defaultOffset) {
        return keyboardAttrs.getDimensionPixelOffset(index, stubKeyboardAttrs.getDimensionPixelOffset(index, defaultOffset));
    }

    public static float getFloat(TypedArray keyboardAttrs, TypedArray stubKeyboardAttrs, int index, float defaultFloat) {
        return keyboardAttrs.getFloat(index, stubKeyboardAttrs.getFloat(index, defaultFloat));
    }

    public static boolean getBoolean(TypedArray keyboardAttrs, TypedArray stubKeyboardAttrs, int index, boolean defaultValue) {
        return keyboardAttrs.getBoolean(index, stubKeyboardAttrs.getBoolean(index, defaultValue));
    }

    public static String getString(TypedArray keyboardAttrs, TypedArray stubKeyboardAttrs, int index) {
        String string = keyboardAttrs.getString(index);
        // An empty string is treated like an absent one, so a blank keyboard value gives way to
        // the stub's; the result may still be null.
        if (TextUtils.isEmpty(string)) {
            string = stubKeyboardAttrs.getString(index);
        }

        return string;
    }

    public static boolean isAttrExist(Context context, String styleable) {
        // getIdentifier returns 0 when no attr of that name exists in the app's package, so any
        // nonzero id means the attribute is present.
        return context.getResources().getIdentifier(styleable, "attr", context.getPackageName()) != 0;
    }
}
