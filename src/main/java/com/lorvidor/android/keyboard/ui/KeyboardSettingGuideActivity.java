/*
 * Walks the user through setting up this keyboard in two steps: enabling it in the system
 * input-method settings, then picking it as the default input method. After each action, a check
 * is re-posted on mGetBackHereHandler every 200 ms until it passes: LOOKING_FOR_CHANGES checks
 * whether the keyboard is enabled, and FIND_IT_NOW checks whether it is enabled and default. The
 * step button's center title (step1 or step2 text) is the shared state that decides which click
 * listener the button and the root view get. While isShowButtonAnimation is true, a ripple on
 * rippleView and a jump on the step button take turns in a loop. Once both checks pass,
 * onButtonAnimationDone opens the main activity.
 */
package com.lorvidor.android.keyboard.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.Logger;
import com.lorvidor.android.keyboard.utils.PurchaseUtil;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.SetupSupport;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.lorvidor.android.keyboard.utils.Utils;
import com.lorvidor.android.keyboard.view.CustomToast;
import com.lorvidor.android.keyboard.view.animbutton.JumpAnimationUtil;
import com.lorvidor.android.keyboard.view.animbutton.SeparateShapesView;
import com.lorvidor.android.keyboard.view.rippleview.RippleView;

public class KeyboardSettingGuideActivity extends Activity implements SeparateShapesView.OnButtonAnimationListener {
    private static final String TAG = KeyboardSettingGuideActivity.class.getSimpleName();
    /**
     * Static, so every instance of the activity shares it; the only callback this class removes
     * from it is the current rippleRunnable.
     */
    private static Handler rippleHandler = new Handler();
    /**
     * A new runnable replaces this on each startRippleViewAnimation pass, so
     * clearRippleAndJumpAnimation can only remove the most recently posted one.
     */
    private Runnable rippleRunnable;
    private Context mAppContext;
    private InputMethodManager inputMethodManager;
    private CustomToast toast;
    private TextView stepAnimTextView;
    private SeparateShapesView stepAnimButton;
    private RippleView rippleView;
    private JumpAnimationUtil jumpAnimationUtil;
    /**
     * Half the ripple view's size, measured at its first layout; a height still at 0 tells
     * setRippleAndJumpAnimation that layout has not happened yet.
     */
    private float rippleViewWidth = 0, rippleViewHeight = 0;
    /**
     * Gates the ripple/jump loop. It is cleared while the preview dialog is open, once enabling is
     * detected, and after the button's final animation; it is set again when the dialog is
     * dismissed and when the button animation finishes.
     */
    private boolean isShowButtonAnimation = true;
    /**
     * The first ripple of a loop waits 1000 ms and later ones 200 ms; clearRippleAndJumpAnimation
     * sets this back to true.
     */
    private boolean isFirstShowButtonAnimation = true;
    /**
     * Set false once the keyboard is both enabled and default and never set back here, so any
     * ripple runnable that runs afterwards clears the view instead of rippling.
     */
    private boolean isShowLastTime = true;
    private AlertDialog previewToSettingPageDialog;
    /**
     * 0 while the keyboard is not enabled, 1 when it is enabled but not default; left as it was
     * once both checks pass.
     */
    private int keyboardSettingStatus;

    private static final int LOOKING_FOR_CHANGES = 446;

    private static final int FIND_IT_NOW = 447;

    /**
     * Created on the main thread with the default constructor, so messages and posted runnables
     * run on the main looper; onDestroy drops everything pending on it.
     */
    private Handler mGetBackHereHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case LOOKING_FOR_CHANGES:
                    // Looking for keyboard enabled
                    onCheckEnableState();
                    break;

                case FIND_IT_NOW:
                    // Looking for changes on input method picker
                    onCheckChooseState();
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    };

    /**
     * Step-two action, swapped onto the root view and step button by onButtonAnimationFinished
     * when the title shows step2 text.
     */
    private View.OnClickListener showSwitchImeDialogListener = v ->
            handleInputMethodPicker();

    /**
     * Step-one action: a preview dialog first, and the settings screen only after its OK.
     */
    private View.OnClickListener goToInputMethodSettings = v -> {
        showPreviewDialog();
    };

    /**
     * Runs 200 ms after the user is sent to settings. Once the keyboard is enabled, it stops the
     * button loop and brings this guide back to the front. Otherwise it re-posts itself, so
     * polling lasts until the keyboard is enabled or onStart removes the message.
     */
    private void onCheckEnableState(){
        mAppContext = getApplicationContext();
        if (mAppContext != null && SetupSupport.isThisKeyboardEnabled(mAppContext, inputMethodManager)) {
            // Clear-top plus single-top brings the existing guide instance back above the settings
            // screen rather than stacking a second copy.
            Intent i = new Intent(this, getClass());
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(i);
            isShowButtonAnimation = false;
            // The button title is the step state: the retitle runs only while the button still
            // shows the step-one text.
            if(stepAnimButton!=null && stepAnimButton.getCenterShapeTitle().equals(String.format(getResources().getString(R.string.step1_text), getResources().getString(R.string.keyboard_app_name).toUpperCase()))){
                mGetBackHereHandler.postDelayed(()->{
                    stepAnimButton.expand(true);
                    // Re-checked inside the 500 ms runnable because the setting can change between
                    // posting and running.
                    if(!SetupSupport.isThisKeyboardEnabled(KeyboardSettingGuideActivity.this, inputMethodManager)){
                        stepAnimButton.setCenterShapeTitle(String.format(getResources().getString(R.string.step1_text), getResources().getString(R.string.keyboard_app_name).toUpperCase()));
                    }else
                        stepAnimButton.setCenterShapeTitle(String.format(getResources().getString(R.string.step2_text), getResources().getString(R.string.keyboard_app_name).toUpperCase()));
                    stepAnimButton.setCenterShapeTitleToButton();
                },500);
            }
            cancelToast();
        } else {
            checkEnableState();
        }
    }

    private void onCheckChooseState() {
        mAppContext = getApplicationContext();
        // Only both checks passing, or the guide's destroy, ends the poll. Otherwise it re-posts
        // itself after 200 ms.
        if(SetupSupport.isThisKeyboardEnabled(mAppContext, inputMethodManager) && SetupSupport.isThisKeyboardSetAsDefaultIME(mAppContext, inputMethodManager)){
            cancelToast();
            isShowButtonAnimation = false;
            isShowLastTime = false;
            clearRippleAndJumpAnimation();
            if(stepAnimButton!=null)stepAnimButton.expand(false);
        }else {
            if(stepAnimButton!=null){
                // Keeps the title in step with the user's actions; if they disable the keyboard
                // while the picker poll is running, the title falls back to step one.
                stepAnimButton.setCenterShapeTitle(String.format(getResources().getString(SetupSupport.isThisKeyboardEnabled(mAppContext, inputMethodManager) ? R.string.step2_text : R.string.step1_text), getResources().getString(R.string.keyboard_app_name).toUpperCase()));
                stepAnimButton.setCenterShapeTitleToButton();
            }
            checkChooseState();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the framework throws when the window feature is
        // requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Purchase syncing runs before either early return, so it happens on every launch of this
        // activity.
        PurchaseUtil.SyncPurchaseAfterInstall(this);
        PurchaseUtil.SyncPurchaseSubscriptions(this);

        // Once the guide flag is stored, later launches go straight to the main activity even if
        // the keyboard is still not set up.
        if(SharedPrefsUtil.isGuideShown(getApplicationContext())) {
            startActivity(new Intent(KeyboardSettingGuideActivity.this, KeyboardMainActivity.class));
            finish();
            return;
        }
        // Stored before the setup check, so this flag lets the guide appear at most once.
        SharedPrefsUtil.setGuideShown(getApplicationContext());
        if (SetupSupport.isThisKeyboardEnabled(this, inputMethodManager)
                && SetupSupport.isThisKeyboardSetAsDefaultIME(this, inputMethodManager)) {
            startActivity(new Intent(KeyboardSettingGuideActivity.this, KeyboardMainActivity.class));
            finish();
            return;
        } else if (!SharedPrefsUtil.isAdLoaded(this) && !PurchaseUtil.isSubscribed(this) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            cacheAdmobInterstitial();
        }
        setContentView(R.layout.melons_activity_keyboard_guide);
        initView();
        AnalysisHelper.onEvent(this, "PageViewGuide");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Stops enable polling once the guide is visible again. FIND_IT_NOW is not removed here,
        // so the default-keyboard poll keeps re-posting every 200 ms until the keyboard is both
        // enabled and default, or the guide is destroyed.
        mGetBackHereHandler.removeMessages(LOOKING_FOR_CHANGES);
    }

    @Override
    protected void onPause() {
        // Stops the loop and hides the toast while settings or another screen covers the guide.
        super.onPause();
        clearRippleAndJumpAnimation();
        cancelToast();
    }

    @Override
    protected void onResume() {
        // Restarts the loop and refreshes the title and listeners, so changes the user made in
        // settings show up on return.
        super.onResume();
        startGuideButtonAnimation();
        checkKeyboardSettingStatus();
        cancelToast();
    }


    /**
     * Builds an interstitial and hands it to the application-level holder only from onAdLoaded;
     * nothing here retries if the load fails.
     */
    private void cacheAdmobInterstitial() {
        final InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.google_ads_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                KiwiApplication.setAdmobInterstitialAd(interstitialAd);
                Logger.e(TAG, "ad loaded");
            }
        });

        Bundle extras = new Bundle();
        if (!AnalysisHelper.shouldPersonalized(this)) {
            // The "npa" extra set to "1" asks AdMob for non-personalized ads when analysis
            // settings forbid personalization.
            extras.putString("npa", "1");
        }
        // If loading succeeds, onAdLoaded() will be called
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        interstitialAd.loadAd(adRequest);
    }

    private void startGuideButtonAnimation(){
        // Created lazily and bound to stepAnimButton, which initView has already set by the time
        // onResume calls this.
        if(jumpAnimationUtil==null){jumpAnimationUtil = JumpAnimationUtil.with(stepAnimButton);}
        setRippleAndJumpAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending enable/default polls and the delayed retitle and toast runnables posted
        // on this handler.
        mGetBackHereHandler.removeCallbacksAndMessages(null);
        Logger.e(TAG, "onDestroy");
    }

    /**
     * Nulls the field after cancelling, so the next showToast builds a fresh CustomToast.
     */
    private void cancelToast() {
        if (toast != null) {
            toast.cancelCurrentAlert();
            toast = null;
        }
    }

    private void showToast(boolean isOpen, String text){
        if(toast == null) toast = new CustomToast(KeyboardSettingGuideActivity.this);
        toast.showCustomToast(isOpen, text);
    }

    /**
     * Binds the views, sets the texts and fonts, and starts the Lottie intro; 2500 ms later it
     * reveals the button, hint and footer and attaches the click handlers.
     */
    private void initView() {
        TextView coverText = findViewById(R.id.guide_service_text);
        stepAnimButton = findViewById(R.id.step_anim_button);
        stepAnimButton.setOnButtonAnimationListener(this);
        stepAnimTextView = findViewById(R.id.step_anim_text);
        rippleView = findViewById(R.id.ripple_view);
        TextView textView = findViewById(R.id.text);
        textView.setText(String.format(getString(R.string.custom_guide_hint_text), getString(R.string.keyboard_app_name)));
        coverText.setText(Html.fromHtml(getString(R.string.custom_guide_bottom_text)));
        // Needed for the links in the HTML footer text to respond to taps.
        coverText.setMovementMethod(LinkMovementMethod.getInstance());

        // Can install the step-one listeners on guide_root and the button before the reveal, if
        // the keyboard is not enabled yet.
        checkKeyboardSettingStatus();
        RelativeLayout animationButton=findViewById(R.id.animation_button);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "cfonts/Comfortaa.ttf");
        stepAnimTextView = findViewById(R.id.step_anim_text);
        textView.setTypeface(typeface);
        stepAnimButton = findViewById(R.id.step_anim_button);
        stepAnimButton.setOnButtonAnimationListener(this);
        stepAnimButton.setTypeface(typeface);
        stepAnimButton.setClickable(false);

        LottieAnimationView animationView=findViewById(R.id.animation_view);
        ViewGroup.LayoutParams params = animationView.getLayoutParams();
        int screenWidth = ScreenUtil.getScreenWidth(this);
        params.width=screenWidth;
        // Keeps a 1080:1100 aspect at full screen width, multiplying before dividing; for example,
        // a width of 720 gives 720*1100/1080 = 733 after integer division.
        params.height = screenWidth * 1100/1080;
        animationView.setLayoutParams(params);
        animationView.enableMergePathsForKitKatAndAbove(true);
        animationView.setImageAssetsFolder("images");

        animationView.setSpeed(1.5f);
        animationView.useHardwareAcceleration(true);
        animationView.playAnimation();

        animationView.postDelayed(() -> {
            buttonAnimation(animationButton,textView,coverText);
            initStepAnimTextViewClick();
        },2500);
    }

    /**
     * Staggers the three reveals at 0, 150 and 300 ms so the button, the hint and the footer
     * appear in order.
     */
    private void buttonAnimation(View button,View text,View service){
        AnimatorSet buttonSet= startAnim(button);
        AnimatorSet textSet= startAnim(text);
        Animator serviceSet=startServiceAnim(service);
        buttonSet.setStartDelay(0);
        textSet.setStartDelay(150);
        serviceSet.setStartDelay(300);
        buttonSet.start();
        textSet.start();
        serviceSet.start();
    }

    /**
     * Slides the view up from 300 px below its place while fading it from 0 to 1 over 500 ms; the
     * start listener makes it visible with alpha 0 first.
     */
    private AnimatorSet startAnim(View view){
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator transAnim= ObjectAnimator.ofFloat(view,"translationY", 300f, 0f);
        ObjectAnimator alphaAnim= ObjectAnimator.ofFloat(view,"alpha", 0f, 1f);
        set.setDuration(500);
        set.play(transAnim).with(alphaAnim);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                view.setVisibility(View.VISIBLE);
                view.setAlpha(0);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        return set;
    }

    /**
     * Fade-in only, with the same 500 ms duration and the same visibility handling as startAnim.
     */
    private Animator startServiceAnim(View view){
        ObjectAnimator alphaAnim= ObjectAnimator.ofFloat(view,"alpha", 0f, 1f);
        alphaAnim.setDuration(500);
        alphaAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                view.setVisibility(View.VISIBLE);
                view.setAlpha(0);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        return alphaAnim;
    }

    /**
     * Posted on mGetBackHereHandler, so onDestroy cancels it. The picker hint (step2 text) waits
     * 400 ms; the settings hint (step1 text) waits 1000 ms.
     */
    private void showCustomToastOfGesture(boolean isOpen) {
        int delaySwitch = 400;
        int delayChoose = 1000;
        mGetBackHereHandler.postDelayed(()->{
            if (isOpen) {
                showToast(isOpen, String.format(getResources().getString(R.string.step2_text), getResources().getString(R.string.keyboard_app_name).toUpperCase()));
            } else {
                showToast(isOpen, String.format(getResources().getString(R.string.step1_text), getResources().getString(R.string.keyboard_app_name).toUpperCase()));
            }
        },isOpen?delaySwitch:delayChoose);

    }

    /**
     * Both handlers pick the step from the live enable check rather than the title. The guide_root
     * listener is replaced whenever checkKeyboardSettingStatus or onButtonAnimationFinished runs
     * later, and the last one to run wins.
     */
    private void initStepAnimTextViewClick() {
        findViewById(R.id.guide_root).setOnClickListener(view -> {
            if (!SetupSupport.isThisKeyboardEnabled(KeyboardSettingGuideActivity.this, inputMethodManager)) {
                showPreviewDialog();
            } else {
                handleInputMethodPicker();
            }
        });
        stepAnimTextView.setOnClickListener(view -> {
            if (!SetupSupport.isThisKeyboardEnabled(KeyboardSettingGuideActivity.this, inputMethodManager)) {
                showPreviewDialog();
            } else {
                handleInputMethodPicker();
            }
        });
    }

    /**
     * Not enabled: step-one title plus the dialog listeners. Enabled but not default: step-two
     * title only, with the listeners left as they were. Both done: no retitle. In every case, the
     * button is then synced with its stored title.
     */
    private void checkKeyboardSettingStatus() {
        if (!SetupSupport.isThisKeyboardEnabled(this, inputMethodManager) && stepAnimButton != null) {
            stepAnimButton.setCenterShapeTitle(String.format(getResources().getString(R.string.step1_text), getResources().getString(R.string.keyboard_app_name).toUpperCase()));
            findViewById(R.id.guide_root).setOnClickListener(goToInputMethodSettings);
            stepAnimButton.setOnClickListener(goToInputMethodSettings);
            keyboardSettingStatus = 0;
        } else if (!SetupSupport.isThisKeyboardSetAsDefaultIME(this, inputMethodManager) && stepAnimButton != null) {
            stepAnimButton.setCenterShapeTitle(String.format(getResources().getString(R.string.step2_text), getResources().getString(R.string.keyboard_app_name).toUpperCase()));
            keyboardSettingStatus = 1;
        }
        if(stepAnimButton!=null){
            stepAnimButton.setCenterShapeTitleToButton();
        }
    }

    /**
     * Starts the FIND_IT_NOW poll before opening the system picker, so a selection is noticed
     * while the picker is shown over this activity.
     */
    private void handleInputMethodPicker() {
        AnalysisHelper.onEvent(KeyboardSettingGuideActivity.this, "GuideSwitchKeyboardClick");
        checkChooseState();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showInputMethodPicker();
        showCustomToastOfGesture(true);
        AnalysisHelper.onEvent(this, "PageViewSwitchKeyboard");
    }

    /**
     * Starts the enable poll before opening settings. NO_HISTORY removes the settings screen from
     * the back stack once the user leaves it. If no settings activity exists, an error toast is
     * shown, but the poll already posted keeps running.
     */
    private void handleInputMethodSettings() {
        checkEnableState();
        AnalysisHelper.onEvent(KeyboardSettingGuideActivity.this, "GuideChooseKeyboardClick");
        Intent action = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
        action.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        try {
            startActivity(action);
            showCustomToastOfGesture(false);
                AnalysisHelper.onEvent(this, "PageViewChooseKeyboard");
        } catch (ActivityNotFoundException e) {
            // Show an error toast when no settings screen is available.
            Toast.makeText(getApplicationContext(), R.string.setup_wizard_step_one_action_error_no_settings_activity, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses the custom enter/exit transition and finishes the guide, so Back from the main activity
     * does not return here.
     */
    private void toKeyboardMainActivity(){
        startActivity(new Intent(KeyboardSettingGuideActivity.this, KeyboardMainActivity.class));
        overridePendingTransition(R.anim.activity_anim_enter, R.anim.activity_anim_exit);
        finish();
        Logger.e(TAG, "finish");
    }

    private void checkEnableState() {
        // Re-check after a short delay whether this keyboard has been enabled.
        mGetBackHereHandler.sendMessageDelayed(
                mGetBackHereHandler.obtainMessage(LOOKING_FOR_CHANGES), 200
        );
    }

    private void checkChooseState() {
        // Re-check after a short delay whether this keyboard has been chosen as default.
        mGetBackHereHandler.sendMessageDelayed(
                mGetBackHereHandler.obtainMessage(FIND_IT_NOW), 200
        );
    }

    @Override
    public void onButtonAnimationFinished() {
        isShowButtonAnimation = true;
        startGuideButtonAnimation();
        if(stepAnimButton!=null){
            if(stepAnimButton.getCenterShapeTitle().equals(
                    String.format(getResources().getString(R.string.step2_text),
                            getResources().getString(R.string.keyboard_app_name).toUpperCase()))){
                findViewById(R.id.guide_root).setOnClickListener(showSwitchImeDialogListener);
                stepAnimButton.setOnClickListener(showSwitchImeDialogListener);
            }else{
                findViewById(R.id.guide_root).setOnClickListener(goToInputMethodSettings);
                stepAnimButton.setOnClickListener(goToInputMethodSettings);
            }
        }
    }

    /**
     * Before the first layout the ripple view has no size, so the loop starts from a one-shot
     * global-layout listener that records the half sizes; after that it starts at once.
     */
    private void setRippleAndJumpAnimation(){
        if(isShowButtonAnimation){
            if(rippleViewHeight==0){
                rippleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Utils.removeGlobalLayoutListener(rippleView, this);
                        rippleViewWidth=rippleView.getWidth()/2;
                        rippleViewHeight=rippleView.getHeight()/2;
                        startRippleViewAnimation();
                    }
                });
            }else{
                startRippleViewAnimation();
            }
        }
    }

    /**
     * One pass of the loop: the ripple's completion starts the jump, and the jump's completion
     * calls back here, which posts the next ripple after 200 ms. Each pass re-checks
     * isShowButtonAnimation, so clearing the flag ends the loop at the next step.
     */
    private void startRippleViewAnimation() {
        if (isShowButtonAnimation) {
            rippleRunnable = () -> {
                rippleView.setOnRippleCompleteListener(v -> {
                    if (isShowButtonAnimation) {
                        startJumpAnimation();
                    }
                });
                rippleView.setCentered(true);
                if (isShowLastTime) {
                    rippleView.animateRipple(0f, 0f);
                } else {
                    rippleView.clearAnimation();
                }
            };
            if (isFirstShowButtonAnimation) {
                rippleHandler.postDelayed(rippleRunnable, 1000);
                isFirstShowButtonAnimation = false;
            } else {
                rippleHandler.postDelayed(rippleRunnable, 200);
            }
        }
    }
    private void startJumpAnimation(){
        jumpAnimationUtil.scaleFrom(1.04f).scaleTo(0.96f).in(200).after(300).start();
        // The completion listener is what closes the loop back into startRippleViewAnimation.
        jumpAnimationUtil.setOnJumpAnimationCompleteListener(() -> startRippleViewAnimation());
    }
    /**
     * 清除jumpAnimationUtil、rippleHandler动画
     */
    private void clearRippleAndJumpAnimation() {
        // Reset so the next loop again waits the longer first delay before rippling.
        isFirstShowButtonAnimation=true;
        if(jumpAnimationUtil!=null)jumpAnimationUtil.clearAnimation();
        if(rippleHandler!=null&&rippleRunnable!=null)rippleHandler.removeCallbacks(rippleRunnable);
        rippleView.clearAnimation();
    }
    @Override
    public void onButtonAnimationDone() {
        isShowButtonAnimation = false;
        clearRippleAndJumpAnimation();
        if (SetupSupport.isThisKeyboardEnabled(this, inputMethodManager)
                && SetupSupport.isThisKeyboardSetAsDefaultIME(this, inputMethodManager)) {
            toKeyboardMainActivity();
            AnalysisHelper.onEvent(this, "SwitchKeyboardToDefaultIME");
        }
    }

    /**
     * Pauses the loop while the dialog is open. The custom layout is set after show(), once the
     * dialog's window exists; if no window is available, it goes straight to the settings screen.
     */
    public void showPreviewDialog(){
        isShowButtonAnimation = false;
        previewToSettingPageDialog = new AlertDialog.Builder(this).create();
        previewToSettingPageDialog.show();
        Window window= previewToSettingPageDialog.getWindow();
        if(window!=null){
            window.setContentView(R.layout.guide_preview_to_setting_page);
            TextView title = window.findViewById(R.id.title_preview_dialog);
            title.setText(String.format(getString(R.string.guide_preview_dialog_content_title),getString(R.string.keyboard_app_name)));
            TextView content = window.findViewById(R.id.content_preview_dialog);
            content.setText(String.format(getString(R.string.guide_preview_dialog_content),getString(R.string.keyboard_app_name),getString(R.string.keyboard_app_name)));
            TextView ok = window.findViewById(R.id.guide_preview_dialog_ok);
            // Dismissing first fires the dismiss listener, which restarts the loop, before
            // settings opens and onPause clears it again.
            ok.setOnClickListener(v -> {
                previewToSettingPageDialog.dismiss();
                handleInputMethodSettings();
                AnalysisHelper.onEvent(KeyboardSettingGuideActivity.this,"GuidePreviewDialogOkClick");
            });

        }else{
            handleInputMethodSettings();
        }
        // Runs on any dismissal (OK, Back or an outside tap), so the button loop always resumes
        // when the dialog closes.
        previewToSettingPageDialog.setOnDismissListener(dialog -> {
            isShowButtonAnimation = true;
            setRippleAndJumpAnimation();
        });
    }
}
