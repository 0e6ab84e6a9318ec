/*
 * Builds quick-text emoji keys from add-on declarations and keeps the emoji of the enabled keys in
 * memory. createConcreteAddOn turns each declaration's attributes into a QuickTextKey, and
 * setAddOnName records the theme names and packages it sees. loadAddOns rebuilds the emoji lists
 * from the enabled keys. getAllEmoji triggers it lazily, and setEmojiTheme triggers it after
 * storing a new value in shared preferences. Every add-on reports as enabled, and the chosen theme
 * is the package stored under the enabled_emoji_id preference.
 */
package com.lorvidor.android.keyboard.addons.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.addons.AddOnsFactory;
import com.lorvidor.android.keyboard.quicktext.emoji.Emoji;
import com.lorvidor.android.keyboard.quicktext.emoji.EmojiQuickTextKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class QuickTextKeyFactory extends AddOnsFactory.SingleAddOnsFactory<QuickTextKey> {
    private static final String TAG = QuickTextKeyFactory.class.getSimpleName();
    /**
     * Kept index-aligned with emojiThemePkgs, because setAddOnName appends to both lists at once.
     */
    private final List<String> emojiThemeNames = new ArrayList<>();
    private final List<String> emojiThemePkgs = new ArrayList<>();
    /**
     * Holds one emoji list per enabled key, in the order getEnabledAddOns returns them; loadAddOns
     * clears and refills it.
     */
    private final List<List<Emoji>> emojiList = new ArrayList<>();
    public QuickTextKeyFactory(Context context) {
        super(context, "ASK_QKF", TOP_EMOJI_INTENT, EMOJI_ICON_META_NAME, "QuickTextKeys", "QuickTextKey", "quick_text_", R.xml.quick_text_keys, R.string.settings_default_quick_text_key_id, true);
        getEnabledAddOns();
    }

    @Override
    protected QuickTextKey createConcreteAddOn(Context androidContext, Context packageContext, CharSequence prefId, CharSequence name, CharSequence description, boolean sortable, int sortOrder, AttributeSet attrs) {
        // Each attribute is read without a namespace and yields 0 when absent; popupListIcons and
        // iconPreview are optional and pass through as 0.
        int popupKeyboardResId = attrs.getAttributeResourceValue(null, "popupKeyboard", 0);
        int popupListTextResId = attrs.getAttributeResourceValue(null, "popupListText", 0);
        int popupListOutputResId = attrs.getAttributeResourceValue(null, "popupListOutput", 0);
        int popupListIconsResId = attrs.getAttributeResourceValue(null, "popupListIcons", 0);
        int iconResId = attrs.getAttributeResourceValue(null, "keyIcon", 0);
        int  iconPreviewResId = attrs.getAttributeResourceValue(null, "iconPreview", 0);

        // a key needs an icon and either a popup keyboard or both popup lists
        if ((popupKeyboardResId == 0 && (popupListTextResId == 0 || popupListOutputResId == 0)) || iconResId == 0) {
            String details = String.format(Locale.US, "Missing details for creating QuickTextKey! prefId %s, popupKeyboardResId: %d, popupListTextResId: %d, popupListOutputResId: %d, (iconResId: %d)",
                    prefId, popupKeyboardResId, popupListTextResId, popupListOutputResId, iconResId);
            throw new RuntimeException(details);
        } else {
            return new QuickTextKey(androidContext, packageContext, prefId, name, popupKeyboardResId, popupListTextResId, popupListOutputResId, popupListIconsResId, iconResId, iconPreviewResId, sortable, description, sortOrder);
        }
    }

    @Override
    protected void setAddOnName(String addOnName,String packageName) {
        // A package contributes one name at most, so a later add-on from the same package is
        // ignored, as is any add-on with an empty name.
        if (!TextUtils.isEmpty(addOnName)&&!this.emojiThemePkgs.contains(packageName)){
            this.emojiThemeNames.add(addOnName);
            this.emojiThemePkgs.add(packageName);
        }
    }

    @Override
    public String getEnabledAddOnPkg() {
        // Falls back to this app's own package when no theme has been chosen.
        return mSharedPreferences.getString(mPrefIdPrefix + "enabled_emoji_id", mContext.getPackageName());
    }

    @Override
    protected void loadAddOns() {
        super.loadAddOns();
        List<QuickTextKey> enabled = getEnabledAddOns();
        // Cleared first so that repeated loads replace the lists rather than append to them.
        emojiList.clear();
        for (QuickTextKey enabledKey : enabled) {
            // Parses each enabled key's popup keyboard XML through that key's own package context
            // and resource mapping, so emoji resources resolve inside the add-on package.
            List<Emoji> emoji = EmojiQuickTextKey.loadEmojiFromXml(enabledKey.getPackageContext(), enabledKey.getPopupKeyboardResId(), enabledKey.getResourceMapping());
            emojiList.add(emoji);

        }
    }

    public Context getEnabledPkgContext(){
        String enabledPkgName = getEnabledAddOnPkg();
        try {
            // Returns null when the stored package is no longer installed, so callers must handle
            // null.
            return mContext.createPackageContext(enabledPkgName,
                    Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
    public List<List<Emoji>> getAllEmoji(){
           // If loading yields no enabled keys, the list stays empty and every call loads again.
           if (emojiList.size()==0) {
               loadAddOns();
           }
           return emojiList;
    }

    @Override
    public boolean isAddOnEnabled(CharSequence id) {
        // Every id counts as enabled regardless of any stored state.
        return true;
    }

    @Override
    protected boolean isAddOnEnabledByDefault(CharSequence id) {
        return true;
    }

    @Override
    public List<String> getEmojiThemePkgs() {
        return emojiThemePkgs;
    }

    public void loadData() {
        loadAddOns();
    }

    @Override
    public void setAddOnEnabled(CharSequence id, boolean enabled) {
        // only single may be enabled.
    }

    public void setEmojiTheme(String prefId) {
        String enabledAddOnPkg = getEnabledAddOnPkg();
        // Passing the value already stored returns early, without touching preferences or
        // reloading.
        if (prefId.equals(enabledAddOnPkg))
            return;
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Written under a literal key, while getEnabledAddOnPkg reads mPrefIdPrefix plus
        // enabled_emoji_id; the two must stay equal for the switch to take effect.
        editor.putString("quick_text_enabled_emoji_id",prefId);
        // Stored emoji history is dropped along with the switch.
        editor.remove("HistoryQuickTextKey_encoded_history_key");
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the loadAddOns below already sees the new value.
        editor.apply();
        loadAddOns();
    }

    @Override
    protected String getThemeNameMetaName() {
        return EMOJI_META_NAME;
    }
    private static final String TOP_EMOJI_INTENT = "com.lorvidor.keyboard.plugin.new.KEYBOARD_EMOJI";
    private static final String EMOJI_ICON_META_NAME = "com.ex1aw.melons.keyboard.emoji.EMOJI_ICON";
    private static final String EMOJI_META_NAME = "com.ex1aw.melons.keyboard.emoji.EMOJI_NAME";

}
