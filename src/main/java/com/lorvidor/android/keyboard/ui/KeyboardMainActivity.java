/*
 * Runs the keyboard app's main screen. A bottom navigation bar switches among sticker, store and
 * setting fragments that all live in the layout and are only shown or hidden, and a floating
 * button opens an in-screen text field with the soft keyboard. On create it may show a loaded
 * interstitial and requests consent info; the ad close listener and the consent callbacks use
 * isAdShown and isConsentDialogShown to decide which of them starts the contacts-guide and
 * runtime-permission flow. Launch intents, including ones redelivered through onNewIntent, choose
 * the tab via the "source" extra and may apply a theme or emoji package. Root layout height
 * changes drive isKeyboardShown, which also gates the floating button's hide animation.
 */
package com.lorvidor.android.keyboard.ui;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gdpr.consent.ConsentInfoStatus;
import com.gdpr.consent.ConsentInfoUpdateListener;
import com.gdpr.consent.ConsentStatus;
import com.gdpr.consent.GDPRHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.addons.theme.KeyboardThemeFactory;
import com.lorvidor.android.keyboard.listener.OnActivityChangeListener;
import com.lorvidor.android.keyboard.listener.OnStickerStateListener;
import com.lorvidor.android.keyboard.ui.setting.MineFragment;
import com.lorvidor.android.keyboard.ui.sticker.StickerFragment;
import com.lorvidor.android.keyboard.ui.store.StoreFragment;
import com.lorvidor.android.keyboard.ui.store.ToolbarBaseFragment;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.DialogUtils;
import com.lorvidor.android.keyboard.utils.Logger;
import com.lorvidor.android.keyboard.utils.PurchaseUtil;
import com.lorvidor.android.keyboard.utils.RemoteConfigHelper;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.lorvidor.android.keyboard.utils.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class KeyboardMainActivity extends KeyboardBaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener, View.OnLayoutChangeListener
        , OnActivityChangeListener, OnStickerStateListener {

    private static final String TAG = KeyboardMainActivity.class.getSimpleName();
    private BottomNavigationView bottomNavigationView;
    private LinearLayout mRootView;
    /**
     * Pixel threshold set in initView to a quarter of the screen height; for a 1920 px screen it
     * is 480, and onLayoutChange only treats a bottom-edge jump larger than this as the soft
     * keyboard opening or closing.
     */
    private int keyHeight = 0;
    /**
     * Written only by onLayoutChange; hideKeyboard does not reset it, so it stays true until the
     * layout grows back by more than keyHeight.
     */
    private boolean isKeyboardShown;
    private ImageView clearTyping;
    private ImageView mShowKeyboard;
    private InputMethodManager mInputMethodManager;
    private RelativeLayout inputTextRel;
    private EditText inputText;
    private StoreFragment mStoreFragment;
    private StickerFragment mStickerFragment;
    private MineFragment mSettingFragment;
    /**
     * Created with the activity, so it posts to the thread that builds the activity; it carries
     * the delayed keyboard show and the floating button restore, and onDestroy clears both.
     */
    private Handler handler = new Handler();
    private long createTime = System.currentTimeMillis();
    private boolean isConsentDialogShown;
    /**
     * Runtime permissions checked in requestPermission; READ_CONTACTS additionally gets a one-time
     * guide dialog in checkPermission before the request.
     */
    private String[] permissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Scratch list reused by requestPermission; it is cleared on every call so only currently
     * missing permissions are requested.
     */
    private List<String> mPermissionList = new ArrayList<>();
    /**
     * Null until onCreateOptionsMenu runs, which is why onActivityResult checks it before hiding
     * the subscription entry.
     */
    private MenuItem mMenuSubs;
    /**
     * Holds the most recently started float-button animation; each hide or show replaces it, and
     * onDestroy cancels it if it is still running.
     */
    private AnimatorSet animatorSet;
    private boolean isAdShown;
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ad comes from the application object and is only shown here when already loaded;
        // nothing waits for loading.
        InterstitialAd interstitialAd = KiwiApplication.getAdmobInterstitialAd();
        // The interstitial is shown at most once per activity instance (isAdShown) and never to
        // subscribers. The permission flow then waits for the ad to close.
        if (interstitialAd != null && interstitialAd.isLoaded() && !isAdShown) {
            if (!PurchaseUtil.isSubscribed(this)) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // Clears the application-held ad after it closes; onDestroy also clears
                        // it.
                        KiwiApplication.setAdmobInterstitialAd(null);
                        SharedPrefsUtil.setAdLoaded(KeyboardMainActivity.this.getApplicationContext());
                        // When the consent dialog is up, its own callback starts the permission
                        // flow instead, so this path stays quiet.
                        if (!isConsentDialogShown) {
                            checkPermission();
                        }
                    }
                });
                interstitialAd.show();
                isAdShown = true;
            }
        }

        RemoteConfigHelper.syncRemoteConfig(this);
        setContentView(R.layout.melons_activity_main);
        mFragmentManager = getSupportFragmentManager();
        // The three fragments are declared in the layout; all must be non-null before
        // switchFragment runs at startup, since it hides each one unconditionally.
        mSettingFragment = (MineFragment) mFragmentManager.findFragmentById(R.id.fragment_setting);
        // The callback can arrive after the user has left, so the success branch checks
        // isFinishing and isDestroyed before showing any dialog.
        GDPRHelper.requestConsentInfo(this, true, new ConsentInfoUpdateListener() {
            @Override
            public void onRequestSuccess(ConsentInfoStatus gdprConsentStatus) {
                try {
                    // isDestroyed exists only from API 17, so older devices rely on isFinishing
                    // alone; the dialog appears only for EEA users whose stored consent is still
                    // UNKNOWN.
                    if (!isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())
                            && gdprConsentStatus == ConsentInfoStatus.EEA
                            && GDPRHelper.getGDPRConsentStatus(getApplicationContext()) == ConsentStatus.UNKNOWN) {
                        GDPRHelper.showConsentDialog(KeyboardMainActivity.this, "#53D41E", status -> {
                            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getApplicationContext());
                            // A non-personalized choice turns analytics collection off and any
                            // other choice turns it on; either way the permission flow follows.
                            if (status == ConsentStatus.NON_PERSONALIZED) {
                                analytics.setAnalyticsCollectionEnabled(false);
                            } else {
                                analytics.setAnalyticsCollectionEnabled(true);
                            }
                            checkPermission();
                        });
                        isConsentDialogShown = true;
                    } else if (!isAdShown) {
                        checkPermission();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail() {
                // Same rule as a successful request without a dialog: defer to the ad close
                // listener when an ad was shown.
                if (!isAdShown) {
                    checkPermission();
                }
            }
        });
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initView();
        mStoreFragment = (StoreFragment) mFragmentManager.findFragmentById(R.id.fragment_store);
        mStickerFragment = (StickerFragment) mFragmentManager.findFragmentById(R.id.fragment_sticker);
        // Shows the sticker tab first; refreshTab then selects the tab from the intent, and
        // setSelectedItemId goes through onNavigationItemSelected, which switches fragments again.
        switchFragment(mStickerFragment);
        refreshTab();

        // Theme handling runs before emoji handling, so an intent carrying both theme_id and
        // package_emoji ends on the store's emoji page.
        handleDataFromThemePackage();
        handleDataFromEmojiPackage();

        if (getSupportActionBar() != null) {
            // The logo depends on subscription status, and the title is cleared so only the logo
            // appears; onActivityResult repeats this after a purchase flow.
            getSupportActionBar().setLogo(PurchaseUtil.isSubscribed(KiwiApplication.getContext()) ? R.drawable.ic_keyboard_logo_vip : R.drawable.ic_keyboard_logo);
            getSupportActionBar().setTitle(null);
        }

        AnalysisHelper.onEvent(this, "MainActivityCreate");
    }

    /**
     * Maps the "source" extra to a tab: 1 is store emoji, 2 is setting, 3 is store theme, and 4,
     * any other value or a missing extra (read as 0) falls back to sticker. mStoreFragment must
     * already be looked up, which onCreate does before calling this.
     */
    private void refreshTab() {
        switch (getIntent().getIntExtra("source", 0)) {
            case 1:
                bottomNavigationView.setSelectedItemId(R.id.store);
                mStoreFragment.selectEmojiFragment();
                AnalysisHelper.onEvent(this, "TabStoreSelect");
                break;
            case 2:
                bottomNavigationView.setSelectedItemId(R.id.setting);
                AnalysisHelper.onEvent(this, "PageViewSetting");
                break;
            case 3:
                bottomNavigationView.setSelectedItemId(R.id.store);
                mStoreFragment.selectThemeFragment();
                AnalysisHelper.onEvent(this, "TabStoreSelect");
                break;
            case 4:
                bottomNavigationView.setSelectedItemId(R.id.sticker);
                AnalysisHelper.onEvent(this, "TabStickerSelect");
                break;
            default:
                bottomNavigationView.setSelectedItemId(R.id.sticker);
                AnalysisHelper.onEvent(this, "TabStickerSelect");
                break;
        }
    }

    /**
     * The subscription item is hidden for subscribers; its reference is kept so onActivityResult
     * can hide it after a purchase.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.index_menu, menu);
        mMenuSubs = menu.findItem(R.id.menu_subs);
        mMenuSubs.setVisible(!PurchaseUtil.isSubscribed(this));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        menuItemClick(item);
        return true;
    }

    /**
     * Any item that is neither the download manager nor the subscription entry is ignored, yet
     * onOptionsItemSelected still reports it as handled.
     */
    protected void menuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.download_manager:
                Intent intent = new Intent(this, AddOnsManagerActivity.class);
                startActivity(intent);
                AnalysisHelper.onEvent(this, "StickerLocal");
                break;
            case R.id.menu_subs:
                Intent intentSub = new Intent(this, SubscriptionActivity.class);
                // Request code 3 lets onActivityResult tell a cancelled subscription screen apart
                // from other results.
                startActivityForResult(intentSub, 3);
                AnalysisHelper.onEvent(this, "SubscriptionMenuClick");
                break;
        }
    }

    /**
     * Hides all three fragments and shows the target in a single transaction, so the target ends
     * visible even though it was hidden first. The toolbar is set on the fragment object before
     * the commit, and commitAllowingStateLoss lets this run after state has been saved, as can
     * happen from onNewIntent.
     */
    private void switchFragment(Fragment fragment) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.hide(mStoreFragment);
        transaction.hide(mSettingFragment);
        transaction.hide(mStickerFragment);
        transaction.show(fragment);
        if (fragment instanceof ToolbarBaseFragment) {
            ((ToolbarBaseFragment) fragment).setToolbar();
        }
        transaction.commitAllowingStateLoss();
    }

    private void initView() {
        mShowKeyboard = findViewById(R.id.show_keyboard);
        mShowKeyboard.setOnClickListener(v -> showKeyboard());
        // Quarter-screen threshold: resize events smaller than this, such as minor layout shifts,
        // are not treated as keyboard changes.
        keyHeight = ScreenUtil.getScreenHeight(this) / 4;
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(this);
        mRootView = findViewById(R.id.root_view);
        mRootView.addOnLayoutChangeListener(this);
        inputTextRel = findViewById(R.id.input_text_rel);
        clearTyping = findViewById(R.id.hide_keyboard_img);
        inputText = findViewById(R.id.input_text);
        // Keeps the clear icon visible only while the field holds text.
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (inputText.getText().toString().length() > 0) {
                    clearTyping.setVisibility(View.VISIBLE);
                } else {
                    clearTyping.setVisibility(View.GONE);
                }
            }
        });
        // Setting null text fires afterTextChanged with empty content, which hides the clear icon
        // again.
        clearTyping.setOnClickListener(v -> inputText.setText(null));
        disableShiftMode(bottomNavigationView);
        mShowKeyboard.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    String s = null;
                    boolean b = s.endsWith("test");
                } catch (Exception e) {
                    Logger.e(TAG, "I have caught the NPE" + e.getMessage());
                }
                return true;
            }
        });
    }

    /**
     * Uses reflection on the support library's private mShiftingMode field of
     * BottomNavigationMenuView, then sets every item's shifting off and reapplies its checked
     * state so the items redraw. The item loop sits inside the try, so when the field is missing
     * the exception is printed and no item is updated.
     */
    @SuppressLint("RestrictedApi")
    public static void disableShiftMode(BottomNavigationView view) {
        // Assumes the navigation view's first child is its menu view; the cast fails otherwise.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            // Restores the field's accessibility flag once it has been written.
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                //noinspection RestrictedApi
                item.setShifting(false);
                // set once again checked value, so view will be updated
                //noinspection RestrictedApi
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns without changes if any of the five references is null, so it is safe to call before
     * initView has run. Otherwise it undoes showKeyboard: the button and bottom bar return, the
     * input row hides, and the field loses focusability until showKeyboard restores it.
     */
    @Override
    public void hideKeyboard() {
        if (mShowKeyboard == null || inputTextRel == null || inputText == null || mInputMethodManager == null || bottomNavigationView == null) {
            return;
        } else {
            mShowKeyboard.setVisibility(View.VISIBLE);
            inputTextRel.setVisibility(View.GONE);
            mInputMethodManager.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
            inputText.setFocusable(false);
            inputText.setFocusableInTouchMode(false);
            inputText.clearFocus();
            bottomNavigationView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns early when Utils.preClickCheck rejects the call. It is reached from the floating
     * button and from the delayed post in handleDataFromThemePackage; it clears old text, makes
     * the field focusable again, forces the soft keyboard open and hides the bottom bar.
     */
    @Override
    public void showKeyboard() {
        if (!Utils.preClickCheck(this))
            return;
        mShowKeyboard.setVisibility(View.GONE);
        inputText.setText(null);
        inputText.setFocusable(true);
        inputText.setFocusableInTouchMode(true);
        inputText.requestFocus();
        inputTextRel.setVisibility(View.VISIBLE);
        mInputMethodManager.showSoftInput(inputText, InputMethodManager.SHOW_FORCED);
        bottomNavigationView.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard row on every pause, so returning to the screen always shows the
        // floating button.
        hideKeyboard();
    }

    /**
     * Resets all three tab icons to the unselected tint, then tints only the chosen one; returning
     * true lets the navigation view mark the item selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        invalidateTabIcon();
        switch (item.getItemId()) {
            case R.id.sticker:
                switchFragment(mStickerFragment);
                Drawable drawable = getResources().getDrawable(R.drawable.ic_sticker);
                drawable.setColorFilter(getResources().getColor(R.color.index_tab_select_color), PorterDuff.Mode.SRC_IN);
                item.setIcon(drawable);
                AnalysisHelper.onEvent(this, "TabStickerSelect");
                break;
            case R.id.store:
                switchFragment(mStoreFragment);
                Drawable storeDrawable = getResources().getDrawable(R.drawable.ic_store);
                storeDrawable.setColorFilter(getResources().getColor(R.color.index_tab_select_color), PorterDuff.Mode.SRC_IN);
                item.setIcon(storeDrawable);
                AnalysisHelper.onEvent(this, "TabThemeSelect");
                break;
            case R.id.setting:
                switchFragment(mSettingFragment);
                Drawable settingDrawable = getResources().getDrawable(R.drawable.ic_setting);
                settingDrawable.setColorFilter(getResources().getColor(R.color.index_tab_select_color), PorterDuff.Mode.SRC_IN);
                item.setIcon(settingDrawable);
                AnalysisHelper.onEvent(this, "PageViewSetting");
                break;
        }
        return true;
    }

    /**
     * Compares old and new bottom edges of the root view; zero values from the first layout are
     * ignored. With keyHeight 480, a drop from 1800 to 1000 (800 px) marks the keyboard shown, a
     * rise from 1000 to 1800 hides the input row and clears the flag, and changes of 480 or less
     * do nothing.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
            isKeyboardShown = true;
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
            hideKeyboard();
            isKeyboardShown = false;
            AnalysisHelper.onEvent(KeyboardMainActivity.this, "ThemeStoreHideKeyboardClick");
        }
    }

    @Override
    public boolean isKeyboardShown() {
        return isKeyboardShown;
    }

    /**
     * setIntent must come first, because refreshTab and both package handlers read their extras
     * through getIntent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        refreshTab();
        RemoteConfigHelper.syncRemoteConfig(this);
        handleDataFromThemePackage();
        handleDataFromEmojiPackage();
        AnalysisHelper.onEvent(this, "MainActivityCreate");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the input row only when a keyboard was detected; onPause has normally hidden it
        // already.
        if (isKeyboardShown) {
            hideKeyboard();
        }
    }

    /**
     * Assumes the menu order is sticker, store, setting at indices 0 to 2, matching the icons
     * assigned here.
     */
    private void invalidateTabIcon() {
        if (bottomNavigationView != null) {
            Drawable sticker = getResources().getDrawable(R.drawable.ic_sticker);
            Drawable store = getResources().getDrawable(R.drawable.ic_store);
            Drawable setting = getResources().getDrawable(R.drawable.ic_setting);
            int color = getResources().getColor(R.color.index_tab_unselect_color);
            sticker.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            store.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            setting.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            bottomNavigationView.getMenu().getItem(0).setIcon(sticker);
            bottomNavigationView.getMenu().getItem(1).setIcon(store);
            bottomNavigationView.getMenu().getItem(2).setIcon(setting);
        }
    }

    /**
     * Reloads all theme add-ons on every call. A theme_id extra enables that theme; if the theme
     * package has a raw keyboard_theme_sound resource, sound is switched on and the sound package
     * becomes the theme's package, otherwise it falls back to this app's package. A null package
     * context returns early, which also skips the delayed keyboard show.
     */
    private void handleDataFromThemePackage() {
        if (getIntent() != null) {
            boolean isShowKeyboard = getIntent().getBooleanExtra("show_keyboard", false);
            KeyboardThemeFactory keyboardThemeFactory = KiwiApplication.getKeyboardThemeFactory(this);
            keyboardThemeFactory.loadAllAddOn();
            if (!TextUtils.isEmpty(getIntent().getStringExtra("theme_id"))) {
                String themeId = getIntent().getStringExtra("theme_id");
                keyboardThemeFactory.setAddOnEnabled(themeId, true);
                Context context = KiwiApplication.getKeyboardThemeFactory(this).getEnabledAddOn().getPackageContext();
                if (context == null) {
                    return;
                }
                SharedPreferences.Editor editor = null;
                int id = context.getResources().getIdentifier("keyboard_theme_sound", "raw", context.getPackageName());
                if (id != 0) {
                    editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                    editor.putBoolean(getString(R.string.settings_key_sound_on), true);
                    editor.apply();
                    SharedPrefsUtil.setPrefCurrentKeyboardSoundPackage(this, context.getPackageName());
                } else {
                    SharedPrefsUtil.setPrefCurrentKeyboardSoundPackage(this, getPackageName());
                }
                AnalysisHelper.onEvent(this, "KeyboardThemeApplyStatus", keyboardThemeFactory.getEnabledAddOn().getPackageName());
                bottomNavigationView.setSelectedItemId(R.id.store);
                // Opens the store on its theme page so the applied theme is visible.
                mStoreFragment.selectThemeFragment();
            }
            if (isShowKeyboard) {
                // Shows the keyboard after 1000 ms; onDestroy removes the post if the activity
                // goes away first.
                handler.postDelayed(this::showKeyboard, 1000);
            }
        }
    }

    /**
     * An empty or missing package_emoji extra does nothing; otherwise the emoji theme is applied,
     * confirmed with a toast, and the store opens on its emoji page.
     */
    private void handleDataFromEmojiPackage() {
        String packageEmoji = getIntent().getStringExtra("package_emoji");
        if (!TextUtils.isEmpty(packageEmoji)) {
            KiwiApplication.getQuickTextKeyFactory(this).setEmojiTheme(packageEmoji);
            Toast.makeText(this, getString(R.string.apply_notification), Toast.LENGTH_SHORT).show();
            bottomNavigationView.setSelectedItemId(R.id.store);
            mStoreFragment.selectEmojiFragment();
        }
    }

    /**
     * The guide dialog appears only while contacts access is missing and the guide has not yet
     * been marked as shown; every other case goes straight to the permission request.
     */
    private void checkPermission() {
        boolean hasReadContactsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        if (!hasReadContactsPermission && !SharedPrefsUtil.isShowContactsPermissionGuide(KiwiApplication.getContext())) {
            showContactsPermissionGuideDialog();
            return;
        }
        requestPermission();
    }

    private void showContactsPermissionGuideDialog() {
        DialogUtils.showContactsPermissionGuideDialog(this, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Marks the guide as shown before requesting, so it appears at most once across
                // launches.
                SharedPrefsUtil.setShowContactsPermissionGuide(KiwiApplication.getContext());
                requestPermission();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The button only dismisses the dialog, and dismissal runs the listener above, so
                // both ways out of the dialog end in requestPermission.
                if (dialogInterface != null) {
                    dialogInterface.dismiss();
                }
            }
        });
    }

    private void requestPermission() {
        mPermissionList.clear();
        for (String permission : permissions) {
            boolean permissionGranted = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
            if (!permissionGranted) {
                mPermissionList.add(permission);
            }
        }

        // When every permission is already granted, no request is made; otherwise only the missing
        // ones are requested, with request code 1.
        if (!mPermissionList.isEmpty()) {
            ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[mPermissionList.size()]), 1);
        }
    }

    @Override
    public void hideFloatButton() {
        // Ignored while the keyboard is shown and for 1500 ms after the activity object is created
        // (createTime).
        if (!isKeyboardShown && System.currentTimeMillis() - createTime >= 1500) {
            // A button that is already faded (alpha below 1) is not animated again; its restore is
            // only pushed back another 1500 ms, so continued calls keep it tucked away.
            if (mShowKeyboard.getAlpha() < 1.f) {
                handler.removeCallbacks(task);
                handler.postDelayed(task, 1500);
            } else {
                animatorSet = new AnimatorSet();
                // Slides right by half the button width plus 10 dp; for a 120 px button, if 10 dp
                // converts to 30 px, translationX ends at 90 while alpha fades to 0.4 over 500 ms.
                ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(mShowKeyboard, "translationX", mShowKeyboard.getWidth() / 2 + ScreenUtil.dip2px(KeyboardMainActivity.this, 10));
                ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(mShowKeyboard, "alpha", .4f);
                animatorSet.setDuration(500);
                animatorSet.play(slideAnimator).with(fadeAnimator);
                animatorSet.start();
                // Replaces any pending restore so the button reappears 1500 ms after the latest
                // call.
                handler.removeCallbacks(task);
                handler.postDelayed(task, 1500);
            }
        }
    }

    /**
     * A single shared Runnable, so removeCallbacks can cancel the previously scheduled restore.
     */
    private Runnable task = () -> showFloatButton();

    /**
     * Reverses the hide animation: translationX back to 0 and alpha back to 1 over 500 ms.
     */
    private void showFloatButton() {
        animatorSet = new AnimatorSet();
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(mShowKeyboard, "translationX", 0);
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(mShowKeyboard, "alpha", 1f);
        animatorSet.setDuration(500);
        animatorSet.play(slideAnimator).with(fadeAnimator);
        animatorSet.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
            animatorSet = null;
        }
        // Drops a pending button restore or keyboard show.
        handler.removeCallbacksAndMessages(null);
        // Clears the application-held ad when this activity goes away, even if it was never shown.
        KiwiApplication.setAdmobInterstitialAd(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.e(TAG, "requestCode=" + requestCode + ", resultCode = " + resultCode);
        // A result code of 1 removes subscription entries and ads from all three fragments and
        // hides the menu item if it exists.
        if (resultCode == 0x01) {
            mStickerFragment.hideSubs();
            mStickerFragment.removeAdsForVip();
            mSettingFragment.hideSubs();
            mStoreFragment.removeAdsForVip();
            if (mMenuSubs != null) {
                mMenuSubs.setVisible(false);
            }
        }

        // Refreshes the logo after any result, since subscription status may have changed.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setLogo(PurchaseUtil.isSubscribed(KiwiApplication.getContext()) ? R.drawable.ic_keyboard_logo_vip : R.drawable.ic_keyboard_logo);
            getSupportActionBar().setTitle(null);
        }
        // Only a cancelled return from the subscription screen (request code 3) reaches
        // loadSubscriptionAnimation.
        if (resultCode == Activity.RESULT_CANCELED && requestCode == 3) {
            loadSubscriptionAnimation();
        }
    }

    /**
     * Records in preferences that the subscription menu was shown, then hides the sticker
     * fragment's subscription entry.
     */
    public void loadSubscriptionAnimation() {
        SharedPrefsUtil.setSubsMenuShow(getApplicationContext());
        mStickerFragment.hideSubs();
    }

    @Override
    public void refreshEditState() {

    }

    /**
     * The sticker fragment handles back first; only when resumeState returns false does the
     * default back action finish the activity.
     */
    @Override
    public void onBackPressed() {
        if (!mStickerFragment.resumeState()) {
            super.onBackPressed();
        }
    }
}
