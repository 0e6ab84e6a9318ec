/*
 * Stand-in for the keyboard engine's input method service (LatinIME). It shows the project's
 * input view (res/layout/input_view.xml): a plain strip of keys (a-z, space, delete, enter, and
 * one key each for the quick-text panel and the settings panel), the quick-text panel
 * (quicktext/QuickTextPagerView), the settings panel (setting/SettingPageViewContainer) and the
 * GIF search (view/MelonsGifSearchView), and it carries out the key codes the project sends.
 * Typed text goes to the focused editor; there is no prediction or correction. The board takes the
 * colours of the enabled keyboard theme, and text copied anywhere goes to the clipboard history
 * that the settings panel's clipboard page shows. A key press briefly shows, over the key, the
 * effect chosen in the store for the enabled theme.
 */
package com.android.inputmethod.latin;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.KeyDetector;
import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.AdditionalSubtypeUtils;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.addons.theme.KeyboardThemeAddOn;
import com.lorvidor.android.keyboard.quicktext.QuickTextPagerView;
import com.lorvidor.android.keyboard.search.StickerSearchManager;
import com.lorvidor.android.keyboard.service.DownloadService;
import com.lorvidor.android.keyboard.setting.SettingPageViewContainer;
import com.lorvidor.android.keyboard.utils.CoolFontDataUtil;
import com.lorvidor.android.keyboard.utils.DialogUtils;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.lorvidor.android.keyboard.utils.TypefaceUtil;
import com.lorvidor.android.keyboard.view.LanguageGuide;
import com.lorvidor.android.keyboard.view.MelonsGifSearchView;
import com.lorvidor.android.keyboard.view.SpaceGestureDetector;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LatinIME extends InputMethodService implements KeyboardActionListener {
    static final int CODE_ENTER = '\n';
    static final int CODE_SPACE = ' ';
    static final int CODE_DELETE = -5;
    /** The settings key: opens or closes the settings panel. */
    private static final int CODE_SETTINGS = -6;
    /** Switches to the next input method. */
    private static final int CODE_SHORTCUT = -7;
    /** Switches to the next language (space swipe to the right). */
    private static final int CODE_LANGUAGE_SWITCH = -10;
    /** The quick-text key: opens or closes the quick-text panel. */
    private static final int CODE_QUICK_TEXT = -11;
    /** Closes any open panel and shows the keys. */
    private static final int CODE_ALPHA_FROM_PANEL = -14;
    /** Opens the main screen's sticker tab (add sticker). */
    private static final int CODE_ADD_STICKER = -16;
    private static final int CODE_RESIZE_KEYBOARD_HEIGHT = -18;
    private static final int CODE_RESIZE_KEY_TEXT_SIZE = -19;
    /** Opens the main screen's sticker tab (more stickers). */
    private static final int CODE_MORE_STICKERS = -20;
    /** Switches to the previous language (space swipe to the left). */
    private static final int CODE_LANGUAGE_PREVIOUS = -23;
    private static final int CODE_GIF_SEARCH = -24;
    /** How long a key-press effect shows. */
    private static final long KEY_EFFECT_DURATION_MS = 400;

    /** The main screen's own action; "source" 4 opens its sticker tab. */
    private static final String ACTION_KEYBOARD_MAIN = "com.lorvidor.android.keyboard.ui.keyboardMain";

    private final WordComposer mWordComposer = new WordComposer();
    private final KeyDetector mKeyDetector = new KeyDetector();
    /** Every key view with its code, letters first. */
    private final Map<View, Integer> mKeyCodes = new LinkedHashMap<>();
    /** Every key's label view with its text size before the key text size factor. */
    private final Map<TextView, Float> mKeyTextSizes = new LinkedHashMap<>();
    private RichInputConnection mConnection;
    private ClipboardManager mClipboardManager;
    private final ClipboardManager.OnPrimaryClipChangedListener mPrimaryClipChangedListener =
            this::addPrimaryClipToHistory;
    /** The keyboard theme the input view was made with. */
    private CharSequence mThemeId;

    private View mInputView;
    private ViewGroup mKeyboardFrame;
    private ViewGroup mKeysView;
    private TextView mSpaceKey;
    private QuickTextPagerView mQuickTextPagerView;
    private SettingPageViewContainer mSettingPageViewContainer;
    private MelonsGifSearchView mGifSearchView;
    private LanguageGuide mLanguageGuide;

    @Override
    public void onCreate() {
        super.onCreate();
        mConnection = new RichInputConnection(this);
        RichInputMethodManager.init(this);
        mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        mClipboardManager.addPrimaryClipChangedListener(mPrimaryClipChangedListener);
        // Sticker suggestions also offer the base-expression stickers that the service fetches.
        startService(new Intent(this, DownloadService.class).putExtra("type", "base_sticker_update"));
    }

    @Override
    public void onDestroy() {
        mClipboardManager.removePrimaryClipChangedListener(mPrimaryClipChangedListener);
        KeyboardSwitcher.getInstance().setInputView(null);
        super.onDestroy();
    }

    @Override
    public View onCreateInputView() {
        // The panels use support-library widgets, which need an AppCompat theme.
        Context themedContext = new ContextThemeWrapper(this, R.style.EngineInputViewTheme);
        mInputView = LayoutInflater.from(themedContext).inflate(R.layout.input_view, null);
        mKeyboardFrame = mInputView.findViewById(R.id.engine_keyboard_frame);
        mKeysView = mInputView.findViewById(R.id.engine_keyboard_keys);
        mQuickTextPagerView = mInputView.findViewById(R.id.engine_quick_text_view);
        mSettingPageViewContainer = mInputView.findViewById(R.id.engine_setting_page_container);
        mGifSearchView = mInputView.findViewById(R.id.engine_gif_search_view);
        mSpaceKey = mInputView.findViewById(R.id.engine_key_space);
        mLanguageGuide = null;
        applyThemeColours();

        mKeyCodes.clear();
        mKeyTextSizes.clear();
        collectLetterKeys(mKeysView);
        addKey(mSpaceKey, CODE_SPACE);
        addKey(mInputView.findViewById(R.id.engine_key_delete), CODE_DELETE);
        addKey(mInputView.findViewById(R.id.engine_key_enter), CODE_ENTER);
        addKey(mInputView.findViewById(R.id.engine_key_quick_text), CODE_QUICK_TEXT);
        addKey(mInputView.findViewById(R.id.engine_key_settings), CODE_SETTINGS);
        mKeysView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
                -> updateKeyDetector());
        setUpSpaceGesture();

        // The settings panel also holds the keyboard height resizer; once its last view is gone
        // it hides, so the keys take touches again.
        mSettingPageViewContainer.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                if (mSettingPageViewContainer.getChildCount() == 0) {
                    mSettingPageViewContainer.setVisibility(View.GONE);
                    mKeysView.setVisibility(View.VISIBLE);
                }
            }
        });

        applyKeyboardHeight(Settings.readKeyboardHeightScale(PreferenceManager.getDefaultSharedPreferences(this)));
        KeyboardSwitcher.getInstance().setInputView(mInputView);
        return mInputView;
    }

    @Override
    public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
        super.onStartInputView(editorInfo, restarting);
        mWordComposer.resetAndUpdateState();
        updateKeyLabels();
        applyKeyTextSize(SharedPrefsUtil.getKeyboardTextSize(this,
                KiwiApplication.getKeyboardThemeFactory(this).getEnabledAddOn().getId(), 1.0f));
        showLanguageGuideOnce();
        // An effect just chosen in the store shows once over the keyboard as it comes up.
        if (KiwiApplication.shouldShowEffectOnce) {
            KiwiApplication.shouldShowEffectOnce = false;
            showKeyEffect(null);
        }
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        super.onFinishInputView(finishingInput);
        StickerSearchManager.getInstance().closeSearchSticker();
    }

    @Override
    public void onComputeInsets(Insets outInsets) {
        super.onComputeInsets(outInsets);
        if (mGifSearchView != null && mGifSearchView.getVisibility() == View.VISIBLE) {
            // The GIF search's mask and results lie over the app, which keeps the space above
            // the search bar; a tap on the mask closes the search, so all of it takes touches.
            int[] location = new int[2];
            mGifSearchView.findViewById(R.id.ll_search).getLocationInWindow(location);
            outInsets.contentTopInsets = location[1];
            outInsets.visibleTopInsets = location[1];
            outInsets.touchableInsets = Insets.TOUCHABLE_INSETS_FRAME;
        }
    }

    @Override
    public void onCodeInput(int primaryCode, int x, int y, boolean isKeyRepeat) {
        switch (primaryCode) {
            case CODE_DELETE:
                handleDelete();
                break;
            case CODE_ENTER:
                handleEnter();
                break;
            case CODE_ALPHA_FROM_PANEL:
                closePanels();
                if (!KiwiApplication.getKeyboardThemeFactory(this).getEnabledAddOn().getId().equals(mThemeId)) {
                    // Another theme was chosen: the keyboard and its panels are made anew in its
                    // colours.
                    setInputView(onCreateInputView());
                    updateKeyLabels();
                    applyKeyTextSize(SharedPrefsUtil.getKeyboardTextSize(this, mThemeId, 1.0f));
                }
                break;
            case CODE_QUICK_TEXT:
                toggleQuickText();
                break;
            case CODE_SETTINGS:
                toggleSettings();
                break;
            case CODE_SHORTCUT:
                switchToNextIme();
                break;
            case CODE_LANGUAGE_SWITCH:
                switchLanguage(1);
                break;
            case CODE_LANGUAGE_PREVIOUS:
                switchLanguage(-1);
                break;
            case CODE_ADD_STICKER:
            case CODE_MORE_STICKERS:
                openStickerTab();
                break;
            case CODE_RESIZE_KEYBOARD_HEIGHT:
                showKeyboardHeightResizer();
                break;
            case CODE_RESIZE_KEY_TEXT_SIZE:
                DialogUtils.showResizeTextSizeDialog(this, mInputView, this::applyKeyTextSize);
                break;
            case CODE_GIF_SEARCH:
                openGifSearch();
                break;
            default:
                if (primaryCode > 0 && Character.isValidCodePoint(primaryCode) && !Character.isISOControl(primaryCode)) {
                    handleCharacter(primaryCode);
                }
                break;
        }
    }

    /**
     * Commits text such as an emoji or a kaomoji; it ends the word being typed.
     */
    public void onTextInput(String text) {
        mConnection.commitText(text, 1);
        mWordComposer.resetAndUpdateState();
    }

    /**
     * Clears the composing state: no word is being typed any more.
     */
    public void setNeutralSuggestionStrip() {
        mWordComposer.resetAndUpdateState();
        mConnection.finishComposingText();
    }

    /**
     * Text copied anywhere goes to the top of the clipboard history that SharedPrefsUtil keeps
     * (setting/SettingPageClipboardView); a text that is already there moves to the top.
     */
    private void addPrimaryClipToHistory() {
        ClipData clip = mClipboardManager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || TextUtils.isEmpty(clip.getItemAt(0).getText())) {
            return;
        }
        String text = clip.getItemAt(0).getText().toString();
        ArrayList<String> history = new ArrayList<>(SharedPrefsUtil.getPrefClipboard(this));
        history.remove(text);
        history.add(0, text);
        SharedPrefsUtil.setPrefClipboard(this, history);
        if (mSettingPageViewContainer != null) {
            mSettingPageViewContainer.refreshSettingPageView();
        }
    }

    private void handleCharacter(int codePoint) {
        if (KiwiApplication.isInSearchMode) {
            mGifSearchView.inputCodePoint(codePoint);
            return;
        }
        String text = new String(Character.toChars(codePoint));
        if (isLetter(codePoint)) {
            String coolFontLabel = CoolFontDataUtil.getCoolFontLabel(text, KiwiApplication.getCoolFontName(this));
            if (coolFontLabel != null) {
                text = coolFontLabel;
            }
        }
        mConnection.commitText(text, 1);
        if (Character.isLetterOrDigit(codePoint)) {
            mWordComposer.add(codePoint);
            StickerSearchManager.getInstance().showStickerCache(mWordComposer, mConnection, this);
        } else {
            commitTypedWord();
        }
    }

    private void handleDelete() {
        if (KiwiApplication.isInSearchMode) {
            mGifSearchView.deleteText();
            return;
        }
        CharSequence selected = mConnection.getSelectedText(0);
        if (!TextUtils.isEmpty(selected)) {
            mConnection.commitText("", 1);
        } else {
            CharSequence before = mConnection.getTextBeforeCursor(2, 0);
            if (TextUtils.isEmpty(before)) {
                // An editor that shows no text still takes the delete key.
                sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
            } else {
                boolean surrogatePair = before.length() == 2
                        && Character.isSurrogatePair(before.charAt(0), before.charAt(1));
                mConnection.deleteTextBeforeCursor(surrogatePair ? 2 : 1);
            }
        }
        mWordComposer.deleteLast();
        StickerSearchManager.getInstance().showStickerCache(mWordComposer, mConnection, this);
    }

    private void handleEnter() {
        if (KiwiApplication.isInSearchMode) {
            mGifSearchView.searchGif();
            return;
        }
        commitTypedWord();
        // Performs the editor's action, or sends the enter key where it has none.
        sendKeyChar('\n');
    }

    /**
     * The word being typed is complete: the sticker search gets it.
     */
    private void commitTypedWord() {
        String word = mWordComposer.getTypedWord();
        if (!word.isEmpty()) {
            StickerSearchManager.getInstance().showStickerCommit(mConnection, this, word);
        }
        mWordComposer.resetAndUpdateState();
    }

    /**
     * Closes the quick-text panel, the settings panel and the GIF search, and shows the keys.
     */
    private void closePanels() {
        closeQuickTextAndSettings();
        if (mGifSearchView.getVisibility() == View.VISIBLE) {
            mGifSearchView.switchPanel();
        }
        mKeysView.setVisibility(View.VISIBLE);
        updateKeyLabels();
    }

    /**
     * Closes the quick-text panel and the settings panel, whichever is open.
     */
    private void closeQuickTextAndSettings() {
        if (mQuickTextPagerView.getVisibility() == View.VISIBLE) {
            mQuickTextPagerView.clearData();
            mQuickTextPagerView.setVisibility(View.GONE);
        }
        if (mSettingPageViewContainer.getVisibility() == View.VISIBLE) {
            mSettingPageViewContainer.stopSettingPageView();
            mSettingPageViewContainer.setVisibility(View.GONE);
        }
    }

    private void toggleQuickText() {
        boolean wasOpen = mQuickTextPagerView.getVisibility() == View.VISIBLE;
        closePanels();
        if (wasOpen) {
            return;
        }
        mKeysView.setVisibility(View.INVISIBLE);
        mQuickTextPagerView.setVisibility(View.VISIBLE);
        mQuickTextPagerView.startQuickText(this, 0);
    }

    private void toggleSettings() {
        boolean wasOpen = mSettingPageViewContainer.getVisibility() == View.VISIBLE;
        closePanels();
        if (wasOpen) {
            return;
        }
        mSettingPageViewContainer.showSettingPageView(this);
        mSettingPageViewContainer.setVisibility(View.VISIBLE);
        mKeysView.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the GIF search over the keys: typed keys go to its search text until it closes.
     */
    private void openGifSearch() {
        closeQuickTextAndSettings();
        mKeysView.setVisibility(View.VISIBLE);
        KiwiApplication.isInSearchMode = true;
        mGifSearchView.saveEditorInfo(getCurrentInputEditorInfo());
        mGifSearchView.setInputService(this);
        // The results cover the keys, once a search is made.
        mGifSearchView.setBodyHeight(mKeyboardFrame.getLayoutParams().height);
        mGifSearchView.setVisibility(View.VISIBLE);
        mGifSearchView.requestSearchFocus();
    }

    private void showKeyboardHeightResizer() {
        mSettingPageViewContainer.setVisibility(View.VISIBLE);
        mSettingPageViewContainer.showKeyboardHeightResizeView(scale -> {
            applyKeyboardHeight(scale);
            SharedPrefsUtil.setKeyboardHeightScale(this, scale);
        }, mKeyboardFrame.getLayoutParams().height);
    }

    private void applyKeyboardHeight(float scale) {
        ViewGroup.LayoutParams layoutParams = mKeyboardFrame.getLayoutParams();
        layoutParams.height = Math.round(getResources().getDimension(R.dimen.engine_keyboard_height) * scale);
        mKeyboardFrame.setLayoutParams(layoutParams);
    }

    /**
     * The board takes the background colour of the enabled theme's panels
     * (setting/SettingPageViewContainer reads the same palette).
     */
    private void applyThemeColours() {
        KeyboardThemeAddOn theme = KiwiApplication.getKeyboardThemeFactory(this).getEnabledAddOn();
        mThemeId = theme.getId();
        if (theme.getSettingPaletteViewResId() != 0) {
            TypedArray palette = theme.getPackageContext().obtainStyledAttributes(theme.getSettingPaletteViewResId(),
                    theme.getResourceMapping().getRemoteStyleableArrayFromLocal(R.styleable.SettingPalettesView));
            mInputView.findViewById(R.id.engine_keyboard_board).setBackgroundColor(palette.getColor(
                    R.styleable.SettingPalettesView_settingBackgroundColor, getResources().getColor(R.color.engine_keyboard_background)));
            palette.recycle();
        }
    }

    private void applyKeyTextSize(float factor) {
        for (Map.Entry<TextView, Float> entry : mKeyTextSizes.entrySet()) {
            entry.getKey().setTextSize(TypedValue.COMPLEX_UNIT_PX, entry.getValue() * factor);
        }
    }

    private void openStickerTab() {
        Intent intent = new Intent(ACTION_KEYBOARD_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("source", 4);
        startActivity(intent);
    }

    private void switchToNextIme() {
        if (Build.VERSION.SDK_INT >= 28) {
            switchToNextInputMethod(false);
        } else {
            IBinder token = getWindow().getWindow().getAttributes().token;
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).switchToNextInputMethod(token, false);
        }
    }

    /**
     * Moves to the next (1) or previous (-1) enabled language among the saved ones.
     */
    private void switchLanguage(int direction) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        InputMethodSubtype[] subtypes = AdditionalSubtypeUtils.createAdditionalSubtypesArray(
                Settings.readCurrentSubtypes(prefs, getResources()));
        int count = subtypes.length;
        if (count < 2) {
            return;
        }
        int position = Settings.readCurrentSubtypesPosition(prefs, getResources());
        for (int step = 1; step < count; step++) {
            int candidate = ((position + direction * step) % count + count) % count;
            if (LanguageGuide.isLanguageEnabled(subtypes[candidate].getLocale())) {
                Settings.writeCurrentSubtypesPosition(prefs, candidate);
                break;
            }
        }
        removeLanguageGuide();
        updateKeyLabels();
    }

    /**
     * Shows view/LanguageGuide over the keys the first time the keyboard has several languages.
     */
    private void showLanguageGuideOnce() {
        if (mLanguageGuide != null || SharedPrefsUtil.getLanguageGuideShow(this) || !LanguageGuide.isMultilingual()) {
            return;
        }
        SharedPrefsUtil.setLanguageGuideShow(this);
        mLanguageGuide = new LanguageGuide(mKeyboardFrame.getContext());
        mLanguageGuide.setBackgroundColor(getResources().getColor(R.color.engine_language_guide_background));
        mLanguageGuide.setTipText(getString(R.string.engine_language_guide_tip));
        mLanguageGuide.setOnClickListener(v -> removeLanguageGuide());
        mKeyboardFrame.addView(mLanguageGuide, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final float swipe = getResources().getDimension(R.dimen.engine_language_guide_swipe);
        final LanguageGuide languageGuide = mLanguageGuide;
        languageGuide.post(() -> languageGuide.startGuideAnimation(-swipe, swipe));
    }

    private void removeLanguageGuide() {
        if (mLanguageGuide != null) {
            mKeyboardFrame.removeView(mLanguageGuide);
            mLanguageGuide = null;
        }
    }

    /**
     * Letters in the app's cool font or its chosen font, and the language in use on the space key.
     */
    private void updateKeyLabels() {
        String coolFontName = KiwiApplication.getCoolFontName(this);
        Typeface typeface = TypefaceUtil.getNewTypeface(this, Typeface.DEFAULT);
        for (Map.Entry<View, Integer> entry : mKeyCodes.entrySet()) {
            int code = entry.getValue();
            if (isLetter(code)) {
                String letter = new String(Character.toChars(code));
                String coolFontLabel = CoolFontDataUtil.getCoolFontLabel(letter, coolFontName);
                ((TextView) entry.getKey()).setText(coolFontLabel != null ? coolFontLabel : letter);
                ((TextView) entry.getKey()).setTypeface(typeface);
            }
        }
        RichInputMethodSubtype subtype = RichInputMethodManager.getInstance().getCurrentSubtype();
        mSpaceKey.setText(subtype.getMiddleDisplayName());
        // The sticker search reads the language in this form ("en_us", "de").
        String language = subtype.getLocale().toString().toLowerCase();
        if (!language.equals(KiwiApplication.getCurrentLanguage(this))) {
            SharedPrefsUtil.setKeyboardLanguage(this, language);
        }
    }

    private static boolean isLetter(int code) {
        return (code >= 'a' && code <= 'z') || (code >= 'A' && code <= 'Z');
    }

    /**
     * Every view of the keys view tagged with one letter is that letter's key.
     */
    private void collectLetterKeys(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                collectLetterKeys((ViewGroup) child);
            } else if (child.getTag() instanceof String && ((String) child.getTag()).length() == 1) {
                addKey(child, ((String) child.getTag()).charAt(0));
            }
        }
    }

    private void addKey(View keyView, int code) {
        mKeyCodes.put(keyView, code);
        if (keyView instanceof TextView) {
            mKeyTextSizes.put((TextView) keyView, ((TextView) keyView).getTextSize());
        }
        keyView.setOnClickListener(v -> {
            AudioAndHapticFeedbackManager.getInstance().performHapticAndAudioFeedback(code, v);
            Rect bounds = getKeyBounds(v);
            if (bounds == null) {
                onCodeInput(code, -1, -1, false);
            } else {
                showKeyEffect(bounds);
                onCodeInput(code, bounds.left, bounds.top, false);
            }
        });
    }

    /**
     * Shows the key-press effect chosen in the store for the enabled theme (drawable
     * ic_effect_<id>; none for the default) briefly over the key's bounds in the keys view, or
     * over the middle of the keyboard for null.
     */
    private void showKeyEffect(Rect keyBounds) {
        String effect = SharedPrefsUtil.getClickAnimId(this,
                KiwiApplication.getKeyboardThemeFactory(this).getEnabledAddOn().getId().toString());
        int resId = effect.isEmpty() ? 0 : getResources().getIdentifier("ic_effect_" + effect, "drawable", getPackageName());
        if (resId == 0) {
            return;
        }
        int size = getResources().getDimensionPixelSize(R.dimen.engine_key_effect_size);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.CENTER);
        if (keyBounds != null) {
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.leftMargin = keyBounds.centerX() - size / 2;
            params.topMargin = keyBounds.centerY() - size / 2;
        }
        ImageView effectView = new ImageView(mKeyboardFrame.getContext());
        effectView.setImageResource(resId);
        ViewGroup frame = mKeyboardFrame;
        frame.addView(effectView, params);
        frame.postDelayed(() -> frame.removeView(effectView), KEY_EFFECT_DURATION_MS);
    }

    /**
     * @return the key's bounds in the keys view, or null for a key outside it (the panel keys)
     */
    private Rect getKeyBounds(View keyView) {
        for (View view = keyView; view.getParent() instanceof View; view = (View) view.getParent()) {
            if (view.getParent() == mKeysView) {
                Rect bounds = new Rect(0, 0, keyView.getWidth(), keyView.getHeight());
                mKeysView.offsetDescendantRectToMyCoords(keyView, bounds);
                return bounds;
            }
        }
        return null;
    }

    private void updateKeyDetector() {
        List<Key> keys = new ArrayList<>();
        for (Map.Entry<View, Integer> entry : mKeyCodes.entrySet()) {
            Rect bounds = getKeyBounds(entry.getKey());
            if (bounds != null) {
                keys.add(new Key(entry.getValue(), bounds.left, bounds.top, bounds.width(), bounds.height()));
            }
        }
        mKeyDetector.setKeys(keys);
    }

    /**
     * A swipe along the space key switches the language (view/SpaceGestureDetector).
     */
    private void setUpSpaceGesture() {
        SpaceGestureDetector spaceGestureDetector = new SpaceGestureDetector();
        spaceGestureDetector.setKeyDetector(mKeyDetector);
        spaceGestureDetector.setKeyboardActionListener(this);
        final GestureDetector gestureDetector = new GestureDetector(this, spaceGestureDetector);
        mSpaceKey.setOnTouchListener((v, event) -> {
            // The detector works in the keys view's coordinates, like its KeyDetector.
            Rect bounds = getKeyBounds(v);
            MotionEvent keysViewEvent = MotionEvent.obtain(event);
            keysViewEvent.offsetLocation(bounds.left, bounds.top);
            boolean handled = gestureDetector.onTouchEvent(keysViewEvent);
            keysViewEvent.recycle();
            if (handled && event.getActionMasked() == MotionEvent.ACTION_UP) {
                // The detector already sent its code: the key's own click must not add a space.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                v.onTouchEvent(cancel);
                cancel.recycle();
                return true;
            }
            return false;
        });
    }
}
