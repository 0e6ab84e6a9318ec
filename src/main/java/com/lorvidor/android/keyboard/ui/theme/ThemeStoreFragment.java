/*
 * Shows a theme store as a two-column grid built from two JSON feeds: banners, requested with type
 * 51, and paged themes, requested with type 50. When the view is created, any JSON cached on disk
 * is rendered first and fresh requests go out at offset 0. Each response is written back to the
 * cache and parsed on the handler's thread by handleJsonData, which turns it into ThemeCategory
 * rows for ThemeAdapter. The dataSum field carries the next theme offset between handleJsonData
 * and the load-more listener. A theme click opens a detail dialog, applies an installed theme
 * through KeyboardMainActivity, or starts a download.
 */
package com.lorvidor.android.keyboard.ui.theme;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.addons.theme.KeyboardThemeAddOn;
import com.lorvidor.android.keyboard.listener.DownloadButtonListener;
import com.lorvidor.android.keyboard.listener.HidingScrollListener;
import com.lorvidor.android.keyboard.listener.OnActivityChangeListener;
import com.lorvidor.android.keyboard.listener.OnItemClickListener;
import com.lorvidor.android.keyboard.listener.OnSubscribeListener;
import com.lorvidor.android.keyboard.listener.PauseOnFling;
import com.lorvidor.android.keyboard.ui.BaseFragment;
import com.lorvidor.android.keyboard.ui.KeyboardMainActivity;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.CacheFileUtil;
import com.lorvidor.android.keyboard.utils.DialogUtils;
import com.lorvidor.android.keyboard.utils.HttpRequestUtils;
import com.lorvidor.android.keyboard.utils.PurchaseUtil;
import com.lorvidor.android.keyboard.utils.RemoteConfigHelper;
import com.lorvidor.android.keyboard.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the grid footer's callback, the adapter's item-click listener and the subscription
 * listener, so the adapter and XRecyclerView call back into this fragment.
 */
public class ThemeStoreFragment extends BaseFragment implements CustomFooterViewCallBack, OnItemClickListener, OnSubscribeListener {

    private static final String TAG = "ThemeStoreFragment";

    private XRecyclerView recyclerView;

    private ThemeAdapter themeAdapter;

    /**
     * Counts the theme items received so far and is the offset of the next load-more request. It
     * is set to the page length on the first page and increased on later pages. It counts raw feed
     * items, including ones the grid skips, so it follows the server's own paging.
     */
    private int dataSum = 0;

    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS};
    private List<String> mPermissionList = new ArrayList<>();

    /**
     * Holds the rows handed to the adapter. It is cleared and rebuilt each time a first theme page
     * (offset 0) is handled.
     */
    private ArrayList<ThemeCategory> mCategoryList = new ArrayList<>();

    /**
     * Set to the host activity in onViewCreated. A host that does not implement
     * OnActivityChangeListener makes that cast throw ClassCastException.
     */
    private OnActivityChangeListener listener;
    /**
     * Bound to the Looper of the thread that creates the fragment. Network callbacks post through
     * it so parsing and view updates run there.
     */
    private Handler handler = new Handler();

    public ThemeStoreFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.melons_fragment_store, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assigned before initRecyclerView because the scroll listener installed there calls into
        // it.
        listener = (OnActivityChangeListener) getActivity();
        initView(view);
        initRecyclerView();
        handleButtonClick();

        // Cached JSON is rendered before any request, so a returning user sees the last results at
        // once. Offset 0 sends the theme cache down the first-page path, which rebuilds the whole
        // row list.
        handleJsonData(CacheFileUtil.readJson(KiwiApplication.getContext(), "main_banner_list_cache_file_name", false), 0, 51);
        handleJsonData(CacheFileUtil.readJson(KiwiApplication.getContext(), "main_theme_list_cache_file_name", false), 0, 50);

        // Both fresh requests start at offset 0, so when they answer they replace the cached rows
        // and rewrite the cache files.
        loadThemeData(0, 51);
        loadThemeData(0, 50);

    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);

        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_keyboard_main_typing_close);
        drawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.keyboard_main_edit_close_dark_color), PorterDuff.Mode.SRC_IN);

    }

    /**
     * Sets up a two-column grid whose scroll listeners pause Glide during flings and ask the host
     * to hide its keyboard and float button.
     */
    private void initRecyclerView() {
        RequestManager glide = Glide.with(this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.addOnScrollListener(new PauseOnFling(glide));
        recyclerView.setLayoutManager(gridLayoutManager);
        // Load-more stays off until handleJsonData sees a full page of 50 themes.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);

        themeAdapter = new ThemeAdapter(getActivity(),
                glide, false, RemoteConfigHelper.getRemoteConfigLong("dynamic_theme_cover_mark_type"));
        themeAdapter.setOnItemClickListener(this);
        // The adapter starts with the same list object this fragment later clears and refills.
        themeAdapter.setThemesList(mCategoryList);

        // Passing this as the callback routes footer visibility through onLoadingMore and
        // onLoadMoreComplete.
        recyclerView.setFootView(LayoutInflater.from(getActivity()).inflate(R.layout.main_recyvler_footer_view, null), this);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // The 50 here selects the theme feed, not the page size. The next page starts at
                // dataSum, so after one full page the request asks for items from 50 on.
                loadThemeData(dataSum, 50);
                AnalysisHelper.onEvent(getActivity(), "ThemeStoreLoadMore");
            }
        });
        recyclerView.setAdapter(themeAdapter);
        recyclerView.addOnScrollListener(new HidingScrollListener() {
            @Override
            public void onHideKeyboard() {
                listener.hideFloatButton();
                listener.hideKeyboard();
            }
        });

    }

    /**
     * Hide and show transactions do not move the fragment through onStart and onStop, so the
     * banner pager's auto-scroll is paused and resumed here as well.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (themeAdapter != null && themeAdapter.viewPager != null) {
                themeAdapter.viewPager.stopAutoScroll();
            }
        } else {
            if (themeAdapter != null && themeAdapter.viewPager != null) {
                themeAdapter.viewPager.startAutoScroll();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter's viewPager stays null until it has created one for the banner row, which is
        // why every lifecycle hook checks it.
        if (themeAdapter != null && themeAdapter.viewPager != null) {
            themeAdapter.viewPager.startAutoScroll();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (themeAdapter != null && themeAdapter.viewPager != null) {
            themeAdapter.viewPager.stopAutoScroll();
        }
    }

    @Override
    public void onLoadingMore(View yourFooterView) {
        // The footer is shown while a page loads. Afterwards it is made INVISIBLE rather than
        // GONE, so it keeps its space in the layout.
        yourFooterView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadMoreComplete(View yourFooterView) {
        yourFooterView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSetNoMore(View yourFooterView, boolean noMore) {

    }

    /**
     * A card click (isPreview false) on a theme with preview images opens the detail dialog.
     * Otherwise an installed theme is applied and a missing one is sent to the download flow.
     * Dynamic themes are then logged with the remote cover-mark type, plus "_Gif" when their GIF
     * preview had loaded.
     */
    @Override
    public void onItemClick(View view, int position, ThemeDataItemVo vo, boolean isPreview) {
        if (!isPreview && vo.getPreview_image_urls() != null && vo.getPreview_image_urls().length != 0) {
            DialogUtils.showDialog(getActivity(), vo.getPreview_image_urls(), vo.getPackage_name(), clickListener);
            listener.hideKeyboard();
            AnalysisHelper.onEvent(getActivity(), "ThemeStoreOnItemClick", vo.getPackage_name() + " (Detail)");
        } else {
            if (Utils.isApkInstalled(getActivity(), vo.getPackage_name())) {
                // When the pre-click check fails, the method returns before any event is logged,
                // including the dynamic-theme event below.
                if(!Utils.preClickCheck(getActivity())){
                    return;
                }
                applyTheme(vo.getPackage_name());
                AnalysisHelper.onEvent(getActivity(), "ThemeStoreOnItemClick", vo.getPackage_name() + " (Apply)");
            } else {
                downloadTheme(vo.getPackage_name());

                AnalysisHelper.onEvent(getActivity(), "ThemeStoreOnItemClick", vo.getPackage_name() + " (Store)");
            }
        }
        String[] tags = vo.getTags();
        if(tags != null && tags.length > 0){
            if(isDynamic(tags)){
                if(vo.isGifLoaded()){
                    AnalysisHelper.onEvent(getActivity(), "RemoteConfigDynamicPreview", vo.getPackage_name() + " (" + RemoteConfigHelper.getRemoteConfigLong("dynamic_theme_cover_mark_type") + "_Gif)");
                }else {
                    AnalysisHelper.onEvent(getActivity(), "RemoteConfigDynamicPreview", vo.getPackage_name() + " (" + RemoteConfigHelper.getRemoteConfigLong("dynamic_theme_cover_mark_type") + ")");
                }
            }
        }
    }

    /**
     * Returns true as soon as any tag equals "44". Calling equals on the literal keeps null tags
     * from throwing.
     */
    private boolean isDynamic(String[] tags) {
        for(String tag : tags){
            if("44".equals(tag)){
                return true;
            }
        }
        return false;
    }

    private void downloadTheme(String packageName) {
        // A null package name skips the download without any message.
        if (packageName != null) {
            Utils.downloadApp(getActivity(), packageName, "keyboard_main_app", "theme_store", null, null, null);
        }
    }

    private void applyTheme(String packageName) {
        try {
            Intent intent = new Intent(getActivity(), KeyboardMainActivity.class);
            // Opens a context on the installed theme package so that package's own string resource
            // named "theme_id" can be read. Its value is passed to KeyboardMainActivity together
            // with a request to show the keyboard.
            Context context = getActivity().createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            int id = context.getResources().getIdentifier("theme_id", "string", packageName);
            String path = context.getResources().getString(id);
            intent.putExtra("theme_id", path);
            intent.putExtra("show_keyboard", true);
            startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Remembers which feed and which offset a request was for, so the response takes the right
     * branch in handleJsonData. Its dataSum is the offset of that one request, not the fragment's
     * running count.
     */
    private class RequestCallBack implements Callback<String> {

        private int type;
        private int dataSum;

        RequestCallBack(int type, int dataSum) {
            this.type = type;
            this.dataSum = dataSum;
        }

        @Override
        public void onResponse(Call<String> call, final Response<String> response) {
            final String json = response.body();
            // Retrofit returns a null body for unsuccessful responses. In that case only the
            // footer is reset, and the rows on screen and the cache stay as they were.
            if (json == null) {
                setLoadingStatus(false);
                return;
            }
            // Writes to the same cache names that onViewCreated reads, so the next launch starts
            // from this response.
            if (type == 51) {
                CacheFileUtil.writeJson(getActivity(), json, "main_banner_list_cache_file_name", System.currentTimeMillis(), false);
            } else {
                CacheFileUtil.writeJson(getActivity(), json, "main_theme_list_cache_file_name", System.currentTimeMillis(), false);
            }

            // Parsing and the footer reset run together on the handler's thread. A late response
            // can therefore never reset the footer before its rows are added.
            handler.post(() -> {
                handleJsonData(json, dataSum, type);
                recyclerView.loadMoreComplete();
            });
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // A failed request only ends the loading state. Nothing is cached and the current rows
            // remain.
            setLoadingStatus(false);
        }
    }

    @Override
    public void removeAdsForVip() {
        if(themeAdapter != null){
            themeAdapter.removeAdsForVip();
        }
    }

    // type 51 requests the banners, any other type the theme list
    private void loadThemeData(int dataSum, int type) {

        // The page size is fixed at 50 for both feeds. Only the offset varies, and it is always 0
        // for banners.
        if (type == 51) {
            HttpRequestUtils.requestThemeBanners(getContext(), dataSum,
                    50, new RequestCallBack(type, dataSum));
        } else {
            HttpRequestUtils.requestThemes(getContext(), dataSum,
                    50, new RequestCallBack(type, dataSum));
        }
    }

    private void handleJsonData(String json, int dataSum, int type) {
        if (getActivity() == null) {
            return;
        }
        // Collects the package names of theme add-ons already installed, so installed and missing
        // themes can be sorted apart below.
        List<KeyboardThemeAddOn> addOns = KiwiApplication.getKeyboardThemeFactory(getActivity()).getAllAddOns();
        ArrayList<String> localThemes = new ArrayList<>();
        for (int i = 0; i < addOns.size(); i++) {
            localThemes.add(i, addOns.get(i).getPackageName());
        }
        // TextUtils.isEmpty also covers null, for example when no cache file has been written yet.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject resultJson = new JSONObject(json);
                // A missing "themes" key, or a missing field in any item, throws JSONException.
                // The list and banner updates after the loop are then skipped, so the adapter
                // keeps its previous rows.
                JSONArray themes = resultJson.getJSONArray("themes");
                // categoryList takes themes that are not installed, listNoAdd takes installed
                // ones, bannerList takes banners that are not installed, and bannerListRemove
                // takes installed banners kept as fallbacks.
                ArrayList<ThemeCategory> categoryList = new ArrayList<>();
                ArrayList<ThemeCategory> listNoAdd = new ArrayList<>();
                ArrayList<ThemeDataItemVo> bannerList = new ArrayList<>();
                ArrayList<ThemeDataItemVo> bannerListRemove = new ArrayList<>();
                if (themes != null) {

                    for (int i = 0; i < themes.length(); i++) {
                        ThemeDataItemVo themeItem = new ThemeDataItemVo(
                                themes.optJSONObject(i).getString("id"),
                                getStringArrayFromJson(themes.optJSONObject(i).getJSONArray("preview_image_urls")),
                                getStringArrayFromJson(themes.optJSONObject(i).getJSONArray("tags")),
                                themes.optJSONObject(i).getString("promotion_image"),
                                themes.optJSONObject(i).getString("name"),
                                themes.optJSONObject(i).getString("real_package_name"),
                                themes.optJSONObject(i).getString("preview_gif_image_url"),
                                themes.optJSONObject(i).getString("promotion_image_url"),
                                themes.optJSONObject(i).getInt("is_new"));


                        // On the theme feed, items tagged "42" or "76" are left out of the grid
                        // entirely.
                        if (type == 50) {
                            boolean continueFlag = false;
                            if(themeItem.getTags() != null && themeItem.getTags().length > 0){
                                String[] tags = themeItem.getTags();
                                for(String tag : tags){
                                    if(!TextUtils.isEmpty(tag) && tag.equals("42") || tag.equals("76")){
                                        continueFlag = true;
                                        break;
                                    }
                                }
                            }
                            if(continueFlag){
                                continue;
                            }
                            // Missing themes become feature cards (type 4). Installed ones are
                            // only used to fill the newest row on the first page, and on later
                            // pages they are dropped.
                            if (!localThemes.contains(themeItem.getPackage_name())) {
                                ThemeCategory category = new ThemeCategory();
                                category.setType(4);
                                category.setThemeDataItemVo(themeItem);
                                categoryList.add(category);
                            } else {
                                ThemeCategory category = new ThemeCategory();
                                category.setType(4);
                                category.setThemeDataItemVo(themeItem);
                                listNoAdd.add(category);
                            }
                        } else {
                            // Banners keep the first four themes that are not installed and stop
                            // reading the feed at the fifth. Installed banners seen before that
                            // point become fallbacks.
                            if (!localThemes.contains(themeItem.getPackage_name())) {
                                if(bannerList.size() < 4){
                                    bannerList.add(themeItem);
                                }else{
                                    break;
                                }
                            } else {
                                bannerListRemove.add(themeItem);
                            }
                        }

                    }

                    if (type == 50) {
                        // On the first page, the newest row takes two themes and prefers ones not
                        // installed. For example, with one missing theme and three installed ones,
                        // the row gets that theme plus the first installed one. categoryList is
                        // then empty, so no feature header is added.
                        if(dataSum == 0){
                            ArrayList<ThemeCategory> newList = new ArrayList<>();
                            if (categoryList.size() >= 2) {
                                categoryList.get(0).getThemeDataItemVo().setHasNew(true);
                                categoryList.get(1).getThemeDataItemVo().setHasNew(true);
                                newList.add(categoryList.get(0));
                                newList.add(categoryList.get(1));
                                categoryList.remove(0);
                                categoryList.remove(0);
                            } else if (categoryList.size() == 1) {
                                newList.add(categoryList.get(0));
                                categoryList.get(0).getThemeDataItemVo().setHasNew(true);
                                if (!listNoAdd.isEmpty()) {
                                    newList.add(listNoAdd.get(0));
                                    listNoAdd.get(0).getThemeDataItemVo().setHasNew(true);
                                }
                                categoryList.remove(0);
                            } else {
                                for (int j = 0; j < listNoAdd.size() && j < 2; j++) {
                                    listNoAdd.get(j).getThemeDataItemVo().setHasNew(true);
                                    newList.add(listNoAdd.get(j));
                                }
                            }

                            // The rebuilt order is: an ad row (type 5) when the config flag is
                            // false, the newest header (type 2), the newest row (type 3), an ad
                            // row when the flag is true, then the feature header and cards. Ad
                            // rows are added only for users who are not subscribed.
                            mCategoryList.clear();
                            boolean adBelowNewest = RemoteConfigHelper.getRemoteConfigBool("theme_feed_ad_position");
                            if(!adBelowNewest){
                                if(!PurchaseUtil.isSubscribed(getActivity())){
                                    ThemeCategory category = new ThemeCategory();
                                    category.setType(5);
                                    mCategoryList.add(category);
                                }
                            }

                            ThemeCategory category = new ThemeCategory();
                            category.setType(2);
                            category.setCategoryName(getString(R.string.theme_newest));
                            mCategoryList.add(category);
                            ThemeCategory newestRow = new ThemeCategory();
                            newestRow.setType(3);
                            newestRow.setNewestList(newList);
                            mCategoryList.add(newestRow);

                            if(adBelowNewest){
                                if(!PurchaseUtil.isSubscribed(getActivity())){
                                    ThemeCategory adRow = new ThemeCategory();
                                    adRow.setType(5);
                                    mCategoryList.add(adRow);
                                }
                            }

                            if (categoryList.size() != 0) {
                                ThemeCategory featureHeader = new ThemeCategory();
                                featureHeader.setType(2);
                                featureHeader.setCategoryName(getString(R.string.theme_feature));
                                mCategoryList.add(featureHeader);
                                mCategoryList.addAll(categoryList);
                            }

                            themeAdapter.setThemesList(mCategoryList);
                            // Counts every item in the page, skipped ones included, so the next
                            // offset lines up with the server's numbering.
                            this.dataSum = themes.length();
                        }else {
                            // Later pages append only feature cards, with no header, newest row or
                            // ad.
                            themeAdapter.addThemesList(categoryList);
                            this.dataSum += themes.length();
                        }
                        // A page shorter than 50 is taken as the last one. 50 items keeps
                        // load-more on, while 37 items turns it off.
                        if (themes.length() < 50) {
                            recyclerView.setLoadingMoreEnabled(false);
                        } else {
                            recyclerView.setLoadingMoreEnabled(true);
                        }
                        listNoAdd.clear();
                    } else {
                        // Tops up to four banners from the installed fallbacks. For example, 2
                        // banners and 5 fallbacks gives 4 - 2 = 2 < 5, so the first 2 fallbacks
                        // are added for a total of 4. With 1 fallback, all of them are added,
                        // giving 3.
                        if(bannerList.size() < 4){
                            if(4 - bannerList.size() < bannerListRemove.size()){
                                bannerList.addAll(bannerListRemove.subList(0, 4 - bannerList.size()));
                            }else{
                                bannerList.addAll(bannerListRemove);
                            }
                        }
                        // When no banner is found, setBanner is not called, so the adapter keeps
                        // whatever banner it had.
                        if (bannerList.size() > 0) {
                            ThemeCategory category = new ThemeCategory();
                            category.setType(1);
                            category.setBannerList(bannerList);
                            themeAdapter.setBanner(category);
                        }
                        bannerListRemove.clear();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies each array element with getString into a new array of the same length. If one element
     * throws, the slots after it stay null and the partly filled array is still returned.
     */
    private String[] getStringArrayFromJson(JSONArray names) {
        String[] imageStrings = new String[1];
        try {
            if (names != null) {
                imageStrings = new String[names.length()];
                for (int i = 0; i < names.length(); i++) {
                    imageStrings[i] = names.getString(i);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return imageStrings;
    }

    private void setLoadingStatus(boolean success) {
        // Takes the same handler path as a successful response, so the footer is reset on the
        // handler's thread.
        handler.post(() -> recyclerView.loadMoreComplete());
    }

    private void handleButtonClick() {

    }

    @Override
    public void hideSubs() {
    }

    /**
     * This is the detail dialog's callback. An apply click applies the theme, and otherwise the
     * theme is downloaded.
     */
    private DownloadButtonListener clickListener = (packageName, isApply) -> {
        // Unlike onItemClick, the dialog's apply path calls applyTheme without running
        // Utils.preClickCheck first.
        if (isApply) {
            applyTheme(packageName);
            AnalysisHelper.onEvent(getActivity(), "ThemeDetailApplyClick");
        } else {
            downloadTheme(packageName);
            AnalysisHelper.onEvent(getActivity(), "ThemeDetailDownloadClick");
        }
    };

}
