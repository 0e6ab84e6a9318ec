/*
 * Shows the keyboard's installed themes as a two-column grid split into a downloaded section and a
 * default section, and switches the active theme on tap. onCreate requires a single-selection
 * factory, and onViewCreated builds the grid and the adapter. Each onStart rebuilds the sections
 * and enabled ids from the factory and pushes them into the adapter. A tap enables exactly one
 * theme, refreshes the highlight, links the keyboard sound to the theme's package and logs
 * analytics events.
 */
package com.lorvidor.android.keyboard.ui.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.addons.AddOnsFactory;
import com.lorvidor.android.keyboard.addons.theme.KeyboardThemeAddOn;
import com.lorvidor.android.keyboard.listener.HidingScrollListener;
import com.lorvidor.android.keyboard.listener.OnActivityChangeListener;
import com.lorvidor.android.keyboard.ui.BaseFragment;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.RemoteConfigHelper;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.lorvidor.android.keyboard.utils.Utils;
import com.lorvidor.android.keyboard.view.expandable.BaseExpandableRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LocalThemeFragment extends BaseFragment implements
        BaseExpandableRecyclerViewAdapter.ExpandableRecyclerViewOnClickListener<KeyboardThemeGroup, KeyboardThemeAddOn> {

    private static final String TAG = "LocalThemeFragment";
    private OnActivityChangeListener listener;
    private LocalThemeAdapter mAdapter;
    private AddOnsFactory<KeyboardThemeAddOn> mFactory;
    private List<KeyboardThemeGroup> localThemeList = new ArrayList<>();
    /**
     * Mirror of the factory's enabled ids; it holds exactly one id after a tap, and whatever the
     * factory reports after initThemeData.
     */
    private final Set<CharSequence> mEnabledAddOnsIds = new HashSet<>();
    /**
     * These lists are cleared and refilled on every rebuild, and the groups built from them keep
     * them by reference rather than copying them.
     */
    private final List<KeyboardThemeAddOn> mDownloadAddOns = new ArrayList<>();
    private final List<KeyboardThemeAddOn> mDefaultAddOns = new ArrayList<>();

    protected AddOnsFactory<KeyboardThemeAddOn> getAddOnFactory() {
        return KiwiApplication.getKeyboardThemeFactory(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFactory = getAddOnFactory();
        // Any factory that is not a SingleAddOnsFactory stops the fragment here with an
        // IllegalStateException.
        if (!(mFactory instanceof AddOnsFactory.SingleAddOnsFactory)) {
            throw new IllegalStateException("In single-selection state, factor must be SingleAddOnsFactory!");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.melons_fragment_local, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // The hosting activity must implement OnActivityChangeListener, or this cast throws
        // ClassCastException.
        listener = (OnActivityChangeListener) getActivity();
        Context context = getActivity().getApplicationContext();
        v.findViewById(R.id.empty_view).setVisibility(View.GONE);
        RecyclerView recyclerView = v.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(false);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        // Headers take both columns and themes take one each, giving two cards per row under a
        // full-width header; mAdapter is read only when spans are queried, after it is assigned
        // below.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //按条目类型返回所占的列数
                int type = mAdapter.getItemViewType(position);
                // Any other type gets a span of 0.
                switch (type) {
                    case BaseExpandableRecyclerViewAdapter.TYPE_GROUP:
                        return 2;
                    case BaseExpandableRecyclerViewAdapter.TYPE_CHILD:
                        return 1;
                    default:
                        return 0;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        // The remote config value is passed through as the adapter's type, which picks the flag
        // image for video themes.
        mAdapter = new LocalThemeAdapter(getActivity(), RemoteConfigHelper.getRemoteConfigLong("dynamic_theme_cover_mark_type"));
        mAdapter.setListener(this);
        recyclerView.setAdapter(mAdapter);
        // Scrolling the list hides both the keyboard and the floating button through the activity.
        recyclerView.addOnScrollListener(new HidingScrollListener() {
            @Override
            public void onHideKeyboard() {
                listener.hideKeyboard();
                listener.hideFloatButton();
            }
        });
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilding on every start shows whatever the factory reports at that moment, not what it
        // reported at creation.
        initThemeData();
    }

    private void initThemeData() {
        List<KeyboardThemeAddOn> allAddOns = mFactory.getAllAddOns();
        localThemeList.clear();
        mDefaultAddOns.clear();
        mDownloadAddOns.clear();
        // Themes whose package equals the app's own package go to the default section; all others
        // go to the downloaded section.
        for (KeyboardThemeAddOn addOn : allAddOns) {
            if (getActivity().getPackageName().equals(addOn.getPackageName())) {
                mDefaultAddOns.add(addOn);
            } else {
                mDownloadAddOns.add(addOn);
            }
        }
        //有下载过其他主题的则显示下载主题选项
        if (mDownloadAddOns.size() > 0) {
            // The downloaded section is added only when it is non-empty and goes first, so when
            // present it receives the adapter's first-row padding.
            KeyboardThemeGroup downloadThemes = new KeyboardThemeGroup(getString(R.string.download_themes), mDownloadAddOns);
            localThemeList.add(downloadThemes);
        }
        KeyboardThemeGroup defaultThemes = new KeyboardThemeGroup(getString(R.string.default_themes), mDefaultAddOns);
        localThemeList.add(defaultThemes);

        // Reset Adapter
        mEnabledAddOnsIds.clear();
        // Enabled ids are pushed before the groups, and each setter rebinds the whole list.
        mEnabledAddOnsIds.addAll(mFactory.getEnabledIds());
        mAdapter.setEnabledThemeList(mEnabledAddOnsIds);
        mAdapter.setThemesList(localThemeList);
    }


    @Override
    public void onChildClicked(KeyboardThemeGroup parentItem, KeyboardThemeAddOn childItem) {
        // A click rejected by preClickCheck does nothing at all, not even showing the keyboard.
        if (!Utils.preClickCheck(getActivity())) {
            return;
        }
        //先判断是否已经启用,已经启用的不做操作
        boolean alreadyEnable = mEnabledAddOnsIds.contains(childItem.getId());
        listener.showKeyboard();
        // Tapping the active theme only shows the keyboard; it is neither re-enabled nor logged
        // again.
        if (alreadyEnable) {
            return;
        }
        // Disable others, enable only one that was clicked
        mEnabledAddOnsIds.clear();
        mEnabledAddOnsIds.add(childItem.getId());
        // The local set was cleared first, so only the tapped id is highlighted, and the factory
        // is told to enable that id.
        mFactory.setAddOnEnabled(childItem.getId(), true);
        mAdapter.setEnabledThemeList(mEnabledAddOnsIds);
        if (getActivity() != null) {
            setKeyboardSound(childItem.getPackageContext(), childItem.getPackageName());
        }
        AnalysisHelper.onEvent(getContext(), "MineChooseLocalThemeClick");
        if (getActivity() != null) {
            // Built-in themes are logged by description and downloaded ones by package name.
            if (childItem.getPackageName().equals(getActivity().getPackageName())) {
                AnalysisHelper.onEvent(getActivity(), "KeyboardThemeSelect", "" + childItem.getDescription());
            } else {
                AnalysisHelper.onEvent(getActivity(), "KeyboardThemeSelect", childItem.getPackageName());
            }
        }
    }

    @Override
    public boolean onInterceptGroupExpandEvent(KeyboardThemeGroup parentItem, boolean isExpand) {
        return false;
    }

    @Override
    public void onGroupClicked(KeyboardThemeGroup parentItem) {

    }

    @Override
    public boolean onGroupLongClicked(KeyboardThemeGroup parentItem) {
        return false;
    }

    /**
     * 设置主题联动的键盘音效
     *
     * @param pkgContext  上下文
     * @param packageName 包名
     */
    public void setKeyboardSound(Context pkgContext, String packageName) {
        // The theme's package must define a non-empty string named keyboard_theme_sound_name to
        // count as having a sound. A missing resource gives id 0, and an empty string also counts
        // as none. Only the string's presence is checked; its value is not stored.
        boolean hasSound = true;
        int soundResId = pkgContext.getResources().getIdentifier("keyboard_theme_sound_name", "string", packageName);
        if (soundResId != 0) {
            String soundEffectConfig = pkgContext.getString(soundResId);
            if (TextUtils.isEmpty(soundEffectConfig)) {
                hasSound = false;
            }
        } else {
            hasSound = false;
        }

        if (!hasSound) {
            // Without a theme sound, the sound package falls back to the app's own package and the
            // sound-on setting is left unchanged.
            SharedPrefsUtil.setPrefCurrentKeyboardSoundPackage(getActivity(), getActivity().getPackageName());
        } else {
            //联动音效
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = sp.edit();
            // With a theme sound, sound is switched on in the default preferences and the theme's
            // package becomes the sound package.
            editor.putBoolean(getString(R.string.settings_key_sound_on), true);
            editor.apply();
            SharedPrefsUtil.setPrefCurrentKeyboardSoundPackage(getActivity(), packageName);
        }
    }
}
