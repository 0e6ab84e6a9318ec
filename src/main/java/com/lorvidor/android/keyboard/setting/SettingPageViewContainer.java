/*
 * Hosts the keyboard's settings UI in a FrameLayout: the root SettingPageView grid and, on demand,
 * a secondary page or a height-resize view stacked on top. The constructor resolves the palette
 * once and hands that same SettingPalettesViewParam to every page it creates. The colors come from
 * the enabled theme add-on plus the fallback theme when the add-on supplies a palette style, or
 * from built-in colors otherwise. As the pages' SettingPageActionListener, it receives item taps.
 * Some ids run a keyboard action or start an activity and leave the grid in place; others swap in
 * a secondary page with slide animations that onBackClick reverses.
 */
package com.lorvidor.android.keyboard.setting;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.android.inputmethod.latin.LatinIME;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.addons.theme.KeyboardThemeAddOn;
import com.lorvidor.android.keyboard.addons.theme.SettingPalettesViewParam;
import com.lorvidor.android.keyboard.listener.OnKeyboardHeightChangeListener;
import com.lorvidor.android.keyboard.listener.SettingPageActionListener;
import com.lorvidor.android.keyboard.ui.setting.LanguageManageActivity;
import com.lorvidor.android.keyboard.ui.setting.SettingTweaksActivity;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.ThemeTypedArrayUtils;
import com.lorvidor.android.keyboard.utils.Utils;
import com.lorvidor.android.keyboard.view.ResizeView;

public class SettingPageViewContainer extends FrameLayout implements SettingPageActionListener {

    /**
     * The root grid; set by showSettingPageView and cleared by stopSettingPageView.
     */
    private SettingPageView mSettingPageView;
    /**
     * The secondary page currently shown, if any; onItemClick assigns it and onBackClick removes
     * it from the view tree.
     */
    private SettingPageSecondaryView mSettingPageSecondaryView;

    /**
     * Built once in the constructor and shared by reference with every page this container
     * creates.
     */
    private SettingPalettesViewParam mSettingPalettesViewParam;

    public SettingPageViewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingPageViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        KeyboardThemeAddOn currentAddOn = KiwiApplication.getKeyboardThemeFactory(context).getEnabledAddOn();
        KeyboardThemeAddOn fallbackTheme = KiwiApplication.getKeyboardThemeFactory(getContext()).getFallbackTheme();

        // A zero resource id means the enabled theme defines no settings palette style, so the
        // built-in colors are used.
        boolean hasSettingPalette = currentAddOn.getSettingPaletteViewResId() != 0;
        mSettingPalettesViewParam = new SettingPalettesViewParam();

        // Both default backgrounds are filled whichever branch runs below.
        mSettingPalettesViewParam.darkNormalBackgroundColor = context.getResources().getColor(R.color.default_dark_setting_background_color);
        mSettingPalettesViewParam.lightNormalBackgroundColor = context.getResources().getColor(R.color.default_light_setting_background_color);

        if (hasSettingPalette) {
            // The styleable ids belong to this app, so they are mapped to the theme package's ids
            // before that package's style is read. The fallback theme is read with the local ids
            // directly.
            int[] attrsArray = currentAddOn.getResourceMapping().getRemoteStyleableArrayFromLocal(com.android.inputmethod.latin.R.styleable.SettingPalettesView);
            TypedArray typedArray = currentAddOn.getPackageContext().obtainStyledAttributes(currentAddOn.getSettingPaletteViewResId(), attrsArray);
            TypedArray fallbackTypedArray = fallbackTheme.getPackageContext().obtainStyledAttributes(fallbackTheme.getSettingPaletteViewResId(), com.android.inputmethod.latin.R.styleable.SettingPalettesView);
            // attribute index 0: background color, index 1: content color
            mSettingPalettesViewParam.backgroundColor = ThemeTypedArrayUtils.getColor(typedArray, fallbackTypedArray, 0, 0);
            mSettingPalettesViewParam.contentColor = ThemeTypedArrayUtils.getColor(typedArray, fallbackTypedArray, 1, 0);
            // Both arrays are recycled once the two colors are read and must not be used
            // afterward.
            typedArray.recycle();
            fallbackTypedArray.recycle();
        } else {
            // Without a theme palette the page uses a translucent light background with black
            // content.
            mSettingPalettesViewParam.backgroundColor = context.getResources().getColor(R.color.light_translucent_setting_background_color);
            mSettingPalettesViewParam.contentColor = context.getResources().getColor(android.R.color.black);
        }
        // Keeps the RGB of the content color and replaces its alpha with 0x7f, about half opacity.
        // Black 0xFF000000 becomes 0x7F000000 and white 0xFFFFFFFF becomes 0x7FFFFFFF. The pressed
        // color gets the same result.
        mSettingPalettesViewParam.contentDisabledColor = (0x00ffffff & mSettingPalettesViewParam.contentColor) | 0x7f000000;
        mSettingPalettesViewParam.contentPressedColor = (0x00ffffff & mSettingPalettesViewParam.contentColor) | 0x7f000000;
    }

    public void showSettingPageView(LatinIME keyboardActionListener) {
        // Clears any previous root, secondary or resize view, so the grid always starts fresh.
        // Inflating with attachToRoot false still lets the parent supply layout params, and
        // addView then attaches the view.
        removeAllViews();
        mSettingPageView = (SettingPageView) LayoutInflater.from(getContext()).inflate(R.layout.setting_page_root_layout, this, false);
        addView(mSettingPageView);
        // The palette is handed over before the listeners are set.
        mSettingPageView.setSettingPaletteViewParam(mSettingPalettesViewParam);
        mSettingPageView.setOnActionListener(keyboardActionListener, this);
    }

    /**
     * Adds the resize view on top of whatever is already shown, without removing it, and pins it
     * to the bottom of the container. The listener is set before loadView receives the starting
     * height.
     */
    public void showKeyboardHeightResizeView(OnKeyboardHeightChangeListener listener, int keyboardHeight) {
        ResizeView resizeView = (ResizeView) LayoutInflater.from(getContext()).inflate(R.layout.keyboard_resize_popup_layout, this, false);
        addView(resizeView);
        FrameLayout.LayoutParams layoutParams = (LayoutParams) resizeView.getLayoutParams();
        layoutParams.gravity = Gravity.BOTTOM;
        resizeView.setLayoutParams(layoutParams);
        resizeView.setOnKeyboardHeightChangeListener(listener);
        resizeView.loadView(keyboardHeight);
    }

    public void refreshSettingPageView() {
        // Only a secondary page is refreshed; with none shown this does nothing.
        if (mSettingPageSecondaryView != null) {
            mSettingPageSecondaryView.refreshData();
        }
    }

    @Override
    public void onBackClick() {
        // Brings the root grid back with a top-to-bottom slide-in. The secondary page is then
        // removed right away, so one must be shown: a null mSettingPageSecondaryView throws
        // NullPointerException here.
        if (mSettingPageView != null) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.view_in_top_to_bottom);
            mSettingPageView.setAnimation(animation);
            animation.start();
            mSettingPageView.setVisibility(VISIBLE);
        }
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.view_out_top_to_bottom);
        mSettingPageSecondaryView.setAnimation(animation);
        animation.start();
        removeView(mSettingPageSecondaryView);
    }

    @Override
    public void onItemClick(LatinIME keyboardActionListener, int id) {
        // Ids that return run their action directly and keep the grid on screen. Ids that break
        // assign a new secondary page and fall into the transition below. An unrecognised id
        // reaches that transition without assigning one.
        switch (id) {
            case -10017: {
                mSettingPageSecondaryView = (SettingPageClipboardView) LayoutInflater.from(getContext()).inflate(R.layout.setting_page_clipboard_layout, this, false);
                AnalysisHelper.onEvent(keyboardActionListener, "PageKeyboardClipboard");
                break;
            }
            case -10016: {
                keyboardActionListener.onCodeInput(-14, -1, -1, false);
                keyboardActionListener.onCodeInput(-19, -1, -1, false);
                AnalysisHelper.onEvent(keyboardActionListener, "KeyboardAdjustKeySize");
                return;
            }
            case -10015: {
                keyboardActionListener.onCodeInput(-7, -1, -1, false);
                AnalysisHelper.onEvent(keyboardActionListener, "KeyboardSettingSpeechClick");
                return;
            }
            case -10014: {
                keyboardActionListener.onCodeInput(-14, -1, -1, false);
                keyboardActionListener.onCodeInput(-18, -1, -1, false);
                AnalysisHelper.onEvent(keyboardActionListener, "KeyboardAdjustKeyHeight");
                return;
            }
            case -10013: {
                Utils.feedbackForUs(keyboardActionListener);
                AnalysisHelper.onEvent(keyboardActionListener, "KeyboardSettingFeedbackClick");
                return;
            }
            case -10012: {
                // The keyboard service serves as the Context. FLAG_ACTIVITY_NEW_TASK is needed to
                // start an activity from outside an activity, and CLEAR_TOP clears any activities
                // above an existing SettingTweaksActivity in that task.
                Intent intent = new Intent(keyboardActionListener, SettingTweaksActivity.class);
                intent.putExtra("SETTING_PAGE", 7);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                keyboardActionListener.startActivity(intent);
                AnalysisHelper.onEvent(keyboardActionListener, "KeyboardSettingSettingClick");
                return;
            }
            case -10011: {
                Intent intent = new Intent(keyboardActionListener, LanguageManageActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                keyboardActionListener.startActivity(intent);
                AnalysisHelper.onEvent(keyboardActionListener, "KeyboardSettingLanguageClick");
                return;
            }
            case -10007: {
                mSettingPageSecondaryView = (SettingPageSelectorView) LayoutInflater.from(getContext()).inflate(R.layout.setting_page_selector_utility_layout, this, false);
                // The selector page gets this container's current height, which is 0 if the
                // container has not been laid out yet.
                mSettingPageSecondaryView.setHeight(getHeight());
                AnalysisHelper.onEvent(keyboardActionListener, "KeyboardSettingSelectorClick");
                break;
            }
            case -10003: {
                mSettingPageSecondaryView = (SettingPageEmojiView) LayoutInflater.from(getContext()).inflate(R.layout.setting_page_emoji_root_layout, this, false);
                AnalysisHelper.onEvent(keyboardActionListener, "KeyboardSettingEmojiClick");
                break;
            }
            case -10002: {
                mSettingPageSecondaryView = (SettingPageCoolFontView) LayoutInflater.from(getContext()).inflate(R.layout.setting_page_font_root_layout, this, false);
                AnalysisHelper.onEvent(keyboardActionListener, "KeyboardSettingFontClick");
                break;
            }
            case -10001: {
                mSettingPageSecondaryView = (SettingPageThemeView) LayoutInflater.from(getContext()).inflate(R.layout.setting_page_theme_root_layout, this, false);
                AnalysisHelper.onEvent(keyboardActionListener, "KeyboardSettingThemeClick");
                break;
            }

            default: {
                break;
            }
        }
        // The root grid is hidden with a slide-out rather than removed, so onBackClick can show it
        // again with its state intact.
        if (mSettingPageView != null) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.view_out_bottom_to_top);
            mSettingPageView.setAnimation(animation);
            animation.start();
            mSettingPageView.setVisibility(GONE);
        }
        if (mSettingPageSecondaryView != null) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.view_in_bottom_to_top);
            mSettingPageSecondaryView.setAnimation(animation);
            animation.start();
            addView(mSettingPageSecondaryView);
            // The secondary page is attached first, then given the shared palette and both
            // listeners, with this container as its back and item handler.
            mSettingPageSecondaryView.setSettingPaletteViewParam(mSettingPalettesViewParam);
            mSettingPageSecondaryView.setOnActionListener(keyboardActionListener, this);
        }
    }

    /**
     * Drops both page references and every child, including any resize view. Afterwards
     * refreshSettingPageView does nothing until a new secondary page is shown.
     */
    public void stopSettingPageView() {
        mSettingPageView = null;
        mSettingPageSecondaryView = null;
        removeAllViews();
    }
}
