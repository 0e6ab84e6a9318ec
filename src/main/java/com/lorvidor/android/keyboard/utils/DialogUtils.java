/*
 * Builds and shows the app's dialogs: a theme preview bottom sheet with an apply or download
 * button and an ad, a keyboard text-size panel layered on an anchor window, an animated guide for
 * sorting stickers, a contacts permission prompt, a sticker purchase sheet and a delete
 * confirmation. The class holds no state; each method creates its own dialog and passes clicks to
 * the listener the caller supplies. For ads, the preview sheet tries a Facebook banner first and
 * falls back to initAdmobAdView. That method's loader callbacks hand the native ad to one of two
 * render methods, which replace the container's content.
 */
package com.lorvidor.android.keyboard.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.listener.DownloadButtonListener;
import com.lorvidor.android.keyboard.listener.OnKeyboardTextSizeChangeListener;
import com.lorvidor.android.keyboard.listener.OnStickerDialogListener;
import com.lorvidor.android.keyboard.ui.sticker.StickerPack;

/**
 * Only static helpers and no fields, so each method's state lives in locals and in the listeners
 * that capture them.
 */
public class DialogUtils {

    /**
     * Shows a bottom sheet whose preview image comes from urls[0], so urls must hold at least one
     * entry. When packageName is empty the button keeps its inflated text and gets no click
     * handler. Users who are not subscribed also get an ad loaded into the sheet's banner
     * container.
     */
    public static void showDialog(final Activity context, String[] 
    urls, String packageName, final DownloadButtonListener listener) {
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout
                .keyboard_theme_detail, null);

        TextView downloadText;
        ImageView imageView;
        ProgressBar progressBar;

        downloadText = contentView.findViewById(R.id.download_for_free);

        imageView = contentView.findViewById(R.id.iv_preview);

        progressBar = contentView.findViewById(R.id.loading_progress);

        //设置图片根据屏幕自适应
        int width = ScreenUtil.getScreenWidth(context);
        // Height keeps a 789:1080 ratio to the screen width, multiplying before the integer
        // division: width 1080 gives 789, width 720 gives 526.
        int height = 789 * ScreenUtil.getScreenWidth(context) / 1080;
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = width;
        params.height = height;
        imageView.setLayoutParams(params);

        Glide.with(context)
                .load(urls[0])
                .apply(new RequestOptions()
                        .placeholder(new ColorDrawable(Color.parseColor("#dedede")))
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .listener(new RequestListener<Drawable>() {
                    // Both callbacks only hide the spinner; returning false lets Glide continue
                    // with its normal handling, so the placeholder or loaded image still reaches
                    // imageView.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(imageView);
        if(!TextUtils.isEmpty(packageName)) {
            // Installed case: the click is first gated by Utils.preClickCheck; when that returns
            // false the sheet stays open and the listener is not called, otherwise the listener
            // gets true.
            if (Utils.isApkInstalled(context, packageName)) {
                downloadText.setText(context.getResources().getString(R.string.keyboard_theme_detail_button_apply));
                downloadText.setOnClickListener(view -> {
                    if(!Utils.preClickCheck(context))return;
                    listener.onClicked(packageName,true);
                    dialog.dismiss();
                });
            } else {
                downloadText.setText(context.getResources().getString(R.string.keyboard_theme_detail_button_download));
                // Not installed: the listener gets false and the sheet closes, with no pre-click
                // check.
                downloadText.setOnClickListener(view -> {
                    listener.onClicked(packageName,false);
                    dialog.dismiss();
                });
            }
        }

        RelativeLayout adContainer = contentView.findViewById(R.id.banner_container);
        // load ad only when the user is not subscribed
        if (!PurchaseUtil.isSubscribed(context)) {
            String adId = context.getString(R.string.facebook_ads_id_theme_preview);
            // An empty Facebook placement id skips the banner and goes straight to the AdMob
            // native loader.
            if (!TextUtils.isEmpty(adId)) {
                final AdView adView = new AdView(context, adId,
                        AdSize.BANNER_HEIGHT_50);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // A Facebook load failure falls back to AdMob; both id arguments are the
                        // same resource, so the new-user choice in initAdmobAdView ends on the
                        // same unit either way.
                        initAdmobAdView(adContainer, context,
                                context.getString(R.string.admob_theme_new_user_preview_id),
                                context.getString(R.string.admob_theme_new_user_preview_id),
                                R.layout.theme_admob_install_ad,
                                R.layout.theme_admob_content_ad);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // The banner joins the container only after it has loaded, so a failed
                        // load leaves the container empty for the AdMob fallback.
                        adContainer.addView(adView);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
                adView.loadAd();
            } else {
                initAdmobAdView(adContainer, context,
                        context.getString(R.string.admob_theme_new_user_preview_id),
                        context.getString(R.string.admob_theme_new_user_preview_id),
                        R.layout.theme_admob_install_ad,
                        R.layout.theme_admob_content_ad);
            }
        }
        // Ad callbacks arrive asynchronously and may add views into the sheet after it is already
        // showing.
        dialog.setContentView(contentView);
        dialog.show();
    }


    /**
     * Requests one native ad and renders it into adContainer, which becomes visible only once an
     * ad arrives. The unit id is installAdId for users RemoteConfigHelper treats as new and
     * contentAdId otherwise. The loader accepts both the app-install and the content format, and
     * whichever comes back is drawn with its own layout resource.
     */
    public static void initAdmobAdView(final ViewGroup adContainer, final Context context,
                                       String installAdId, String contentAdId,
                                       final int installAdRes, final int contentAdRes) {
        //是否是新用户
        boolean isNew = RemoteConfigHelper.isNewUser(context, "admob_ad_new_user_term");
        String adKey = isNew ? installAdId : contentAdId;

        AdLoader adLoader = new AdLoader.Builder(context, adKey)
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                        //Show the ad.
                        adContainer.setVisibility(View.VISIBLE);
                        renderNativeAppInstallAdView(context, adContainer, appInstallAd, installAdRes);
                    }
                }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd contentAd) {
                        // Show the ad.
                        adContainer.setVisibility(View.VISIBLE);
                        renderNativeContentAdView(context, adContainer, contentAd, contentAdRes);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                        .setRequestMultipleImages(true)
                        .build())
                .build();

        // Load the Native ads.
        Bundle extras = new Bundle();
        // When personalization is not allowed, the AdMob adapter extra "npa" = "1" asks for
        // non-personalized ads; otherwise the extras bundle is sent empty.
        if (!AnalysisHelper.shouldPersonalized(context)) {
            extras.putString("npa", "1");
        }
        adLoader.loadAd(new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build());
    }

    /**
     * Populates a {@link NativeAppInstallAdView} object
     *
     */
    private static void renderNativeAppInstallAdView(Context context, ViewGroup container, NativeAppInstallAd nativeAppInstallAd, int layoutId)
    {
        // Clearing first makes each render replace whatever the container already held.
        container.removeAllViews();
        // The layout's root must be a NativeAppInstallAdView or this cast throws; with a null
        // parent, the root's layout params only apply once it is added to the container.
        NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(context).inflate(layoutId, null);
        // Locate the view that will hold the headline, set its text, and call the
        // NativeAppInstallAdView's setHeadlineView method to register it.
        TextView titleView = adView.findViewById(R.id.ad_title);
        titleView.setText(nativeAppInstallAd.getHeadline());
        adView.setHeadlineView(titleView);

        //顯示app icon視圖
        ImageView iconView = adView.findViewById(R.id.ad_icon);
        NativeAd.Image iconImage = nativeAppInstallAd.getIcon();
        // A missing icon hides the view rather than leaving an empty image slot.
        if (iconImage != null) {
            iconView.setImageDrawable(iconImage.getDrawable());
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
        adView.setIconView(iconView);

        //顯示描述視圖
        TextView bodyView = adView.findViewById(R.id.ad_subtitle);
        // The body text is set only when non-empty; otherwise the view keeps the visibility given
        // by the layout, and it is still registered as the body view.
        if(!TextUtils.isEmpty(nativeAppInstallAd.getBody())){
            bodyView.setText(nativeAppInstallAd.getBody());
            bodyView.setVisibility(View.VISIBLE);
        }
        adView.setBodyView(bodyView);

        //顯示行動呼籲按鈕
        TextView callToActionView = adView.findViewById(R.id.btn_cta);
        callToActionView.setText(nativeAppInstallAd.getCallToAction());
        adView.setCallToActionView(callToActionView);

        //設置廣告資料
        adView.setNativeAd(nativeAppInstallAd);
        // Every asset view is registered before setNativeAd binds the ad, and the view is attached
        // to the container only after binding.
        container.addView(adView);
    }

    /**
     * Populates a {@link NativeContentAdView} object with data from a given {@link NativeContentAd}
     *
     */
    private static void renderNativeContentAdView(Context context, ViewGroup container, NativeContentAd nativeContentAd, int layoutId)
    {
        // Follows the install-ad renderer step for step, except the image slot shows the content
        // ad's logo and is registered as the logo view instead of the icon view.
        container.removeAllViews();
        NativeContentAdView adView = (NativeContentAdView) LayoutInflater.from(context).inflate(layoutId, null);
        // 标题
        TextView titleView = adView.findViewById(R.id.ad_title);
        titleView.setText(nativeContentAd.getHeadline());
        adView.setHeadlineView(titleView);

        // app logo
        ImageView logoView = adView.findViewById(R.id.ad_icon);
        NativeAd.Image logoImage = nativeContentAd.getLogo();
        if (logoImage != null) {
            logoView.setImageDrawable(logoImage.getDrawable());
            logoView.setVisibility(View.VISIBLE);
        } else {
            logoView.setVisibility(View.GONE);
        }
        adView.setLogoView(logoView);

        //描述
        TextView bodyView = adView.findViewById(R.id.ad_subtitle);
        if(!TextUtils.isEmpty(nativeContentAd.getBody())){
            bodyView.setText(nativeContentAd.getBody());
            bodyView.setVisibility(View.VISIBLE);
        }

        adView.setBodyView(bodyView);

        //行动指向按钮
        TextView callToActionView = adView.findViewById(R.id.btn_cta);
        callToActionView.setText(nativeContentAd.getCallToAction());
        adView.setCallToActionView(callToActionView);

        // Binding comes after all asset views are registered, so the SDK sees the complete view
        // set.
        adView.setNativeAd(nativeContentAd);
        container.addView(adView);
    }

    /**
     * Shows a full-height, bottom-aligned panel for adjusting the keyboard text size. The stored
     * factor, which defaults to 1.0, becomes seek bar progress as factor*100-80. Each progress
     * change saves the new factor immediately and notifies listener, so the check image only
     * closes the panel.
     */
    public static Dialog showResizeTextSizeDialog(final Context context, View anchor, final OnKeyboardTextSizeChangeListener listener) {
        // The size is stored under the enabled theme add-on's id, so each theme keeps its own
        // factor.
        CharSequence themeAddon = KiwiApplication.getKeyboardThemeFactory(context)
                .getEnabledAddOn().getId();
        final float lastFontSize = SharedPrefsUtil.getKeyboardTextSize(context,
                themeAddon, 1.0f);

        final Dialog fontSizeDialog = new Dialog(context,
                R.style.FontSizeDialog);

        View fontSizeView = LayoutInflater.from(context).inflate(
                R.layout.setting_page_adjust_key_size, null);
        fontSizeDialog.setContentView(fontSizeView);

        ImageView defaultImage = fontSizeView.findViewById(R.id.size_default);
        ImageView ensureImage = fontSizeView.findViewById(R.id.size_ensure);
        SeekBar seekBar = fontSizeView.findViewById(R.id.size_size_seek_bar);
        LinearLayout adjustSizeLL = fontSizeView.findViewById(R.id.adjust_size_ll);

        defaultImage.setOnClickListener(view -> {
            // Progress 20 maps back to (20+80)/100 = 1.0. The change listener is attached by the
            // time this runs, so a changed value also fires onProgressChanged, which saves and
            // notifies as well.
            seekBar.setProgress(20);
            SharedPrefsUtil.setKeyboardTextSize(context, themeAddon, 1.0f);
        });
        // SRC_IN keeps the icon's shape and replaces its colour with the blue tint.
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.setting_page_size_adjust_default);
        drawable.setColorFilter(ContextCompat.getColor(context, R.color.setting_page_blue_color), PorterDuff.Mode.SRC_IN);
        defaultImage.setImageDrawable(drawable);
        // This is set before the change listener is attached, so opening the panel neither
        // rewrites the preference nor notifies listener. The int cast truncates: a factor of 1.2
        // gives 120 - 80 = 40.
        seekBar.setProgress((int) (lastFontSize * 100) - 80);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Inverse of the mapping above: progress 40 gives 1.2 and progress 0 gives 0.8.
                // fromUser is not checked, so programmatic changes also save and notify.
                float fontSizeFactor = (progress + 80) / 100.0f;
                SharedPrefsUtil.setKeyboardTextSize(context, themeAddon, fontSizeFactor);
                listener.onTextSizeChanged(fontSizeFactor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        Window win = fontSizeDialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        // Using anchor's window token with the attached-dialog type layers this dialog onto that
        // window, so anchor has to be attached to a window when this is called.
        params.token = anchor.getWindowToken();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        win.setAttributes(params);
        win.setWindowAnimations(R.style.FontSizeDialogAnimation);
        win.setBackgroundDrawable(ContextCompat.getDrawable(context,R.drawable.transparent));
        // Keeps this window from interacting with the input method.
        win.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        fontSizeDialog.show();
        // Outside touches do not close the panel; the check image is the in-panel way to dismiss
        // it.
        fontSizeDialog.setCanceledOnTouchOutside(false);
        // Read after show. A bottom margin equal to anchor's height lifts the controls above the
        // anchor's area of this full-height window; a 600 px anchor leaves 600 px of empty space
        // below them.
        int inputViewHeight = anchor.getHeight();
        LinearLayout.LayoutParams adjustSizeLLParams = (LinearLayout.LayoutParams) adjustSizeLL.getLayoutParams();
        adjustSizeLLParams.setMargins(0, 0, 0, inputViewHeight);
        adjustSizeLL.setLayoutParams(adjustSizeLLParams);
        ensureImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontSizeDialog.dismiss();
            }
        });
        // Returned so the caller can dismiss it later.
        return fontSizeDialog;
    }

    /**
     * Shows a full-screen guide over a keyboard image in which four items slide out and back while
     * blinking, looping until the dialog is dismissed. A tap anywhere dismisses it, but that
     * handler is installed only 3 seconds after the call.
     */
    public static Dialog showSortGuideDialog(Context context) {
        final Dialog guideDialog = new Dialog(context,
                R.style.FontSizeDialog);// style居底
        View guideView = LayoutInflater.from(context).inflate(R.layout.sticker_sort_guide_dialog, null);

        guideDialog.setContentView(guideView);
        final View top = guideView.findViewById(R.id.item_bottom);
        final View bottom = guideView.findViewById(R.id.item_top);
        final View right = guideView.findViewById(R.id.item_left);
        final View left = guideView.findViewById(R.id.item_right);
        View img = guideView.findViewById(R.id.image_keyboard);
        ViewGroup.LayoutParams params = img.getLayoutParams();
        params.width = context.getResources().getDisplayMetrics().widthPixels;
        // The image keeps a 606:1080 ratio to screen width (1080 px gives 606, 720 gives 404). The
        // params object is changed in place before the first layout.
        params.height = context.getResources().getDisplayMetrics().widthPixels*606/1080;
        // Travel distances are given in dp and converted to pixels: at density 3.0, y is 204 px
        // and x is 120 px.
        float y = 68.f * context.getResources().getDisplayMetrics().density;
        float x = 40.f *context.getResources().getDisplayMetrics().density;
        // Seven evenly spaced keyframes per 5000 ms cycle, about 833 ms apart: the view moves out
        // to y in the first step, holds until 2500 ms, is back at 0 by about 3333 ms, then rests.
        // The nine alpha keyframes are 625 ms apart and dip to 0.4 at 625 ms and again at 3125 ms.
        final ObjectAnimator translator1 = ObjectAnimator.ofFloat(bottom, "translationY",0f,y,y,y,0f,0f,0f);
        ObjectAnimator alpha1 = ObjectAnimator.ofFloat(bottom, "alpha",1.f,0.4f,1.f,1.f,1.f,0.4f,1.f,1.f,1.f);
        // Each child loops on its own because the set does not repeat, so the set's 1000 ms start
        // delay applies only before the first cycle.
        translator1.setRepeatCount(ValueAnimator.INFINITE);
        alpha1.setRepeatCount(ValueAnimator.INFINITE);

        final ObjectAnimator translator2 = ObjectAnimator.ofFloat(top, "translationY",0f,-y,-y,-y,0f,0f,0f);
        ObjectAnimator alpha2 = ObjectAnimator.ofFloat(top, "alpha",1.f,0.4f,1.f,1.f,1.f,0.4f,1.f,1.f,1.f);
        translator2.setRepeatCount(ValueAnimator.INFINITE);
        alpha2.setRepeatCount(ValueAnimator.INFINITE);

        final ObjectAnimator translator3 = ObjectAnimator.ofFloat(right, "translationX",0f,x,x,x,0f,0f,0f);
        ObjectAnimator alpha3 = ObjectAnimator.ofFloat(right, "alpha",1.f,0.4f,1.f,1.f,1.f,0.4f,1.f,1.f,1.f);
        translator3.setRepeatCount(ValueAnimator.INFINITE);
        alpha3.setRepeatCount(ValueAnimator.INFINITE);

        final ObjectAnimator translator4 = ObjectAnimator.ofFloat(left, "translationX",0f,-x,-x,-x,0f,0f,0f);
        ObjectAnimator alpha4 = ObjectAnimator.ofFloat(left, "alpha",1.f,0.4f,1.f,1.f,1.f,0.4f,1.f,1.f,1.f);
        translator4.setRepeatCount(ValueAnimator.INFINITE);
        alpha4.setRepeatCount(ValueAnimator.INFINITE);

        final AnimatorSet animatorSet = new AnimatorSet();
        // An AnimatorSet passes its interpolator and duration to every child, so all eight share
        // one linear 5000 ms cycle and stay in step.
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.play(translator1).with(alpha1).with(alpha2).with(translator2).with(translator3).with(alpha3).with(alpha4).with(translator4);
        animatorSet.setDuration(5000);
        animatorSet.setStartDelay(1000);

        guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The set is cancelled, so it does not start its children once the delay ends. Each
                // infinitely repeating child is cancelled directly, since it would otherwise keep
                // running after dismiss.
                animatorSet.cancel();
                alpha1.cancel();
                translator1.cancel();
                alpha2.cancel();
                translator2.cancel();
                alpha3.cancel();
                translator3.cancel();
                alpha4.cancel();
                translator4.cancel();
            }
        });
        // Taps during the first 3000 ms do nothing, because the dismiss handler is not attached
        // until then.
        guideView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    guideView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                guideDialog.dismiss();
                            }
                        });
                }
            }, 3000);
        Window win = guideDialog.getWindow();
        WindowManager.LayoutParams windowParams = win.getAttributes();
        windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        windowParams.gravity = Gravity.BOTTOM;
        win.setAttributes(windowParams);
        win.setWindowAnimations(R.style.FontSizeDialogAnimation);
        win.setBackgroundDrawable(ContextCompat.getDrawable(context,R.drawable.transparent));
        win.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        guideDialog.show();
        // Outside touches do not cancel; the delayed click handler on the full-screen content
        // takes that role.
        guideDialog.setCanceledOnTouchOutside(false);
        // Started after show, so the 1000 ms delay counts from when the guide is on screen.
        animatorSet.start();
        return guideDialog;
    }

    /**
     * Returns null without showing anything when activity is null or finishing. The app name fills
     * the message's format argument. The single button, labelled "Enable", reports to
     * clickListener, and dismissListener runs however the dialog closes.
     */
    public static Dialog showContactsPermissionGuideDialog(Activity activity,
                                                           DialogInterface.OnDismissListener dismissListener, DialogInterface.OnClickListener clickListener) {
        if(activity == null || activity.isFinishing())
            return null;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(String.format(activity.getString(R.string.contacts_permission_guide_text),
                activity.getString(R.string.keyboard_app_name)));
        builder.setNegativeButton("Enable", clickListener);
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
        return dialog;
    }

    /**
     * Returns null when pack or activity is null or the activity is finishing. Otherwise it shows
     * a bottom-aligned dialog as wide as the screen, filled by setStickerDialogBuyState, with
     * Glide requests tied to the activity's lifecycle.
     */
    public static Dialog showBuyStickerDialog(Activity activity, StickerPack pack,
                                              OnStickerDialogListener onBuyStickerListener) {
        if(pack == null || activity == null || activity.isFinishing()) return null;
        RequestManager requestManager = Glide.with(activity);
        Dialog dialog = new Dialog(activity, R.style.BottomDialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(activity)
                .inflate(R.layout.bottom_sticker_buy_dialog, null);
        setStickerDialogBuyState(requestManager, root, pack, onBuyStickerListener);
        dialog.setContentView(root);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = activity.getResources().getDisplayMetrics().widthPixels;
        root.measure(0, 0);
        lp.alpha = 9.0f;
        dialogWindow.setAttributes(lp);
        dialog.show();
        return dialog;
    }

    /**
     * Fills the sheet from pack and routes the buy and free buttons to listener. The listener may
     * be null, in which case both buttons do nothing.
     */
    private static void setStickerDialogBuyState(RequestManager requestManager, View buyView,
                                                 StickerPack pack, final OnStickerDialogListener listener) {
        ImageView pic = buyView.findViewById(R.id.pic);
        TextView likes = buyView.findViewById(R.id.likes);
        TextView download = buyView.findViewById(R.id.download);
        TextView name = buyView.findViewById(R.id.name);
        name.setText(pack.getName());
        likes.setText(pack.getLikes() + "");
        download.setText(pack.getDownloads() + "");
        String iconUrl = pack.getIconUrl();
        // Without an icon URL the image stays as inflated; otherwise a fixed query suffix is
        // appended to the URL before loading.
        if (!TextUtils.isEmpty(iconUrl)) {
            String imageUrl = pack.getIconUrl() + "?imageView2/0/w/200/h/200";
            requestManager.load(imageUrl).into(pic);
        }

        TextView newPriceTv = buyView.findViewById(R.id.new_price);
        TextView oldPriceTv = buyView.findViewById(R.id.old_price);
        // Empty prices leave the layout's text in place; an original price, when set, is shown
        // struck through beside the current one.
        if (!TextUtils.isEmpty(pack.getPrice())) {
            newPriceTv.setText("$" + pack.getPrice());
        }
        if (!TextUtils.isEmpty(pack.getOrigPrice())) {
            oldPriceTv.setText("$" + pack.getOrigPrice());
            oldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }

        View free = buyView.findViewById(R.id.free);
        View buy = buyView.findViewById(R.id.buy);
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStickerBuyListener(pack);
                }
            }
        });
        free.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStickerFreeUnlockListener(pack);
                }
            }
        });
    }

    /**
     * Does nothing when activity is null or finishing. OK passes the click to listener; Cancel has
     * an empty handler, so it only closes the dialog.
     */
    public static void showDeleteStickerDialog(Activity activity, DialogInterface.OnClickListener listener) {
        if(activity == null || activity.isFinishing())
            return;
        new AlertDialog.Builder(activity)
                .setMessage(String.format(activity.getString(R.string.delete_dialog_message), activity.getString(R.string.keyboard_app_name)))
                .setTitle(R.string.delete_dialog_title)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton(android.R.string.ok, listener)
                .create()
                .show();
    }

}
