/*
 * Shows one tag and type's sticker packs as a paged list inside a pull-to-refresh layout. It shows
 * the cached list at once, then fetches page 1 of 20 packs and pages further on load-more. On the
 * hot tab only, it adds an auto-scrolling banner and native ads near the top and appends a
 * designer row at the end. Row buttons delete a pack, buy it through BillingClient, or unlock it
 * with a rewarded video; both paths record the pack in shared-preference sets and cache it. On
 * resume it compares the last opened pack's download state and liked flag with the values saved at
 * click time, and refreshes that row if either changed.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.listener.OnActivityChangeListener;
import com.lorvidor.android.keyboard.listener.OnStickerDialogListener;
import com.lorvidor.android.keyboard.listener.OnStickerItemClickListener;
import com.lorvidor.android.keyboard.listener.OnSubscribeListener;
import com.lorvidor.android.keyboard.listener.PauseOnFling;
import com.lorvidor.android.keyboard.ui.store.LazyLoadBaseFragment;
import com.lorvidor.android.keyboard.ui.store.ToolbarBaseFragment;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.CacheFileUtil;
import com.lorvidor.android.keyboard.utils.DialogUtils;
import com.lorvidor.android.keyboard.utils.FileUtils;
import com.lorvidor.android.keyboard.utils.HttpRequestUtils;
import com.lorvidor.android.keyboard.utils.JsonParserUtils;
import com.lorvidor.android.keyboard.utils.Logger;
import com.lorvidor.android.keyboard.utils.PlaceHolderUtils;
import com.lorvidor.android.keyboard.utils.PurchaseUtil;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.lorvidor.android.keyboard.utils.StickerReportUtils;
import com.lorvidor.android.keyboard.utils.StickerUtil;
import com.lorvidor.android.keyboard.utils.Utils;
import com.lorvidor.android.keyboard.view.AutoScrollViewPager;
import com.lorvidor.android.keyboard.view.SmileyLoadingView;
import com.lorvidor.android.keyboard.view.refresh.KiwiRefreshHeader;
import com.lorvidor.android.keyboard.view.refresh.XBallPulseFooter;
import com.lorvidor.android.keyboard.view.roundimage.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own listener for adapter rows, row buttons and the buy/unlock dialog, so each
 * callback below runs on this fragment's fields.
 */
public class StickerHomeFragment extends LazyLoadBaseFragment implements OnStickerDialogListener, OnStickerItemClickListener, OnSubscribeListener,
        StickerHomeAdapter.OnAdapterClickListener, StickerUtil.StickerDownloadListener {
    private static final String TAG = "StickerHomeFragment";
    private RecyclerView recyclerView;

    /**
     * Last page that was loaded. A refresh resets it to 1, and load-more raises it only when the
     * returned page parses to a non-empty list.
     */
    public int mCurrentPage = 1;
    private StickerHomeAdapter stickerAdapter;
    /**
     * Only seeds the adapter's first list in initViews, before any cache or network data arrives.
     */
    private ArrayList<StickerPack> mStickerPackList = new ArrayList<>();
    /**
     * Replaced as a whole, and only when a cached or fetched banner list is non-empty, so a failed
     * or empty fetch keeps the previous banners.
     */
    private List<StickerPack> mBannerPackList = new ArrayList<>();
    private BannerPagerAdapter bannerPagerAdapter;
    private LinearLayout bannerIndicator;
    private NestedScrollView mScrollView;
    private SmartRefreshLayout mSmartRefreshLayout;
    private View mBottomMarginView;
    private View mMoreTip;
    private RelativeLayout mViewPageGroup;
    private AutoScrollViewPager bannerViewPager;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment.
     * Network callbacks post their layout and refresh work through it.
     */
    private Handler handler = new Handler();

    private OnActivityChangeListener listener;
    private Context mContext;
    private int mType;
    private int mTagId;
    private boolean mIsHotTab = false;
    private View mEmptyView;
    private View mErrorGroup;
    private View mLoadGroup;
    private View mTryAgainButton;
    private ProgressBar mTryAgainProgress;
    private ImageView mErrorImageView;
    private RequestManager glide;
    private View mTipOne;
    private View mTipTop;
    private View mTipBottom;
    /**
     * Tied to the main looper explicitly. It is used for the delayed banner start and for row
     * refreshes after a reward.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by refreshStickerData and cleared only by setLoadingStatus(true), so at most one page-1
     * request runs at a time. Load-more requests are not gated by it.
     */
    private boolean mRequestLock = false;
    private Dialog mShowBuyStickerDialog;
    private AlertDialog mRewardedAdDialog;
    private RewardedVideoAd mRewardedVideoAd;
    private boolean mRewardedAdDialogShow;
    private boolean mRewardedAdDialogUnlockClick;
    private SmileyLoadingView adDialogLoadView;
    private View adDialogUnLockBt;
    private ImageView adDialogPlayIcon;
    private BillingClient mBillingClient;
    private MyPurchasesUpdatedListener mPurchasesUpdatedListener;
    /**
     * Taken together with the next three fields, this is a snapshot saved in onItemClick.
     * onFragmentResume compares it against current values to decide whether the row needs
     * redrawing.
     */
    private int mLastClickStickerPackPosition = -1;
    private StickerPack mLastClickStickerPack;
    private boolean mLastClickLiked;
    private int mLastClickStickerState = -1;
    private MyBillingClientStateListener mBillingClientStateListener;
    private NativeContentAd mNativeContentAd;
    private NativeAppInstallAd mNativeAppInstallAd;
    private NativeAd mNativeAd;

    /**
     * The two values are read back in onCreate; the fragment has no other way to receive its tag
     * and type.
     */
    public static StickerHomeFragment newInstance(int tagId, int type) {
        StickerHomeFragment fragment = new StickerHomeFragment();
        Bundle args = new Bundle();
        args.putInt("tagId", tagId);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.melons_fragment_home_sticker;
    }

    @Override
    protected void initView(View view) {
        init();
        initViews(view);
    }

    @Override
    public void removeAdsForVip() {
        if (stickerAdapter != null) {
            stickerAdapter.removeAds();
        }
    }

    @Override
    public void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        loadListAd();
        readCache();
        refreshStickerData();
        if (!mIsHotTab) {
            bannerViewPager.setVisibility(View.GONE);
        } else {
            refreshStickerBanners();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (bannerViewPager != null) {
            bannerViewPager.stopAutoScroll();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (bannerViewPager != null) {
            bannerViewPager.startAutoScroll();
        }
        boolean stickerStateUpdated = false;
        if (mLastClickStickerPack != null) {
            // For example, a pack that was not downloaded when tapped and was downloaded on the
            // detail screen now reports a different state, so its row is redrawn. The liked check
            // is then skipped, because one redraw shows both changes.
            int state = StickerUtil.checkStickerDownloadState(mLastClickStickerPack);
            if (mLastClickStickerState != state) {
                stickerAdapter.updateState(mLastClickStickerPackPosition);
                stickerStateUpdated = true;
            }
            if (!stickerStateUpdated) {
                boolean liked = StickerUtil.getStickerLiked(mLastClickStickerPack.getId());
                if (liked != mLastClickLiked) {
                    stickerAdapter.updateState(mLastClickStickerPackPosition);
                }
            }
        }
    }

    @Override
    public void hideSubs() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getInt("type");
            mTagId = getArguments().getInt("tagId");

            // Only tag 2 with type 1 counts as the hot tab. That flag gates the banner, the ads,
            // the designer row, the asset fallback and whether showErrorView does anything.
            mIsHotTab = mTagId == 2 && mType == 1;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (bannerViewPager != null) {
            bannerViewPager.startAutoScroll();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (bannerViewPager != null) {
            bannerViewPager.stopAutoScroll();
        }
    }

    private void init() {
        listener = (OnActivityChangeListener) getActivity();
        glide = Glide.with(this);
        mContext = getContext();
    }

    /**
     * Returns early when the fragment is detached or there are no banners, because it needs a
     * Context and at least one pack to build pages and dots.
     */
    private void initBanner() {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        if (getContext() == null) {
            return;
        }
        if (Utils.listIsEmpty(mBannerPackList)) {
            return;
        }
        ViewGroup.LayoutParams params = bannerViewPager.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int horizontalPadding = ScreenUtil.dip2px(getContext(), 48);
        // The banner height is 4/9 of the screen width less 48dp. For example, 1080px at density 3
        // gives (1080 - 144) * 4 / 9 = 416px.
        params.height = ((screenWidth - horizontalPadding) * 4) / 9;
        bannerViewPager.setLayoutParams(params);
        bannerViewPager.setStopScrollWhenTouch(true);

        bannerPagerAdapter = new BannerPagerAdapter(getContext(), mBannerPackList);
        bannerViewPager.setAdapter(bannerPagerAdapter);
        // The adapter reports Integer.MAX_VALUE pages, and starting at 300 leaves room to swipe
        // backwards. Pages map to banners by modulo, so with 3 banners page 300 shows banner 0.
        bannerViewPager.setCurrentItem(300);
        bannerViewPager.setOffscreenPageLimit(3);
        bannerViewPager.setInterval(5000);
        initIndicator(bannerIndicator, bannerViewPager, mBannerPackList.size());
        // Auto-scroll starts 2 seconds after setup. The null check covers a view that was cleared
        // in the meantime.
        mHandler.postDelayed(() -> {
            if (bannerViewPager != null) {
                bannerViewPager.startAutoScroll();
            }
        }, 2000);
    }

    /**
     * bannerViewPager is looked up last. Callers that touch it, such as readCache and the refresh
     * listener, run only after this method has finished.
     */
    private void initViews(View view) {
        mEmptyView = view.findViewById(R.id.empty_view);
        mErrorGroup = view.findViewById(R.id.error_group);
        mLoadGroup = view.findViewById(R.id.load_progress_group);
        mTryAgainButton = view.findViewById(R.id.try_again_button);
        mTryAgainProgress = view.findViewById(R.id.progress);
        // Try-again reuses the normal refresh, which swaps the button for a spinner while the
        // request runs.
        mTryAgainButton.setOnClickListener(v -> refreshStickerData());
        mErrorImageView = view.findViewById(R.id.error_image);

        mTipOne = view.findViewById(R.id.tip_one);
        mTipTop = view.findViewById(R.id.tip_top);
        mTipBottom = view.findViewById(R.id.tip_bottom);
        mBottomMarginView = view.findViewById(R.id.bottom_margin_view);
        mMoreTip = view.findViewById(R.id.more_tip);
        mViewPageGroup = view.findViewById(R.id.view_page_group);
        mSmartRefreshLayout = view.findViewById(R.id.smart_refresh);
        mSmartRefreshLayout.setRefreshHeader(new KiwiRefreshHeader(mContext));
        XBallPulseFooter footer = new XBallPulseFooter(mContext);
        footer.setAnimatingColor(getResources().getColor(R.color.kiwi_refresh));
        mSmartRefreshLayout.setRefreshFooter(footer.setSpinnerStyle(SpinnerStyle.Translate));
        // A pull refetches page 1, and on the hot tab it also refetches the banners 500 ms later.
        // Other tabs just keep the banner hidden.
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshStickerData();
                if (!mIsHotTab) {
                    bannerViewPager.setVisibility(View.GONE);
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshStickerBanners();
                        }
                    }, 500);

                }
            }
        });
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMoreStickerData();
            }
        });

        recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.addOnScrollListener(new PauseOnFling(glide));
        recyclerView.setLayoutManager(layoutManager);

        // This list starts from the empty mStickerPackList, so the adapter is attached before any
        // data exists; readListCache and the refresh later swap the list in.
        stickerAdapter = new StickerHomeAdapter(getActivity(), glide, this, 1);
        stickerAdapter.setGetButtonClickListener(this);
        // Every list in this class is grouped with the same StickerUtil.getStickerPackData call
        // and the same argument 3. A list built any other way would not match what the adapter
        // receives elsewhere.
        List<StickerPackData> stickerPackDatas = StickerUtil.getStickerPackData(mStickerPackList, 3);
        stickerAdapter.setStickerList(stickerPackDatas);
        recyclerView.setAdapter(stickerAdapter);
        // With nested scrolling off, the RecyclerView lays out inside the NestedScrollView, and
        // the outer view does the scrolling that the listener below watches.
        recyclerView.setNestedScrollingEnabled(false);

        mScrollView = view.findViewById(R.id.sticker_scroll_view);
        mScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // Only a jump of more than 50px between two scroll events hides the activity's float
            // button and keyboard, so small adjustments are ignored.
            if (Math.abs(scrollY - oldScrollY) > 50) {
                listener.hideFloatButton();
                if (listener.isKeyboardShown()) {
                    listener.hideKeyboard();
                }
            }
        });

        // On non-hot tabs the whole banner area is removed from layout, not just the pager.
        if (!mIsHotTab) {
            mViewPageGroup.setVisibility(View.GONE);
        }

        bannerViewPager = view.findViewById(R.id.auto_slides);
        bannerIndicator = view.findViewById(R.id.ll_indicator);

    }

    /**
     * Fills the list, and on the hot tab the banner, from cache before any network call. The same
     * hide-or-load split is repeated for the banner.
     */
    private void readCache() {
        readListCache();
        if (!mIsHotTab) {
            bannerViewPager.setVisibility(View.GONE);
        } else {
            readBannerCache();
        }
    }

    private void readBannerCache() {
        // An empty cache falls back to the bundled asset JSON, so the hot-tab banner has content
        // on first launch.
        String response = CacheFileUtil.readJson(KiwiApplication.getContext(), "main_sticker_banner_list_cache", false);
        List<StickerPack> stickerPackList = JsonParserUtils.parseStickerBannerList(TextUtils.isEmpty(response) ?
                FileUtils.readStickerAssetsJson(getContext(), "sticker_home_banner") : response);
        if (!Utils.listIsEmpty(stickerPackList)) {
            mBannerPackList = stickerPackList;
            initBanner();
        }
    }

    /**
     * Does nothing on the hot tab, which always has asset data, or when a list cache exists for
     * this tag. In those cases the cached rows stay on screen instead of the error page.
     */
    private void showErrorView() {
        if (mIsHotTab) {
            return;
        }
        if (!isAdded() || getActivity() == null) {
            return;
        }
        String listCache = CacheFileUtil.readJson(KiwiApplication.getContext(), "main_sticker_list_cache_" + mTagId, false);
        if (!TextUtils.isEmpty(listCache)) {
            return;
        }
        if (mEmptyView.getVisibility() == View.GONE) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
        mEmptyView.setBackgroundColor(getResources().getColor(R.color.index_page_background_color));
        mErrorGroup.setVisibility(View.VISIBLE);
        mLoadGroup.setVisibility(View.GONE);
        mTryAgainButton.setVisibility(View.VISIBLE);
        mTryAgainProgress.setVisibility(View.GONE);
        glide
                .load(R.drawable.sticker_kiwi_no)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .into(mErrorImageView);

        // Passing false disables load-more and shows the more-tip view under the error page.
        loadMoreWithNoMoreDataUI(false);
    }


    private void goneEmptyView() {
        if (mEmptyView.getVisibility() == View.VISIBLE) {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * When the parent is a ToolbarBaseFragment, the bottom spacer takes the toolbar's height and
     * the app bar is expanded. This keeps the loading group in view below the toolbar.
     */
    private void showNoCacheView() {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        if (getParentFragment() instanceof ToolbarBaseFragment) {
            ToolbarBaseFragment fragment = (ToolbarBaseFragment) getParentFragment();
            mBottomMarginView.setLayoutParams(new LinearLayout.LayoutParams(1, fragment.getToolBarHeight()));
            fragment.setAppBarExpanded(true);
        }
        if (mEmptyView.getVisibility() == View.GONE) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
        mEmptyView.setBackgroundColor(getResources().getColor(R.color.index_page_background_color));
        mErrorGroup.setVisibility(View.GONE);
        mLoadGroup.setVisibility(View.VISIBLE);
        mEmptyView.requestLayout();
        // Load-more stays off while nothing is loaded. finishLoadMoreWithNoMoreData turns it back
        // on once a response reports more pages.
        loadMoreWithNoMoreDataUI(false);
    }

    private void readListCache() {
        // The cache key includes mTagId, so each tag keeps its own cached list while the banner
        // cache is shared.
        String response = CacheFileUtil.readJson(KiwiApplication.getContext(), "main_sticker_list_cache_" + mTagId, false);
        if (TextUtils.isEmpty(response)) {
            // A non-hot tab with no cache shows the loading view and waits for the network. The
            // hot tab parses the bundled asset list instead, and the asset's has-next flag then
            // decides load-more.
            if (!mIsHotTab) {
                showNoCacheView();
                return;
            } else {
                response = FileUtils.readStickerAssetsJson(getContext(), "sticker_home_list");
            }
        }
        List<StickerPack> stickerPackList = JsonParserUtils.parseStickerPackList(response);
        List<StickerPackData> stickerPackDatas = getStickerPackDatas(stickerPackList);
        stickerAdapter.setStickerList(stickerPackDatas);
        finishLoadMoreWithNoMoreData(response);
    }

    /**
     * Each loaded ad is inserted at index 1, so later insertions push earlier ones down. With all
     * three present the result is pack row, content ad, app-install ad, Facebook ad, then the
     * rest. An empty list gets no ads and no designer row.
     */
    public List<StickerPackData> getStickerPackDatas(List<StickerPack> stickerPackList) {
        List<StickerPackData> stickerPackDatas = StickerUtil.getStickerPackData(stickerPackList, 3);
        if (stickerPackDatas.size() > 0) {
            if (mNativeAd != null) {
                stickerAdapter.setFacebookAd(mNativeAd);
                StickerPackData adStickerPackData = stickerAdapter.getAdStickerPackData();
                stickerPackDatas.add(1, adStickerPackData);
            }
            if (mNativeAppInstallAd != null) {
                stickerAdapter.setAppInstallAd(mNativeAppInstallAd);
                StickerPackData adStickerPackData = stickerAdapter.getAdStickerPackData();
                stickerPackDatas.add(1, adStickerPackData);
            }
            if (mNativeContentAd != null) {
                stickerAdapter.setAppContentAd(mNativeContentAd);
                StickerPackData adStickerPackData = stickerAdapter.getAdStickerPackData();
                stickerPackDatas.add(1, adStickerPackData);
            }
            if (mIsHotTab) {
                // The designer row is appended after all packs on the hot tab only. Load-more
                // pages are added after it by setStickerListLast.
                stickerPackDatas.add(stickerPackDatas.size(), stickerAdapter.getDesignerStickerPackData());
            }
        }
        return stickerPackDatas;
    }

    private void refreshStickerData() {
        // Any refresh started while another is in flight is dropped. This includes pull, try-again
        // and first-visible calls.
        if (mRequestLock) {
            return;
        }
        mRequestLock = true;
        // If the error page is showing, its button turns into a spinner. Otherwise the empty view
        // switches to the loading layout, so the page never looks idle during the request.
        if (mEmptyView.getVisibility() == View.VISIBLE) {
            if (mErrorGroup.getVisibility() == View.VISIBLE) {
                mTryAgainProgress.setVisibility(View.VISIBLE);
                mTryAgainButton.setVisibility(View.GONE);
                mLoadGroup.setVisibility(View.GONE);
            } else {
                showNoCacheView();
            }
        }
        // Always asks for page 1 with 20 items. mCurrentPage is reset only after a non-empty
        // answer, so a failed refresh keeps the old paging position.
        HttpRequestUtils.requestStickersByTagAndType(mTagId, mType, 20, 1, new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String responseString = response.body();
                if (!TextUtils.isEmpty(responseString)) {
                    mCurrentPage = 1;
                    // The raw response is cached before parsing, so readListCache can rebuild
                    // exactly this list on the next start.
                    CacheFileUtil.writeJson(getActivity(), responseString, "main_sticker_list_cache_" + mTagId, System.currentTimeMillis(), false);
                    List<StickerPack> stickerPackList = JsonParserUtils.parseStickerPackList(responseString);
                    stickerAdapter.setStickerList(getStickerPackDatas(stickerPackList));
                    finishLoadMoreWithNoMoreData(responseString);
                    goneEmptyView();
                } else {
                    // An empty body counts as an error. showErrorView still shows nothing when
                    // cached data or the hot tab make the list usable.
                    showErrorView();
                }
                // Runs on every response path and on failure, so the lock and the refresh spinner
                // are always released.
                setLoadingStatus(true);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                setLoadingStatus(true);
                showErrorView();
            }
        });
    }

    private void loadMoreStickerData() {
        // Asks for the page after the last loaded one; after a refresh it requests page 2. An
        // empty parsed page leaves mCurrentPage unchanged, so the same page is asked for again
        // next time.
        HttpRequestUtils.requestStickersByTagAndType(mTagId, mType, 20, mCurrentPage + 1, new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String responseString = response.body();
                if (!TextUtils.isEmpty(responseString)) {
                    List<StickerPack> stickerPackList = JsonParserUtils.parseStickerPackList(responseString);
                    if (!Utils.listIsEmpty(stickerPackList)) {
                        mCurrentPage++;
                    }

                    // Appended pages go through getStickerPackData directly rather than
                    // getStickerPackDatas, so they get no ads and no designer row.
                    List<StickerPackData> stickerPackDatas = StickerUtil.getStickerPackData(stickerPackList, 3);
                    stickerAdapter.setStickerListLast(stickerPackDatas);
                    finishLoadMoreWithNoMoreData(responseString);
                }
                // Passing false ends the footer spinner without touching mRequestLock, which
                // belongs to refreshes only.
                setLoadingStatus(false);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                setLoadingStatus(false);
            }
        });
    }

    private void loadListAd() {
        // Subscribers and non-hot tabs get no list ads at all.
        if (PurchaseUtil.isSubscribed(getActivity()) || !mIsHotTab) {
            return;
        }
        // The Facebook native ad is tried first when its placement id string is non-empty. A load
        // error, or a missing id, falls back to AdMob.
        if (!TextUtils.isEmpty(getString(R.string.facebook_ads_id_sticker_feed))) {
            NativeAd nativeAd = new NativeAd(getActivity(), getString(R.string.facebook_ads_id_sticker_feed));
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Logger.e("AD", "onError:" + adError.getErrorMessage());
                    loadAdmobAd();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Logger.e("AD", "onAdLoaded");
                    // Storing the ad lets later rebuilds in getStickerPackDatas include it. The
                    // adapter calls insert it into the list already on screen at position 1.
                    mNativeAd = nativeAd;
                    stickerAdapter.setFacebookAd(mNativeAd);
                    stickerAdapter.setAdStickerPackData(1);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Logger.e("AD", "onAdClicked");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Logger.e("AD", "onLoggingImpression");
                }

                @Override
                public void onMediaDownloaded(Ad ad) {

                }
            });
            nativeAd.loadAd();
        } else {
            loadAdmobAd();
        }
    }

    /**
     * Whichever format AdMob returns, app-install or content, is stored and inserted at position 1
     * in the same way as the Facebook ad.
     */
    private void loadAdmobAd() {
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        AdLoader adLoader = new AdLoader.Builder(mContext, getResources().getString(R.string.sticker_list_ad_id))
                .forAppInstallAd(nativeAppInstallAd -> {
                    mNativeAppInstallAd = nativeAppInstallAd;
                    stickerAdapter.setAppInstallAd(mNativeAppInstallAd);
                    stickerAdapter.setAdStickerPackData(1);
                })
                .forContentAd(nativeContentAd -> {
                    mNativeContentAd = nativeContentAd;
                    stickerAdapter.setAppContentAd(mNativeContentAd);
                    stickerAdapter.setAdStickerPackData(1);
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                        .setRequestMultipleImages(true)
                        .setVideoOptions(videoOptions)
                        .build())
                .build();
        Bundle extras = new Bundle();
        // The "npa" extra set to "1" asks AdMob for non-personalized ads when the analysis helper
        // says personalization is not allowed.
        if (!AnalysisHelper.shouldPersonalized(getActivity())) {
            extras.putString("npa", "1");
        }
        adLoader.loadAd(new AdRequest.Builder().
                addNetworkExtrasBundle(AdMobAdapter.class, extras).
                build());
    }

    private void finishLoadMoreWithNoMoreData(String response) {
        // hasNext comes from the response JSON. When true, load-more is enabled and the more tip
        // is hidden; when false, load-more is disabled and the tip is shown.
        boolean hasNext = JsonParserUtils.parseHasNext(response);
        loadMoreWithNoMoreDataUI(hasNext);
    }

    private void loadMoreWithNoMoreDataUI(boolean hasNext) {
        mSmartRefreshLayout.setEnableLoadMore(hasNext);
        if (hasNext) {
            mMoreTip.setVisibility(View.GONE);
        } else {
            mMoreTip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(View itemView, int position, StickerPackData data, int from) {
        // Packs that are null or have no stickers are ignored, so the detail screen always
        // receives a pack with content.
        if (data == null || data.getStickerPack() == null || Utils.listIsEmpty(data.getStickerPack().getStickers())) {
            return;
        }
        // Only data types 0 and 3 open the detail screen and record the snapshot. Other row types,
        // such as ads, do nothing here.
        if (data.getType() == 0 || data.getType() == 3) {
            StickerDetailActivity.startStickerDetailActivity(getActivity(), data.getStickerPack(), from);
            mLastClickStickerPack = data.getStickerPack();
            mLastClickStickerPackPosition = position;
            // The download state and liked flag are saved before the user can change them, so
            // onFragmentResume can detect changes made on the detail screen.
            mLastClickStickerState = StickerUtil.checkStickerDownloadState(mLastClickStickerPack);
            mLastClickLiked = StickerUtil.getStickerLiked(data.getStickerPack().getId());
        }
    }

    private void setLoadingStatus(final boolean isFresh) {
        // The posted runnable finishes the refresh or load-more spinner. Only a finished refresh
        // releases mRequestLock.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isFresh) {
                    mRequestLock = false;
                    mSmartRefreshLayout.finishRefresh();
                } else {
                    mSmartRefreshLayout.finishLoadMore();
                }
            }
        });
    }

    private void refreshStickerBanners() {
        HttpRequestUtils.requestStickerBanners(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String responseString = response.body();
                // Only a null body is skipped. An empty or unparsable body is still written to the
                // cache, but the banner is rebuilt only from a non-empty parsed list.
                if (responseString == null) {
                    return;
                }
                CacheFileUtil.writeJson(getActivity(), responseString, "main_sticker_banner_list_cache", System.currentTimeMillis(), false);
                List<StickerPack> stickerPacks = JsonParserUtils.parseStickerBannerList(responseString);
                if (!Utils.listIsEmpty(stickerPacks)) {
                    mBannerPackList = stickerPacks;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // initBanner is posted through the handler, and its own isAdded check
                            // stops work after the fragment is detached.
                            initBanner();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    private void initIndicator(LinearLayout indicator, ViewPager viewPager, int count) {
        // With zero banners no dots are drawn. This also avoids the modulo by zero below.
        if (count == 0) {
            return;
        }
        indicator.removeAllViews();
        // Each dot is 15dp square, and every dot after the first gets a 6dp left margin.
        int size = ScreenUtil.dip2px(getContext(), 15);
        for (int i = 0; i < count; i++) {

            View view = new View(getContext());
            view.setBackgroundResource(R.drawable.sticker_home_viewpage_normal);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i != 0) {
                params.leftMargin = (int) (6 * getContext().getResources().getDisplayMetrics().density);
            }
            params.width = size;
            params.height = size;
            view.setLayoutParams(params);
            indicator.addView(view);
        }
        // The dot to highlight is the current page modulo the count. For example, with 4 banners
        // page 300 selects dot 0, and page 302 selects dot 2.
        if (viewPager.getCurrentItem() == 0) {
            indicator.getChildAt(300 % count).setBackgroundResource(R.drawable.sticker_home_viewpage_selected);
        } else {
            indicator.getChildAt(viewPager.getCurrentItem() % count).setBackgroundResource(R.drawable.sticker_home_viewpage_selected);
        }

        // Earlier listeners are cleared first, so rebuilding the banner after a refresh does not
        // stack several dot updaters.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                // Every dot is redrawn on each selection, and only position % count is marked
                // selected.
                for (int i = 0; i < indicator.getChildCount(); i++) {
                    if (position % indicator.getChildCount() != i) {
                        indicator.getChildAt(i).setBackgroundResource(R.drawable.sticker_home_viewpage_normal);
                    } else {
                        indicator.getChildAt(i).setBackgroundResource(R.drawable.sticker_home_viewpage_selected);

                    }
                }
            }
        });
    }

    /**
     * Pages are plain image views made on demand. Item and pager position are the same object,
     * which isViewFromObject relies on.
     */
    private class BannerPagerAdapter extends PagerAdapter {

        private Context context;
        private List<StickerPack> bannerList;

        BannerPagerAdapter(Context context, List<StickerPack> bannerList) {
            this.context = context;
            this.bannerList = bannerList;
        }

        @Override
        public int getCount() {
            // The near-endless count lets the pager keep moving forward during auto-scroll;
            // instantiateItem wraps positions onto the real list.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page when the data set changes, so a new
            // banner list replaces all old images.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            if (Utils.listIsEmpty(bannerList)) {
                return null;
            }
            // For example, with 3 banners, page 301 shows banner 1.
            StickerPack sticker = bannerList.get(position % bannerList.size());
            RoundedImageView imageView = new RoundedImageView(context);
            imageView.setCornerRadius(ScreenUtil.dip2px(context, 4));
            imageView.setPadding(ScreenUtil.dip2px(context, 0), 0, ScreenUtil.dip2px(context, 0), 0);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The placeholder is chosen by page position, so neighbouring pages can get different
            // placeholders while their images load.
            imageView.setImageDrawable(PlaceHolderUtils.getInstance().getPlaceHolder(context, position));
            imageView.setOnClickListener(view -> {
                // Wrapping the banner as type 0 data lets onItemClick open the detail screen. It
                // passes position -1 because the pack is not a list row, and source 4.
                StickerPackData data = new StickerPackData();
                data.setType(0);
                data.setStickerPack(sticker);
                onItemClick(view, -1, data, 4);
                report("StickerBanner", sticker.getId(), sticker.getName());
            });
            glide.asDrawable().load(sticker.getBannerUrl()).apply(new RequestOptions()
                    .placeholder(PlaceHolderUtils.getInstance().getPlaceHolder(context, position)))
                    .into(imageView);
            container.addView(imageView);
            return imageView;
        }
    }

    /**
     * The analytics value joins id and name, for example 12_Cats.
     */
    private void report(String eventName, int id, String name) {
        Bundle params = new Bundle();
        params.putString("StickerDetailName",
                id + "_" + name);
        AnalysisHelper.onEvent(getContext(), eventName, params);
    }

    private void updateStickerState(final StickerPack sticker) {
        // Packs that are null or have id -1 are skipped. For others the row position is looked up
        // by id before posting the redraw.
        if (sticker == null) return;
        if (sticker.getId() == -1) return;
        final int positionId = getPosition(sticker);
        mHandler.post(() -> stickerAdapter.updateState(positionId));
    }

    @Override
    public void onButtonClick(StickerPack sticker, int state, int position) {
        // State 0 deletes after a confirmation dialog, and state 3 opens the buy dialog with this
        // fragment as its listener. States 1 and 2 only report the download tap.
        if (state == 0) {
            DialogUtils.showDeleteStickerDialog(getActivity(), (dialog, which) -> {
                StickerUtil.deleteSticker(sticker.getId());
                stickerAdapter.updateState(position);
                StickerReportUtils.reportStickerAction("StickerListDelete", sticker, "main");
            });
        } else if (state == 3) {// buy
            mShowBuyStickerDialog = DialogUtils.showBuyStickerDialog(getActivity(), sticker, this);
        } else if (state == 2 || state == 1) {
            StickerReportUtils.reportStickerListDownloadButtonClick(sticker, "main");
            AnalysisHelper.setUserProperties(KiwiApplication.getContext(), "StickerDownload", sticker.getId() + "_" + sticker.getName());
        }
    }

    @Override
    public void onStickerBuyListener(StickerPack sticker) {
        if (sticker == null) {
            return;
        }
        buySticker(sticker);
    }

    @Override
    public void onStickerFreeUnlockListener(StickerPack sticker) {
        if (sticker == null) {
            return;
        }
        StickerReportUtils.reportStickerAction("StickerListRewardedClick", sticker, "main");
        // The Mobile Ads SDK returns one shared rewarded instance. Each unlock re-binds its
        // listener to the latest pack.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(KiwiApplication.getContext());
        setAdListener(sticker);
        loadRewardedVideoAd();
        showStickerRewardedAdDialog(getActivity(), sticker);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the billing connection and detaches the rewarded listener, so neither calls back
        // into a destroyed fragment.
        closeConnection();
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.setRewardedVideoAdListener(null);
            mRewardedVideoAd.destroy(KiwiApplication.getContext());
        }
    }

    /**
     * Finds the first row whose pack has the same id and returns its index. Ad rows and rows
     * without a pack are skipped, and -1 means not found.
     */
    private int getPosition(StickerPack sticker) {
        if (sticker == null) {
            return -1;
        }
        List<StickerPackData> stickerList = stickerAdapter.getStickerData();
        if (Utils.listIsEmpty(stickerList)) {
            return -1;
        }
        for (int i = 0; i < stickerList.size(); i++) {
            StickerPackData stickerPackData = stickerList.get(i);
            if (stickerPackData == null) continue;
            StickerPack stickerPack = stickerPackData.getStickerPack();
            if (stickerPack == null) continue;
            if (stickerPack.getId() == sticker.getId()) {
                return i;
            }
        }
        return -1;
    }

    private void closeShowBuyStickerDialog() {
        if (mShowBuyStickerDialog != null) {
            mShowBuyStickerDialog.dismiss();
        }
    }

    private void loadRewardedVideoAd() {
        if (mRewardedVideoAd == null) return;
        // A load is started only when no video is ready, so repeated taps do not start a second
        // load.
        if (!mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build());
        }
    }

    private void setAdListener(StickerPack sticker) {
        if (mRewardedVideoAd == null) return;
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewarded(RewardItem rewardItem) {
                // On reward, the pack id is added to the watched set in shared preferences and the
                // pack is cached. The row is then redrawn and both dialogs are closed.
                Set<String> adWatch = KiwiApplication.getStickerAdWatchs(KiwiApplication.getContext());
                adWatch.add(sticker.getId() + "");
                SharedPrefsUtil.setStickerAdSet(getContext(), adWatch);
                reportUserProperties("StickerRewardedAdWatch", sticker);
                StickerReportUtils.reportStickerAction("StickerListRewardedSuccess", sticker, "main");
                StickerUtil.cacheStickerPack(KiwiApplication.getContext(), sticker, null);
                updateStickerState(sticker);
                closeShowBuyStickerDialog();
                closeRewardedAdDialog();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                // The error toast and button reset happen only while the unlock dialog is open and
                // the user has already tapped unlock. A background preload that fails stays
                // silent.
                if (mRewardedAdDialogShow && mRewardedAdDialogUnlockClick) {
                    Toast.makeText(KiwiApplication.getContext(), getResources().getString(R.string.rewarded_ad_error_tip), Toast.LENGTH_SHORT).show();
                    if (adDialogUnLockBt != null && adDialogLoadView != null && adDialogPlayIcon != null) {
                        adDialogUnLockBt.setEnabled(true);
                        adDialogLoadView.stop();
                        adDialogLoadView.setVisibility(View.GONE);
                        adDialogPlayIcon.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                // A video that finishes loading is shown automatically only if the user tapped
                // unlock while it loaded. Both dialogs are closed first so the video is on top.
                if (mRewardedAdDialogShow && mRewardedAdDialogUnlockClick) {
                    if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
                        closeRewardedAdDialog();
                        closeShowBuyStickerDialog();
                        mRewardedVideoAd.show();
                    }
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoCompleted() {
            }
        });
    }

    private void closeRewardedAdDialog() {
        if (mRewardedAdDialog != null && mRewardedAdDialog.isShowing()) {
            mRewardedAdDialog.dismiss();
        }
    }

    /**
     * The unlock button, spinner and play icon are kept in fields so the rewarded listener can
     * reset them after a failed load.
     */
    public void showStickerRewardedAdDialog(final Activity context, final StickerPack sticker) {
        if (sticker == null) {
            return;
        }
        View rootView = View.inflate(context, R.layout.dialog_sticker_ad_layout, null);
        TextView stickerNameTv = rootView.findViewById(R.id.sticker_name);
        stickerNameTv.setText(sticker.getName());
        adDialogUnLockBt = rootView.findViewById(R.id.unlock_bt);
        RoundedImageView iconIV = rootView.findViewById(R.id.sticker_icon);
        Glide.with(context).load(sticker.getIconUrl()).into(iconIV);
        AlertDialog.Builder adBuilder = new AlertDialog.Builder(context);
        adBuilder.setView(rootView);
        // show() builds and displays the dialog in one step, and the returned dialog is stored so
        // closeRewardedAdDialog can dismiss it later.
        mRewardedAdDialog = adBuilder.show();
        mRewardedAdDialogShow = true;
        adDialogLoadView = rootView.findViewById(R.id.load_view);
        adDialogPlayIcon = rootView.findViewById(R.id.play_icon);
        rootView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeRewardedAdDialog();
            }
        });
        adDialogUnLockBt.setEnabled(true);
        adDialogUnLockBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StickerReportUtils.reportStickerAction("StickerListDialogUnlockClick", sticker, "main");
                StickerReportUtils.reportStickerAction("StickerListRewardedSuccess", sticker, "main");
                // This flag tells the load callback that the user is waiting for the video.
                mRewardedAdDialogUnlockClick = true;
                // A ready video plays at once. Otherwise a load starts, the spinner replaces the
                // play icon, and the button is disabled until the load succeeds or fails.
                if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                    closeRewardedAdDialog();
                } else {
                    loadRewardedVideoAd();
                    adDialogPlayIcon.setVisibility(View.GONE);
                    adDialogLoadView.setVisibility(View.VISIBLE);
                    adDialogLoadView.start();
                    adDialogUnLockBt.setEnabled(false);
                }
            }
        });
        mRewardedAdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mRewardedAdDialogShow = false;
                mRewardedAdDialogUnlockClick = false;
            }
        });
    }

    /**
     * The two listeners and the client are created once and reused, and only their target pack
     * changes on each buy. A ready client pays at once; otherwise the connection starts and pay
     * runs from onBillingSetupFinished.
     */
    private void buySticker(StickerPack sticker) {
        StickerReportUtils.reportStickerAction("StickerListBuyClick", sticker, "main");
        if (mPurchasesUpdatedListener == null) {
            mPurchasesUpdatedListener = new MyPurchasesUpdatedListener();
        }
        mPurchasesUpdatedListener.setStickerPack(sticker);
        if (mBillingClientStateListener == null) {
            mBillingClientStateListener = new MyBillingClientStateListener();
        }
        mBillingClientStateListener.setStickerPack(sticker);
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(getActivity()).setListener(mPurchasesUpdatedListener).build();
        }
        if (mBillingClient.isReady()) {
            pay(getActivity(), mBillingClient, sticker.getPlayPurchaseId());
        } else {
            mBillingClient.startConnection(mBillingClientStateListener);
        }
    }

    /**
     * Holds the pack from the latest buySticker call. A purchase result is always applied to that
     * pack.
     */
    class MyPurchasesUpdatedListener implements PurchasesUpdatedListener {

        private StickerPack mPack;

        public void setStickerPack(StickerPack sticker) {
            mPack = sticker;
        }

        @Override
        public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
            Logger.e(TAG, "onPurchasesUpdated() responseCode:" + responseCode);
            // OK records the purchase, a user cancel stays silent, and every other code shows a
            // toast from PurchaseUtil.
            if (responseCode == BillingClient.BillingResponse.OK) {
                buySuccess(mPack);
            } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {

            } else {
                Toast.makeText(KiwiApplication.getContext(),
                        PurchaseUtil.getErrorMessage(KiwiApplication.getContext(), responseCode), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Continues a purchase that had to wait for the billing connection, using the pack set in
     * buySticker.
     */
    class MyBillingClientStateListener implements BillingClientStateListener {

        private StickerPack mPack;

        public void setStickerPack(StickerPack sticker) {
            mPack = sticker;
        }

        @Override
        public void onBillingSetupFinished(int responseCode) {
            Logger.e(TAG, "onBillingSetupFinished() billingResponseCode:" + responseCode);
            if (responseCode == BillingClient.BillingResponse.OK) {
                pay(getActivity(), mBillingClient, mPack.getPlayPurchaseId());
            } else if (responseCode == 6) {
                closeConnection();
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            closeConnection();
        }
    }

    private void pay(Activity context, BillingClient billingClient, String skuCode) {
        // Returns silently when the client is missing or not ready, so the purchase screen is
        // launched only on a connected client.
        if (billingClient == null) {
            return;
        }
        if (!billingClient.isReady()) {
            return;
        }
        BillingFlowParams mBillingFlowParams = BillingFlowParams.newBuilder()
                .setSku(skuCode).setType("inapp").build();
        billingClient.launchBillingFlow(context, mBillingFlowParams);
    }

    private void closeConnection() {
        // The connection is ended only when the client is ready; a client that never connected is
        // left alone.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
        }
    }

    /**
     * Adds the Play purchase id to the bought set in shared preferences and caches the pack, then
     * reports the purchase.
     */
    private void buySuccess(StickerPack sticker) {
        reportUserProperties("StickerBuy", sticker);
        Set<String> stickerBuys = KiwiApplication.getStickerBuys(KiwiApplication.getContext());
        stickerBuys.add(sticker.getPlayPurchaseId());
        SharedPrefsUtil.setStickerBuysSet(KiwiApplication.getContext(), stickerBuys);
        StickerUtil.cacheStickerPack(KiwiApplication.getContext(), sticker, null);
        StickerReportUtils.reportStickerAction("StickerListBuySuccess", sticker, "main");
    }

    private void reportUserProperties(String event, StickerPack sticker) {
        // The value uses the same id_name form as report, here sent as a user property rather than
        // an event.
        AnalysisHelper.setUserProperties(getContext(), event, sticker.getId() + "_" + sticker.getName());
    }
}
