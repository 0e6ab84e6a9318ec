/*
 * Shows this keyboard's languages in a two-group expandable list and stores which ones are
 * installed and enabled. On create it requests GDPR consent info, builds one LanguageData per
 * distinct subtype of this input method, and splits them into group 0 (installed) and group 1 (the
 * rest). The split uses per-locale boolean flags kept in default shared preferences. Taps in group
 * 0 toggle a language's enabled flag, taps in group 1 move it into group 0 and enable it, and the
 * layout label opens a picker. On pause, the enabled installed languages become additional
 * subtypes, written to the settings only when they differ from the stored ones.
 */
package com.lorvidor.android.keyboard.ui.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.SharedPreferencesCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.inputmethod.latin.RichInputMethodManager;
import com.android.inputmethod.latin.RichInputMethodSubtype;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.AdditionalSubtypeUtils;
import com.android.inputmethod.latin.utils.SubtypeLocaleUtils;
import com.gdpr.consent.ConsentInfoStatus;
import com.gdpr.consent.ConsentInfoUpdateListener;
import com.gdpr.consent.ConsentStatus;
import com.gdpr.consent.GDPRHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.ui.KeyboardBaseActivity;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.LanguageUtil;
import com.lorvidor.android.keyboard.utils.MelonsDialogUtil;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Besides being the activity, it serves as the list's group and child click listener; onClick has
 * an empty body.
 */
public class LanguageManageActivity extends KeyboardBaseActivity implements View.OnClickListener,
        ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {


    /**
     * Locales whose enabled flag is on; the adapter's check icons and saveInputMethodSubtype both
     * read this set, so it must change together with setAddOnEnabled.
     */
    private final Set<CharSequence> mEnabledAddOnsIds = new HashSet<>();
    /**
     * Languages not yet installed, shown in group 1; the adapter indexes it by child position.
     */
    final List<LanguageData> mLanguageDatas = new ArrayList<>();
    /**
     * Installed languages, shown in group 0 in the order they were added; the adapter,
     * onChildClick and keyboardLayoutClick all index it by child position.
     */
    final List<LanguageData> mInstallLanguageDatas = new ArrayList<>();
    /**
     * Read and written through Settings for the stored subtype string; it resolves to the same
     * default preferences file as mSharedPreferences.
     */
    private SharedPreferences mPrefs;
    private LanguageAdapter mAdapter;
    /**
     * Holds the language_installed_, language_enabled_ and language_init_state entries that the
     * helper methods read and write.
     */
    private SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keyboard_setting_language_layout);
        GDPRHelper.requestConsentInfo(this, true, new ConsentInfoUpdateListener() {
            @Override
            public void onRequestSuccess(ConsentInfoStatus consentInfoStatus) {
                // The callback can arrive after the user has left; isDestroyed exists only from
                // API 17, so older devices rely on isFinishing alone.
                if (LanguageManageActivity.this.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && LanguageManageActivity.this.isDestroyed())) {
                    return;
                }
                // The dialog is shown only when the request reports EEA and no consent has been
                // recorded yet.
                if (consentInfoStatus == ConsentInfoStatus.EEA && GDPRHelper.getGDPRConsentStatus(LanguageManageActivity.this.getApplicationContext()) == ConsentStatus.UNKNOWN) {
                    GDPRHelper.showConsentDialog(LanguageManageActivity.this,
                            "#53D41E", consentStatus -> {
                                FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(LanguageManageActivity.this.getApplicationContext());
                                // Any answer other than non-personalized turns analytics
                                // collection on.
                                if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                                    analytics.setAnalyticsCollectionEnabled(false);
                                } else {
                                    analytics.setAnalyticsCollectionEnabled(true);
                                }
                                SharedPrefsUtil.setGDPRRequestVersion(LanguageManageActivity.this.getApplicationContext());
                            });
                }
            }

            @Override
            public void onRequestFail() {

            }
        });
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplication());
        Toolbar toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setTitle(getString(R.string.melons_languages));
        toolbar.setNavigationOnClickListener((View v) -> {
            onBackPressed();
        });

        ExpandableListView ltv = findViewById(R.id.language_manage_list);
        // Must be assigned before initData, because the installed, enabled and init-state lookups
        // made there all read it.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        initData();
        mAdapter = new LanguageAdapter(this);
        ltv.setAdapter(mAdapter);
        // The group click listener consumes group taps, so the two groups expanded below stay
        // expanded.
        ltv.setOnGroupClickListener(this);
        ltv.setOnChildClickListener(this);
        // Expanding needs the adapter already set, since the group positions come from it.
        ltv.expandGroup(0);
        ltv.expandGroup(1);
        AnalysisHelper.onEvent(this, "PageViewSettingLanguage");
    }

    /**
     * Rebuilds the three collections from the subtype list and the stored flags.
     * getInstalledLanguage runs before mEnabledAddOnsIds is refilled, so its check against that
     * set sees the set's earlier contents, which are empty on the call from onCreate.
     */
    private void initData() {
        mLanguageDatas.clear();
        mLanguageDatas.addAll(getAllLanguage());

        // Must follow the mLanguageDatas refill, since getInstalledLanguage and getEnabledLanguage
        // both pick their entries out of mLanguageDatas.
        mInstallLanguageDatas.clear();
        mInstallLanguageDatas.addAll(getInstalledLanguage());

        mEnabledAddOnsIds.clear();
        mEnabledAddOnsIds.addAll(getEnabledLanguage());

        // Leaves group 1 with only the languages that are not installed; removal matches by
        // LanguageData.equals, that is, by locale and display name.
        mLanguageDatas.removeAll(mInstallLanguageDatas);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving here makes toggles and layout choices take effect whenever the screen loses
        // focus, not only when it is destroyed.
        saveInputMethodSubtype();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LanguageUtil.releaseJson();
    }

    /**
     * Builds one ASCII/emoji-capable additional subtype per enabled installed language and stores
     * them as one preference string. If nothing qualifies, the method returns early and the stored
     * subtypes stay as they were.
     */
    private void saveInputMethodSubtype() {
        final ArrayList<InputMethodSubtype> subtypesList = new ArrayList<>();


        for (int i = 0; i < mInstallLanguageDatas.size(); i++) {
            LanguageData languageData = mInstallLanguageDatas.get(i);
            // Installed but disabled languages are left out of the stored subtypes.
            if (mEnabledAddOnsIds.contains(languageData.mLocale)) {

                // A language with no layout falls back to qwerty, and the value written back into
                // mLayout makes the adapter show it from then on.
                if (TextUtils.isEmpty(languageData.mLayout)) {
                    languageData.mLayout = "qwerty";
                }

                // Layouts are kept upper-case for display, so they are lowered here; for example,
                // a stored QWERTZ is saved as qwertz.
                subtypesList.add(AdditionalSubtypeUtils.createAsciiEmojiCapableAdditionalSubtype(languageData.mLocale, languageData.mLayout.toLowerCase()));
            }
        }

        if (subtypesList.size() < 1) {
            return;
        }

        final InputMethodSubtype[] addonSubtypes = new InputMethodSubtype[subtypesList.size()];
        for (int i = 0; i < subtypesList.size(); i++) {
            addonSubtypes[i] = subtypesList.get(i);
        }

        final String prefSubtypes = AdditionalSubtypeUtils.createPrefSubtypes(addonSubtypes);
        // The preferences are written only when the string differs from the current one, which
        // avoids a write on every pause.
        if (prefSubtypes.equals(Settings.readCurrentSubtypes(mPrefs, getResources()))) {
            return;
        }
        Settings.writeCurrentSubtypes(mPrefs, prefSubtypes);
    }

    @Override
    public void onClick(View v) {


    }

    /**
     * Returning true consumes the tap, so groups cannot be collapsed.
     */
    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int position, long id) {
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        // Group 0 toggles the enabled state. Any other group installs the tapped language, which
        // moves it from group 1 to group 0.
        if (groupPosition == 0) {
            LanguageData languageData = mInstallLanguageDatas.get(childPosition);
            // With {en_US, fr} enabled, tapping fr disables it; tapping en_US after that changes
            // nothing, because the set size is 1.
            if (mEnabledAddOnsIds.contains(mInstallLanguageDatas.get(childPosition).mLocale)) {
                // Keep at least one language enabled
                if (mEnabledAddOnsIds.size() != 1) {
                    mEnabledAddOnsIds.remove(languageData.mLocale);
                    AnalysisHelper.onEvent(this, "RemoveLanguage", languageData.mLocale.trim());
                    setAddOnEnabled(languageData.mLocale, false);
                }
            } else {
                mEnabledAddOnsIds.add(languageData.mLocale);
                AnalysisHelper.onEvent(this, "AddLanguage", languageData.mLocale.trim());
                setAddOnEnabled(languageData.mLocale, true);
            }
        } else {
            // A dictionary download starts only when LanguageUtil reports an effective dictionary
            // for the locale and none exists yet.
            LanguageData data = mLanguageDatas.get(childPosition);
            if (LanguageUtil.isEffectiveDictionary(getApplicationContext(), data.mLocale)
                    && !LanguageUtil.isDictionaryExists(getApplicationContext(), data.mLocale)) {
                LanguageUtil.startDownloadDictionary(getApplicationContext(), data.mLocale);
            }
            // This moves the same object between the lists, so a later removeAll or equals lookup
            // still finds it; the new entry goes at the end of group 0.
            mLanguageDatas.remove(data);
            mInstallLanguageDatas.add(data);
            mEnabledAddOnsIds.add(data.mLocale);
            AnalysisHelper.onEvent(this, "AddLanguage", data.mLocale.trim());
            setLanguageInstalled(data.mLocale);
            setAddOnEnabled(data.mLocale, true);
        }
        // One refresh covers both groups, because a child position in either list may have
        // shifted.
        mAdapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Opens the layout picker for the installed language at this child position; the choice is
     * kept only in memory until saveInputMethodSubtype runs.
     */
    private void keyboardLayoutClick(final int position) {
        final LanguageData languageData = mInstallLanguageDatas.get(position);

        if (languageData == null) {
            return;
        }
        List<String> support = languageData.mSupportLayout;

        MelonsDialogUtil.LayoutItemData dialogData = new MelonsDialogUtil.LayoutItemData(support, position);

        Map<String, String> layoutmap = AdditionalSubtypeUtils.getLayoutMap(
                Settings.readCurrentSubtypes(mPrefs, getResources()));

        // An earlier choice made in this dialog takes precedence over the stored layout.
        if (languageData.mDialogSelectposition != -1) {
            dialogData.selectPosition = languageData.mDialogSelectposition;
        } else {
            // Without a stored layout, the first entry is preselected.
            String layout = layoutmap.get(languageData.mLocale);
            if (TextUtils.isEmpty(layout)) {
                dialogData.selectPosition = 0;
            } else {

                // Layout names are compared in upper case. If the same name appears more than
                // once, the last matching index wins.
                layout = layout.toUpperCase();
                for (int index = 0; index < dialogData.layoutNames.size(); index++) {
                    String name = dialogData.layoutNames.get(index);

                    if (layout.equals(name)) {
                        dialogData.selectPosition = index;
                    }
                }

            }
        }

        MelonsDialogUtil.showLanguageDialog(this, dialogData, new MelonsDialogUtil.DialogItemClickListener() {
            @Override
            public void onDialogItemClickListener(MelonsDialogUtil.LayoutItemData newData) {

                if (languageData == null || newData == null || mAdapter == null) {
                    return;
                }
                // mLayout is set but not saved here; onPause lower-cases it and writes it with the
                // other subtypes.
                languageData.mLayout = newData.selectText;
                languageData.mDialogSelectposition = newData.selectPosition;
                mAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Chooses the languages to show in group 0: those whose installed flag is set, each given a
     * display layout taken from the stored subtypes, or else from the first supported layout.
     */
    private List<LanguageData> getInstalledLanguage() {
        Map<String, String> layoutMap = AdditionalSubtypeUtils.getLayoutMap(
                Settings.readCurrentSubtypes(mPrefs, getResources()));

        final List<LanguageData> installed = new ArrayList<>();
        // On first launch, install and enable the current subtype's language
        if (getInitState() == 1) {
            RichInputMethodSubtype richInputMethodSubtype = RichInputMethodManager.getInstance().getCurrentSubtype();
            // Resetting the state to 0 first means this block runs only once per install of the
            // preferences; the locale it marks installed is then picked up by the loop below.
            setInitState(0);
            setLanguageInstalled(richInputMethodSubtype.getLocale().toString());
            setAddOnEnabled(richInputMethodSubtype.getLocale().toString(), true);
            boolean hasDict = LanguageUtil.isEffectiveDictionary(getApplicationContext(), richInputMethodSubtype.getLocale().toString());
            boolean isDictExist = LanguageUtil.isDictionaryExists(getApplicationContext(), richInputMethodSubtype.getLocale().toString());
            if (hasDict && !isDictExist) {
                LanguageUtil.startDownloadDictionary(getApplicationContext(), richInputMethodSubtype.getLocale().toString());
            }
        }
        for (LanguageData data : mLanguageDatas) {
            // installed holds LanguageData objects, so looking it up by a locale string goes
            // through LanguageData.equals, which needs a LanguageData argument.
            if (installed.contains(data.mLocale) || !isLanguageInstalled(data.mLocale) || mEnabledAddOnsIds.contains(data.mLocale))
                continue;
            String layout = layoutMap.get(data.mLocale);
            // The stored layout wins; for example, a map entry fr→azerty gives AZERTY, and without
            // one the first supported layout is used.
            if (TextUtils.isEmpty(layout) && data.mSupportLayout.size() > 0) {
                layout = data.mSupportLayout.get(0);
            }
            if (!TextUtils.isEmpty(layout)) {
                data.mLayout = layout.toUpperCase();
            }
            installed.add(data);

        }

        return Collections.unmodifiableList(installed);
    }

    /**
     * Reads the enabled flag for each language in mLanguageDatas. Installed languages are still in
     * that list when initData calls this method.
     */
    private Set<CharSequence> getEnabledLanguage() {
        final Set<CharSequence> ids = new HashSet<>();
        for (LanguageData data : mLanguageDatas) {
            if (isAddOnEnabled(data.mLocale)) {
                ids.add(data.mLocale);
            }
        }
        return Collections.unmodifiableSet(ids);
    }


    /**
     * Returns one entry per subtype of this input method. Subtypes with the same locale and
     * display name, such as two layouts for one locale, collapse into the first one.
     */
    private List<LanguageData> getAllLanguage() {

        List<LanguageData> languageDatas = new ArrayList<>();
        // init has to run before getInstance can return the manager used on the next line.
        RichInputMethodManager.init(getApplicationContext());

        final InputMethodInfo imi = RichInputMethodManager.getInstance().getInputMethodInfoOfThisIme();

        int count = imi.getSubtypeCount();

        for (int index = 0; index < count; index++) {
            InputMethodSubtype ims = imi.getSubtypeAt(index);
            LanguageData languageData = new LanguageData(getApplicationContext(), ims);
            if (!languageDatas.contains(languageData)) {
                languageDatas.add(languageData);
            }
        }


        return Collections.unmodifiableList(languageDatas);
    }

    /**
     * Missing keys read as false, so a language counts as not installed until setLanguageInstalled
     * stores its flag.
     */
    private boolean isLanguageInstalled(CharSequence keyboardAddOnId) {
        return mSharedPreferences.getBoolean(
                "language_installed_" + keyboardAddOnId, false);
    }

    private void setLanguageInstalled(CharSequence keyboardAddOnId) {
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("language_installed_"
                + keyboardAddOnId, true);
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    /**
     * A missing key falls back to isAddOnEnabledByDefault, which here is false.
     */
    public boolean isAddOnEnabled(CharSequence keyboardAddOnId) {
        return mSharedPreferences.getBoolean("language_enabled_"
                        + keyboardAddOnId,
                isAddOnEnabledByDefault(keyboardAddOnId));
    }

    public void setAddOnEnabled(CharSequence keyboardAddOnId, boolean enabled) {
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("language_enabled_" + keyboardAddOnId,
                enabled);
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    /**
     * Defaults to 1, which getInstalledLanguage treats as the first launch.
     */
    public int getInitState() {
        return mSharedPreferences.getInt(
                "language_init_state",
                1);
    }

    public void setInitState(int state) {
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("language_init_state", state);
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    protected boolean isAddOnEnabledByDefault(CharSequence keyboardAddOnId) {
        return false;
    }

    /**
     * One selectable language built from an input method subtype. Its equals, on locale and
     * display name, drives the contains, remove and removeAll calls in the activity.
     */
    static class LanguageData {
        Context mContext;
        String mLocale;
        String mDisplay;
        String mLayout;
        List<String> mSupportLayout;
        /**
         * -1 means no layout has been picked in the dialog yet; keyboardLayoutClick then falls
         * back to the stored layout.
         */
        int mDialogSelectposition = -1;

        /**
         * mLayout starts as the first supported layout. When LanguageUtil returns no list, mLayout
         * stays null.
         */
        LanguageData(Context context, InputMethodSubtype inputMethodSubtype) {
            mContext = context;
            mLocale = inputMethodSubtype.getLocale();

            mDisplay = SubtypeLocaleUtils.getSubtypeLocaleDisplayNameInSystemLocale(mLocale);
            mSupportLayout = LanguageUtil.getListByKey(mContext, mLocale);
            if (mSupportLayout != null && mSupportLayout.size() > 0) {
                mLayout = mSupportLayout.get(0);
            }
        }

        /**
         * Two entries are equal only when both locale and display name match.
         */
        @Override
        public boolean equals(Object object) {
            if (object == this)
                return true;
            if (object instanceof LanguageData) {
                LanguageData langData = (LanguageData) object;
                if (mLocale.equals(langData.mLocale) && mDisplay.equals(langData.mDisplay)) {
                    return true;
                }
            }
            return false;
        }
    }

    private static class ViewHolder {
        TextView mLanguageName;
        TextView mDisplayName;
        ImageView mLanguageCheck;
        TextView mDesc;
        View mDivider;
    }

    /**
     * Binds group 0 to mInstallLanguageDatas and group 1 to mLanguageDatas. Every child lookup
     * uses the current list contents, so the lists must only change on the UI thread, followed by
     * notifyDataSetChanged.
     */
    private class LanguageAdapter extends BaseExpandableListAdapter {
        private Context context;

        public LanguageAdapter(Context context) {
            this.context = context;
        }

        /**
         * IDs are child positions, so they shift whenever a language moves between groups.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            if (groupPosition == 0) {
                return mInstallLanguageDatas.size();
            }
            return mLanguageDatas.size();
        }

        @Override
        public CharSequence getChild(int groupPosition, int childPosition) {
            if (groupPosition == 0) {
                return mInstallLanguageDatas.get(childPosition).mDisplay.trim();
            }
            return mLanguageDatas.get(childPosition).mDisplay.trim();
        }

        /**
         * Reuses views through the ViewHolder stored in the tag. Group 0 rows show the enabled
         * state and a tappable layout label; group 1 rows hide the label and show a fixed icon.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.language_child_layout, null);
                holder = new ViewHolder();
                holder.mLanguageName = convertView.findViewById(R.id.language_name);
                holder.mDisplayName = convertView.findViewById(R.id.language_display_name);
                holder.mLanguageCheck = convertView.findViewById(R.id.language_check);
                holder.mDesc = convertView.findViewById(R.id.language_desc);
                holder.mDivider = convertView.findViewById(R.id.item_divider_line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mLanguageName.setText(getChild(groupPosition, childPosition));

            // The label's colour and icon follow the enabled state even when the label itself is
            // invisible.
            if (groupPosition == 0) {
                boolean selected = mEnabledAddOnsIds.contains(mInstallLanguageDatas.get(childPosition).mLocale);
                holder.mLanguageCheck.setImageResource(selected ? R.drawable.choose_emoji_selected : R.drawable.choose_emoji_unselected);
                if (TextUtils.isEmpty(mInstallLanguageDatas.get(childPosition).mLayout)) {
                    holder.mDesc.setVisibility(View.INVISIBLE);
                } else {
                    holder.mDesc.setVisibility(View.VISIBLE);
                    holder.mDesc.setText(mInstallLanguageDatas.get(childPosition).mLayout);
                    // A new listener is set on every bind, so a recycled view opens the picker for
                    // the position it shows now.
                    holder.mDesc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            keyboardLayoutClick(childPosition);
                        }
                    });
                }
                if (selected) {
                    holder.mDesc.setTextColor(ContextCompat.getColor(context, R.color.setting_subtitle_color));
                    Drawable drawableLeft = ContextCompat.getDrawable(context, R.drawable.ic_language_type);
                    holder.mDesc.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
                } else {
                    holder.mDesc.setTextColor(ContextCompat.getColor(context, R.color.setting_subtitle_enabled_color));
                    Drawable drawableLeft = ContextCompat.getDrawable(context, R.drawable.ic_language_type_disabled);
                    holder.mDesc.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
                }
                holder.mDisplayName.setText(mInstallLanguageDatas.get(childPosition).mDisplay);
            } else {
                holder.mLanguageCheck.setImageResource(R.drawable.choose_la_selected);
                holder.mDisplayName.setText(mLanguageDatas.get(childPosition).mDisplay);
                holder.mDesc.setVisibility(View.INVISIBLE);
                Drawable drawableLeft = ContextCompat.getDrawable(context, R.drawable.ic_language_type_disabled);
                holder.mDesc.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
            }

            // The divider line is hidden under the last row of each group.
            if (isLastChild) {
                holder.mDivider.setVisibility(View.GONE);
            } else {
                holder.mDivider.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        /**
         * The installed and not-installed groups; the click handlers and child lookups treat every
         * position other than 0 as the second group.
         */
        @Override
        public int getGroupCount() {
            return 2;
        }

        @Override
        public CharSequence getGroup(int groupPosition) {
            if (groupPosition == 0) {
                return context.getString(R.string.language_setting_group_install);
            }
            return context.getString(R.string.language_setting_group_all);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Caches the group's TextView in the view tag so that recycled group views skip
         * findViewById.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup
                parent) {
            TextView groupText;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.language_group_layout, null);
                groupText = convertView.findViewById(R.id.group_text);
                convertView.setTag(groupText);
            } else {
                groupText = (TextView) convertView.getTag();
            }

            groupText.setText(getGroup(groupPosition));
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
