/*
 * Shows one sticker designer's profile header and a paged list of their sticker packs, and handles
 * what the user can do with each pack: open its details, delete it, buy it through Google Play
 * Billing, or unlock it by watching a rewarded video ad. onCreate reads the author from the
 * launching intent and builds the header and list. It then shows any cached first page at once and
 * requests page 1 from the server, and scrolling to the end fetches further pages. Rows report
 * clicks through the listener interfaces this activity implements. Purchase and ad callbacks
 * update the stored unlock sets and then redraw the matching row, with the ad dialog flags and
 * billing listeners shared across those callbacks.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.listener.OnStickerDialogListener;
import com.lorvidor.android.keyboard.listener.OnStickerItemClickListener;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.CacheFileUtil;
import com.lorvidor.android.keyboard.utils.DialogUtils;
import com.lorvidor.android.keyboard.utils.HttpRequestUtils;
import com.lorvidor.android.keyboard.utils.JsonParserUtils;
import com.lorvidor.android.keyboard.utils.PurchaseUtil;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.lorvidor.android.keyboard.utils.StatusBarCompat;
import com.lorvidor.android.keyboard.utils.StickerReportUtils;
import com.lorvidor.android.keyboard.utils.StickerUtil;
import com.lorvidor.android.keyboard.utils.Utils;
import com.lorvidor.android.keyboard.view.AlphaTitleNestedScrollView;
import com.lorvidor.android.keyboard.view.SmileyLoadingView;
import com.lorvidor.android.keyboard.view.refresh.XBallPulseFooter;
import com.lorvidor.android.keyboard.view.roundimage.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the adapter's item and button listener and as the sticker dialog listener, so every row
 * action and every buy-dialog choice arrives in the methods below.
 */
public class DesignerActivity extends AppCompatActivity implements OnStickerDialogListener,
        OnStickerItemClickListener, StickerHomeAdapter.OnAdapterClickListener, StickerUtil.StickerDownloadListener {
    private List<StickerPack> mStickerPackList = new ArrayList<>();
    private StickerPack mLastClickStickerPack;
    /**
     * Last server page merged into the list; it starts at 1 and only advances when a load-more
     * page returns packs.
     */
    public int mCurrentPage = 1;
    /**
     * -1 means no row has been opened yet; set together with mLastClickStickerPack and
     * mLastClickStickerState in onItemClick and read in onResume.
     */
    private int mLastClickStickerPackPosition = -1;
    private int mLastClickStickerState = -1;

    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    private SmileyLoadingView loadingView;

    /**
     * Bound to the thread that constructs the activity; used to finish the load-more footer after
     * network callbacks.
     */
    private Handler handler = new Handler();

    private StickerHomeAdapter stickerAdapter;
    private AlertDialog mRewardedAdDialog;
    /**
     * True while the rewarded ad dialog is on screen. Together with mRewardedAdDialogUnlockClick
     * it decides whether a finished ad load plays the video at once, and the dialog's dismiss
     * listener clears both.
     */
    private boolean mRewardedAdDialogShow;
    private boolean mRewardedAdDialogUnlockClick;

    private Dialog mShowBuyStickerDialog;

    private RewardedVideoAd mRewardedVideoAd;


    /**
     * Views of the most recently shown ad dialog, kept so ad listener callbacks can restore the
     * unlock button after a failed load.
     */
    private SmileyLoadingView adDialogLoadView;
    private ImageView adDialogPlayIcon;
    private View adDialogUnLockBt;

    /**
     * Billing listeners are created once and reused; each purchase request points them at the pack
     * being bought.
     */
    private MyBillingClientStateListener mBillingClientStateListener;

    private MyPurchasesUpdatedListener mPurchasesUpdatedListener;


    private BillingClient mBillingClient;
    /**
     * Main-looper handler used to redraw a row after a reward is granted.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Author author;
    private ImageView profileImage, bgView;
    private TextView designerName;
    private RequestManager glide;

    private AlphaTitleNestedScrollView scrollView;
    private View titleGroup, seatView;

    /**
     * 启动贴图设计师详情页面
     */
    public static void startStickerDesignerActivity(Context context, Author author) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, DesignerActivity.class);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, otherwise
        // Android refuses the start.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The author travels as a Parcelable under this key, and initIntent reads it back under
        // the same key.
        intent.putExtra("type_designer", author);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.translate));

        setContentView(R.layout.activity_designer);

        glide = Glide.with(this);
        // Order matters here. The author comes from the intent and every later step reads it, and
        // initTitle finds titleGroup before initHeader binds it to the scroll view.
        initIntent();

        initTitle();
        initHeader();
        initView();

        // The cached list is shown first so the page is filled without waiting; refreshStickerData
        // then replaces it with server data.
        readCache();
        refreshStickerData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return from a detail page, the row is redrawn only if that pack's download state
        // changed while the user was away.
        if (mLastClickStickerPack != null) {
            if (mLastClickStickerState != StickerUtil.checkStickerDownloadState(mLastClickStickerPack)) {
                stickerAdapter.updateState(mLastClickStickerPackPosition);
            }
        }
    }

    private void readCache() {
        // The cache key includes the author id, so each designer keeps a separate cached first
        // page, the one refreshStickerData writes.
        String rawResponse = CacheFileUtil.readJson(KiwiApplication.getContext(), "main_sticker_author_list_cache_" + author.getId(), false);

        List<StickerPack> stickers = JsonParserUtils.parseStickerPackList(rawResponse);
        // With no cached packs, the loading spinner keeps running until the network result hides
        // it.
        if (Utils.listIsEmpty(stickers)) {
            return;
        }

        List<StickerPackData> stickerData = StickerUtil.getStickerPackData(stickers);
        // Cached rows go through the same pack-to-row conversion as the network path, so both look
        // alike.
        stickerAdapter.setStickerList(stickerData);
        loadingView.stop();
        loadingView.setVisibility(View.GONE);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(author.getName());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * 点击进入详情页面
     */
    @Override
    public void onItemClick(View view, int position, StickerPackData stickerPackData, int from) {
        if (stickerPackData == null || stickerPackData.getStickerPack() == null || Utils.listIsEmpty(stickerPackData.getStickerPack().getStickers())) {
            return;
        }

        // Only row types 0 and 3 open the detail page, and other types ignore the click. The pack,
        // its position and its download state at this moment are saved so onResume can tell
        // whether the row needs redrawing.
        if (stickerPackData.getType() == 0 || stickerPackData.getType() == 3) {
            StickerDetailActivity.startStickerDetailActivity(this, stickerPackData.getStickerPack(), from);
            mLastClickStickerPack = stickerPackData.getStickerPack();
            mLastClickStickerPackPosition = position;
            mLastClickStickerState = StickerUtil.checkStickerDownloadState(mLastClickStickerPack);
        }
    }

    private void initHeader() {
        profileImage = findViewById(R.id.profile_image);
        bgView = findViewById(R.id.bg);
        designerName = findViewById(R.id.name);
        glide.load(author.getBackground()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(bgView);
        // A fixed query suffix is appended to the avatar URL before loading.
        glide.load(author.getAvatar() + "?imageView2/0/w/200/h/200").into(profileImage);
        designerName.setText(author.getName());

        scrollView = findViewById(R.id.scrollView);
        // The scroll view receives the header background and the title bar, so titleGroup must
        // already have been found by initTitle.
        scrollView.bindView(bgView, titleGroup);

    }

    private void initView() {
        smartRefreshLayout = findViewById(R.id.smart_refresh);
        XBallPulseFooter footer = new XBallPulseFooter(this);

        smartRefreshLayout.setEnableLoadMore(true);
        // Pull-to-refresh is off. Only load-more at the bottom fetches data, and it is switched
        // off once the server reports no next page.
        smartRefreshLayout.setEnableRefresh(false);

        smartRefreshLayout.setEnableHeaderTranslationContent(false);

        footer.setAnimatingColor(getResources().getColor(R.color.kiwi_refresh));
        footer.setBackgroundResource(R.color.index_page_background_color);

        smartRefreshLayout.setRefreshFooter(footer.setSpinnerStyle(SpinnerStyle.Translate));
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMoreStickerData();
            }
        });

        loadingView = findViewById(R.id.loadingView);
        loadingView.setVisibility(View.VISIBLE);
        // The spinner covers the list until readCache or the first network response hides it.
        loadingView.start(-1);

        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setSmoothScrollbarEnabled(true);
        manager.setAutoMeasureEnabled(true);
        recyclerView.setHasFixedSize(true);
        // Nested scrolling is disabled so the list moves with the enclosing scroll view instead of
        // scrolling on its own.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(manager);
        stickerAdapter = new StickerHomeAdapter(this, glide, this, 2);
        stickerAdapter.setOnItemClickListener(this);
        stickerAdapter.setGetButtonClickListener(this);
        recyclerView.setAdapter(stickerAdapter);
    }

    /**
     * Called on both success and failure, so the refresh or load-more indicator is always
     * finished; the work is posted to the handler rather than run inline.
     */
    private void setLoadingStatus(final boolean isRefresh) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isRefresh) {
                    smartRefreshLayout.finishRefresh();
                } else {
                    smartRefreshLayout.finishLoadMore();
                }
            }
        });
    }

    private void initIntent() {
        final Intent intent = getIntent();
        if (intent != null) {
            // Leaves author null when the intent is missing.
            author = intent.getParcelableExtra("type_designer");
        }
    }

    private void refreshStickerData() {
        // Always requests page 1 with 20 packs per page. A non-empty body resets mCurrentPage to
        // 1, overwrites this author's cache, replaces the whole list and sets load-more from the
        // response's next-page flag. An empty body or a failure only finishes the indicator and
        // keeps whatever was shown.
        HttpRequestUtils.requestStickersByAuthor(author.getId(), 20, 1, new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String rawResponse = response.body();
                if (!TextUtils.isEmpty(rawResponse)) {
                    mCurrentPage = 1;
                    CacheFileUtil.writeJson(DesignerActivity.this, rawResponse, "main_sticker_author_list_cache_" + author.getId(), System.currentTimeMillis(), false);
                    List<StickerPack> stickers = JsonParserUtils.parseStickerPackList(rawResponse);
                    List<StickerPackData> stickerData = StickerUtil.getStickerPackData(stickers);
                    stickerAdapter.setStickerList(stickerData);
                    loadingView.stop();
                    loadingView.setVisibility(View.GONE);
                    finishLoadMoreWithNoMoreData(rawResponse);
                }
                setLoadingStatus(true);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                setLoadingStatus(true);
            }
        });
    }

    private void loadMoreStickerData() {
        // Asks for the page after mCurrentPage, and the counter moves only if that page held
        // packs. After page 1, a load fetches page 2, and a non-empty result sets mCurrentPage to
        // 2. An empty result leaves it at 1, so the next load asks for page 2 again.
        HttpRequestUtils.requestStickersByAuthor(author.getId(), 20, mCurrentPage + 1, new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String rawResponse = response.body();
                if (!TextUtils.isEmpty(rawResponse)) {
                    List<StickerPack> stickers = JsonParserUtils.parseStickerPackList(rawResponse);
                    if (!Utils.listIsEmpty(stickers)) {
                        mCurrentPage++;
                    }
                    List<StickerPackData> stickerData = StickerUtil.getStickerPackData(stickers);
                    // New rows are appended to the end of the adapter's list, whereas refresh
                    // replaces the list.
                    stickerAdapter.setStickerListLast(stickerData);

                    finishLoadMoreWithNoMoreData(rawResponse);
                }
                setLoadingStatus(false);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                setLoadingStatus(false);
            }
        });
    }

    private void finishLoadMoreWithNoMoreData(String rawResponse) {
        loadMoreWithNoMoreDataUI(JsonParserUtils.parseHasNext(rawResponse));
    }

    private void loadMoreWithNoMoreDataUI(boolean hasNext) {
        // Load-more stays enabled only while the parsed response says another page exists.
        smartRefreshLayout.setEnableLoadMore(hasNext);
    }

    private void initTitle() {
        initToolbar();
        titleGroup = findViewById(R.id.my_title);
        seatView = findViewById(R.id.line_view);
        ViewGroup.LayoutParams lp = seatView.getLayoutParams();
        // The spacer view takes the status bar's height so the title content starts below the
        // status bar.
        lp.height = ScreenUtil.getStatusBarHeight(this);
        seatView.setLayoutParams(lp);
    }

    private void updateStickerState(StickerPack stickerPack) {
        // Looks up the row by pack id at call time; a pack that is no longer listed gives -1,
        // which is passed to updateState as is.
        final int position = getPosition(stickerPack);
        mHandler.post(() -> stickerAdapter.updateState(position));
    }

    /**
     * Linear search by pack id that skips null entries and entries without a pack. It returns the
     * first match, or -1 for a null pack, an empty list or no match.
     */
    private int getPosition(StickerPack stickerPack) {
        int index = -1;
        if (stickerPack == null) return index;
        List<StickerPackData> datas = stickerAdapter.getStickerData();
        if (Utils.listIsEmpty(datas)) return index;
        for (int i = 0; i < datas.size(); i++) {
            StickerPackData packData = datas.get(i);
            if (packData == null) {
                continue;
            }
            StickerPack pack = packData.getStickerPack();
            if (pack == null) {
                continue;
            }
            if (pack.getId() == stickerPack.getId()) {
                return i;
            }
        }
        return index;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the billing connection and dismisses any open dialogs. The ad listener is detached
        // before the ad is destroyed, so its callbacks no longer refer to this activity.
        closeConnection();
        closeShowBuyStickerDialog();
        closeRewardedAdDialog();
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.setRewardedVideoAdListener(null);
            mRewardedVideoAd.destroy(KiwiApplication.getContext());
        }
    }

    @Override
    public void onButtonClick(final StickerPack pack, int state, final int position) {
        // State 0 asks for confirmation before deleting the pack and redrawing its row. State 3
        // opens the buy dialog with this activity as its listener, so the user's choice returns
        // through onStickerBuyListener or onStickerFreeUnlockListener. States 1 and 2 are only
        // reported.
        if (state == 0) {
            //delete
            DialogUtils.showDeleteStickerDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StickerUtil.deleteSticker(pack.getId());
                    stickerAdapter.updateState(position);
                    StickerReportUtils.reportStickerAction("StickerListDelete", pack, "designer");
                }
            });
        } else if (state == 3) {
            //show buy sticker dialog
            mShowBuyStickerDialog = DialogUtils.showBuyStickerDialog(this, pack, this);
        } else {
            if (state == 2 || state == 1) {
                StickerReportUtils.reportStickerListDownloadButtonClick(pack, "designer");
            }
        }
    }

    @Override
    public void onStickerBuyListener(StickerPack stickerPack) {
        if (stickerPack == null) {
            return;
        }
        buySticker(stickerPack);
    }

    @Override
    public void onStickerFreeUnlockListener(StickerPack stickerPack) {
        if (stickerPack == null) {
            return;
        }
        StickerReportUtils.reportStickerAction("StickerListRewardedClick", stickerPack, "designer");
        // A rewarded ad instance is fetched each time and given a listener tied to this pack.
        // Loading starts before the dialog appears, so the video may already be ready when the
        // user taps unlock.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(KiwiApplication.getContext());
        setAdListener(stickerPack);
        loadRewardedVideoAd();
        showStickerRewardedAdDialog(this, stickerPack);

    }

    private void closeShowBuyStickerDialog() {
        if (mShowBuyStickerDialog != null) {
            mShowBuyStickerDialog.dismiss();
        }
    }

    private void loadRewardedVideoAd() {
        // Skips the request when there is no ad instance or one is already loaded, so repeated
        // unlock taps do not start a second load.
        if (mRewardedVideoAd == null || mRewardedVideoAd.isLoaded()) {
            return;
        }
        mRewardedVideoAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build());
    }

    private void setAdListener(final StickerPack pack) {
        if (mRewardedVideoAd == null) {
            return;
        }
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // A finished load plays the video only if the dialog is still open and the user
                // has already tapped unlock; otherwise the loaded ad waits for the next tap.
                if (mRewardedAdDialogShow && mRewardedAdDialogUnlockClick && mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
                    closeRewardedAdDialog();
                    closeShowBuyStickerDialog();
                    mRewardedVideoAd.show();
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {

            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // The pack id is added to the stored set of ad-unlocked packs and saved before the
                // pack is cached and its row redrawn.
                Set<String> ids = KiwiApplication.getStickerAdWatchs(KiwiApplication.getContext());
                ids.add("" + pack.getId());
                SharedPrefsUtil.setStickerAdSet(KiwiApplication.getContext(), ids);
                reportUserProperties("StickerRewardedAdWatch", pack);
                StickerReportUtils.reportStickerAction("StickerListRewardedSuccess", pack, "designer");

                StickerUtil.cacheStickerPack(KiwiApplication.getContext(), pack, null);

                updateStickerState(pack);

                closeShowBuyStickerDialog();
                closeRewardedAdDialog();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                // A failed load is reported only while the user is waiting in the dialog. The
                // unlock button is re-enabled and the spinner swapped back for the play icon so
                // they can try again.
                if (mRewardedAdDialogShow && mRewardedAdDialogUnlockClick) {
                    Toast.makeText(KiwiApplication.getContext(), getResources().getString(R.string.rewarded_ad_error_tip), Toast.LENGTH_SHORT).show();
                    if (adDialogUnLockBt == null || adDialogLoadView == null || adDialogPlayIcon == null) {
                        return;
                    }
                    adDialogUnLockBt.setEnabled(true);
                    adDialogLoadView.stop();
                    adDialogLoadView.setVisibility(View.GONE);
                    adDialogPlayIcon.setVisibility(View.VISIBLE);
                }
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

    public void showStickerRewardedAdDialog(Activity activity, final StickerPack stickerPack) {
        if (stickerPack == null) {
            return;
        }
        // Each call inflates a new dialog and replaces the stored view fields, so ad callbacks
        // always act on the latest dialog.
        View view = View.inflate(activity, R.layout.dialog_sticker_ad_layout, null);
        TextView stickerName = view.findViewById(R.id.sticker_name);
        stickerName.setText(stickerPack.getName());

        adDialogUnLockBt = view.findViewById(R.id.unlock_bt);

        RoundedImageView stickerIcon = view.findViewById(R.id.sticker_icon);
        Glide.with(activity).load(stickerPack.getIconUrl()).into(stickerIcon);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        mRewardedAdDialog = builder.show();
        // Set right after showing; the dismiss listener below clears it together with the unlock
        // flag.
        mRewardedAdDialogShow = true;

        adDialogLoadView = view.findViewById(R.id.load_view);
        adDialogPlayIcon = view.findViewById(R.id.play_icon);

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeRewardedAdDialog();
            }
        });

        adDialogUnLockBt.setEnabled(true);
        adDialogUnLockBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StickerReportUtils.reportStickerAction("StickerListDialogUnlockClick", stickerPack, "designer");
                // Recorded before the ad check, so a load that finishes later plays the video
                // automatically through onRewardedVideoAdLoaded.
                mRewardedAdDialogUnlockClick = true;
                if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                    // Closing here runs the dismiss listener, which clears both flags after the
                    // video has started.
                    closeRewardedAdDialog();
                } else {
                    loadRewardedVideoAd();
                    adDialogPlayIcon.setVisibility(View.GONE);
                    adDialogLoadView.setVisibility(View.VISIBLE);
                    adDialogLoadView.start();
                    // The button stays disabled until the ad plays or
                    // onRewardedVideoAdFailedToLoad re-enables it.
                    adDialogUnLockBt.setEnabled(false);
                }
            }
        });

        mRewardedAdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing both flags means an ad that finishes loading after the dialog is closed
                // is not played.
                mRewardedAdDialogShow = false;
                mRewardedAdDialogUnlockClick = false;
            }
        });

    }

    private void buySticker(StickerPack pack) {
        StickerReportUtils.reportStickerAction("StickerListBuyClick", pack, "designer");

        // Listeners and client are created lazily once. Both listeners are pointed at the current
        // pack on every call, so a later purchase acts on the pack chosen last.
        if (mPurchasesUpdatedListener == null) {
            mPurchasesUpdatedListener = new MyPurchasesUpdatedListener();
        }
        mPurchasesUpdatedListener.setStickerPack(pack);


        if (mBillingClientStateListener == null) {
            mBillingClientStateListener = new MyBillingClientStateListener();
        }
        mBillingClientStateListener.setStickerPack(pack);

        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(this).setListener(mPurchasesUpdatedListener).build();
        }

        // A ready client starts the purchase at once; otherwise onBillingSetupFinished starts it
        // after the connection succeeds.
        if (mBillingClient.isReady()) {
            pay(this, mBillingClient, pack.getPlayPurchaseId());
        } else {
            mBillingClient.startConnection(mBillingClientStateListener);
        }
    }

    private void pay(Activity activity, BillingClient billingClient, String skuInId) {
        if (billingClient == null || !billingClient.isReady()) {
            return;
        }

        // Buys a one-time in-app product identified by the pack's Play purchase id; nothing
        // happens if the client is not ready.
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSku(skuInId)
                .setType(BillingClient.SkuType.INAPP)
                .build();

        billingClient.launchBillingFlow(activity, flowParams);
    }

    private void closeConnection() {
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
        }
    }


    /**
     * Connection callback that carries the pack chosen in buySticker, so a purchase requested
     * before the client was ready continues once setup succeeds.
     */
    class MyBillingClientStateListener implements BillingClientStateListener {
        private StickerPack mPack;

        public void setStickerPack(StickerPack pack) {
            this.mPack = pack;
        }

        @Override
        public void onBillingSetupFinished(int responseCode) {
            // Only OK continues to the purchase and only ERROR closes the connection; any other
            // response code leaves the client as it is.
            if (responseCode == BillingClient.BillingResponse.OK) {
                // The billing client is ready.
                pay(DesignerActivity.this, mBillingClient, mPack.getPlayPurchaseId());
            } else if (responseCode == BillingClient.BillingResponse.ERROR) {
                closeConnection();
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            // The connection is restarted on the next purchase request
            // through the startConnection() method.
            closeConnection();
        }
    }

    /**
     * Purchase result callback registered on the client; it unlocks only the pack most recently
     * set by buySticker.
     */
    class MyPurchasesUpdatedListener implements PurchasesUpdatedListener {
        private StickerPack mPack;

        public void setStickerPack(StickerPack pack) {
            this.mPack = pack;
        }

        @Override
        public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
            if (responseCode == BillingClient.BillingResponse.OK) {
                if (mPack != null && purchases != null) {
                    // Only a purchase whose SKU equals the pending pack's Play purchase id counts.
                    // The loop stops at the first match, so buySuccess runs at most once per
                    // update.
                    for (Purchase purchase : purchases) {
                        if (purchase != null && !TextUtils.isEmpty(purchase.getSku())
                                && TextUtils.equals(purchase.getSku(), mPack.getPlayPurchaseId())) {
                            buySuccess(mPack);
                            break;
                        }
                    }
                }
            } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
                // Handle an error caused by a user cancelling the purchase flow.
            } else {
                // Any response code other than OK or user-cancelled shows a message that
                // PurchaseUtil maps from the code.
                Toast.makeText(KiwiApplication.getContext(), PurchaseUtil.getErrorMessage(KiwiApplication.getContext(), responseCode), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void buySuccess(StickerPack pack) {
        // Bought packs are stored by Play purchase id, whereas ad unlocks in onRewarded store the
        // pack id. The pack is then cached in the same way as an ad-unlocked one.
        reportUserProperties("StickerBuy", pack);
        Set<String> ids = KiwiApplication.getStickerBuys(KiwiApplication.getContext());
        ids.add(pack.getPlayPurchaseId());
        SharedPrefsUtil.setStickerBuysSet(KiwiApplication.getContext(), ids);


        StickerUtil.cacheStickerPack(KiwiApplication.getContext(), pack, null);

        StickerReportUtils.reportStickerAction("StickerListBuySuccess", pack, "designer");
    }

    private void reportUserProperties(String key, StickerPack pack) {
        // The stored value joins id and name with an underscore; for example, id 12 and name Cats
        // give 12_Cats.
        AnalysisHelper.setUserProperties(KiwiApplication.getContext(), key, pack.getId() + "_" + pack.getName());
    }

}
