/*
 * Static, stateless helpers for the app and the keyboard. They cover setup checks that send the
 * user to system input settings or the IME picker, intents for the store and for e-mail, and small
 * checks for collections, JSON, hashing, dates, colour states and pop-up placement. The intent
 * helpers add FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, because Android refuses
 * to start an activity that way from a service or application context.
 */
package com.lorvidor.android.keyboard.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.ui.KeyboardBaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared across the app and the keyboard.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Whether an action that needs this keyboard may go on: true when the keyboard is enabled and
     * is the current input method. Otherwise the user is led to the step that is missing (the
     * system input settings, with a check for the enabling, or the input method picker) and
     * false is returned.
     */
    public static boolean preClickCheck(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!SetupSupport.isThisKeyboardEnabled(context, imm)) {
            // This static flag on KeyboardBaseActivity is raised before leaving for settings, so
            // it outlives this call.
            KeyboardBaseActivity.shouldCheck = true;
            Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
            // NO_HISTORY keeps the settings screen out of the back stack once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return false;
        }
        // The enabled check comes first because the picker only offers keyboards that are already
        // enabled.
        if (!SetupSupport.isThisKeyboardSetAsDefaultIME(context, imm)) {
            imm.showInputMethodPicker();
            return false;
        }
        return true;
    }

    public static boolean isApkInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the store page of packageName, tagging the install with the given referrer values
     * (those left null are not sent).
     */
    public static void downloadApp(Context context, String packageName, String source, String medium,
                                   String campaign, String term, String content) {
        StringBuilder referrer = new StringBuilder();
        appendReferrer(referrer, "utm_source", source);
        appendReferrer(referrer, "utm_medium", medium);
        appendReferrer(referrer, "utm_campaign", campaign);
        appendReferrer(referrer, "utm_term", term);
        appendReferrer(referrer, "utm_content", content);
        // Example: source "kb" and campaign "c", with the rest null, give the referrer
        // utm_source=kb&utm_campaign=c. Uri.encode escapes it so its & and = stay inside the
        // single referrer parameter.
        String query = "?id=" + packageName;
        if (referrer.length() > 0) {
            query += "&referrer=" + Uri.encode(referrer.toString());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details" + query));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No store app: the store's web page.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details" + query));
            // The same intent is reused, flags included. If no browser handles it either, the
            // ActivityNotFoundException reaches the caller.
            context.startActivity(intent);
        }
    }

    /**
     * Adds key=value, preceded by & unless it is the first pair. A null value adds nothing, while
     * an empty one still adds "key=".
     */
    private static void appendReferrer(StringBuilder referrer, String key, String value) {
        if (value == null) {
            return;
        }
        if (referrer.length() > 0) {
            referrer.append('&');
        }
        referrer.append(key).append('=').append(value);
    }

    /**
     * Opens an e-mail to the app's feedback address. The context may be the keyboard service.
     */
    public static void feedbackForUs(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.melons_email_address)});
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.melons_setting_item_feedback));
        // The chooser is what gets started, not the inner intent, so the chooser is the one that
        // needs the task flag.
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.melons_setting_item_feedback));
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    public static boolean listIsEmpty(Collection<?> list) {
        // A null collection counts as empty.
        return list == null || list.isEmpty();
    }

    /**
     * normalColor normally; otherColor while pressed or disabled.
     */
    public static ColorStateList createColorStateList(int normalColor, int otherColor) {
        // ColorStateList uses the first entry whose states all match, so order matters: pressed,
        // then not enabled (a negative attribute means the state is absent), then the empty set,
        // which matches anything. An enabled, unpressed view therefore gets normalColor.
        int[][] states = new int[][]{
                {android.R.attr.state_pressed},
                {-android.R.attr.state_enabled},
                {}
        };
        return new ColorStateList(states, new int[]{otherColor, otherColor, normalColor});
    }

    /**
     * Lowercase hex MD5 of the UTF-8 text.
     */
    public static String md5(String text) {
        try {
            // Every Java platform must support MD5 and UTF-8, so these checked exceptions are
            // rethrown unchecked.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255. For example, byte -1 becomes 255 and
                // prints as ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Today's date, as yyyy-MM-dd.
     */
    public static String getDate() {
        // Locale.US keeps ASCII digits whatever the device locale. The date is in the device's
        // default time zone, and a new formatter is made on each call so none is shared.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * True when the text is a JSON object or array.
     */
    public static boolean isJson(String text) {
        try {
            // An object is tried first, then an array. Text such as 42 or a quoted string is
            // neither, so it gives false.
            new JSONObject(text);
            return true;
        } catch (JSONException e) {
            try {
                new JSONArray(text);
                return true;
            } catch (JSONException e1) {
                return false;
            }
        }
    }

    public static void removeGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Only the same listener instance that was added gets removed.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /**
     * Lets a pop-up shown from the keyboard be placed over the whole screen instead of inside the
     * keyboard window's decor (a no-op before API 22).
     */
    public static void setPopupUnattachedToDecor(PopupWindow popupWindow) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            popupWindow.setAttachedInDecor(false);
        }
    }
}
