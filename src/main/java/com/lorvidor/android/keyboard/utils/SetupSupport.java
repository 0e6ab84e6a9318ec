/*
 * Checks the system input-method state for the calling app's package: whether one of its IMEs is
 * enabled, and whether it is the default. Both compare package names against lists from
 * InputMethodManager, and the default check also reads the DEFAULT_INPUT_METHOD secure setting.
 */
package com.lorvidor.android.keyboard.utils;

import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public class SetupSupport {

    /**
     * Compares the full IME id with the secure setting. If the package has no IME in the installed
     * list, myIMI is null and the result is false.
     */
    public static boolean isThisKeyboardSetAsDefaultIME(Context context, InputMethodManager imm) {
        final InputMethodInfo myIMI =
                getInputMethodInfoOf(context.getPackageName(), imm);
        final String defaultIME = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        return myIMI != null && myIMI.getId().equals(defaultIME);
    }

    /**
     * Returns the first installed IME whose package matches; a package with several IMEs is
     * represented by the first one listed.
     */
    private static InputMethodInfo getInputMethodInfoOf(String packageName,
                                                        InputMethodManager imm) {
        for (InputMethodInfo imi : imm.getInputMethodList()) {
            if (packageName.equals(imi.getPackageName())) return imi;
        }
        return null;
    }

    /**
     * Only the enabled list is searched, so an installed but disabled keyboard returns false.
     */
    public static boolean isThisKeyboardEnabled(Context context, InputMethodManager imm) {
        final String pkgName = context.getPackageName();

        final List<InputMethodInfo> imis = imm.getEnabledInputMethodList();
        for (InputMethodInfo imi : imis) {
            if (pkgName.equals(imi.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
