/*
 * Shows one native ad inside a FrameLayout, and starts loading it as soon as the view is
 * constructed. When the view's tag holds a placement id, a Facebook NativeAd is loaded and, on
 * success, bound to an inflated item layout. On error, or when no tag is set, it falls back to an
 * AdMob AdLoader. That loader hands app-install or content ads to static listeners, and each
 * listener calls the matching render method, which replaces this view's children with a filled ad
 * view. The adId and isMediaClick attributes read from XML choose the AdMob unit and the Facebook
 * click targets, and the media height computed in the constructor reaches only the app-install
 * path.
 */
package com.lorvidor.android.keyboard.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.Logger;
import com.lorvidor.android.keyboard.utils.PlaceHolderUtils;
import com.lorvidor.android.keyboard.utils.RemoteConfigHelper;
import com.lorvidor.android.keyboard.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class MelonsAdView extends FrameLayout {
    /**
     * AdMob ad unit id read from the first styleable attribute. When it is empty, initAdmobAdView
     * replaces it with a string resource, and that value is kept for later loads.
     */
    private String adId;
    /**
     * Media height in pixels for app-install ads, fixed once in the constructor from the screen
     * width.
     */
    private int height;
    /**
     * Facebook ad being loaded or shown; it is set only when the tag holds a placement id.
     */
    private NativeAd nativeAd;
    /**
     * When true, the Facebook media view is also registered as a click target. It is read from the
     * second styleable attribute and defaults to false.
     */
    private boolean isMediaClick;

    public MelonsAdView(Context context) {
        this(context, null);
    }

    public MelonsAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MelonsAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read before initView because the ad request uses adId and isMediaClick
        // straight away; the array is recycled once both values are copied out.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MelonsAdView, defStyleAttr, 0);
        adId = ta.getString(0);
        isMediaClick = ta.getBoolean(1, false);
        ta.recycle();
        // Screen width less two 9dp margins, scaled by 628/1024 with integer division. For
        // example, a width of 1080 px and a dip2px result of 27 give (1080 - 54) * 628 / 1024 =
        // 629 px.
        height = (getResources().getDisplayMetrics().widthPixels
                - ScreenUtil.dip2px(context, 9.0F) * 2) * 628 / 1024;
        initView(context);
    }

    private void initView(Context context) {
        showNativeAd(context);
    }

    /**
     * Chooses the ad source from the view's tag, which a layout can set through android:tag and
     * which the base View constructor has already applied by now. An empty or absent tag goes
     * straight to AdMob; otherwise the Facebook request runs and its listener decides what happens
     * next.
     */
    private void showNativeAd(Context context) {
        String placementId = (String) getTag();
        if (TextUtils.isEmpty(placementId)) {
            initAdmobAdView(this, context);
        } else {
            nativeAd = new NativeAd(context, placementId);
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Logger.e("AD", "onError:" + adError.getErrorMessage());
                    // Clears anything already added so the AdMob fallback starts from an empty
                    // container.
                    removeAllViews();
                    initAdmobAdView(MelonsAdView.this, context);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Logger.e("AD", "onAdLoaded");
                    // Binding waits for a successful load because the advertiser name, call to
                    // action and other assets are read from nativeAd.
                    loadFacebookAdView(MelonsAdView.this, context);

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
            // Asynchronous; the outcome arrives through the listener above.
            nativeAd.loadAd();
        }
    }

    /**
     * Inflates the Facebook item layout, fills its text fields from nativeAd, adds the AdChoices
     * badge and registers the views for impressions and clicks. It relies on nativeAd having
     * finished loading.
     */
    private void loadFacebookAdView(ViewGroup parent, Context context) {
        if (nativeAd != null) {
            // Drops any earlier view registration before the new one is made in the last step.
            nativeAd.unregisterView();
        }
        View view = LayoutInflater.from(context).inflate(com.lorvidor.android.keyboard.R.layout.theme_facebook_ad_item, parent, false);
        // The item must be attached before the AdChoices container lookup below, which searches
        // this view's hierarchy rather than the inflated item.
        parent.addView(view);
        ImageView adIcon = view.findViewById(com.lorvidor.android.keyboard.R.id.ad_icon);
        TextView adTitle = view.findViewById(com.lorvidor.android.keyboard.R.id.ad_title);
        MediaView adMedia = view.findViewById(com.lorvidor.android.keyboard.R.id.ad_media);
        TextView btnCta = view.findViewById(com.lorvidor.android.keyboard.R.id.btn_cta);
        adTitle.setText(nativeAd.getAdvertiserName());
        btnCta.setText(nativeAd.getAdCallToAction());
        TextView adSign = view.findViewById(com.lorvidor.android.keyboard.R.id.ad_sign);
        adSign.setText(nativeAd.getSponsoredTranslation());
        LinearLayout adChoicesContainer = findViewById(com.lorvidor.android.keyboard.R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
        adChoicesContainer.addView(adChoicesView);
        // Title, call-to-action button and icon are always clickable; the media view joins them
        // only when isMediaClick is set.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(adTitle);
        if (isMediaClick) {
            clickableViews.add(adMedia);
        }
        clickableViews.add(btnCta);
        clickableViews.add(adIcon);
        // Registers the whole parent together with the media and icon views, so the ad library
        // fills those views and tracks taps on the listed ones.
        nativeAd.registerViewForInteraction(parent, adMedia, adIcon, clickableViews);
    }

    /**
     * Builds and starts an AdMob native request that accepts both app-install and content formats;
     * whichever format arrives is rendered into parent by its listener. The ad unit comes from
     * adId, or, when that is empty, from one of two string resources chosen by the remote-config
     * new-user check.
     */
    private void initAdmobAdView(ViewGroup parent, Context context) {
        boolean isNewUser = RemoteConfigHelper.isNewUser(context, "admob_ad_new_user_term");
        if (TextUtils.isEmpty(adId)) {
            adId = isNewUser ? context.getString(com.lorvidor.android.keyboard.R.string.admob_theme_new_user_feed_id) : context.getString(com.lorvidor.android.keyboard.R.string.admob_theme_feed_id);
        }
        // Video ads start muted. Multiple images are requested, and the AdChoices badge is placed
        // top right.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        // The loader gets the application context, while the listeners keep the view's own context
        // for inflating layouts.
        AdLoader adLoader = new AdLoader.Builder(context.getApplicationContext(), adId)
                .forAppInstallAd(new AppInstallAdLoadedListener(context, parent, height))
                .forContentAd(new ContentAdLoadedListener(context, parent))
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                        .setRequestMultipleImages(true)
                        .setVideoOptions(videoOptions)
                        .build()).build();
        Bundle extras = new Bundle();
        // When personalization is not allowed, the npa extra asks AdMob for non-personalized ads;
        // otherwise the extras bundle stays empty.
        if (!AnalysisHelper.shouldPersonalized(context)) {
            extras.putString("npa", "1");
        }
        adLoader.loadAd(new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build());
    }

    /**
     * Forwards a loaded content ad to renderNativeContentAdView with the context and container
     * captured at request time. No height is passed, so content media keep the size set in their
     * layout.
     */
    private static class ContentAdLoadedListener implements NativeContentAd.OnContentAdLoadedListener {
        Context context;
        ViewGroup parent;

        public ContentAdLoadedListener(Context context, ViewGroup parent) {
            this.context = context;
            this.parent = parent;
        }

        @Override
        public void onContentAdLoaded(NativeContentAd contentAd) {
            renderNativeContentAdView(context, parent, contentAd);
        }
    }

    /**
     * Works like the content listener but also carries the computed media height, which
     * renderNativeAppInstallAdView applies to whichever media view it shows.
     */
    private static class AppInstallAdLoadedListener implements NativeAppInstallAd.OnAppInstallAdLoadedListener {
        Context context;
        ViewGroup parent;
        int height;

        public AppInstallAdLoadedListener(Context context, ViewGroup parent, int height) {
            this.context = context;
            this.parent = parent;
            this.height = height;
        }

        @Override
        public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
            renderNativeAppInstallAdView(context, parent, nativeAppInstallAd, height);
        }
    }

    /**
     * Replaces all children of parent with a freshly inflated app-install ad view. Video ads show
     * the MediaView and hide the preview image. Other ads hide the MediaView and show the first
     * image, or a placeholder when the image list is null or empty. Either way, the visible media
     * view gets the given height.
     */
    private static void renderNativeAppInstallAdView(Context context, ViewGroup parent, NativeAppInstallAd nativeAppInstallAd, int height) {
        parent.removeAllViews();
        // Inflated without a root, so the size attributes on the layout's root are dropped and the
        // addView call at the end applies the parent's defaults.
        NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(context)
                .inflate(com.lorvidor.android.keyboard.R.layout.theme_admob_ad_appinstall_item, null);

        com.google.android.gms.ads.formats.MediaView adMedia = adView.findViewById(com.lorvidor.android.keyboard.R.id.ad_media);
        ImageView adPreview = adView.findViewById(com.lorvidor.android.keyboard.R.id.ad_preview);
        if (nativeAppInstallAd.getVideoController().hasVideoContent()) {
            adPreview.setVisibility(View.GONE);
            adView.setMediaView(adMedia);
            ViewGroup.LayoutParams params = adMedia.getLayoutParams();
            params.height = height;
            adMedia.setLayoutParams(params);
        } else {
            adMedia.setVisibility(View.GONE);
            adView.setImageView(adPreview);
            ViewGroup.LayoutParams params = adPreview.getLayoutParams();
            params.height = height;
            adPreview.setLayoutParams(params);
            List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAppInstallAd.getImages();
            adPreview.setImageDrawable(
                    images != null && images.size() > 0
                            ? images.get(0).getDrawable()
                            : PlaceHolderUtils.getInstance().getPlaceHolder(context, 1));
        }
        TextView adTitle = adView.findViewById(com.lorvidor.android.keyboard.R.id.ad_title);
        adTitle.setText(nativeAppInstallAd.getHeadline());
        adView.setHeadlineView(adTitle);
        ImageView adIcon = adView.findViewById(com.lorvidor.android.keyboard.R.id.ad_icon);
        com.google.android.gms.ads.formats.NativeAd.Image logo = nativeAppInstallAd.getIcon();
        // A missing icon leaves the slot INVISIBLE rather than GONE, so it still takes up its
        // space in the layout.
        if (logo != null) {
            adIcon.setVisibility(View.VISIBLE);
            adIcon.setImageDrawable(logo.getDrawable());
        } else {
            adIcon.setVisibility(View.INVISIBLE);
        }
        adView.setIconView(adIcon);

        TextView btnCta = adView.findViewById(com.lorvidor.android.keyboard.R.id.btn_cta);
        btnCta.setText(nativeAppInstallAd.getCallToAction());
        adView.setCallToActionView(btnCta);

        // Called after every asset view is registered, so the ad is bound to the complete set of
        // views.
        adView.setNativeAd(nativeAppInstallAd);
        parent.addView(adView);
    }

    /**
     * Mirrors the app-install renderer for content ads, with two differences: the media view keeps
     * its layout height, and the ad's logo, not an icon, fills the ad_icon slot and is registered
     * through setLogoView.
     */
    private static void renderNativeContentAdView(Context context, ViewGroup parent, NativeContentAd nativeContentAd) {
        parent.removeAllViews();
        NativeContentAdView adView = (NativeContentAdView) LayoutInflater.from(context)
                .inflate(com.lorvidor.android.keyboard.R.layout.theme_admob_ad_content_item, null);
        com.google.android.gms.ads.formats.MediaView adMedia = adView.findViewById(com.lorvidor.android.keyboard.R.id.ad_media);
        ImageView adPreview = adView.findViewById(com.lorvidor.android.keyboard.R.id.ad_preview);
        if (nativeContentAd.getVideoController().hasVideoContent()) {
            adPreview.setVisibility(View.GONE);
            adView.setMediaView(adMedia);
        } else {
            adMedia.setVisibility(View.GONE);
            adView.setImageView(adPreview);
            List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeContentAd.getImages();
            adPreview.setImageDrawable(
                    images != null && images.size() > 0
                            ? images.get(0).getDrawable()
                            : PlaceHolderUtils.getInstance().getPlaceHolder(context, 1));
        }
        TextView adTitle = adView.findViewById(com.lorvidor.android.keyboard.R.id.ad_title);
        adTitle.setText(nativeContentAd.getHeadline());
        adView.setHeadlineView(adTitle);
        ImageView adLogo = adView.findViewById(com.lorvidor.android.keyboard.R.id.ad_icon);
        com.google.android.gms.ads.formats.NativeAd.Image logo = nativeContentAd.getLogo();
        if (logo != null) {
            adLogo.setVisibility(View.VISIBLE);
            adLogo.setImageDrawable(logo.getDrawable());
        } else {
            adLogo.setVisibility(View.INVISIBLE);
        }
        adView.setLogoView(adLogo);

        TextView btnCta = adView.findViewById(com.lorvidor.android.keyboard.R.id.btn_cta);
        btnCta.setText(nativeContentAd.getCallToAction());
        adView.setCallToActionView(btnCta);

        adView.setNativeAd(nativeContentAd);
        parent.addView(adView);
    }
}
