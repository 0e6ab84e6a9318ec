/*
 * Simulates the system's keyboard settings on Robolectric's InputMethodManager. enableKeyboard
 * builds an InputMethodInfo from the manifest's service entry and makes it the only installed and
 * enabled input method. chooseKeyboard then makes that info the default. Call them in that order.
 */
package com.lorvidor.android.keyboard;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.Collections;

/**
 * What the user does in the system settings, for tests: enables this keyboard (the system lists
 * it as its manifest declares it) and chooses it as the default.
 */
public final class SystemSettings {

    /**
     * Static helpers only; never instantiated.
     */
    private SystemSettings() {
    }

    public static InputMethodInfo enableKeyboard(Context context) throws Exception {
        Intent intent = new Intent(InputMethod.SERVICE_INTERFACE).setPackage(context.getPackageName());
        // The first service in this package that answers the input-method interface, with its
        // meta-data, which InputMethodInfo reads. get(0) throws if the manifest declares none.
        ResolveInfo service = context.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA).get(0);
        InputMethodInfo ime = new InputMethodInfo(context, service);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both the installed and the enabled lists hold only this keyboard, as after the user
        // enables it.
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(ime));
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(ime));
        return ime;
    }

    public static void chooseKeyboard(Context context, InputMethodInfo ime) {
        // Writes the default input method id, as the system picker does when the user chooses a
        // keyboard.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ime.getId());
    }
}
