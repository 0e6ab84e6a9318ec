/*
 * Stand-in for the keyboard engine's RichInputMethodManager: this keyboard's entry among the
 * input methods (with the subtypes of res/xml/method.xml) and the subtype in use.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.AdditionalSubtypeUtils;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class RichInputMethodManager {
    private static final RichInputMethodManager sInstance = new RichInputMethodManager();

    private Context mContext;
    private InputMethodManager mImm;

    private RichInputMethodManager() {
    }

    public static void init(Context context) {
        sInstance.mContext = context.getApplicationContext();
        sInstance.mImm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Returns the instance even before init, whose methods then fail on the null context, while
     * the engine's class checks that init has been called and throws otherwise.
     */
    public static RichInputMethodManager getInstance() {
        return sInstance;
    }

    /**
     * @return this keyboard as the system lists it; when the system does not list it (yet), as
     * read from this package's manifest
     */
    public InputMethodInfo getInputMethodInfoOfThisIme() {
        String packageName = mContext.getPackageName();
        String serviceName = LatinIME.class.getName();
        for (InputMethodInfo imi : mImm.getInputMethodList()) {
            if (imi.getPackageName().equals(packageName) && imi.getServiceName().equals(serviceName)) {
                return imi;
            }
        }
        Intent intent = new Intent(InputMethod.SERVICE_INTERFACE).setPackage(packageName);
        for (ResolveInfo resolveInfo : mContext.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA)) {
            if (serviceName.equals(resolveInfo.serviceInfo.name)) {
                try {
                    return new InputMethodInfo(mContext, resolveInfo);
                } catch (XmlPullParserException | IOException e) {
                    throw new IllegalStateException("Cannot read the input method of " + packageName, e);
                }
            }
        }
        throw new IllegalStateException("No input method " + serviceName + " in " + packageName);
    }

    /**
     * @return the keyboard language in use among the saved ones; without saved languages, the
     * first subtype of res/xml/method.xml
     */
    public RichInputMethodSubtype getCurrentSubtype() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        InputMethodSubtype[] subtypes = AdditionalSubtypeUtils.createAdditionalSubtypesArray(
                Settings.readCurrentSubtypes(prefs, mContext.getResources()));
        if (subtypes.length > 0) {
            return new RichInputMethodSubtype(subtypes[Settings.readCurrentSubtypesPosition(prefs, mContext.getResources())]);
        }
        return new RichInputMethodSubtype(getInputMethodInfoOfThisIme().getSubtypeAt(0));
    }
}
