/*
 * Builds a themed quick-text panel with four top-level tabs: emoji, stickers, GIFs and kaomoji,
 * each holding its own inner tab strip and pager. The constructors only work out a colour palette
 * from the enabled keyboard theme. startQuickText must be called before anything else: it sets the
 * shared context and preferences, builds the four sub-views, wires the outer pager to its tab
 * strip and tints the dividers and buttons. Each sub-view restores its last inner page from
 * preferences and saves it again on page change. clearData releases the adapters and strips the
 * listeners and tabs so the panel can be rebuilt.
 */
package com.lorvidor.android.keyboard.quicktext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.giphy.sdk.core.network.api.GPHApi;
import com.giphy.sdk.core.network.api.GPHApiClient;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.addons.emoji.QuickTextKey;
import com.lorvidor.android.keyboard.addons.theme.KeyboardThemeAddOn;
import com.lorvidor.android.keyboard.addons.theme.SettingPalettesViewParam;
import com.lorvidor.android.keyboard.quicktext.emoji.Emoji;
import com.lorvidor.android.keyboard.quicktext.emoji.EmojiPagerAdapter;
import com.lorvidor.android.keyboard.quicktext.emoji.EmojiQuickTextKey;
import com.lorvidor.android.keyboard.quicktext.emoji.HistoryQuickTextKey;
import com.lorvidor.android.keyboard.quicktext.emoji.QuickKeyHistoryRecords;
import com.lorvidor.android.keyboard.quicktext.emoji.QuickTextUserPrefs;
import com.lorvidor.android.keyboard.quicktext.gif.GifCategoryProvider;
import com.lorvidor.android.keyboard.quicktext.gif.GifHistoryRecords;
import com.lorvidor.android.keyboard.quicktext.gif.GifPagerAdapter;
import com.lorvidor.android.keyboard.quicktext.kaomoji.Kaomoji;
import com.lorvidor.android.keyboard.quicktext.kaomoji.KaomojiDataCreator;
import com.lorvidor.android.keyboard.quicktext.kaomoji.KaomojiHistoryRecords;
import com.lorvidor.android.keyboard.quicktext.kaomoji.KaomojiPagerAdapter;
import com.lorvidor.android.keyboard.quicktext.sticker.StickerDataCreator;
import com.lorvidor.android.keyboard.quicktext.sticker.StickerHistoryRecords;
import com.lorvidor.android.keyboard.quicktext.sticker.StickerPagerAdapter;
import com.lorvidor.android.keyboard.ui.sticker.StickerAddOn;
import com.lorvidor.android.keyboard.ui.sticker.StickerPack;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.StickerUtil;
import com.lorvidor.android.keyboard.utils.ThemeTypedArrayUtils;
import com.lorvidor.android.keyboard.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class QuickTextPagerView extends LinearLayout{

    /**
     * The four adapters are kept as fields only so clearData can call destroyData on them; each
     * stays null until startQuickText builds its sub-view.
     */
    private GifPagerAdapter gifPagerAdapter;
    private EmojiPagerAdapter emojiPagerAdapter;
    private KaomojiPagerAdapter kaomojiPagerAdapter;
    /**
     * Default shared preferences of the application context, assigned in startQuickText; the GIF,
     * kaomoji and sticker builders read and write their last-page keys through it, so it must be
     * set before they run.
     */
    private SharedPreferences mSharedPreferences;
    private CharSequence closeText;
    private StickerPagerAdapter stickerPagerAdapter;
    /**
     * Palette computed once in init and passed to every sub-adapter, so all tabs, dividers and
     * icons share the same content and background colours.
     */
    private SettingPalettesViewParam mSettingPalettesViewParam;
    /**
     * Null until startQuickText runs; clearData checks it before resuming Glide requests, and
     * report and getDrawable use it without a check.
     */
    private Context context = null;
    private GPHApi client;
    private ImageView gifSearch;
    private TabLayout gifTabLayout;
    private ViewPager gifPager;

    /**
     * Each constructor calls init, so the palette is ready whichever constructor layout inflation
     * uses.
     */
    public QuickTextPagerView(Context context) {
        super(context);
        init(context);
    }
    public QuickTextPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public QuickTextPagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Fills the palette from the enabled theme when it declares a setting-palette style, reading
     * each attribute from the theme first and from the fallback theme otherwise; without that
     * style it uses a light translucent background with black content. The two normal-background
     * colours are always loaded from app resources.
     */
    private void init(Context context) {
        KeyboardThemeAddOn keyboardThemeAddOn = KiwiApplication.getKeyboardThemeFactory(context).getEnabledAddOn();
        KeyboardThemeAddOn fallbackTheme = KiwiApplication.getKeyboardThemeFactory(getContext()).getFallbackTheme();
        boolean hasSettingPaletteViewStyle = keyboardThemeAddOn.getSettingPaletteViewResId() != 0;
        mSettingPalettesViewParam = new SettingPalettesViewParam();
        mSettingPalettesViewParam.darkNormalBackgroundColor = context.getResources().getColor(R.color.default_dark_setting_background_color);
        mSettingPalettesViewParam.lightNormalBackgroundColor = context.getResources().getColor(R.color.default_light_setting_background_color);
        if (hasSettingPaletteViewStyle) {
            // The local styleable is mapped to the theme package's own attribute ids, because the
            // theme is a separate package whose resource ids differ from this app's.
            int[] attrIds = keyboardThemeAddOn.getResourceMapping().getRemoteStyleableArrayFromLocal(
                    com.android.inputmethod.latin.R.styleable.SettingPalettesView);
            final TypedArray a = keyboardThemeAddOn.getPackageContext().obtainStyledAttributes(
                    keyboardThemeAddOn.getSettingPaletteViewResId(), attrIds);
            final TypedArray fallbackA = fallbackTheme.getPackageContext().obtainStyledAttributes(
                    fallbackTheme.getSettingPaletteViewResId(),
                    com.android.inputmethod.latin.R.styleable.SettingPalettesView);
            // Index 0 of the SettingPalettesView styleable is read as the background colour and
            // index 1 as the content colour; ThemeTypedArrayUtils.getColor receives both arrays
            // and a default of 0.
            mSettingPalettesViewParam.backgroundColor = ThemeTypedArrayUtils.getColor(a, fallbackA, 0, 0);
            mSettingPalettesViewParam.contentColor = ThemeTypedArrayUtils.getColor(a, fallbackA, 1, 0);

            // Both typed arrays are recycled once the two colours are copied out, since they are
            // not used after this point.
            a.recycle();
            fallbackA.recycle();
        } else {
            mSettingPalettesViewParam.backgroundColor = context.getResources().getColor(R.color.light_translucent_setting_background_color);
            mSettingPalettesViewParam.contentColor = context.getResources().getColor(android.R.color.black);
        }
        // The derived colours keep the content RGB and replace only the alpha byte: with black
        // content 0xFF000000, disabled becomes 0x7F000000 (alpha 127) and pressed becomes
        // 0x80000000 (alpha 128), both roughly half-transparent.
        mSettingPalettesViewParam.contentDisabledColor = (mSettingPalettesViewParam.contentColor & 0x00FFFFFF) | 0x7F000000;
        mSettingPalettesViewParam.contentPressedColor = (mSettingPalettesViewParam.contentColor & 0x00FFFFFF) | 0x80000000;
    }

    /**
     * Frees the data of every adapter built so far, resumes Glide requests for the stored context,
     * and detaches the outer pager and tab strip so a later startQuickText starts from an empty
     * panel. Null adapters are skipped, but the pager and tab strip are looked up unchecked, so
     * both views must be in the inflated layout.
     */
    public void clearData(){
        if (null != emojiPagerAdapter){
            emojiPagerAdapter.destroyData();
        }
        if (null != kaomojiPagerAdapter){
            kaomojiPagerAdapter.destroyData();
        }
        if (null != gifPagerAdapter){
            gifPagerAdapter.destroyData();
        }
        if (null != stickerPagerAdapter){
            stickerPagerAdapter.destroyData();
        }
        if (null != context){
            Glide.with(context).resumeRequests();
        }
        ViewPager viewPager = findViewById(R.id.quick_text_keyboards_pager);
        TabLayout tabLayout = findViewById(R.id.tl_quick_text_dark);
        // Listeners are cleared before views and tabs are removed, so removing them cannot fire
        // callbacks into the old page set.
        viewPager.clearOnPageChangeListeners();
        viewPager.removeAllViews();
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.removeAllTabs();
    }

    @SuppressLint("RestrictedApi")
    public void startQuickText(LatinIME inputService, int position){
        context = getContext();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        new FrameKeyboardViewClickListener(context, inputService).registerOnViews(this);
        List<View> layouts = new ArrayList<>();
        layouts.add(initQuickTextEmojiSubView(context, inputService));
        layouts.add(initStickerSubView(context, inputService));
        layouts.add(initGifSubView(context, inputService));
        layouts.add(initKaomojiSubView(context, inputService));
        ViewPager pager = findViewById(R.id.quick_text_keyboards_pager);
        final TabLayout tabLayout = findViewById(R.id.tl_quick_text_dark);
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        pager.setAdapter(new QuickTextKeyboardPagerAdapter(layouts));
        // ViewPager treats an offscreen limit below 1 as 1, so the pages next to the current one
        // stay alive.
        pager.setOffscreenPageLimit(0);
        // setupWithViewPager creates one tab per adapter page, so the custom tab views below can
        // only be attached after this call.
        tabLayout.setupWithViewPager(pager);
        pager.setCurrentItem(position);
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Each outer tab gets an inflated custom view with a faint divider and an icon tinted with
        // the content colour. The starting tab is styled by hand here, because the selection
        // listener is added only afterwards and does not fire for the first selection.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            final TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                View view = inflater.inflate(R.layout.item_quick_text_root_tab, null);
                View divider = view.findViewById(R.id.tab_item_divider);
                divider.setBackgroundColor(mSettingPalettesViewParam.contentColor);
                divider.setAlpha(0.2f);
                ImageView imageView = view.findViewById(R.id.tab_item_icon);
                // The same content colour is passed as both the emoji colour and the colour for
                // the other tabs, so all four icons get the same tint.
                Drawable drawable = getDrawable(i, mSettingPalettesViewParam.contentColor, mSettingPalettesViewParam.contentColor);
                imageView.setImageDrawable(drawable);
                tab.setCustomView(view);
                if (i == position){
                    imageView.setAlpha(mSettingPalettesViewParam.normalAlpha);
                   view.setBackgroundResource(R.color.setting_tab_selected_background);
                } else {
                    imageView.setAlpha(mSettingPalettesViewParam.tabDisableAlpha);
                }
            }
        }
        // The custom views carry the selected look: a full-alpha icon on the selected background
        // colour, switched back to the disabled alpha on a transparent background when the tab is
        // left. Tabs without a custom view are ignored. Each selection is also logged through
        // report.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view == null) {
                    return;
                }
                ImageView imageView = view.findViewById(R.id.tab_item_icon);
                imageView.setAlpha(mSettingPalettesViewParam.normalAlpha);
                view.setBackgroundResource(R.color.setting_tab_selected_background);
                report(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view == null) {
                    return;
                }
                view.setBackgroundResource(android.R.color.transparent);
                ImageView imageView = view.findViewById(R.id.tab_item_icon);
                imageView.setAlpha(mSettingPalettesViewParam.tabDisableAlpha);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        AppCompatImageView close = findViewById(R.id.quick_keys_popup_close);
        AppCompatImageView clear = findViewById(R.id.quick_keys_popup_backspace);
        // A single state list built from the content and disabled colours tints both the delete
        // and close buttons, so they follow the theme like the rest of the panel.
        ColorStateList tintList = Utils.createColorStateList(
                mSettingPalettesViewParam.contentColor, mSettingPalettesViewParam.contentDisabledColor);
        clear.setImageResource(R.drawable.ic_quick_text_delete);
        clear.setSupportImageTintList(tintList);
        close.setImageResource(R.drawable.keyboard_icon);
        close.setSupportImageTintList(tintList);
        // The panel background and the three divider views use theme colours, and the dividers are
        // drawn at 20% alpha like the tab dividers.
        setBackgroundColor(mSettingPalettesViewParam.backgroundColor);
        findViewById(R.id.view_divider_horizontal).setBackgroundColor(mSettingPalettesViewParam.contentColor);
        findViewById(R.id.view_divider_horizontal).setAlpha(0.2f);
        findViewById(R.id.view_divider_vertical).setBackgroundColor(mSettingPalettesViewParam.contentColor);
        findViewById(R.id.view_divider_vertical).setAlpha(0.2f);
        findViewById(R.id.view_divider_vertical_end).setBackgroundColor(mSettingPalettesViewParam.contentColor);
        findViewById(R.id.view_divider_vertical_end).setAlpha(0.2f);
    }

    /**
     * Maps an outer tab index to an analytics event in the same emoji, sticker, GIF, kaomoji order
     * used in startQuickText; any other index logs nothing.
     */
    private void report(int position) {
        switch (position){
            case 0:
                AnalysisHelper.onEvent(context, "EmojiTabSelect");
                break;
            case 1:
                AnalysisHelper.onEvent(context, "StickerTabSelect");
                break;
            case 2:
                AnalysisHelper.onEvent(context, "GifTabSelect");
                break;
            case 3:
                AnalysisHelper.onEvent(context, "KaomojiTabSelect");
                break;
        }
    }

    /**
     * Returns the outer tab icon for index i, tinted with SRC_IN so only the icon's shape takes
     * the colour. Index 0 uses emojiTabColor and 1 to 3 use otherTabColor. Any other index returns
     * null, which the caller passes straight to setImageDrawable.
     */
    private Drawable getDrawable(int i, int emojiTabColor, int otherTabColor) {
        Drawable drawable = null;
        switch (i) {
            case 0:
                drawable = context.getResources().getDrawable(R.drawable.ic_quick_text_tab_emoji);
                drawable.setColorFilter(emojiTabColor, PorterDuff.Mode.SRC_IN);
                break;
            case 1:
                drawable = context.getResources().getDrawable(R.drawable.ic_quick_text_tab_sticker);
                drawable.setColorFilter(otherTabColor, PorterDuff.Mode.SRC_IN);
                break;
            case 2:
                drawable = context.getResources().getDrawable(R.drawable.ic_quick_text_tab_gif);
                drawable.setColorFilter(otherTabColor, PorterDuff.Mode.SRC_IN);
                break;
            case 3:
                drawable = context.getResources().getDrawable(R.drawable.ic_quick_text_tab_kaomoji);
                drawable.setColorFilter(otherTabColor, PorterDuff.Mode.SRC_IN);
                break;
        }
        return drawable;
    }

    /**
     * Builds the GIF page: a Giphy client, the category titles and the search terms taken from
     * GifCategoryProvider, and a history store read from the shared preferences. These feed a
     * GifPagerAdapter whose inner tabs scroll, and the inner page last chosen is restored.
     */
    private View initGifSubView(Context context, LatinIME inputService) {
        View view = LayoutInflater.from(context).inflate(R.layout.quick_text_popup_gif_layout, null);
        gifPager = view.findViewById(R.id.quick_text_sub_keyboards_pager);
        gifTabLayout = view.findViewById(R.id.tl_sub_quick_text);
        gifTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // A new API client is made on each call, and the same client is passed to the adapter to
        // fetch each category.
        client = new GPHApiClient(context.getString(R.string.giphy_api_key));
        // Both lists are copied into new ArrayLists so the recent entry can be inserted without
        // touching the provider's lists.
        List<String> gifCategories = new ArrayList<>(GifCategoryProvider.getAllGifCategories(context));
        List<String> gifSearchTerms = new ArrayList<>(GifCategoryProvider.getAllGifSearchTerms());
        GifHistoryRecords gifHistoryRecords = new GifHistoryRecords(mSharedPreferences);
        // When GIF history exists, a recent tab is put at index 0 of both the titles and the
        // search terms, which keeps the two lists aligned index by index.
        if (gifHistoryRecords.getCurrentHistory().size() != 0){
            gifCategories.add(0, context.getString(R.string.melons_recent_record));
            gifSearchTerms.add(0, context.getString(R.string.melons_recent_record));
        }
        gifPagerAdapter = new GifPagerAdapter(context, client, gifCategories, gifSearchTerms,
                inputService, gifHistoryRecords, mSettingPalettesViewParam);
        gifPager.setAdapter(gifPagerAdapter);
        gifTabLayout.setupWithViewPager(gifPager);
        // Saves the inner page index on every page change, so the next opening returns to the same
        // GIF category.
        ViewPager.SimpleOnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                mSharedPreferences.edit().putInt("last_gif_position", position).apply();
            }
        };
        // The saved index is used only while it is still within the current categories: with 6
        // categories (recent included) a saved 4 is kept, while a saved 8 falls back to 0, for
        // example after history is cleared and the recent tab is gone.
        int lastGifPosition = mSharedPreferences.getInt("last_gif_position", 0);
        int position = 0;
        if (lastGifPosition <= gifCategories.size() - 1){
            position = lastGifPosition;
        }
        gifPager.setCurrentItem(position);
        gifPager.removeOnPageChangeListener(onPageChangeListener);
        // The saving listener is added only after setCurrentItem, so restoring the page does not
        // write the preference again.
        gifPager.addOnPageChangeListener(onPageChangeListener);
        gifPager.setOffscreenPageLimit(1);
        gifTabLayout.setSelectedTabIndicatorColor(mSettingPalettesViewParam.contentColor);
        // Unselected tab titles use the disabled colour and the selected one the full content
        // colour.
        gifTabLayout.setTabTextColors(mSettingPalettesViewParam.contentDisabledColor, mSettingPalettesViewParam.contentColor);
        // setupWithViewPager already installed the listener that moves the pager on tab taps; this
        // subclass overrides onTabSelected without calling super, so it only logs the category
        // title, and tabs without text are skipped.
        gifTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(gifPager){
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (!TextUtils.isEmpty(tab.getText())){
                    AnalysisHelper.onEvent(context, "GifCategorySelect", tab.getText().toString());
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
        gifSearch = view.findViewById(R.id.gif_search);
        gifSearch.setOnClickListener(v -> {
            // key code for opening the GIF search
            inputService.onCodeInput(-24, -1, -1, false);
            AnalysisHelper.onEvent(context, "GifSearchClick");
        });
        return view;
    }

    /**
     * Builds the kaomoji page from KaomojiDataCreator, prepending a recent category built from the
     * saved history when that history is not empty. It then wires the pager and tabs and restores
     * the last page, like the GIF page.
     */
    private View initKaomojiSubView(Context context, LatinIME inputService) {
        View view = LayoutInflater.from(context).inflate(R.layout.quick_text_popup_sub_text_layout, null);
        List<Kaomoji> kaomojis = KaomojiDataCreator.create(context);
        KaomojiHistoryRecords kaomojiHistoryRecords = new KaomojiHistoryRecords(mSharedPreferences);
        List<String> historyKaomojiList = kaomojiHistoryRecords.getCurrentHistory();
        if (historyKaomojiList.size() != 0){
            Kaomoji kaomoji = new Kaomoji();
            kaomoji.setName(context.getString(R.string.melons_recent_record));
            kaomoji.setList(historyKaomojiList);
            kaomojis.add(0, kaomoji);
        }
        ViewPager pager = view.findViewById(R.id.quick_text_sub_keyboards_pager);
        final TabLayout tabLayout = view.findViewById(R.id.tl_sub_quick_text);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        kaomojiPagerAdapter = new KaomojiPagerAdapter(context, kaomojiHistoryRecords, kaomojis, mSettingPalettesViewParam, inputService);
        pager.setAdapter(kaomojiPagerAdapter);
        tabLayout.setupWithViewPager(pager);
        ViewPager.SimpleOnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                mSharedPreferences.edit().putInt("last_kaomoji_position", position).apply();
            }
        };
        int lastKaomojiPosition = mSharedPreferences.getInt("last_kaomoji_position", 0);
        // A saved index past the last category is reset to 0: with 5 categories the valid range is
        // 0 to 4, so a saved 5 opens the first tab.
        if (lastKaomojiPosition > kaomojis.size() - 1){
            lastKaomojiPosition = 0;
        }
        pager.setCurrentItem(lastKaomojiPosition);
        pager.removeOnPageChangeListener(onPageChangeListener);
        pager.addOnPageChangeListener(onPageChangeListener);
        pager.setOffscreenPageLimit(1);
        tabLayout.setSelectedTabIndicatorColor(mSettingPalettesViewParam.contentColor);
        tabLayout.setTabTextColors(mSettingPalettesViewParam.contentDisabledColor, mSettingPalettesViewParam.contentColor);
        // Paging on tab taps comes from the listener added by setupWithViewPager; this one only
        // sends the category title to analytics when the title is not empty.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager){
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (!TextUtils.isEmpty(tab.getText())){
                    AnalysisHelper.onEvent(context, "KaomojiCategorySelect", tab.getText().toString());
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
        return view;
    }

    /**
     * Builds the emoji page. keysList and listAll are built in parallel: the history key and the
     * history emoji list come first, then the enabled add-ons and all their emoji. A page index
     * therefore names both a key and its emoji list.
     */
    private View initQuickTextEmojiSubView(Context context, LatinIME inputService) {
        View view = LayoutInflater.from(context).inflate(R.layout.quick_text_popup_sub_layout, null);
        final List<List<Emoji>> listAll = new ArrayList<>();
        List<QuickTextKey> keysList = new ArrayList<>();
        // The history store reads the default shared preferences of this view's context.
        QuickKeyHistoryRecords historyRecords = new QuickKeyHistoryRecords(PreferenceManager
                .getDefaultSharedPreferences(getContext()));
        keysList.add(new HistoryQuickTextKey(context, historyRecords));
        keysList.addAll(KiwiApplication.getQuickTextKeyFactory(context).getEnabledAddOns());
        // The enabled add-ons' package context is passed both to the history emoji lookup and to
        // the adapter, which loads emoji resources through it.
        Context pkgContext = KiwiApplication.getQuickTextKeyFactory(context).getEnabledPkgContext();
        List<Emoji> emojiList = EmojiQuickTextKey.getHistoryEmojiList(pkgContext, historyRecords,
                context.getPackageName());
        listAll.add(emojiList);
        listAll.addAll(KiwiApplication.getQuickTextKeyFactory(context).getAllEmoji());
        final QuickTextUserPrefs quickTextUserPrefs = new QuickTextUserPrefs(context);
        ViewPager pager = view.findViewById(R.id.quick_text_sub_keyboards_pager);
        final TabLayout tabLayout = view.findViewById(R.id.tl_sub_quick_text);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        emojiPagerAdapter = new EmojiPagerAdapter(context, pkgContext, historyRecords,
                listAll, inputService, mSettingPalettesViewParam,  keysList);
        pager.setAdapter(emojiPagerAdapter);
        tabLayout.setupWithViewPager(pager);
        // On each page change the selected add-on's id is saved through QuickTextUserPrefs;
        // getStartPageIndex later reads that preference against keysList to choose the opening
        // page.
        ViewPager.SimpleOnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                QuickTextKey addOn = keysList.get(position);
                quickTextUserPrefs.setLastSelectedAddOnId(addOn.getId());
            }
        };
        int startPageIndex = quickTextUserPrefs.getStartPageIndex(keysList);
        pager.setCurrentItem(startPageIndex);
        pager.removeOnPageChangeListener(onPageChangeListener);
        pager.addOnPageChangeListener(onPageChangeListener);
        tabLayout.setSelectedTabIndicatorColor(mSettingPalettesViewParam.contentColor);
        // Two shared filters tint every emoji tab icon: the content colour for the selected tab
        // and the disabled colour for the rest, both with SRC_IN.
        final PorterDuffColorFilter filter = new PorterDuffColorFilter(mSettingPalettesViewParam.contentDisabledColor, PorterDuff.Mode.SRC_IN);
        final PorterDuffColorFilter selectedFilter = new PorterDuffColorFilter(mSettingPalettesViewParam.contentColor, PorterDuff.Mode.SRC_IN);
        // Gives each tab its add-on icon. Tab 0 is the history key, so its icon comes from this
        // app's context; the other icons come from the add-on package context, and a tab whose
        // add-on has no package context keeps no icon. The try block keeps one failing icon lookup
        // from stopping the others.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            try {
                QuickTextKey key = keysList.get(i);
                int keyIconRes = key.getKeyIconRes();
                Context packageContext = key.getPackageContext();
                Drawable drawable;
                if (i == 0) {
                    drawable = ContextCompat.getDrawable(context, keyIconRes);
                } else {
                    if (packageContext == null) {
                        continue;
                    }
                    drawable = ContextCompat.getDrawable(packageContext, keyIconRes);
                }
                // The start page is tinted as selected here, because the listener that swaps the
                // filters is added only after this loop.
                if (i == startPageIndex) {
                    drawable.setColorFilter(selectedFilter);
                } else {
                    drawable.setColorFilter(filter);
                }
                tabLayout.getTabAt(i).setIcon(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The filters are swapped on the icon drawable itself and the icon is set again so the tab
        // redraws. Tabs without an icon are skipped, and paging comes from the listener that
        // setupWithViewPager installed.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager){
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Drawable drawable = tab.getIcon();
                if (drawable != null) {
                    drawable.setColorFilter(selectedFilter);
                    tab.setIcon(drawable);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Drawable drawable = tab.getIcon();
                if (drawable != null) {
                    drawable.setColorFilter(filter);
                    tab.setIcon(drawable);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        return view;
    }

    /**
     * Builds the sticker page. Sticker add-ons come from StickerDataCreator, sorted by
     * StickerUtil, and every tab gets a custom view. Tab 0 is a fixed personal tab with no lock,
     * and tab i otherwise shows sticker add-on i - 1, so the tab strip has one more tab than the
     * list.
     */
    private View initStickerSubView(Context context, final LatinIME inputService) {
        View view = LayoutInflater.from(context).inflate(R.layout.quick_text_sticker_sub_layout, null);
        List<StickerAddOn> stickerList = StickerDataCreator.createStickers(context);
        StickerUtil.sortStickers(context, stickerList);
        ViewPager pager = view.findViewById(R.id.quick_text_sub_keyboards_pager);
        ImageView addSticker = view.findViewById(R.id.view_add_sticker);
        ImageView keyboard = view.findViewById(R.id.keyboard);
        StickerHistoryRecords stickerHistoryRecords = new StickerHistoryRecords(mSharedPreferences);
        // With no sticker add-ons the pager is hidden and an add button is shown instead;
        // otherwise the button is hidden and the pager shown.
        if (stickerList.size() == 0){
            addSticker.setVisibility(View.VISIBLE);
            pager.setVisibility(View.GONE);
            // key code for opening more stickers
            addSticker.setOnClickListener(v -> {
                inputService.onCodeInput(-20, -1, -1, false);
            });
        } else {
            addSticker.setVisibility(View.GONE);
            pager.setVisibility(View.VISIBLE);
        }
        // The keyboard button sends the same key code as the add-sticker button and does so
        // whether or not there are stickers.
        keyboard.setOnClickListener(v -> {
            inputService.onCodeInput(-20, -1, -1, false);
        });
        final TabLayout tabLayout = view.findViewById(R.id.tl_sub_quick_text);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        View divider = view.findViewById(R.id.tab_divider);
        divider.setBackgroundColor(mSettingPalettesViewParam.contentColor);
        divider.setAlpha(0.2f);
        View addStickerDivider = view.findViewById(R.id.add_sticker_divider);
        addStickerDivider.setBackgroundColor(mSettingPalettesViewParam.contentColor);
        addStickerDivider.setAlpha(0.2f);
        stickerPagerAdapter = new StickerPagerAdapter(context, stickerHistoryRecords,
                stickerList, inputService, mSettingPalettesViewParam.contentColor);
        pager.setAdapter(stickerPagerAdapter);
        tabLayout.setupWithViewPager(pager);
        ViewPager.SimpleOnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                mSharedPreferences.edit().putInt("last_sticker_position", position).apply();
            }
        };
        // The bound is the list size and not size minus 1 because the personal tab adds one page:
        // with 3 add-ons the pages are 0 to 3, so a saved 3 is kept and a saved 4 resets to 0.
        int lastStickerPosition = mSharedPreferences.getInt("last_sticker_position", 0);
        if (lastStickerPosition > stickerList.size()){
            lastStickerPosition = 0;
        }
        pager.setCurrentItem(lastStickerPosition);
        pager.removeOnPageChangeListener(onPageChangeListener);
        pager.addOnPageChangeListener(onPageChangeListener);
        pager.setOffscreenPageLimit(1);
        tabLayout.setSelectedTabIndicatorColor(mSettingPalettesViewParam.contentColor);
        tabLayout.setTabTextColors(mSettingPalettesViewParam.contentDisabledColor, mSettingPalettesViewParam.contentColor);
        Drawable drawable  = context.getResources().getDrawable(R.drawable.ic_sticker_more_tab);
        drawable.setColorFilter(mSettingPalettesViewParam.contentColor, PorterDuff.Mode.SRC_IN);
        addSticker.setImageResource(R.drawable.ic_sticker_more);
        keyboard.setImageDrawable(drawable);
        // One Glide request manager and one option set serve all tab icons; the default sticker
        // tab icon appears while loading and on failure.
        RequestManager requestManager = Glide.with(context);
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_sticker_tab_default)
                .error(R.drawable.ic_sticker_tab_default);
        // Checks whether the tabs plus one more slot of the quick key width reach the screen
        // width: with 10 tabs at 120 px on a 1080 px screen, 11 × 120 = 1320 ≥ 1080, so the last
        // tab's divider is hidden.
        boolean tabsFillWidth = (tabLayout.getTabCount() + 1) * getResources()
                .getDimensionPixelSize(R.dimen.quick_key_width) >= getResources().getDisplayMetrics().widthPixels;
        final LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tabView = inflater.inflate(R.layout.item_sticker_tab, null);
            ImageView tabIcon = tabView.findViewById(R.id.sticker_icon);
            ImageView lockState = tabView.findViewById(R.id.sticker_lock);
            View dividerTabView = tabView.findViewById(R.id.sticker_tab_item_divider);
            dividerTabView.setBackgroundColor(mSettingPalettesViewParam.contentColor);
            dividerTabView.setAlpha(0.2f);
            if (tabsFillWidth && i == tabLayout.getTabCount() - 1){
                dividerTabView.setVisibility(View.GONE);
            }
            if (i == 0){
                lockState.setVisibility(View.GONE);
                tabIcon.setImageResource(R.drawable.ic_sticker_personal);
                tabLayout.getTabAt(i).setCustomView(tabView);
                continue;
            }
            try {
                // If the add-on's tab icon file does not exist, the icon path comes from its
                // sticker pack when there is one, and StickerUtil.cacheTabIcon is given that pack.
                // Without a pack the missing path is still handed to Glide, which then shows the
                // error image.
                StickerAddOn stickerAddOn = stickerList.get(i - 1);
                String tabIconPath = stickerAddOn.getTabIconPath();
                File tabFile = new File(tabIconPath);
                if (!tabFile.exists()){
                    StickerPack stickerPack = stickerAddOn.getStickerPack();
                    if (null != stickerPack) {
                        tabIconPath = stickerPack.getTabIcon();
                        StickerUtil.cacheTabIcon(context, stickerPack);
                    }
                }
                // The lock badge is shown only for locked add-ons; the view is inflated fresh for
                // each tab, so both states are set explicitly.
                if (stickerAddOn.isLock()){
                    lockState.setVisibility(View.VISIBLE);
                } else {
                    lockState.setVisibility(View.GONE);
                }
                requestManager.load(tabIconPath).apply(options).into(tabIcon);
                tabLayout.getTabAt(i).setCustomView(tabView);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        // Logs the sticker category title on selection when it is not empty; the page switch
        // itself comes from the listener added by setupWithViewPager.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager){
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (!TextUtils.isEmpty(tab.getText())){
                    AnalysisHelper.onEvent(context, "StickerCategorySelect", tab.getText().toString());
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
        return view;
    }

    public void setCloseText(CharSequence closeText) {
        this.closeText = closeText;
    }

}
