/*
 * Provides a text-editing page for the keyboard. A round selector moves the cursor with arrow key
 * events, and its centre toggle holds or releases a left shift key through the current input
 * connection. Buttons offer select all, cut, copy, paste and delete. The button row shows either
 * select all or cut: uiToEditable and uiToNormal swap the two as a selection appears or
 * disappears.
 */
package com.lorvidor.android.keyboard.setting;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.utils.Logger;
import com.lorvidor.android.keyboard.utils.Utils;
import com.lorvidor.android.keyboard.view.OptionSelectorView;

public class SettingPageSelectorView extends SettingPageSecondaryView implements View.OnClickListener {
    private OptionSelectorView selector;

    private AppCompatImageView mSelectAll;

    private AppCompatImageView mCut;

    private AppCompatImageView mCopy;

    private AppCompatImageView mDelete;

    private AppCompatImageView mPaste;

    /**
     * Fetched from the IME on the first clipboard action and reused afterwards.
     */
    private ClipboardManager mClipboardManager;

    private LinearLayout mCutLayout;

    private LinearLayout mCopyLayout;

    private LinearLayout mPasteLayout;

    private LinearLayout mDeleteLayout;

    private LinearLayout mSelectAllLayout;


    private TextView mCutText;

    private TextView mCopyText;

    private TextView mDeleteText;

    private TextView mSelectAllText;

    private TextView mPasteText;

    public SettingPageSelectorView(Context context) {
        super(context);
    }

    public SettingPageSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingPageSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void loadingData(Context context) {
        // initView must run first, because the listener registrations and applyTheme below use the
        // fields it fills.
        initView();
        mSelectAllLayout.setOnClickListener(this);
        mCutLayout.setOnClickListener(this);
        mCopyLayout.setOnClickListener(this);
        mDeleteLayout.setOnClickListener(this);
        mPasteLayout.setOnClickListener(this);
        initSelectorView(context);
        // If text is already selected when the page loads, the page starts with the cut button
        // showing instead of select all.
        if (mLatinIme.getCurrentInputConnection() != null) {
            if (!TextUtils.isEmpty(mLatinIme.getCurrentInputConnection().getSelectedText(InputConnection.GET_TEXT_WITH_STYLES))) {
                uiToEditable();
            }
        }
        applyTheme();
    }

    @SuppressLint("RestrictedApi")
    protected void applyTheme() {
        View body = findViewById(R.id.rl_body);
        body.setBackgroundColor(mSettingPaletteViewParam.backgroundColor);
        // One state list built from the content and disabled colours tints all five icons and
        // their labels.
        ColorStateList stateList = Utils.createColorStateList(mSettingPaletteViewParam.contentColor, mSettingPaletteViewParam.contentDisabledColor);
        mCut.setSupportImageTintList(stateList);
        mSelectAll.setSupportImageTintList(stateList);
        mCopy.setSupportImageTintList(stateList);
        mDelete.setSupportImageTintList(stateList);
        mPaste.setSupportImageTintList(stateList);
        mCutText.setTextColor(stateList);
        mCopyText.setTextColor(stateList);
        mPasteText.setTextColor(stateList);
        mDeleteText.setTextColor(stateList);
        mSelectAllText.setTextColor(stateList);
    }

    private void initView() {
        mSelectAll = findViewById(R.id.iv_select_all);
        mCopy = findViewById(R.id.iv_copy);
        mDelete = findViewById(R.id.iv_delete);
        mPaste = findViewById(R.id.iv_paste);
        mCut = findViewById(R.id.iv_cut);
        mSelectAllLayout = findViewById(R.id.ll_select_all);
        mCutLayout = findViewById(R.id.ll_cut);
        mCopyLayout = findViewById(R.id.ll_copy);
        mDeleteLayout = findViewById(R.id.ll_delete);
        mPasteLayout = findViewById(R.id.ll_paste);
        mSelectAllText = findViewById(R.id.tv_select_all);
        mCutText = findViewById(R.id.tv_cut);
        mCopyText = findViewById(R.id.tv_copy);
        mDeleteText = findViewById(R.id.tv_delete);
        mPasteText = findViewById(R.id.tv_paste);
    }

    /**
     * The selector is a square sized from height minus the suggestion strip height. For example, a
     * height of 600 and a strip of 100 give 500 * 3/4 = 375 px in portrait and (int) 416.67 = 416
     * px in landscape. When height is 0, the layout size is left as it is.
     */
    private void initSelectorView(Context context) {
        selector = findViewById(R.id.option_selector);
        Configuration configuration = getResources().getConfiguration();
        if (height > 0) {
            int selectorHeight;
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                selectorHeight = (int) ((height - getResources().getDimensionPixelSize(R.dimen.config_suggestions_strip_height)) * 5 / 6F);
            } else {
                selectorHeight = (int) ((height - getResources().getDimensionPixelSize(R.dimen.config_suggestions_strip_height)) * 3 / 4F);
            }
            ViewGroup.LayoutParams layoutParams = selector.getLayoutParams();
            layoutParams.height = selectorHeight;
            layoutParams.width = selectorHeight;
            selector.setLayoutParams(layoutParams);
        }

        // One decoded bitmap is shared by all four direction menus.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_selector_direction);
        // Each menu's listener sends the DPAD key named in its lambda through handleArrowKeyClick.
        // The primaryCode values are only stored on the menu object.
        OptionSelectorView.RoundMenu top = new OptionSelectorView.RoundMenu();
        top.icon = bitmap;
        top.primaryCode = -10023;
        top.onClickListener = view -> handleArrowKeyClick(KeyEvent.KEYCODE_DPAD_DOWN);
        selector.addRoundMenu(top);

        OptionSelectorView.RoundMenu right = new OptionSelectorView.RoundMenu();
        right.icon = bitmap;
        right.primaryCode = -10024;
        right.onClickListener = view -> handleArrowKeyClick(KeyEvent.KEYCODE_DPAD_LEFT);
        selector.addRoundMenu(right);

        OptionSelectorView.RoundMenu bottom = new OptionSelectorView.RoundMenu();
        bottom.icon = bitmap;
        bottom.primaryCode = -10022;
        bottom.onClickListener = view -> handleArrowKeyClick(KeyEvent.KEYCODE_DPAD_UP);
        selector.addRoundMenu(bottom);

        OptionSelectorView.RoundMenu left = new OptionSelectorView.RoundMenu();
        left.icon = bitmap;
        left.primaryCode = -10021;
        left.onClickListener = view -> handleArrowKeyClick(KeyEvent.KEYCODE_DPAD_RIGHT);
        selector.addRoundMenu(left);

        // Flipping the selection flag sends a shift ACTION_DOWN when it turns on and the matching
        // ACTION_UP when it turns off, so shift stays down between two taps. Both events go
        // straight to the input connection, with the same down and event time.
        selector.setCoreMenu(context.getString(R.string.melons_selector_select), 0.33, view -> {
            selector.setCoreMenuSelect(!selector.isCoreMenuSelect());
            if (selector.isCoreMenuSelect()) {
                long eventTime = SystemClock.uptimeMillis();
                mLatinIme.getCurrentInputConnection().sendKeyEvent(new
                        KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0,
                        KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
            } else {
                long eventTime = SystemClock.uptimeMillis();
                mLatinIme.getCurrentInputConnection().sendKeyEvent(new
                        KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0,
                        KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
            }
        });

        selector.setAttrs(ContextCompat.getColor(context, R.color.translate),
                mSettingPaletteViewParam.contentColor,
                mSettingPaletteViewParam.contentColor,
                mSettingPaletteViewParam.contentColor,
                context.getResources().getColor(android.R.color.transparent),
                mSettingPaletteViewParam.contentColor,
                mSettingPaletteViewParam.contentColor,
                mSettingPaletteViewParam.backgroundColor);
    }

    /**
     * Shows the editable layout only when the shift toggle is on and the editor reports non-empty
     * selected text. In every other case it falls back to the normal layout.
     */
    private void invalidateUi() {
        if (selector.isCoreMenuSelect()) {
            CharSequence selectedText = mLatinIme.getCurrentInputConnection().getSelectedText(InputConnection.GET_TEXT_WITH_STYLES);
            Logger.e(TAG, "selectedText = " + selectedText);
            if (!TextUtils.isEmpty(selectedText)) {
                uiToEditable();
            } else {
                uiToNormal();
            }
        } else {
            uiToNormal();
        }
    }

    /**
     * Sends a full down/up arrow press, then checks the selection 100 ms later. The delay gives
     * the editor time to apply the key before the layout is updated.
     */
    private void handleArrowKeyClick(int keyEventValue) {
        mLatinIme.sendDownUpKeyEvents(keyEventValue);
        selector.postDelayed(() -> invalidateUi(), 100);
    }

    /**
     * Does nothing when the cut layout is already hidden, so repeated calls are harmless.
     */
    private void uiToNormal() {
        if (mCutLayout.getVisibility() == View.VISIBLE) {
            mCutLayout.setVisibility(View.GONE);
            mSelectAllLayout.setVisibility(View.VISIBLE);
        }
    }

    private void uiToEditable() {
        mCutLayout.setVisibility(View.VISIBLE);
        mSelectAllLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only the five layout containers registered in loadingData reach this method. Any other
        // view id falls into the default branch.
        int id = v.getId();
        switch (id) {
            case R.id.ll_select_all:
                // After selecting all, the layout switches to editable only if the editor then
                // reports a non-empty selection.
                handleClipboardOperation(KEYCODE_SELECT_ALL);
                if (!TextUtils.isEmpty(mLatinIme.getCurrentInputConnection().getSelectedText(InputConnection.GET_TEXT_WITH_STYLES))) {
                    uiToEditable();
                }
                break;
            case R.id.ll_cut:
                handleClipboardOperation(KEYCODE_CUT);
                uiToNormal();
                break;
            case R.id.ll_copy:
                handleClipboardOperation(KEYCODE_COPY);
                break;
            case R.id.ll_paste:
                handleClipboardOperation(KEYCODE_PASTE);
                break;
            case R.id.ll_delete:
                // Delete sends a single backspace key and then returns the row to the select-all
                // state.
                mLatinIme.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
                uiToNormal();
                break;
            default:
                break;
        }
    }

    /**
     * Internal codes accepted only by handleClipboardOperation. They are compared just within this
     * class, so only their distinctness matters.
     */
    protected static final int KEYCODE_SELECT_ALL = -10029;
    protected static final int KEYCODE_CUT = -10027;
    protected static final int KEYCODE_COPY = -10026;
    protected static final int KEYCODE_PASTE = -10028;

    /**
     * Every branch except the exception works through mLatinIme's current input connection or
     * onTextInput. When the clipboard service cannot be obtained, the whole call is skipped,
     * including select all.
     */
    protected void handleClipboardOperation(int keyCode) {
        if (mClipboardManager == null) {
            mClipboardManager =
                    (ClipboardManager) mLatinIme.getSystemService(Context.CLIPBOARD_SERVICE);
        }
        if (mClipboardManager == null) {
            return;
        }
        switch (keyCode) {
            case KEYCODE_SELECT_ALL:
                // Reads up to 10 * 1024 = 10240 characters on each side of the cursor.
                CharSequence charSequenceBefore = mLatinIme.getCurrentInputConnection().getTextBeforeCursor(10 * 1024, 0);
                CharSequence charSequenceAfter = mLatinIme.getCurrentInputConnection().getTextAfterCursor(10 * 1024, 0);
                int beforeLength = charSequenceBefore == null ? 0 : charSequenceBefore.length();
                int afterLength = charSequenceAfter == null ? 0 : charSequenceAfter.length();
                // The selection spans from 0 to the combined length read. For example, 30
                // characters before and 12 after give setSelection(0, 42). An empty field leaves
                // the selection untouched.
                if (beforeLength > 0 || afterLength > 0) {
                    mLatinIme.getCurrentInputConnection().
                            setSelection(0, beforeLength + afterLength);
                }
                break;
            case KEYCODE_PASTE:
                // Only the first clip item is used, and only when its text is non-empty. That text
                // is inserted through the IME's onTextInput.
                ClipData primaryClip = mClipboardManager.getPrimaryClip();
                if (primaryClip != null) {
                    ClipData.Item firstItem = primaryClip.getItemAt(0);
                    if (firstItem != null && !TextUtils.isEmpty(firstItem.getText())) {
                        mLatinIme.onTextInput(firstItem.getText().toString());
                        uiToNormal();
                    }
                }
                break;
            case KEYCODE_COPY:
            case KEYCODE_CUT:
                // The styled selection is stored as a plain-text clip. When nothing is selected,
                // the clipboard keeps its previous content.
                CharSequence selectedText = mLatinIme.getCurrentInputConnection().getSelectedText(InputConnection.GET_TEXT_WITH_STYLES);
                if (!TextUtils.isEmpty(selectedText)) {
                    ClipData clipData = ClipData.newPlainText("kiwi copy",
                            selectedText);
                    mClipboardManager.setPrimaryClip(clipData);
                }
                // Cut additionally sends one backspace key after the copy step.
                if (keyCode == KEYCODE_CUT) {
                    mLatinIme.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
                }
                break;
            default:
                // Any code other than the four constants is rejected with an exception.
                throw new IllegalArgumentException("The keycode " + keyCode
                        + " is not covered by handleClipboardOperation!");
        }
    }

}
