/*
 * Stand-in for the keyboard engine's ResourceUtils: reads theme attributes that may be given as a
 * dimension or as a fraction (utils/ThemeTypedArrayUtils).
 */
package com.android.inputmethod.latin.utils;

import android.content.res.TypedArray;
import android.util.TypedValue;

public final class ResourceUtils {
    private static final int UNDEFINED = -1;

    private ResourceUtils() {
    }

    /**
     * A dimension is returned in pixels, a fraction as that share of base; anything else gives
     * defValue.
     */
    public static float getDimensionOrFraction(TypedArray a, int index, int base, float defValue) {
        TypedValue value = a.peekValue(index);
        if (value == null) {
            return defValue;
        }
        if (value.type == TypedValue.TYPE_DIMENSION) {
            return a.getDimension(index, defValue);
        }
        if (value.type == TypedValue.TYPE_FRACTION) {
            return a.getFraction(index, base, base, defValue);
        }
        return defValue;
    }

    /**
     * @return the fraction (1.0 for 100%), or -1 when the attribute is not a fraction
     */
    public static float getFraction(TypedArray a, int index) {
        return getFraction(a, index, UNDEFINED);
    }

    public static float getFraction(TypedArray a, int index, float defValue) {
        TypedValue value = a.peekValue(index);
        if (value == null || value.type != TypedValue.TYPE_FRACTION) {
            return defValue;
        }
        return a.getFraction(index, 1, 1, defValue);
    }

    /**
     * @return the dimension in whole pixels, or -1 when the attribute is not a dimension
     */
    public static int getDimensionPixelSize(TypedArray a, int index) {
        TypedValue value = a.peekValue(index);
        if (value == null || value.type != TypedValue.TYPE_DIMENSION) {
            return UNDEFINED;
        }
        return a.getDimensionPixelSize(index, UNDEFINED);
    }
}
