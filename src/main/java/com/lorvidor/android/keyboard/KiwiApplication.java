/*
 * Sets up the keyboard process when it starts: analytics, ads, first-launch records, the theme and
 * quick-text add-on factories, the feedback manager, default stickers, and in-memory copies of
 * saved sticker sets, font name and language. The static accessors take any Context, cast its
 * application context to this class and read the fields, so they only work when the application
 * object is a KiwiApplication. They return null until onCreate has filled the fields.
 * Package-change intents go through onPackageChanged to both add-on factories.
 */
package com.lorvidor.android.keyboard;

import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDexApplication;

import com.android.inputmethod.latin.AudioAndHapticFeedbackManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.lorvidor.android.keyboard.addons.AddOnsFactory;
import com.lorvidor.android.keyboard.addons.emoji.QuickTextKeyFactory;
import com.lorvidor.android.keyboard.addons.theme.KeyboardThemeFactory;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.lorvidor.android.keyboard.utils.StickerUtil;

import java.util.HashSet;
import java.util.Set;

public class KiwiApplication extends MultiDexApplication {

    /**
     * Set in onCreate from getApplicationContext(), so getContext() returns null until then.
     */
    private static Context mContext;

    private KeyboardThemeFactory mKeyboardThemeFactory;

    private QuickTextKeyFactory mQuickTextKeyFactory;

    /**
     * Filled in onCreate from SharedPrefsUtil; the getters below hand out these same instances, so
     * a change a caller makes is seen by every later caller.
     */
    private Set<String> stickerPurchases = new HashSet<String>();
    private Set<String> stickerBuys = new HashSet<String>();
    private Set<String> stickerRewardedAdWatch = new HashSet<String>();

    private String coolFontName = "";

    /**
     * Process-wide flags that nothing in this class reads or writes.
     */
    public static boolean isInSearchMode = false;
    public static boolean shouldShowEffectOnce = false;
    /**
     * Throws ClassCastException if the application object is another Application type; returns
     * null before onCreate has run.
     */
    public static KeyboardThemeFactory getKeyboardThemeFactory(final Context context) {
        return ((KiwiApplication) context.getApplicationContext()).mKeyboardThemeFactory;
    }

    public static QuickTextKeyFactory getQuickTextKeyFactory(final Context context) {
        return ((KiwiApplication) context.getApplicationContext()).mQuickTextKeyFactory;
    }

    private static InterstitialAd mAdmobInterstitialAd;

    private String currentLanguage;

    /**
     * One options object shared by all sticker loads: Glide skips its memory cache and caches
     * every image on disk.
     */
    private RequestOptions stickerDefaultRequestOptions = new RequestOptions()
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.ALL);

    public static RequestOptions getStickerRequestOptions (final Context context){
        return ((KiwiApplication) context.getApplicationContext()).stickerDefaultRequestOptions;
    }

    @Override
    public void onCreate() {
        // Must run first so the multidex base class sets itself up before any other work here.
        super.onCreate();

        // 搭建FaceBook分析模块
        AppEventsLogger.activateApp(this);
        // Uses the anonymous device GUID as the analytics user id.
        AppEventsLogger.setUserID(AppEventsLogger.getAnonymousAppDeviceGUID(this));
        AnalysisHelper.setUserProperties(this, "com.lorvidor.android.keyboard.ui.keyboardMain", getPackageName());

        // The AdMob app id comes from a string resource.
        MobileAds.initialize(this, getString(R.string.admob_app_id));
        // Must come before the font and language reads below, which go through getContext().
        mContext = getApplicationContext();

        SharedPrefsUtil.setFirstApplicationCreateTime(this);
        SharedPrefsUtil.setFirstApplicationVersion(this);
        // Both factories are built here, so onPackageChanged needs onCreate to have run first.
        mKeyboardThemeFactory = createKeyboardThemeFactory();
        mQuickTextKeyFactory = createQuickTextKeyFactory();
        AudioAndHapticFeedbackManager.init(this);

        // Each call fills the matching set passed in.
        SharedPrefsUtil.getStickerPurchases(this,stickerPurchases);
        SharedPrefsUtil.getStickerBuys(this,stickerBuys);
        SharedPrefsUtil.getStickerAd(this,stickerRewardedAdWatch);
        // "cool_font_default" is the fallback passed to the preference read.
        coolFontName = SharedPrefsUtil.getKeyboardCoolFontName(getContext(),"cool_font_default");
        currentLanguage = SharedPrefsUtil.getKeyboardLanguage(getContext());

        // Copies the bundled default stickers into their directory on every process start.
        StickerUtil.copyDefaultStickerToDir(getApplicationContext());
    }

    public static Set<String> getStickerBuys(final Context context){
        return ((KiwiApplication) context.getApplicationContext()).stickerBuys;
    }

    public static Set<String> getStickerAdWatchs(final Context context){
        return ((KiwiApplication) context.getApplicationContext()).stickerRewardedAdWatch;
    }

    /**
     * Static holder shared across the process; it stays null until setAdmobInterstitialAd is
     * called.
     */
    public static InterstitialAd getAdmobInterstitialAd(){
        return mAdmobInterstitialAd;
    }

    public static void setAdmobInterstitialAd(InterstitialAd interstitialAd){
        mAdmobInterstitialAd = interstitialAd;
    }

    public static Context getContext(){
        return mContext;
    }


    /**
     * Protected factory hook, so a subclass can supply a different factory before onCreate stores
     * it.
     */
    protected QuickTextKeyFactory createQuickTextKeyFactory(){
        return new QuickTextKeyFactory(this);
    }

    protected KeyboardThemeFactory createKeyboardThemeFactory(){
        return new KeyboardThemeFactory(this);
    }

    /**
     * Passes the intent and both factories to AddOnsFactory, so it must not run before onCreate.
     */
    public void onPackageChanged(final Intent intent) {
        AddOnsFactory.onExternalPackChanged(
                intent, getApplicationContext(), mKeyboardThemeFactory, mQuickTextKeyFactory);
    }

    public static String getCoolFontName(final Context context) {
        return ((KiwiApplication) context.getApplicationContext()).coolFontName;
    }

    /**
     * Changes only the in-memory value; this method writes nothing to preferences.
     */
    public static void setCoolFontName(final Context context,String coolFontName) {
        ((KiwiApplication) context.getApplicationContext()).coolFontName = coolFontName;
    }

    public static String getCurrentLanguage(final Context context) {
        return ((KiwiApplication) context.getApplicationContext()).currentLanguage;
    }

    /**
     * Like setCoolFontName, this updates only the field read by getCurrentLanguage.
     */
    public static void setCurrentLanguage(final Context context,String currentLanguage) {
        ((KiwiApplication) context.getApplicationContext()).currentLanguage = currentLanguage;
    }
}
