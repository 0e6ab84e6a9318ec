/*
 * Contract for add-ons, with id, name, package, sort index, and a mapping hook for styleable
 * arrays.
 */
package com.lorvidor.android.keyboard.addons;

public interface AddOn {
    CharSequence getId();

    CharSequence getName();

    String getPackageName();

    int getSortIndex();

    interface AddOnResourceMapping {
        int[] getRemoteStyleableArrayFromLocal(final int[] sourceLocalStyleableArray);
    }
}
