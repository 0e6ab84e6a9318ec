/*
 * Builds the fixed list of settings-page entries. Each entry pairs a label looked up from string
 * resources with an icon drawable and a negative integer id.
 */
package com.lorvidor.android.keyboard.setting;

import android.content.Context;

import com.lorvidor.android.keyboard.R;

import java.util.Arrays;
import java.util.List;

/**
 * All configuration item providers
 * 设置页面item类提供者
 */
class SettingItemProvider {
    /**
     * Returns a new list on each call, with labels resolved through the given context's resources.
     * The list comes from Arrays.asList, so its size is fixed: add or remove throws
     * UnsupportedOperationException, while set still works. Entries appear in the order of the
     * arguments below. Each id is distinct, so callers can tell entries apart by id rather than by
     * position.
     */
    static List<SettingItem> getAllSettingItem(Context context) {
        return Arrays.asList(
                new SettingItem(context.getString(R.string.melons_setting_item_selector), R.drawable.ic_setting_page_selector,-10007),
                new SettingItem(context.getString(R.string.melons_setting_item_theme), R.drawable.ic_setting_page_theme,-10001),
                new SettingItem(context.getString(R.string.melons_setting_item_emoji), R.drawable.ic_setting_page_emoji,-10003),
                new SettingItem(context.getString(R.string.melons_setting_item_cool_font), R.drawable.ic_setting_page_font_name,-10002),
                new SettingItem(context.getString(R.string.melons_setting_item_clipboard), R.drawable.ic_setting_page_clipboard,-10017),
                new SettingItem(context.getString(R.string.melons_setting_item_height), R.drawable.ic_setting_page_size,-10014),
                new SettingItem(context.getString(R.string.melons_setting_item_correct), R.drawable.ic_setting_page_correct,-10006),
                new SettingItem(context.getString(R.string.melons_setting_item_predictive), R.drawable.ic_setting_page_suggestion,-10010),
                new SettingItem(context.getString(R.string.melons_setting_item_sound), R.drawable.ic_setting_page_sound,-10008),
                new SettingItem(context.getString(R.string.melons_setting_item_vibrate), R.drawable.ic_setting_page_vibrate,-10009),
                new SettingItem(context.getString(R.string.melons_setting_item_language), R.drawable.ic_setting_page_language,-10011),
                new SettingItem(context.getString(R.string.melons_setting_item_voice), R.drawable.ic_setting_page_speech,-10015),
                new SettingItem(context.getString(R.string.melons_setting_item_feedback), R.drawable.ic_setting_page_feedback,-10013),
                new SettingItem(context.getString(R.string.melons_setting_item_setting), R.drawable.ic_setting_page_settings,-10012)
                );
    }
}
