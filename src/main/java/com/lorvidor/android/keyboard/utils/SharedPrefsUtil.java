/*
 * Persists keyboard settings, sticker state and timestamps in the app's default SharedPreferences
 * through static wrappers, each binding a fixed key (some with a caller-supplied suffix) to typed
 * private get/put helpers. The helpers share two lazily created static handles: a
 * SharedPreferences for reads and one Editor for writes, both taken from whichever Context first
 * reaches them. Every write goes through apply(), so it is stored to disk asynchronously. A few
 * setters also push the new value into KiwiApplication or refresh AudioAndHapticFeedbackManager
 * after storing it. String lists are kept as Base64-encoded JSON arrays in a single string entry.
 */
package com.lorvidor.android.keyboard.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;

import com.android.inputmethod.latin.AudioAndHapticFeedbackManager;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class SharedPrefsUtil {


    /**
     * Read handle, created on the first read from the Context passed at that moment and reused for
     * all later reads; each helper checks it for null before use.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * Single Editor reused by every setter; each setter calls apply() right after its put, so no
     * edit is left waiting for a later commit.
     */
    private static SharedPreferences.Editor editor;

    /**
     * Goes through setDataList, so a null list leaves the saved clipboard unchanged.
     */
    public static void setPrefClipboard(Context context, ArrayList<String> clipboard) {
        setDataList(context, "current_encryption_clipboard", clipboard);
    }

    /**
     * Returns an empty list when nothing is stored; stored data that fails to parse is removed
     * from the preferences.
     */
    public static List<String> getPrefClipboard(Context context) {
        return getDataList(context, "current_encryption_clipboard");
    }

    public static void setPrefCurrentKeyboardSoundPackage(Context context, String packageId) {
        setStringPref(context, packageId, "current_sound_package");
        // The feedback manager is refreshed only after the new package id has been written.
        AudioAndHapticFeedbackManager.getInstance().setAudioFeedbackSound();
    }

    public static String getPrefCurrentKeyboardSoundPackage(Context context, String defaultValue) {
        return getStringPref(context, defaultValue, "current_sound_package");
    }

    public static void setMainCacheNewTime(Context context, long time) {
        setLongPref(context, time, "main_cache_remain_time");
    }

    public static long getMainCacheNewTime(Context context, long defaultTime) {
        return getLongPref(context, defaultTime, "main_cache_remain_time");
    }

    public static void setKeyboardCoolFontName(Context context, String fontName) {
        setStringPref(context, fontName, "current_cool_font_style");
        // The same name is also passed to KiwiApplication, keeping it in step with the stored
        // value.
        KiwiApplication.setCoolFontName(context, fontName);
    }

    public static String getKeyboardCoolFontName(Context context, String defaultValue) {
        return getStringPref(context, defaultValue, "current_cool_font_style");
    }

    public static void setKeyboardSoundName(Context context, String soundName) {
        setStringPref(context, soundName, "current_sound_style");
        // As with the sound package, the feedback manager is refreshed after the write.
        AudioAndHapticFeedbackManager.getInstance().setAudioFeedbackSound();
    }

    public static String getKeyboardSoundName(Context context, String defaultValue) {
        return getStringPref(context, defaultValue, "current_sound_style");
    }

    public static void setKeyboardFontName(Context context, String fontName) {
        setStringPref(context, fontName, "current_font_style");
    }

    public static String getKeyboardFontName(Context context, String defaultValue) {
        return getStringPref(context, defaultValue, "current_font_style");
    }

    /**
     * Each font style keeps its own factor because the key is the prefix followed by fontStyle's
     * text: "Bold" gives "text_size_factorBold", and a null style gives "text_size_factornull".
     */
    public static void setKeyboardTextSize(Context context, CharSequence fontStyle, float factor) {
        setFloatPref(context, factor, "text_size_factor" + fontStyle);
    }

    public static float getKeyboardTextSize(Context context, CharSequence fontStyle, float defaultValue) {
        return getFloatPref(context, defaultValue, "text_size_factor" + fontStyle);
    }

    private static void setFloatPref(Context context, float value, String key) {
        // Pattern shared by all typed setters: create the shared editor on first use, put one
        // value, then apply. The Context only matters on the call that creates the editor.
        if (editor == null) {
            editor = PreferenceManager.getDefaultSharedPreferences(context)
                    .edit();
        }
        editor.putFloat(key, value);
        editor.apply();
    }

    private static float getFloatPref(Context context, float defaultValue, String key) {
        // Pattern shared by all typed getters: bind the read handle lazily, then return the stored
        // value, or defaultValue when the key is absent.
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return sharedPreferences.getFloat(key, defaultValue);
    }

    private static void setBooleanPref(Context context, boolean value, String key) {
        if (editor == null) {
            editor = PreferenceManager.getDefaultSharedPreferences(context)
                    .edit();
        }
        editor.putBoolean(key, value);
        editor.apply();
    }

    private static boolean getBooleanPref(Context context, boolean defaultValue, String key) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    private static void setStringPref(Context context, String value, String key) {
        if (editor == null) {
            editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        }
        editor.putString(key, value);
        editor.apply();
    }

    private static String getStringPref(Context context, String defaultValue, String key) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return sharedPreferences.getString(key, defaultValue);
    }

    private static void setLongPref(Context context, long value, String key) {
        if (editor == null) {
            editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        }
        editor.putLong(key, value);
        editor.apply();
    }

    private static long getLongPref(Context context, long defaultValue, String key) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return sharedPreferences.getLong(key, defaultValue);
    }

    private static void setIntPref(Context context, int value, String key) {
        if (editor == null) {
            editor = PreferenceManager.getDefaultSharedPreferences(context)
                    .edit();
        }
        editor.putInt(key, value);
        editor.apply();
    }

    private static void setSetPref(Context context, Set<String> value, String key) {
        if (editor == null) {
            editor = PreferenceManager.getDefaultSharedPreferences(context)
                    .edit();
        }
        editor.putStringSet(key, value);
        editor.apply();
    }

    private static Set<String> getSetPref(Context context, String key) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // Returns null rather than an empty set when the key is absent; the public readers below
        // check for that before copying.
        return sharedPreferences.getStringSet(key, null);
    }

    /**
     * Serialises the list as a JSON array, Base64-encodes its bytes and stores the result as one
     * string; getDataList reverses these steps.
     */
    private static void setDataList(Context context, String key, List<String> datalist) {
        if (editor == null) {
            editor = PreferenceManager.getDefaultSharedPreferences(context)
                    .edit();
        }

        // A null list writes nothing and leaves any earlier value in place, although the editor
        // above has already been created.
        if (null == datalist)
            return;
        JSONArray jsonArray = new JSONArray();
        for (String data : datalist) {
            jsonArray.put(data);
        }
        // Example: the list a, b becomes the JSON text ["a","b"], whose platform-default-charset
        // bytes are Base64-encoded with the DEFAULT flags.
        String dataString = Base64.encodeToString(jsonArray.toString().getBytes(), Base64.DEFAULT);
        editor.putString(key, dataString);
        editor.apply();
    }

    private static List<String> getDataList(Context context, String key) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        List<String> list = new ArrayList<>();

        String data = sharedPreferences.getString(key, null);
        // Null means the key was never written or was removed after a failed parse.
        if (null == data) {
            return list;
        }

        String decodeString = data;
        // Any non-empty stored string is Base64-decoded here before being parsed as a JSON array.
        if (!TextUtils.isEmpty(data) || !Utils.isJson(data)) {
            decodeString = new String(Base64.decode(data.getBytes(), Base64.DEFAULT));
        }

        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(decodeString);
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            // A value that does not parse is deleted, so the next read finds no key and returns an
            // empty list. Items added before the failure are still returned this time.
            sharedPreferences.edit().remove(key).apply();
            e.printStackTrace();
        }

        return list;
    }

    public static long getFirebaseConfigLastReqTime(Context context) {
        return getLongPref(context, 0L, "firebase_update_time");
    }

    public static void setFirebaseConfigLastReqTime(Context context) {
        // Stores the current wall-clock time rather than a caller value; the getter returns 0
        // until this has run once.
        setLongPref(context, System.currentTimeMillis(), "firebase_update_time");
    }

    public static String getCurrentTheme(Context context) {
        return getStringPref(context, null, "current_theme_active");
    }

    public static void setPrefCurrentTheme(Context context, String themeMark) {
        setStringPref(context, themeMark, "current_theme_active");
    }

    public static boolean isAdLoaded(Context context) {
        return getBooleanPref(context, false, "first_show_ad");
    }

    public static void setAdLoaded(Context context) {
        setBooleanPref(context, true, "first_show_ad");
    }

    public static void setFirstApplicationCreateTime(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // Write-once: the creation time is stored only if the key is absent, so later calls keep
        // the first value. It uses a fresh Editor, not the shared one.
        if (!sharedPreferences.contains(context.getString(R.string.settings_key_first_create_application))) {
            sharedPreferences.edit()
                    .putLong(context.getString(R.string.settings_key_first_create_application),
                            System.currentTimeMillis())
                    .apply();
        }
    }

    public static void setFirstApplicationVersion(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // Also write-once; an existing value is never overwritten.
        if (!sharedPreferences.contains(context.getString(R.string.settings_key_first_create_application_version))) {
            sharedPreferences.edit()
                    .putLong(context.getString(R.string.settings_key_first_create_application_version),
                            112L)
                    .apply();
        }
    }

    public static Long getFirstApplicationCreateTime(Context context) {
        // Until setFirstApplicationCreateTime has stored a value, the default is the current time,
        // so the app looks as if it was just created.
        return getLongPref(context, System.currentTimeMillis(),
                context.getString(R.string.settings_key_first_create_application));
    }

    public static void setKeyboardHeightScale(Context context, float scale) {
        setFloatPref(context, scale, "pref_keyboard_height_scale");
    }

    public static void setStickerAddOnSort(Context context, String data) {
        setStringPref(context, data, "sticker_addon_sort");
    }

    public static String getStickerAddOnSort(Context context) {
        return getStringPref(context, null, "sticker_addon_sort");
    }

    public static void setStickerLikeClickId(Context context, String id) {
        setStringPref(context, id, "sticker_click_like_id");
    }

    public static String getStickerLikeClickId(Context context, String defaultValue) {
        return getStringPref(context, defaultValue, "sticker_click_like_id");
    }

    public static boolean isSortGuideLoaded(Context context) {
        return getBooleanPref(context, false, "first_show_sort_guide");
    }

    public static void setSortGuideLoaded(Context context) {
        setBooleanPref(context, true, "first_show_sort_guide");
    }

    public static boolean is24HourLeft(Context context) {
        return getBooleanPref(context, false, "24_hour_left");
    }

    public static void set24HourLeft(Context context) {
        setBooleanPref(context, true, "24_hour_left");
    }

    private static void setUpdateStickerTime(Context context) {
        setLongPref(context, System.currentTimeMillis(), "sticker_update_time");
    }

    public static boolean shouldUpdateSticker(Context context) {
        // A missing time defaults to 0, so the first check returns true. The time is written only
        // when this returns true.
        long lastUpdateTime = getLongPref(context, 0L, "sticker_update_time");
        // Example: last update at 1,000 ms and now 86,401,001 ms gives a difference of 86,400,001,
        // just over DAY_IN_MILLIS (86,400,000), so this is true. A difference of exactly one day
        // is false.
        boolean needUpdate = System.currentTimeMillis() - lastUpdateTime > DateUtils.DAY_IN_MILLIS;
        if (needUpdate) {
            setUpdateStickerTime(context);
        }
        return needUpdate;
    }

    /**
     * Copies stored ids into the caller's set instead of returning one; when the key is absent the
     * set is left as it was.
     */
    public static void getStickerPurchases(Context context, Set<String> list) {
        Set<String> stickers = getSetPref(context, "sticker_purchase_set");
        if (stickers != null) {
            list.addAll(stickers);
        }
    }

    public static boolean isPurchaseSynced(Context context) {
        return getBooleanPref(context, false, "sticker_purchase_sync");
    }

    public static void setPurchaseSynced(Context context) {
        setBooleanPref(context, true, "sticker_purchase_sync");
    }

    /**
     * Same copy-into pattern; the matching writer is setStickerBuysSet.
     */
    public static void getStickerBuys(Context context, Set<String> list) {
        Set<String> stickers = getSetPref(context, "sticker_buys_sync");
        if (stickers != null) {
            list.addAll(stickers);
        }
    }

    public static void setStickerBuysSet(Context context, Set<String> list) {
        setSetPref(context, list, "sticker_buys_sync");
    }

    /**
     * Same copy-into pattern; the matching writer is setStickerAdSet.
     */
    public static void getStickerAd(Context context, Set<String> list) {
        Set<String> stickers = getSetPref(context, "sticker_ad_sync");
        if (stickers != null) {
            list.addAll(stickers);
        }
    }

    public static void setStickerAdSet(Context context, Set<String> list) {
        setSetPref(context, list, "sticker_ad_sync");
    }

    public static void setSubscriptionTime(Context context, long time) {
        setLongPref(context, time, "sticker_subscription_time");
    }

    public static long getSubscriptionTime(Context context) {
        return getLongPref(context, 0L, "sticker_subscription_time");
    }

    public static String getSubscriptionId(Context context) {
        return getStringPref(context, null, "sticker_subscription_id");
    }

    public static void setSubscriptionId(Context context, String id) {
        setStringPref(context, id, "sticker_subscription_id");
    }

    public static void setSubsMenuShow(Context context) {
        setBooleanPref(context, true, "sticker_subscription_menu");
    }

    private static void setSubsSyncTime(Context context) {
        setLongPref(context, System.currentTimeMillis(), "subscription_sync_time");
    }

    public static boolean shouldSyncSubs(Context context) {
        // true at most once every 24 hours; records the sync time when it returns true
        long subscriptionUpdateTime = getLongPref(context, System.currentTimeMillis(), "subscription_sync_time");
        // A missing sync time defaults to the current time, so the difference starts near zero and
        // the first check returns false without writing anything.
        boolean needUpdate = System.currentTimeMillis() - subscriptionUpdateTime > 86400000L;
        if (needUpdate) {
            setSubsSyncTime(context);
        }
        return needUpdate;
    }

    public static void setLanguageGuideShow(Context context) {
        setBooleanPref(context, true, "language_guide");
    }

    public static boolean getLanguageGuideShow(Context context) {
        return getBooleanPref(context, false, "language_guide");
    }

    public static String getKeyboardLanguage(Context context) {
        // Falls back to "en" when no language has been stored.
        return getStringPref(context, "en", "current_language");
    }

    public static void setKeyboardLanguage(Context context, String language) {
        setStringPref(context, language, "current_language");
        // KiwiApplication receives the new language after it has been written.
        KiwiApplication.setCurrentLanguage(context, language);
    }

    public static boolean getStickerSearchInit(Context context) {
        return getBooleanPref(context, false, "sticker_search_init");
    }

    public static void setStickerSearchInit(Context context) {
        setBooleanPref(context, true, "sticker_search_init");
    }

    public static void setBaseExpressionStickerUpdateDate(Context context) {
        setLongPref(context, System.currentTimeMillis(), "base_expression_sticker_date");
    }

    public static long getBaseExpressionStickerUpdateDate(Context context) {
        return getLongPref(context, 0L, "base_expression_sticker_date");
    }

    public static void setGDPRRequestVersion(Context context) {
        setIntPref(context, 112, "gdpr_request_version");
    }

    public static boolean isShowContactsPermissionGuide(Context context) {
        return getBooleanPref(context, false, "first_show_contacts_guide");
    }

    public static void setShowContactsPermissionGuide(Context context) {
        setBooleanPref(context, true, "first_show_contacts_guide");
    }

    public static void setStickerTabLastRequestTime() {
        // Takes its Context from KiwiApplication rather than a parameter, so it can be called
        // without one.
        SharedPrefsUtil.setLongPref(KiwiApplication.getContext(), System.currentTimeMillis(),
                "sticker_tab_last_request_time");
    }

    public static long getStickerTabLastRequestTime() {
        // Returns -1 when no request has been recorded, which keeps "never" apart from any real
        // timestamp.
        return SharedPrefsUtil.getLongPref(KiwiApplication.getContext(), -1,
                "sticker_tab_last_request_time");
    }

    public static boolean isDefaultStickerCopied(Context context) {
        return getBooleanPref(context, false, "default_sticker_copied");
    }

    public static void setDefaultStickerCopied(Context context) {
        setBooleanPref(context, true, "default_sticker_copied");
    }

    public static boolean isGuideShown(Context context) {
        return getBooleanPref(context, false, "guide_has_shown");
    }

    public static void setGuideShown(Context context) {
        setBooleanPref(context, true, "guide_has_shown");
    }

    public static String getClickAnimId(Context context, String themeId) {
        // themeId is the key suffix; a missing entry returns "". For example,
        // "3" reads "keyboard_theme_click_anim_id_3".
        return getStringPref(context, "", "keyboard_theme_click_anim_id_" + themeId);
    }

    public static void setClickAnimId(Context context, String animId, String themeId) {
        // animId is the stored value and themeId is the suffix, matching the reader's key format.
        setStringPref(context, animId, "keyboard_theme_click_anim_id_" + themeId);
    }
}
