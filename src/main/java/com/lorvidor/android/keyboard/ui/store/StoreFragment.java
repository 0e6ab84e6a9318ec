/*
 * Shows a store screen of five tabbed child pages (theme, emoji, effects, font, sound) in a
 * ViewPager, with a scrollable title indicator bound above it. onViewCreated runs initViews,
 * initFragments, initViewPager and requestData in that order: the pager needs the view references
 * from initViews, and both the adapter and initIndicator read the lists that initFragments fills.
 * Swiping or selecting a page asks the host activity to hide the keyboard and logs one analytics
 * event per tab index. Subscription callbacks from OnSubscribeListener are passed on to the
 * attached child pages.
 */
package com.lorvidor.android.keyboard.ui.store;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.listener.OnActivityChangeListener;
import com.lorvidor.android.keyboard.listener.OnSubscribeListener;
import com.lorvidor.android.keyboard.ui.emoji.EmojiStoreFragment;
import com.lorvidor.android.keyboard.ui.theme.ThemeStoreFragment;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.Utils;
import com.lorvidor.android.keyboard.view.indicator.MagicIndicator;
import com.lorvidor.android.keyboard.view.indicator.ScaleTransitionPagerTitleView;
import com.lorvidor.android.keyboard.view.indicator.ViewPagerHelper;
import com.lorvidor.android.keyboard.view.indicator.buildins.UIUtil;
import com.lorvidor.android.keyboard.view.indicator.buildins.commonnavigator.CommonNavigator;
import com.lorvidor.android.keyboard.view.indicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.lorvidor.android.keyboard.view.indicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.lorvidor.android.keyboard.view.indicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.lorvidor.android.keyboard.view.indicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class StoreFragment extends ToolbarBaseFragment implements OnSubscribeListener {
    protected static final String TAG = "StoreFragment";
    /**
     * Filled from the "from" argument in onCreate; keeps its default 0 when the fragment has no
     * arguments.
     */
    protected int mFrom;
    /**
     * Kept index-aligned with mFragments: title i labels page i, and report() and the select
     * methods use the same indexes.
     */
    protected List<String> mTitles = new ArrayList<>();
    protected List<Fragment> mFragments = new ArrayList<>();
    public MyViewPageAdapter mAdapter;
    protected Handler mHandler = new Handler();

    protected Context mContext;
    protected MagicIndicator mIndicator;
    protected ViewPager mViewPager;
    protected CommonNavigator mCommonNavigator;
    protected OnActivityChangeListener mOnActivityChangeListener;
    protected RequestManager glide;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragments created without setArguments return null here, so the read is skipped rather
        // than throwing.
        if (getArguments() != null) {
            mFrom = getArguments().getInt("from");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.melons_fragment_sticker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The application context is the one report() passes to AnalysisHelper.
        mContext = KiwiApplication.getContext();
        glide = Glide.with(this);
        // The host activity must implement OnActivityChangeListener or this cast throws
        // ClassCastException; the later null checks only cover a null reference.
        mOnActivityChangeListener =  (OnActivityChangeListener) getActivity();

        initViews(view);
        initFragments();
        initViewPager();
        requestData();



    }

    protected void initFragments() {
        // Clearing first keeps both lists at exactly five entries when the view is created again
        // while this fragment instance survives, instead of appending a second set.
        mTitles.clear();
        mFragments.clear();
        mTitles.add(getString(R.string.melons_theme));
        mTitles.add(getString(R.string.melons_emoji));
        mTitles.add(getString(R.string.melons_store_effects_title));
        mTitles.add(getString(R.string.melons_setting_item_font));
        mTitles.add(getString(R.string.melons_setting_item_sound));

        mFragments.add(new ThemeStoreFragment());
        mFragments.add(new EmojiStoreFragment());
        mFragments.add(new StoreEffectsListFragment());
        mFragments.add(new StoreFontListFragment());
        mFragments.add(new StoreSoundsListFragment());
    }

    protected void initViewPager() {
        // The child fragment manager nests the pages inside this fragment, and it is the manager
        // that hideSubs and removeAdsForVip walk.
        mAdapter = new MyViewPageAdapter(getChildFragmentManager(), mFragments, mTitles);
        mViewPager.setAdapter(mAdapter);
        // An offscreen limit equal to the page count (5) keeps every page alive once created, so
        // switching tabs never destroys a neighbour page.
        mViewPager.setOffscreenPageLimit(mAdapter.getCount());
        initIndicator();
        mViewPager.setCurrentItem(0);
    }

    protected void initViews(View view) {
        this.mViewPager = view.findViewById(R.id.id_stickynavlayout_viewpager);
        this.mIndicator = view.findViewById(R.id.indicator);
        this.mIndicator.setVisibility(View.VISIBLE);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // This callback fires many times during a single drag, so hideKeyboard is called
                // repeatedly per swipe.
                if (mOnActivityChangeListener != null) {
                    mOnActivityChangeListener.hideKeyboard();
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (mOnActivityChangeListener != null) {
                    mOnActivityChangeListener.hideKeyboard();
                }

                report(position);
            }
        });


    }

    /**
     * Maps tab index to an event name in the order initFragments adds pages; reordering tabs
     * requires matching changes here, and any index outside 0 to 4 logs nothing.
     */
    protected void report(int pos) {
        switch (pos) {
            case 0:
                AnalysisHelper.onEvent(mContext, "TabThemeSelect");

                break;
            case 1:
                AnalysisHelper.onEvent(mContext, "TabEmojiSelect");

                break;
            case 2:
                AnalysisHelper.onEvent(mContext, "TabEffectSelect");
                break;
            case 3:
                AnalysisHelper.onEvent(mContext, "SettingFontStyleClick");
                break;
            case 4:
                AnalysisHelper.onEvent(mContext, "SettingSoundsStyleClick");
                break;
        }
    }


    protected void initIndicator() {
        this.mIndicator.setBackgroundColor(getResources().getColor(R.color.white));
        this.mCommonNavigator = new CommonNavigator(getContext());
        this.mCommonNavigator.setScrollPivotX(0.65f);
        CommonNavigatorAdapter navigatorAdapter = new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                // Returns 0 when the list is null, so the navigator builds no titles.
                return mTitles == null ? 0 : mTitles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ScaleTransitionPagerTitleView title = new ScaleTransitionPagerTitleView(context);
                // toUpperCase() uses the default locale, so the displayed title may differ from
                // the string resource in case only.
                title.setText(mTitles.get(index).toUpperCase());
                title.setTextSize(15);
                title.setTypeface(mTf);
                title.setNormalColor(getResources().getColor(R.color.index_tab_unselect_color));
                title.setSelectedColor(getResources().getColor(R.color.kiwi_refresh));
                // A title click only moves the pager; the indicator follows through the
                // ViewPagerHelper binding made at the end of this method.
                title.setOnClickListener(view -> StoreFragment.this.mViewPager.setCurrentItem(index));
                return title;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                // dip2px converts density-independent units to pixels; in MODE_EXACTLY the line is
                // drawn at the fixed 30dp width rather than the title width.
                indicator.setLineHeight(UIUtil.dip2px(context, 3));
                indicator.setLineWidth(UIUtil.dip2px(context, 30));
                indicator.setRoundRadius(UIUtil.dip2px(context, 3));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(getResources().getColor(R.color.kiwi_refresh));
                return indicator;
            }
        };


        this.mCommonNavigator.setAdapter(navigatorAdapter);
        this.mCommonNavigator.measure(0, 0);
        // Widest title decides whether the tabs can share the screen width evenly
        int indicatorWidth = 0;
        // Builds a throwaway title view per tab with the activity context and measures it with (0,
        // 0), which is an unspecified spec in both directions, so each title reports its natural
        // width; the largest is kept.
        for (int i = 0; i < navigatorAdapter.getCount(); i++) {
            View v = (View) navigatorAdapter.getTitleView(getActivity(), i);
            v.measure(0, 0);
            if (indicatorWidth <= v.getMeasuredWidth()) {
                indicatorWidth = v.getMeasuredWidth();
            }
        }
        // Integer division that needs at least one title; with an empty list this divides by zero
        // and throws ArithmeticException.
        int tabWidth = ScreenUtil.getScreenWidth(getActivity()) / navigatorAdapter.getCount();
        // Example: a 1080 px screen with 5 tabs gives 216 px per tab; a widest title of 180 px
        // turns adjust mode on and the tabs share the width evenly, while 250 px leaves it off so
        // tabs keep their own widths and scroll.
        this.mCommonNavigator.setAdjustMode(tabWidth > indicatorWidth);
        mIndicator.setNavigator(this.mCommonNavigator);
        ViewPagerHelper.bind(mIndicator, mViewPager);
    }

    /**
     * Updates the indicator directly as well as the pager; before onViewCreated both references
     * are null and the call does nothing.
     */
    public void switchPage(int pos) {
        if (mIndicator != null) {
            mIndicator.onPageSelected(pos);
        }
        if (mViewPager != null) {
            mViewPager.setCurrentItem(pos);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the keyboard once more as the store is destroyed, through the same null-checked
        // listener the page callbacks use.
        if (mOnActivityChangeListener != null) {
            mOnActivityChangeListener.hideKeyboard();
        }
    }

    @Override
    public void hideSubs() {
        // Only the attached child pages implementing OnSubscribeListener are notified (after a
        // restore these are the restored pages, not the ones in mFragments). Others are skipped.
        if (mFragments != null && mFragments.size() > 0) {
            for (Fragment f : getChildFragmentManager().getFragments()) {
                if (f instanceof OnSubscribeListener) {
                    ((OnSubscribeListener) f).hideSubs();
                }
            }
        }
    }

    @Override
    public void removeAdsForVip() {
        // Same forwarding as hideSubs: nothing is sent while mFragments is empty, for example
        // before initFragments runs, and the pages reached are those the child manager holds.
        if (mFragments != null && mFragments.size() > 0) {
            for (Fragment f : getChildFragmentManager().getFragments()) {
                if (f instanceof OnSubscribeListener) {
                    ((OnSubscribeListener) f).removeAdsForVip();
                }
            }
        }
    }

    /**
     * Stores the very list references it is given, so clearing or refilling mFragments and mTitles
     * changes what this adapter returns.
     */
    public class MyViewPageAdapter extends FragmentPagerAdapter {
        private List<Fragment> data;
        private List<String> titles;

        public MyViewPageAdapter(FragmentManager fm, List<Fragment> data, List<String> titles) {
            super(fm);
            this.data = data;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            // The count comes from titles while getItem bounds-checks data; with five titles and
            // five fragments both agree.
            return Utils.listIsEmpty(data) ? 0 : titles.size();
        }

        @Override
        public Fragment getItem(int position) {
            // A position at or beyond data.size(), or an empty or null data list, returns null
            // instead of throwing.
            if (Utils.listIsEmpty(data) || position >= data.size()) {
                return null;
            }
            return data.get(position);
        }
    }


    /**
     * Empty here; it runs last in onViewCreated, after the pager and indicator are set up, so an
     * override can use mViewPager and mAdapter.
     */
    protected void requestData(){

    }

    /**
     * Index 0 is the ThemeStoreFragment page added first in initFragments.
     */
    public final void selectThemeFragment(){
        switchPage(0);
    }

    /**
     * Index 1 is the EmojiStoreFragment page, the second one added in initFragments.
     */
    public final void selectEmojiFragment(){
        switchPage(1);
    }
}
