/*
 * Renders an ad that the caller has already loaded into a single inflated child layout, either
 * Facebook or AdMob. Every setter starts with clear(), which unregisters any bound Facebook ad and
 * removes the old child, so only one ad is shown and bound at a time. The AdMob setters fill their
 * own icon or logo, then share showAdMobAd for the title, image and call to action. mFacebookAd is
 * the only state kept between calls.
 */
package com.lorvidor.android.keyboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.lorvidor.android.keyboard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a native ad that has already been loaded elsewhere: a Facebook ad or an AdMob app-install
 * or content ad. Each setter replaces what the view showed before. Unlike MelonsAdView it loads
 * nothing itself.
 */
public class AdView extends FrameLayout {
    /**
     * Kept only so clear() can unregister a bound Facebook ad. AdMob ads are not kept.
     */
    private NativeAd mFacebookAd;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFacebookAd(NativeAd nativeAd) {
        clear();
        mFacebookAd = nativeAd;
        // Inflated with attachToRoot false so that this FrameLayout's layout params apply, then
        // added explicitly.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.theme_facebook_ad_item, this, false);
        addView(view);
        ImageView adIcon = view.findViewById(R.id.ad_icon);
        TextView adTitle = view.findViewById(R.id.ad_title);
        MediaView adMedia = view.findViewById(R.id.ad_media);
        TextView btnCta = view.findViewById(R.id.btn_cta);
        TextView adSign = view.findViewById(R.id.ad_sign);
        // Only text is set here. adMedia and adIcon are passed to the SDK below, and this code
        // sets no image on them.
        adTitle.setText(nativeAd.getAdvertiserName());
        btnCta.setText(nativeAd.getAdCallToAction());
        adSign.setText(nativeAd.getSponsoredTranslation());
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(adTitle);
        clickableViews.add(btnCta);
        clickableViews.add(adIcon);
        // Title, call to action and icon are the clickable views. The other parts of the item,
        // such as the sponsored label, are not in the list.
        nativeAd.registerViewForInteraction(view, adMedia, adIcon, clickableViews);
    }

    public void setAppInstallAd(NativeAppInstallAd ad) {
        clear();
        NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(getContext())
                .inflate(R.layout.theme_admob_ad_appinstall_item, this, false);
        ImageView adIcon = adView.findViewById(R.id.ad_icon);
        showImage(adIcon, ad.getIcon());
        // The icon view is registered even when showImage has hidden it, so the SDK still knows
        // that asset view.
        adView.setIconView(adIcon);
        showAdMobAd(adView, ad, ad.getHeadline(), ad.getImages(), ad.getCallToAction());
    }

    public void setAppContentAd(NativeContentAd ad) {
        clear();
        NativeContentAdView adView = (NativeContentAdView) LayoutInflater.from(getContext())
                .inflate(R.layout.theme_admob_ad_content_item, this, false);
        ImageView adLogo = adView.findViewById(R.id.ad_icon);
        showImage(adLogo, ad.getLogo());
        // A content ad shows its logo in the same ad_icon view that the install layout uses for
        // its icon.
        adView.setLogoView(adLogo);
        showAdMobAd(adView, ad, ad.getHeadline(), ad.getImages(), ad.getCallToAction());
    }

    /**
     * Fills in what both AdMob formats show (title, first image, call to action), binds the ad and
     * shows its view.
     */
    private void showAdMobAd(NativeAdView adView, com.google.android.gms.ads.formats.NativeAd ad,
                             CharSequence headline, List<com.google.android.gms.ads.formats.NativeAd.Image> images,
                             CharSequence callToAction) {
        TextView adTitle = adView.findViewById(R.id.ad_title);
        adTitle.setText(headline);
        adView.setHeadlineView(adTitle);
        ImageView adPreview = adView.findViewById(R.id.ad_preview);
        // Only the first image is shown. A null or empty list leaves the preview invisible.
        showImage(adPreview, images == null || images.isEmpty() ? null : images.get(0));
        adView.setImageView(adPreview);
        // The layout's media view is hidden because the still image above is used instead.
        adView.findViewById(R.id.ad_media).setVisibility(View.GONE);
        TextView btnCta = adView.findViewById(R.id.btn_cta);
        btnCta.setText(callToAction);
        adView.setCallToActionView(btnCta);
        // setNativeAd runs after every asset view has been set. addView comes last, so the ad only
        // appears once it is filled.
        adView.setNativeAd(ad);
        addView(adView);
    }

    /**
     * An ad without the image keeps the view's space but shows nothing there.
     */
    private static void showImage(ImageView imageView, com.google.android.gms.ads.formats.NativeAd.Image image) {
        if (image != null) {
            imageView.setImageDrawable(image.getDrawable());
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Removes the ad shown so far; a Facebook ad is unregistered from its views first.
     */
    private void clear() {
        if (mFacebookAd != null) {
            mFacebookAd.unregisterView();
            mFacebookAd = null;
        }
        removeAllViews();
    }
}
