/*
 * Builds the sticker store's tab set: a "local" tab first, then one tab per sticker tag parsed
 * from cached tag-list JSON, or from bundled asset JSON when no cache exists. initFragments parses
 * into the inherited mTitles and mFragments lists plus mEnglishTitle, kept index-aligned, and only
 * then sets up the pager. requestData runs on its own throttle and only refreshes the cache file
 * and the request timestamp; it never rebuilds the tabs, so new tags appear the next time
 * initFragments reads the cache. report and initIndicator both read the same title lists by tab
 * index.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.ui.store.StoreFragment;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.CacheFileUtil;
import com.lorvidor.android.keyboard.utils.FileUtils;
import com.lorvidor.android.keyboard.utils.HttpRequestUtils;
import com.lorvidor.android.keyboard.utils.JsonParserUtils;
import com.lorvidor.android.keyboard.utils.RemoteConfigHelper;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.lorvidor.android.keyboard.utils.Utils;
import com.lorvidor.android.keyboard.view.indicator.ScaleTransitionPagerTitleView;
import com.lorvidor.android.keyboard.view.indicator.ViewPagerHelper;
import com.lorvidor.android.keyboard.view.indicator.buildins.UIUtil;
import com.lorvidor.android.keyboard.view.indicator.buildins.commonnavigator.CommonNavigator;
import com.lorvidor.android.keyboard.view.indicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.lorvidor.android.keyboard.view.indicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.lorvidor.android.keyboard.view.indicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.lorvidor.android.keyboard.view.indicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.lorvidor.android.keyboard.view.indicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StickerFragment extends StoreFragment {
    private static final String TAG = "StickerFragment";
    /**
     * Created once and reused on later parseTag calls, so the local tab keeps its fragment;
     * resumeState delegates to it.
     */
    private LocalStickerFragment mLocalStickerFragment;

    /**
     * Parallel to mTitles index by index, with "local" at 0; holds the names from
     * getLocalName(null), which report sends to analytics instead of the displayed localized
     * titles.
     */
    private List<String> mEnglishTitle = new ArrayList<>();

    @Override
    protected void initFragments() {
        // The same cache key is checked by canRequestData and written by requestData's callback.
        String json = CacheFileUtil.readJson(KiwiApplication.getContext(),
                "main_sticker_tag_list_cache", false);
        // A null or empty cache falls back to the tag list bundled in assets, so the tabs can be
        // built before any network fetch succeeds.
        if (TextUtils.isEmpty(json)) {
            json = FileUtils.readStickerAssetsJson(getContext(), "sticker_tag_list");
        }
        // The title and fragment lists are filled before the pager is set up, so the pager is
        // built from the parsed tabs.
        parseTag(json);
        initViewPager();
    }

    @Override
    protected void initViewPager() {
        super.initViewPager();
        // With more than two pages the pager opens on index 1, the first server tag, instead of
        // the local tab; for example local plus two tags gives a count of 3 and item 1 is
        // selected, while local plus one tag (count 2) keeps the default page.
        if (mAdapter.getCount() > 2) {
            mViewPager.setCurrentItem(1);
        }
    }

    //请求时间间隔控制
    private boolean canRequestData() {
        // A fetch is due when no request time is stored, when the cache is missing, or when at
        // least the remotely configured interval has passed since the last successful caching.
        long stickerTabLastRequestTime = SharedPrefsUtil.getStickerTabLastRequestTime();
        // A value of -1 means no request time has ever been recorded.
        if (stickerTabLastRequestTime == -1) {
            return true;
        }
        //如果列表缓存不存在则一定要重新请求
        String cache = CacheFileUtil.readJson(KiwiApplication.getContext(),
                "main_sticker_tag_list_cache", false);
        if (TextUtils.isEmpty(cache)) {
            return true;
        }
        long requestTime = RemoteConfigHelper.getRemoteConfigLong("sticker_tab_request_time");
        // The interval is compared against a millisecond difference; for example an interval of
        // 3600000 with the last request 1000000 ms ago returns false, and 4000000 ms ago returns
        // true.
        if (System.currentTimeMillis() - stickerTabLastRequestTime < requestTime) {
            return false;
        }
        return true;
    }

    @Override
    protected void requestData() {
        if (!canRequestData()) {
            return;
        }
        // The callback runs asynchronously and only stores the result; the tabs already shown are
        // not changed.
        HttpRequestUtils.requestStickerTags(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                //请求成功缓存数据
                String body = response.body();
                // A null body caches nothing and leaves the timestamp unchanged, so the next
                // requestData call is not throttled.
                if (body == null) {
                    return;
                }
                CacheFileUtil.writeJson(getActivity(), body,
                        "main_sticker_tag_list_cache",
                        System.currentTimeMillis(), false);
                // The timestamp is set only after a body was written, which restarts the throttle
                // window in canRequestData.
                SharedPrefsUtil.setStickerTabLastRequestTime();
            }

            // A failure also leaves the timestamp unchanged, so a later call retries immediately.
            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Titles are reset to just "local" before parsing; if the parsed list is empty the method
     * returns before touching mFragments, so those keep whatever they held.
     */
    private void parseTag(String json) {
        mTitles.clear();
        mTitles.add("local");
        mEnglishTitle.clear();
        mEnglishTitle.add("local");
        List<StickerTag> list = JsonParserUtils.parseStickerTagList(json);
        if (Utils.listIsEmpty(list)) {
            return;
        }
        if (mFragments == null) {
            mFragments = new ArrayList<>();
        } else {
            mFragments.clear();
        }
        //本地贴纸
        if (mLocalStickerFragment == null) {
            mLocalStickerFragment = LocalStickerFragment.newInstance(1);
        }
        mFragments.add(mLocalStickerFragment);

        // The default locale's language code, such as "en", selects each tag's displayed name.
        String language = Locale.getDefault().getLanguage();
        for (StickerTag stickerTag : list) {
            mTitles.add(stickerTag.getLocalName(language));
            mEnglishTitle.add(stickerTag.getLocalName(null));
            // One fragment per tag in the same order as the titles, so tag i sits at tab index i +
            // 1 in all three lists.
            mFragments.add(StickerHomeFragment.newInstance(stickerTag.getId(), stickerTag.getType()));
        }
    }

    /**
     * Returns false when the local fragment has not been created, which happens when no tags were
     * parsed yet.
     */
    public boolean resumeState() {
        if (mLocalStickerFragment != null) {
            return mLocalStickerFragment.resumeState();
        }
        return false;
    }

    @Override
    protected void report(int position) {
        Bundle bundle = new Bundle();
        // Tab 0 always reports "local"; other tabs report the non-localized name at the same
        // index.
        if (position == 0) {
            bundle.putString("TabName", "local");
        } else {
            bundle.putString("TabName", mEnglishTitle.get(position));
        }
        AnalysisHelper.onEvent(mContext, "StickerTabSelect", bundle);
    }

    @Override
    protected void initIndicator() {
        mIndicator.setBackgroundColor(getResources().getColor(R.color.white));
        mCommonNavigator = new CommonNavigator(getContext());
        mCommonNavigator.setScrollPivotX(0.65f);
        mCommonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Guards against a null title list so the navigator can build with no tabs.
                return mTitles == null ? 0 : mTitles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                // Titles are upper-cased with the default locale before display.
                simplePagerTitleView.setText(mTitles.get(index).toUpperCase());
                simplePagerTitleView.setTextSize(15);
                simplePagerTitleView.setTypeface(mTf);
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.index_tab_unselect_color));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.kiwi_refresh));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The captured index lets a tap on a title jump the pager to that tab.
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 3));
                indicator.setLineWidth(UIUtil.dip2px(context, 30));
                indicator.setRoundRadius(UIUtil.dip2px(context, 3));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(getResources().getColor(R.color.kiwi_refresh));
                return indicator;
            }
        });
        mIndicator.setNavigator(mCommonNavigator);
        ViewPagerHelper.bind(mIndicator, mViewPager);
    }
}
