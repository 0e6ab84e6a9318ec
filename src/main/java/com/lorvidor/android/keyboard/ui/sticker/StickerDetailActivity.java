/*
 * Shows one sticker pack's detail screen and lets the user add it, remove it, like it, share it or
 * unlock it. The pack arrives as a parcelable intent extra, and every later step reads it from
 * mStickerPack. On each resume, setButtonState picks the add/remove button look from local install
 * state, subscription status and the locally stored sets of bought and ad-unlocked packs. A locked
 * pack goes through a buy dialog to either Play Billing (buySticker → pay →
 * mPurchasesUpdatedListener) or a rewarded video (showStickerRewardedAdDialog → setAdListener
 * callbacks). Both routes record the unlock in shared preferences and then call downloadSticker.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.listener.OnStickerDialogListener;
import com.lorvidor.android.keyboard.listener.PauseOnFling;
import com.lorvidor.android.keyboard.ui.KeyboardBaseActivity;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.DialogUtils;
import com.lorvidor.android.keyboard.utils.HttpRequestUtils;
import com.lorvidor.android.keyboard.utils.Logger;
import com.lorvidor.android.keyboard.utils.MelonsDialogUtil;
import com.lorvidor.android.keyboard.utils.NetworkUtil;
import com.lorvidor.android.keyboard.utils.PurchaseUtil;
import com.lorvidor.android.keyboard.utils.RemoteConfigHelper;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.lorvidor.android.keyboard.utils.StickerUtil;
import com.lorvidor.android.keyboard.utils.Utils;
import com.lorvidor.android.keyboard.view.CircleImageView;
import com.lorvidor.android.keyboard.view.SmileyLoadingView;
import com.lorvidor.android.keyboard.view.SuspensionScrollView;
import com.lorvidor.android.keyboard.view.roundimage.RoundedImageView;

import java.util.List;
import java.util.Set;

public class StickerDetailActivity extends KeyboardBaseActivity implements Toolbar.OnMenuItemClickListener,
        View.OnClickListener, OnStickerDialogListener,
        StickerDetailAdapter.DetailStickerShareListener, StickerUtil.StickerDownloadListener {

    private final String TAG = StickerDetailActivity.class.getName();

    private GridLayoutManager gridLayoutManager;
    private RecyclerView mRecyclerview;
    private StickerDetailAdapter detailAdapter;
    private RequestManager mGlide;
    private RelativeLayout designerView;
    private TextView authorDescription;
    private TextView authorName;
    private CircleImageView authorHeader;

    /**
     * Read from the intent in initIntent; every method after onCreate assumes it is non-null,
     * because onCreate stops early when it is missing.
     */
    private StickerPack mStickerPack;

    private Context mContext;
    private View mStickerGetBt;
    private TextView mStickerGetBtText;
    private ProgressBar mProgress;
    private FrameLayout mAdGroup;

    /**
     * Only created by initRewardedVideoAd for a locked pack, so it stays null for packs that are
     * installed, free, already unlocked or covered by a subscription.
     */
    private RewardedVideoAd mRewardedVideoAd;
    private AlertDialog mRewardedAdDialog;
    /**
     * True from the moment the unlock dialog is shown until it is dismissed; together with the
     * flag below it decides whether ad load callbacks should act.
     */
    private boolean mRewardedAdDialogShow;
    /**
     * Set when the dialog's unlock button is pressed and cleared on dismiss, so a background
     * preload that finishes never pops the ad up by itself.
     */
    private boolean mRewardedAdDialogUnlockClick;
    private Dialog mShowBuyStickerDialog;
    private SmileyLoadingView adDialogLoadView;
    private ImageView adDialogPlayIcon;
    private View adDialogUnLockBt;


    /**
     * Entry point code passed by the caller; report maps 1 to main, 2 to designer, 3 to local and
     * 4 to banner, and 1 or 2 also changes how the icon URL is built.
     */
    private int mFrom;
    /**
     * Created lazily on the first purchase attempt and reused for later attempts in this screen.
     */
    private BillingClient mBillingClient;
    private TextView mTopDownloadSize;
    private ImageView mTopDownloadIcon;
    private TextView mBottomDownloadText;
    private TextView mBottomLikeText;
    private SuspensionScrollView mScrollView;
    private View mTopScrollHeadView;
    private View mBottomLikeButton;
    private ImageView mBottomLikeIcon;
    private TextView mCopyBottomLikeSize;
    private View mBottomCopyRoot;
    private ProgressBar mTopProgress;
    private ImageView mTopLikeIcon;
    private TextView mTopLikeSize;
    private LottieAnimationView mLikeTopAnimationView;
    private LottieAnimationView mBottomLottieAnimationView;
    private TextView mTopStickerName;
    private ImageView mTopStickerIcon;

    /**
     * Bound to the main looper, so the delayed runnable in downloadSticker can touch views
     * directly.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private View mTopStickerGetBt;
    private TextView mTopStickerGetBtText;

    /**
     * Static launcher; it silently does nothing when either argument is null, and the extra keys
     * must match the ones initIntent reads back.
     */
    public static void startStickerDetailActivity(Context context, StickerPack pack, int from) {
        if (context == null || pack == null) {
            return;
        }

        Intent intent = new Intent(context, StickerDetailActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as the application context.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("stickerFrom", from);
        intent.putExtra("stickerPack", pack);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_detail);
        mGlide = Glide.with(this);
        mContext = getApplicationContext();

        // Must run first, because every init step below dereferences mStickerPack.
        initIntent();

        if (mStickerPack == null) {
            return;
        }

        // The order matters: initView binds the top header and counter views that initHeaderData
        // and initLike write to, and initHeaderData binds the get buttons that setButtonState in
        // onResume changes.
        initAd();

        initToolbar();

        initView();

        initRecyclerview();

        initButton();

        initHeaderData();

        initAuthor();

        initLike();

        report("StickerDetailAll");
    }

    /**
     * Liked state is stored locally per pack id; if it is set, the counters show the server count
     * plus one, because the pack's like count does not include this user's like.
     */
    private void initLike() {
        boolean stickerLiked = StickerUtil.getStickerLiked(mStickerPack.getId());
        if (stickerLiked) {
            setLikeSizeAddOne();
        }
    }

    /**
     * Always computed from the pack's original value, so calling it twice still shows likes + 1;
     * for example 10 likes shows 11, never 12.
     */
    private void setLikeSizeAddOne() {
        String likeSize = String.valueOf(mStickerPack.getLikes() + 1);
        mTopLikeSize.setText(likeSize);
        mBottomLikeText.setText(likeSize);
    }

    /**
     * Same base-plus-one rule as the like counter: a pack with 57 downloads shows 58 after adding.
     */
    private void setDownloadSizeAddOne() {
        String downloadSize = String.valueOf(mStickerPack.getDownloads() + 1);
        mTopDownloadSize.setText(downloadSize);
        mBottomDownloadText.setText(downloadSize);
    }

    /**
     * Fills the large header and the sticky top header with the same name, icon and counts, then
     * builds the tag list.
     */
    private void initHeaderData() {

        ImageView pic = findViewById(R.id.pic);
        TextView name = findViewById(R.id.name);
        name.setText(mStickerPack.getName());
        mTopStickerName.setText(mStickerPack.getName());
        String likeSize = mStickerPack.getLikes() + "";
        mTopLikeSize.setText(likeSize);
        String downloadTextSize = mStickerPack.getDownloads() + "";
        mBottomDownloadText.setText(downloadTextSize);


        mStickerGetBt = findViewById(R.id.sticker_get_bt);
        mStickerGetBtText = findViewById(R.id.sticker_get_bt_text);
        mStickerGetBt.setOnClickListener(this);


        String downloadSize = String.valueOf(mStickerPack.getDownloads());
        mTopDownloadSize.setText(downloadSize);

        // An empty icon URL skips both image loads, so the header images keep whatever the layout
        // provides.
        String iconUrl = mStickerPack.getIconUrl();
        if (!TextUtils.isEmpty(iconUrl)) {
            // Only entries from main (1) and designer (2) get the image query suffix appended;
            // other sources load the URL as given.
            if (mFrom == 1 || mFrom == 2) {
                iconUrl += "?imageView2/0/w/200/h/200";
            }
            mGlide.load(iconUrl).into(pic);
            mGlide.load(iconUrl).into(mTopStickerIcon);
        }

        // With no tags the method returns before the tags RecyclerView gets a layout manager or an
        // adapter.
        if (Utils.listIsEmpty(mStickerPack.getTags())) {
            return;
        }

        RecyclerView tags = findViewById(R.id.tags);
        tags.setNestedScrollingEnabled(false);

        // The flexbox manager lays the tags out in rows that wrap onto new lines, so tags of
        // different lengths flow like text.
        FlexboxLayoutManager manager = new FlexboxLayoutManager(getApplicationContext());
        manager.setFlexDirection(FlexDirection.ROW);
        manager.setFlexWrap(FlexWrap.WRAP);
        manager.setAlignItems(AlignItems.STRETCH);

        tags.setLayoutManager(manager);
        StickerDetailAdapter.TagsAdapter adapter = new StickerDetailAdapter.TagsAdapter(this, mStickerPack.getTags());
        tags.setAdapter(adapter);
    }

    /**
     * Binds the counters, like animations and the sticky top header, whose visibility follows the
     * scroll view's show/hide callbacks.
     */
    private void initView() {
        mTopScrollHeadView = findViewById(R.id.top_head_view);

        mScrollView = findViewById(R.id.scrollView);
        // Each callback returns early when the header is already in the requested state, so
        // repeated scroll events don't reset its visibility.
        mScrollView.addScrollStateListener(new SuspensionScrollView.ScrollStateListener() {
            @Override
            public void showView() {
                if (mTopScrollHeadView.getVisibility() == View.VISIBLE) {
                    return;
                }
                mTopScrollHeadView.setVisibility(View.VISIBLE);
            }

            @Override
            public void goneView() {
                if (View.GONE == mTopScrollHeadView.getVisibility()) {
                    return;
                }
                mTopScrollHeadView.setVisibility(View.GONE);
            }
        });

        mLikeTopAnimationView = findViewById(R.id.like_top_animation_view);
        mBottomCopyRoot = findViewById(R.id.copy_root);
        mCopyBottomLikeSize = findViewById(R.id.copy_bottom_like_size);
        mBottomLottieAnimationView = findViewById(R.id.like_bottom_animation_view);

        mTopLikeIcon = findViewById(R.id.top_like_icon);
        mTopLikeSize = findViewById(R.id.top_like_size);
        mTopDownloadIcon = findViewById(R.id.top_download_icon);
        mTopDownloadSize = findViewById(R.id.top_download_size);

        // The top download icon and its count both act as the add button through onClick.
        mTopDownloadIcon.setOnClickListener(this);
        mTopDownloadSize.setOnClickListener(this);

        mBottomDownloadText = findViewById(R.id.download_size);
        mBottomLikeText = findViewById(R.id.like_size);
        // The like counters start at the raw server value here; initLike may raise them by one
        // afterwards.
        mBottomDownloadText.setText(String.valueOf(mStickerPack.getDownloads()));
        mBottomLikeText.setText(String.valueOf(mStickerPack.getLikes()));
        mCopyBottomLikeSize.setText(String.valueOf(mStickerPack.getLikes()));

        mTopStickerIcon = findViewById(R.id.top_pic);
        mTopStickerName = findViewById(R.id.top_name);

        // The top get button mirrors the bottom one; every state method updates both so they stay
        // in sync.
        mTopStickerGetBt = findViewById(R.id.top_sticker_get_bt);
        mTopStickerGetBtText = findViewById(R.id.top_sticker_get_bt_text);
        mTopProgress = findViewById(R.id.top_progress);

        mTopStickerGetBt.setOnClickListener(this);
    }

    /**
     * The listener is detached before destroy so that no ad callback reaches this finished
     * activity.
     */
    @Override
    protected void onDestroy() {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.setRewardedVideoAdListener(null);
            mRewardedVideoAd.destroy(getApplicationContext());
        }
        super.onDestroy();
        // Ends the billing connection only if one was opened and is still ready.
        closeConnection();
    }

    /**
     * The rewarded ad is resumed together with the activity, and the button and like states are
     * refreshed on every return, because the pack may have been added, removed or unlocked
     * elsewhere.
     */
    @Override
    protected void onResume() {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.resume(getApplicationContext());
        }
        super.onResume();
        setButtonState();
        setLikeButtonState();
    }

    /**
     * The rewarded ad is paused together with the activity, mirroring onResume.
     */
    @Override
    protected void onPause() {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.pause(getApplicationContext());
        }
        super.onPause();
    }

    /**
     * Subscribers get no banner area; everyone else gets the ad layout inflated into the
     * container.
     */
    private void initAd() {
        initRewardedVideoAd();
        mAdGroup = findViewById(R.id.ad_group);
        if (PurchaseUtil.isSubscribed(this)) {
            mAdGroup.setVisibility(View.GONE);
        } else {
            mAdGroup.setVisibility(View.VISIBLE);
            View adView = View.inflate(this, R.layout.sticker_detail_ad_view, null);
            // Clearing the container first stops a second call from stacking a duplicate ad view.
            mAdGroup.removeAllViews();
            mAdGroup.addView(adView);
        }
    }

    /**
     * Creates the rewarded video object only for a pack that could still need unlocking; any early
     * return leaves mRewardedVideoAd null for the whole screen.
     */
    private void initRewardedVideoAd() {
        if (mStickerPack == null) {
            return;
        }
        // Already installed, so nothing is left to unlock.
        if (StickerUtil.stickerExistence(this, mStickerPack.getId())) {
            return;
        }
        if (PurchaseUtil.isSubscribed(getApplicationContext())) {
            return;
        }

        // Watched packs are keyed by their numeric id as a string, and bought packs by their Play
        // purchase id; onRewarded and buySuccess must write the same key forms.
        Set<String> buys = KiwiApplication.getStickerBuys(this);
        Set<String> watchs = KiwiApplication.getStickerAdWatchs(this);

        if (mStickerPack.isFree() ||
                watchs.contains("" + mStickerPack.getId()) ||
                buys.contains(mStickerPack.getPlayPurchaseId())) {
            return;
        }

        // A remote config flag decides whether the video is preloaded as the screen opens;
        // otherwise loading waits until the user asks to unlock.
        boolean unLockTag = RemoteConfigHelper.getRemoteConfigBool("first_load_sticker_rewarded_ad");
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getApplicationContext());
        setAdListener();
        if (unLockTag) {
            loadRewardedVideoAd();
        }
    }

    /**
     * Dismisses the buy dialog that stateButtonClick opened for a locked pack, if it is still on
     * screen.
     */
    private void closeBuyStickerDialog() {
        if (mShowBuyStickerDialog != null && mShowBuyStickerDialog.isShowing()) {
            mShowBuyStickerDialog.dismiss();
        }
    }

    /**
     * Dismissing also fires the dismiss listener set in showStickerRewardedAdDialog, which clears
     * both rewarded-ad flags.
     */
    private void closeRewardedAdDialog() {
        if (mRewardedAdDialog != null && mRewardedAdDialog.isShowing()) {
            mRewardedAdDialog.dismiss();
        }
    }

    /**
     * Returns without a request when there is no ad object or one is already loaded, so it can be
     * called freely from several places.
     */
    private void loadRewardedVideoAd() {
        if (mRewardedVideoAd == null || mRewardedVideoAd.isLoaded()) {
            return;
        }

        Bundle extras = new Bundle();
        // The "npa" extra set to "1" asks the Mobile Ads SDK for non-personalized ads when
        // analysis consent says personalization is not allowed.
        if (!AnalysisHelper.shouldPersonalized(this)) {
            extras.putString("npa", "1");
        }
        mRewardedVideoAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build());
    }

    /**
     * A missing intent leaves mStickerPack null, which makes onCreate stop right after this call.
     */
    private void initIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        mStickerPack = intent.getParcelableExtra("stickerPack");
        // Defaults to 0 when absent, which report maps to an empty source string.
        mFrom = intent.getIntExtra("stickerFrom", 0);
    }

    /**
     * Both the navigation arrow and the up action finish the screen; menu clicks go to
     * onMenuItemClick.
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.sticker);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toolbar.setOnMenuItemClickListener(this);
    }

    /**
     * The bottom like button gets no listener here; likeButtonUnSelect attaches it when the pack
     * is not yet liked.
     */
    private void initButton() {
        mProgress = findViewById(R.id.progress);
        findViewById(R.id.bottom_download_bt).setOnClickListener(this);
        findViewById(R.id.bottom_share_bt).setOnClickListener(this);
        mBottomLikeButton = findViewById(R.id.bottom_like_bt);
        mBottomLikeIcon = findViewById(R.id.bottom_like_icon);
    }


    /**
     * The checks run in priority order: installed, then subscribed, then free/watched/bought, then
     * locked; the first match wins.
     */
    private void setButtonState() {
        if (StickerUtil.stickerExistence(this, mStickerPack.getId())) {
            setDeleteState();
            return;
        }

        // Subscribers can add any pack, so they see the same download look without an unlock step.
        if (PurchaseUtil.isSubscribed(getApplicationContext())) {
            setVipDonwloadState();
            report("StickerDetailNoDown");
            return;
        }

        Set<String> buys = KiwiApplication.getStickerBuys(this);
        Set<String> watchs = KiwiApplication.getStickerAdWatchs(this);

        if (mStickerPack.isFree() ||
                watchs.contains("" + mStickerPack.getId()) ||
                buys.contains(mStickerPack.getPlayPurchaseId())) {
            setDonwloadState();
            report("StickerDetailNoDown");
            return;
        }

        // Locked packs currently get the same look as downloadable ones; the difference appears
        // only when stateButtonClick opens the buy dialog.
        setBuyState();
    }

    /**
     * Every analytics event carries the pack as "id_name" and the entry source derived from mFrom.
     */
    private void report(String event) {
        String from = "";
        if (mFrom == 1) {
            from = "main";
        } else if (mFrom == 3) {
            from = "local";
        } else if (mFrom == 2) {
            from = "designer";
        } else if (mFrom == 4) {
            from = "banner";
        }

        Bundle params = new Bundle();
        params.putString("StickerDetailName", mStickerPack.getId() + "_" + mStickerPack.getName());
        params.putString("StickerDetailFrom", from);
        AnalysisHelper.onEvent(this, event, params);
    }

    /**
     * Records the pack as "id_name" under the given user property key, so a later value replaces
     * an earlier one.
     */
    private void reportUserProperties(String key) {
        AnalysisHelper.setUserProperties(getApplicationContext(), key, mStickerPack.getId() + "_" + mStickerPack.getName());
    }

    /**
     * Stickers are shown in three columns.
     */
    private void initRecyclerview() {
        mRecyclerview = findViewById(R.id.sticker_detail_recyclerview);
        // Nested scrolling is off so that the outer scroll view handles all scrolling and the
        // sticky header callbacks keep firing.
        mRecyclerview.setNestedScrollingEnabled(false);
        gridLayoutManager = new GridLayoutManager(this, 3);
        mRecyclerview.setLayoutManager(gridLayoutManager);

        detailAdapter = new StickerDetailAdapter(this, mGlide, mStickerPack, mFrom);
        detailAdapter.setDetailStickerShareListener(this);
        mRecyclerview.setAdapter(detailAdapter);

        // The scroll listener receives the same Glide request manager that the adapter loads
        // images with.
        mRecyclerview.addOnScrollListener(new PauseOnFling(mGlide));
    }

    /**
     * When the pack says not to show its author, the whole author block is hidden and is not
     * clickable.
     */
    private void initAuthor() {
        authorHeader = findViewById(R.id.profile_image);
        authorName = findViewById(R.id.auther_name);
        authorDescription = findViewById(R.id.auther_description);
        designerView = findViewById(R.id.auther_view);

        if (!mStickerPack.isShowAuthor()) {
            designerView.setVisibility(View.GONE);
            return;
        }

        // The block stays clickable even if getAuthor returns null; startStickerDesignerActivity
        // then does nothing.
        designerView.setOnClickListener(this);
        Author author = mStickerPack.getAuthor();
        if (author != null) {
            authorName.setText(author.getName());
            authorDescription.setText(author.getDescription());

            // The avatar is loaded as a bitmap into a custom target because CircleImageView takes
            // it through setImageBitmap.
            mGlide.asBitmap().load(author.getAvatar() + "?imageView2/0/w/200/h/200").into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(final Bitmap bm, Transition<? super Bitmap> transition) {
                    authorHeader.setImageBitmap(bm);
                }
            });
        }
    }

    /**
     * Installed state: hides both progress bars and shows both buttons with the "added" text,
     * background and color.
     */
    private void setDeleteState() {
        mProgress.setVisibility(View.GONE);
        mTopProgress.setVisibility(View.GONE);
        mStickerGetBt.setVisibility(View.VISIBLE);
        mTopStickerGetBt.setVisibility(View.VISIBLE);
        mStickerGetBtText.setText(R.string.sticker_added_text);
        mTopStickerGetBtText.setText(R.string.sticker_added_text);
        mStickerGetBt.setBackground(mContext.getResources().getDrawable(R.drawable.home_sticker_added));
        mTopStickerGetBt.setBackground(mContext.getResources().getDrawable(R.drawable.home_sticker_added));

        mStickerGetBtText.setTextColor(mContext.getResources().getColor(R.color.sticker_added_color));
        mTopStickerGetBtText.setTextColor(mContext.getResources().getColor(R.color.sticker_added_color));
    }

    /**
     * Addable state: both buttons are shown in white on the action background, with a wording that
     * a remote config flag chooses.
     */
    private void setDonwloadState() {
        mProgress.setVisibility(View.GONE);
        mTopProgress.setVisibility(View.GONE);
        mStickerGetBt.setVisibility(View.VISIBLE);
        mTopStickerGetBt.setVisibility(View.VISIBLE);

        boolean textAdd = RemoteConfigHelper.getRemoteConfigBool("sticker_add_text_flag");
        if (textAdd) {
            mStickerGetBtText.setText(getString(R.string.sticker_add_text));
            mTopStickerGetBtText.setText(getString(R.string.sticker_add_text));
        } else {
            mStickerGetBtText.setText(getString(R.string.sticker_get_text));
            mTopStickerGetBtText.setText(getString(R.string.sticker_get_text));
        }

        mStickerGetBt.setBackground(mContext.getResources().getDrawable(R.drawable.constacts_btn_selector));
        mTopStickerGetBt.setBackground(mContext.getResources().getDrawable(R.drawable.constacts_btn_selector));

        mStickerGetBtText.setTextColor(Color.WHITE);
        mTopStickerGetBtText.setTextColor(Color.WHITE);
    }

    /**
     * Subscribers currently see exactly the same button as the plain download state.
     */
    private void setVipDonwloadState() {
        setDonwloadState();
    }

    private void setBuyState() {
        setDonwloadState();
    }

    /**
     * The bottom button stays INVISIBLE so it keeps its layout space under the progress bar, while
     * the top button is removed entirely.
     */
    private void setDownloadingState() {
        mStickerGetBt.setVisibility(View.INVISIBLE);
        mProgress.setVisibility(View.VISIBLE);
        mTopStickerGetBt.setVisibility(View.GONE);
        mTopProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Several controls share handlers: all add/download controls go to stateButtonClick, and the
     * two top like views go to topLikeClick.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_download_bt:
            case R.id.top_download_icon:
            case R.id.top_download_size:
                stateButtonClick();
                break;
            case R.id.sticker_get_bt:
            case R.id.top_sticker_get_bt:
                stateButtonClick();
                break;
            case R.id.bottom_share_bt:
                share();
                break;
            case R.id.auther_view:
                startStickerDesignerActivity();
                report("StickerDetailAv");
                break;
            case R.id.bottom_like_bt:
                bottomLikeClick();
                break;
            case R.id.top_like_icon:
            case R.id.top_like_size:
                topLikeClick();
            default:
                break;
        }
    }

    /**
     * The state comes from StickerUtil rather than from setButtonState, so the click acts on the
     * current stored state even if the button look is stale.
     */
    private void stateButtonClick() {
        int state = StickerUtil.checkStickerDownloadState(mStickerPack);
        switch (state) {
            // already added
            case 0:
                showDeleteStickerDialog();
                break;
            // free or vip download
            case 1:
            case 2:
                downloadSticker();
                break;
            // locked, needs purchase or rewarded ad
            case 3:
                // This activity is passed as the listener, so the dialog's buy and free-unlock
                // choices come back to onStickerBuyListener and onStickerFreeUnlockListener.
                mShowBuyStickerDialog = DialogUtils.showBuyStickerDialog(this, mStickerPack, this);
                break;
            default:
                break;
        }
    }

    /**
     * With no network the click is ignored entirely: no animation, no local like and no request.
     */
    private void bottomLikeClick() {
        boolean networkUp = NetworkUtil.isNetworkUp(KiwiApplication.getContext());
        if (!networkUp) {
            return;
        }

        // Shows the overlay that holds the like animation and hides it again when the animation
        // ends.
        mBottomCopyRoot.setVisibility(View.VISIBLE);
        mBottomLottieAnimationView.playAnimation();
        // A new listener is added on each click; in practice a click happens only once, because
        // likeButtonSelect removes the click listeners.
        mBottomLottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mBottomCopyRoot.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        likeButtonSelect();
        likeClick();
    }

    /**
     * Same flow as bottomLikeClick, but it plays the top animation view.
     */
    private void topLikeClick() {
        boolean networkUp = NetworkUtil.isNetworkUp(KiwiApplication.getContext());
        if (!networkUp) {
            return;
        }

        mLikeTopAnimationView.setVisibility(View.VISIBLE);
        mLikeTopAnimationView.playAnimation();
        mLikeTopAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mLikeTopAnimationView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        likeButtonSelect();
        likeClick();
    }

    /**
     * Marks the pack as liked locally before the server request, so the like count and the
     * selected look stay in place even if the request fails.
     */
    public void likeClick() {
        StickerUtil.setStickerLiked(mStickerPack.getId());
        setLikeSizeAddOne();
        HttpRequestUtils.requestLikeSticker(mStickerPack.getId());
        likeButtonSelect();
        report("StickerDetailLike");
    }

    @Override
    public void onStickerBuyListener(StickerPack stickerPack) {
        buySticker();
    }

    /**
     * The load is started before the dialog is shown, so a video may already be ready when the
     * user presses unlock.
     */
    @Override
    public void onStickerFreeUnlockListener(StickerPack stickerPack) {
        report("StickerDetailRewardedClick");
        loadRewardedVideoAd();
        showStickerRewardedAdDialog(this, mStickerPack);
    }

    /**
     * Shares a single sticker from the grid; the adapter supplies the sticker and its URL, and
     * nothing happens when either is missing.
     */
    @Override
    public void onDetailStickerShare(Sticker sticker, String url) {
        if (sticker == null || TextUtils.isEmpty(url)) {
            return;
        }
        // sticker share
        Bundle bundle = new Bundle();
        bundle.putString("DetailShareStickerPackName", mStickerPack.getId() + "_" + mStickerPack.getName());
        bundle.putString("DetailShareStickerName", sticker.getId() + "_" + sticker.getName());
        MelonsDialogUtil.showStickerShareDialog(this, url, bundle);
    }

    /**
     * Builds the unlock dialog and keeps its button, spinner and play icon in fields so the ad
     * callbacks can reset them later.
     */
    public void showStickerRewardedAdDialog(Activity context, StickerPack stickerPack) {
        if (stickerPack == null) {
            return;
        }

        View view = View.inflate(context, R.layout.dialog_sticker_ad_layout, null);
        TextView name = view.findViewById(R.id.sticker_name);
        name.setText(stickerPack.getName());

        adDialogUnLockBt = view.findViewById(R.id.unlock_bt);

        RoundedImageView icon = view.findViewById(R.id.sticker_icon);
        Glide.with(context).load(stickerPack.getIconUrl()).into(icon);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setView(view);

        // builder.show() both creates and displays the dialog, so mRewardedAdDialogShow is set
        // only once it is on screen.
        mRewardedAdDialog = builder.show();
        mRewardedAdDialogShow = true;

        adDialogLoadView = view.findViewById(R.id.load_view);
        adDialogPlayIcon = view.findViewById(R.id.play_icon);

        View close = view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeRewardedAdDialog();
            }
        });

        // Re-enabled on each new dialog because a previous load attempt may have disabled the
        // button.
        adDialogUnLockBt.setEnabled(true);
        adDialogUnLockBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("StickerDialogUnlockClick");
                mRewardedAdDialogUnlockClick = true;
                // A ready video is shown at once; otherwise a load starts and the dialog switches
                // to a spinner until onRewardedVideoAdLoaded or onRewardedVideoAdFailedToLoad
                // answers.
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

        // Clearing both flags on dismiss stops a load that finishes later from showing the video.
        mRewardedAdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mRewardedAdDialogShow = false;
                mRewardedAdDialogUnlockClick = false;
            }
        });
    }

    /**
     * All unlock outcomes flow through these callbacks; only onRewarded, the load failure and the
     * load success do any work.
     */
    private void setAdListener() {
        if (mRewardedVideoAd == null) {
            return;
        }

        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewarded(RewardItem rewardItem) {
                // Adds this pack's id to the stored watch set, so setButtonState and
                // initRewardedVideoAd treat it as unlocked from now on.
                Set<String> watchs = KiwiApplication.getStickerAdWatchs(StickerDetailActivity.this);
                watchs.add("" + mStickerPack.getId());
                SharedPrefsUtil.setStickerAdSet(StickerDetailActivity.this, watchs);
                reportUserProperties("StickerRewardedAdWatch");
                report("StickerDetailRewardedSuccess");
                // Starts adding the pack right away, then closes both the unlock dialog and the
                // buy dialog.
                downloadSticker();
                closeRewardedAdDialog();
                closeBuyStickerDialog();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdClosed() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                // Load failures matter only while the user is waiting in the dialog; a failed
                // background preload is silent.
                if (mRewardedAdDialogShow && mRewardedAdDialogUnlockClick) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.rewarded_ad_error_tip), Toast.LENGTH_SHORT).show();
                    setBuyState();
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
                // Shows the video only for a load the user asked for through the unlock button,
                // and closes the dialog before showing it.
                if (mRewardedAdDialogShow && mRewardedAdDialogUnlockClick) {
                    if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
                        closeRewardedAdDialog();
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

    /**
     * The billing client is built once and reused; when it is not connected yet, the purchase
     * continues in onBillingSetupFinished after the connection opens.
     */
    private void buySticker() {
        report("StickerDetailBuyClick");
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(this).setListener(mPurchasesUpdatedListener).build();
        }

        if (mBillingClient.isReady()) {
            pay(StickerDetailActivity.this, mBillingClient, mStickerPack.getPlayPurchaseId());
        } else {
            mBillingClient.startConnection(mBillingClientStateListener);
        }
    }

    /**
     * Called from onDestroy, from a billing setup error and on disconnect; a client that is not
     * ready is left alone.
     */
    private void closeConnection() {
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
        }
    }


    /**
     * Receives purchase results from the billing flow started in pay.
     */
    PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
            Logger.e(TAG, "onPurchasesUpdated() responseCode:" + responseCode);
            // Any OK response counts as buying this screen's pack, whatever the purchases list
            // holds.
            if (responseCode == BillingClient.BillingResponse.OK) {
                buySuccess();
            } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
                // cancelled by the user, nothing to show
            } else {
                // Handle any other error codes.
                Toast.makeText(getApplicationContext(), PurchaseUtil.getErrorMessage(getApplicationContext(), responseCode), Toast.LENGTH_SHORT).show();
            }
        }
    };


    /**
     * Continues the purchase once the connection started in buySticker is ready.
     */
    BillingClientStateListener mBillingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
            Logger.e(TAG, "onBillingSetupFinished() billingResponseCode:" + billingResponseCode);
            // Connection success goes straight into the billing flow, so the user does not have to
            // press buy a second time.
            if (billingResponseCode == BillingClient.BillingResponse.OK) {
                pay(StickerDetailActivity.this, mBillingClient, mStickerPack.getPlayPurchaseId());
            } else if (billingResponseCode == BillingClient.BillingResponse.ERROR) {
                closeConnection();
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            closeConnection();
        }
    };

    /**
     * Runs an in-app (one-time) purchase flow for the given product id; it does nothing when the
     * client is missing or not connected.
     */
    private void pay(Activity activity, BillingClient mBillingClient, String productId) {
        if (mBillingClient == null || !mBillingClient.isReady()) {
            return;
        }

        BillingFlowParams params = BillingFlowParams
                .newBuilder()
                .setSku(productId)
                .setType(BillingClient.SkuType.INAPP)
                .build();
        mBillingClient.launchBillingFlow(activity, params);
    }

    /**
     * Stores the purchase id in the bought set, which setButtonState and initRewardedVideoAd
     * check, then adds the pack.
     */
    private void buySuccess() {
        reportUserProperties("StickerBuy");
        Set<String> buys = KiwiApplication.getStickerBuys(this);
        buys.add(mStickerPack.getPlayPurchaseId());
        SharedPrefsUtil.setStickerBuysSet(this, buys);
        downloadSticker();
        report("StickerDetailBuySuccess");
    }

    /**
     * The pack is removed only when the dialog's click listener fires.
     */
    private void showDeleteStickerDialog() {
        DialogUtils.showDeleteStickerDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteSticker();
                report("StickerDetailDelete");
            }
        });
    }

    /**
     * After removal the button returns to the download look; the bought and watched sets are not
     * touched, so the pack stays unlocked.
     */
    private void deleteSticker() {
        StickerUtil.deleteSticker(mStickerPack.getId());
        if (PurchaseUtil.isSubscribed(getApplicationContext())) {
            setVipDonwloadState();
        } else {
            setDonwloadState();
        }
        report("StickerDetailDelete");
    }

    /**
     * Switches both buttons to progress bars and starts caching the pack with no callback.
     */
    private void downloadSticker() {
        setDownloadingState();
        StickerUtil.cacheStickerPack(this, mStickerPack, null);

        // show the added state after a fixed delay instead of waiting for a callback
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main looper 2000 ms after the click.
                setDownloadSizeAddOne();
                setDeleteState();
            }
        }, 2000);

        report("StickerDetailDown");
        reportUserProperties("StickerDownload");
    }

    /**
     * Called on every resume so that the like look matches the stored liked flag.
     */
    private void setLikeButtonState() {
        boolean stickerLiked = StickerUtil.getStickerLiked(mStickerPack.getId());
        if (stickerLiked) {
            likeButtonSelect();
        } else {
            likeButtonUnSelect();
        }
    }

    /**
     * Besides recoloring, it removes the like click listeners, so a liked pack cannot be liked
     * again on this screen.
     */
    private void likeButtonSelect() {
        int selectedColor = mContext.getResources().getColor(R.color.sticker_like_click_color);
        Drawable selectedDrawable = mContext.getResources().getDrawable(R.drawable.sticker_like_selected);

        mTopLikeSize.setTextColor(selectedColor);
        mBottomLikeText.setTextColor(selectedColor);

        mTopLikeIcon.setImageDrawable(selectedDrawable);
        mBottomLikeIcon.setImageDrawable(selectedDrawable);

        mBottomLikeButton.setOnClickListener(null);
        mTopLikeSize.setOnClickListener(null);
        mTopLikeIcon.setOnClickListener(null);
    }

    /**
     * Restores the unliked look and attaches this activity as the click listener for all three
     * like controls.
     */
    private void likeButtonUnSelect() {
        int unSelectedColor = mContext.getResources().getColor(R.color.index_tab_unselect_color);
        Drawable unselectedDrawable = mContext.getResources().getDrawable(R.drawable.sticker_like_normal);

        mTopLikeIcon.setImageDrawable(unselectedDrawable);
        mBottomLikeIcon.setImageDrawable(unselectedDrawable);

        mTopLikeSize.setTextColor(unSelectedColor);
        mBottomLikeText.setTextColor(unSelectedColor);

        mBottomLikeButton.setOnClickListener(this);
        mTopLikeSize.setOnClickListener(this);
        mTopLikeIcon.setOnClickListener(this);
    }

    /**
     * Needs a non-null author; without one the designer screen is not opened.
     */
    private void startStickerDesignerActivity() {
        Author author = mStickerPack.getAuthor();
        if (author == null) {
            return;
        }

        DesignerActivity.startStickerDesignerActivity(this, author);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sticker_menu, menu);
        return true;
    }

    /**
     * Every menu item, whatever its id, triggers a share of the pack link.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        share();
        return true;
    }

    /**
     * Shares a text link built from the pack id through the system chooser; the share event is
     * logged only after the chooser starts.
     */
    private void share() {
        try {
            String shareText = String.format(getResources().getString(R.string.sticker_share_con),
                    "http://api.appshare.example/stickerpack/" + mStickerPack.getId() + "/share/");
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.melons_share));
            share.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(share, getString(R.string.melons_share)));
            AnalysisHelper.onEvent(this, "StickerDetailShareClick");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
