/*
 * Provides a GIF search panel drawn inside the keyboard. The system editor does not feed the
 * search field: the keyboard passes typed characters and deletions through inputCodePoint and
 * deleteText. searchGif sends the field's text to the Giphy API client, and the reply fills a
 * two-column grid. Colors come from the enabled keyboard theme in init, which must run before the
 * layout is inflated. setInputService and saveEditorInfo must be called before the panel is used,
 * because the click handlers and searches use the stored LatinIME and EditorInfo without null
 * checks.
 */
package com.lorvidor.android.keyboard.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.network.api.GPHApi;
import com.giphy.sdk.core.network.api.GPHApiClient;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.addons.theme.KeyboardThemeAddOn;
import com.lorvidor.android.keyboard.addons.theme.SettingPalettesViewParam;
import com.lorvidor.android.keyboard.listener.PauseOnFling;
import com.lorvidor.android.keyboard.quicktext.gif.GifHistoryRecords;
import com.lorvidor.android.keyboard.quicktext.gif.GifRecyclerAdapter;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.Logger;
import com.lorvidor.android.keyboard.utils.ThemeTypedArrayUtils;
import com.lorvidor.android.keyboard.utils.Utils;

public class MelonsGifSearchView extends LinearLayout {
    /**
     * Giphy client, created on the first search and reused afterwards.
     */
    private GPHApi client;
    private EditText mSearchText;
    private View mResultBody;
    /**
     * Editor of the app being typed into, saved by the keyboard. It is used to restart the input
     * view on close and is handed to each result adapter.
     */
    private EditorInfo mEditorInfo;
    private LatinIME mLatinIME;
    private AppCompatImageView mClearButton;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private Button mBtRetry;
    private LinearLayout retryLayout, mSearchView;
    private GifHistoryRecords gifHistoryRecords;
    private SettingPalettesViewParam mSettingPalettesViewParam;
    /**
     * Key of the most recent request; a reply for any other key is ignored.
     */
    private String mSearchKey;


    public MelonsGifSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("RestrictedApi")
    public MelonsGifSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init runs before inflation because the colors it builds are applied to the inflated
        // views right after.
        init(context);
        inflate(context, R.layout.gif_search_view, this);
        mSearchText = findViewById(R.id.gif_search);
        AppCompatImageView backButton = findViewById(R.id.iv_search_back);
        mClearButton = findViewById(R.id.iv_search_clear);
        mResultBody = findViewById(R.id.search_body);
        View maskView = findViewById(R.id.view_mask);
        recyclerView = findViewById(R.id.flow_recycler_view);
        progressBar = findViewById(R.id.loading_progress);
        mBtRetry = findViewById(R.id.retry);
        retryLayout = findViewById(R.id.ll_failed);
        mSearchView = findViewById(R.id.ll_search);
        TextView hintView = findViewById(R.id.tv_hint);

        hintView.setTextColor(mSettingPalettesViewParam.contentColor);
        mResultBody.setBackgroundColor(mSettingPalettesViewParam.backgroundColor);
        mSearchView.setBackgroundColor(mSettingPalettesViewParam.backgroundColor);

        // Enabled icons use the content color and disabled ones use the half-transparent variant
        // built in init.
        ColorStateList colorStateList = Utils.createColorStateList(
                mSettingPalettesViewParam.contentColor,
                mSettingPalettesViewParam.contentDisabledColor);
        backButton.setSupportImageTintList(colorStateList);
        mClearButton.setSupportImageTintList(colorStateList);

        mSearchText.setTextColor(mSettingPalettesViewParam.contentColor);

        // Key codes -14 and -24 are handled by LatinIME; -1 means no coordinate
        maskView.setOnClickListener(v -> {
            // Closing clears the shared search flag, sends -14, hides and empties the panel, then
            // restarts the input view for the saved editor. The back button below repeats exactly
            // these steps.
            KiwiApplication.isInSearchMode = false;
            mLatinIME.onCodeInput(-14, -1, -1, false);
            setVisibility(View.GONE);
            mSearchText.setText("");
            mLatinIME.onStartInputView(mEditorInfo,false);
        });
        backButton.setOnClickListener(v -> {
            KiwiApplication.isInSearchMode = false;
            mLatinIME.onCodeInput(-14, -1, -1, false);
            setVisibility(View.GONE);
            mSearchText.setText("");
            mLatinIME.onStartInputView(mEditorInfo,false);
        });
        // Tapping the field sends -24 to the keyboard, just as the clear button does after
        // emptying the text.
        mSearchText.setOnClickListener(v -> {
            mLatinIME.onCodeInput(-24, -1, -1, false);
        });
        mClearButton.setOnClickListener(v -> {
            mSearchText.setText("");
            mLatinIME.onCodeInput(-24, -1, -1, false);
        });
        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the field has text.
                if (TextUtils.isEmpty(s)) {
                    mClearButton.setVisibility(View.GONE);
                } else {
                    mClearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // Search history is kept in the app's default shared preferences and handed to each result
        // adapter.
        gifHistoryRecords = new GifHistoryRecords(sharedPrefs);
    }

    /**
     * Fills mSettingPalettesViewParam from the theme. A theme with a nonzero palette resource id
     * supplies background and content colors at indices 0 and 1, read from its own package
     * context. The fallback theme's array and 0 are passed to ThemeTypedArrayUtils.getColor as
     * fallbacks. Any other theme gets the light translucent background and black content.
     */
    private void init(Context context) {
        KeyboardThemeAddOn theme = KiwiApplication.getKeyboardThemeFactory(context).getEnabledAddOn();
        KeyboardThemeAddOn fallbackTheme = KiwiApplication.getKeyboardThemeFactory(getContext()).getFallbackTheme();
        boolean isDark = theme.getSettingPaletteViewResId() != 0;
        mSettingPalettesViewParam = new SettingPalettesViewParam();
        mSettingPalettesViewParam.darkNormalBackgroundColor = context.getResources().getColor(R.color.default_dark_setting_background_color);
        mSettingPalettesViewParam.lightNormalBackgroundColor = context.getResources().getColor(R.color.default_light_setting_background_color);
        if (isDark) {
            // The theme's array is read with the styleable ids from its resource mapping, while
            // the fallback theme is read with the local styleable directly.
            int[] attrIds = theme.getResourceMapping().getRemoteStyleableArrayFromLocal(
                    com.android.inputmethod.latin.R.styleable.SettingPalettesView);
            TypedArray ta = theme.getPackageContext()
                    .obtainStyledAttributes(theme.getSettingPaletteViewResId(), attrIds);
            TypedArray fta = fallbackTheme.getPackageContext()
                    .obtainStyledAttributes(fallbackTheme.getSettingPaletteViewResId(), com.android.inputmethod.latin.R.styleable.SettingPalettesView);
            mSettingPalettesViewParam.backgroundColor = ThemeTypedArrayUtils.getColor(
                    ta, fta, 0, 0);
            mSettingPalettesViewParam.contentColor = ThemeTypedArrayUtils.getColor(ta, fta,
                    1,
                    0);
            ta.recycle();
            fta.recycle();

        } else {
            mSettingPalettesViewParam.backgroundColor = context.getResources().getColor(R.color.light_translucent_setting_background_color);
            mSettingPalettesViewParam.contentColor = context.getResources().getColor(android.R.color.black);
        }

        // Keeps the RGB of the content color and replaces its alpha with 0x7f for disabled and
        // 0x80 for pressed. Black 0xFF000000 becomes 0x7F000000 and 0x80000000; white 0xFFFFFFFF
        // becomes 0x7FFFFFFF and 0x80FFFFFF.
        mSettingPalettesViewParam.contentDisabledColor = 0x7f000000 | (mSettingPalettesViewParam.contentColor & 0x00ffffff);
        mSettingPalettesViewParam.contentPressedColor = 0x80000000 | (mSettingPalettesViewParam.contentColor & 0x00ffffff);


    }

    public void setInputService(LatinIME latinIME) {
        mLatinIME = latinIME;
    }

    /**
     * Focusability is switched on first, because requestFocus has no effect on a view that cannot
     * take focus.
     */
    public void requestSearchFocus() {
        mSearchText.setFocusable(true);
        mSearchText.setFocusableInTouchMode(true);
        mSearchText.requestFocus();
    }

    /**
     * Sizes the result area but keeps it INVISIBLE, so it reserves its space until searchGif makes
     * it visible.
     */
    public void setBodyHeight(int destHeight) {
        ViewGroup.LayoutParams lp = mResultBody.getLayoutParams();
        lp.height = destHeight;
        mResultBody.setLayoutParams(lp);
        mResultBody.setVisibility(View.INVISIBLE);
    }

    /**
     * Inserts a character typed on the keyboard at the caret, or replaces the selection with it.
     * Character.toChars turns a supplementary code point such as 0x1F600 into a two-char surrogate
     * pair, so such characters are inserted whole.
     */
    public void inputCodePoint(int codePoint) {
        String text = new String(Character.toChars(codePoint));
        int start = mSearchText.getSelectionStart();
        int end = mSearchText.getSelectionEnd();
        Editable editable = mSearchText.getText();
        if (start == end) {
            editable.insert(start, text);
        } else {
            editable.replace(start, end, text);
        }
    }

    /**
     * Backspace for the search field. With a caret, it removes the single char before it and does
     * nothing at position 0; with a selection, it removes the selected text.
     */
    public void deleteText() {
        int start = mSearchText.getSelectionStart();
        int end = mSearchText.getSelectionEnd();
        Editable editable = mSearchText.getText();
        if (start == end) {
            if (start > 0) {
                editable.delete(start - 1, start);
            }
        } else {
            editable.replace(start, end, "");
        }
    }

    /**
     * Does nothing for an empty field. Otherwise it shows the result area, binds retry to this
     * same key and starts the request. It then logs the key with the current editor's package
     * name, or with null when there is no editor.
     */
    public void searchGif() {
        final String key = mSearchText.getText().toString();
        if (!TextUtils.isEmpty(key)) {
            mResultBody.setVisibility(View.VISIBLE);
            mBtRetry.setOnClickListener(v -> requestData(key, recyclerView, progressBar, retryLayout));
            requestData(key, recyclerView, progressBar, retryLayout);
            Bundle params = new Bundle();
            params.putString("name", key);
            params.putString("session", mLatinIME.getCurrentInputEditorInfo() != null ? mLatinIME.getCurrentInputEditorInfo().packageName : null);
            AnalysisHelper.onEvent(getContext(), "GifSearchKey", params);
        }
    }

    /**
     * Hides and clears the panel and resets the search flag. Unlike the back button, it sends no
     * key code and does not restart the input view.
     */
    public void switchPanel() {
        KiwiApplication.isInSearchMode = false;
        setVisibility(View.GONE);
        mSearchText.setText("");
    }

    public void saveEditorInfo(EditorInfo editorInfo) {
        mEditorInfo = editorInfo;
    }

    public EditorInfo getEditorInfo() {
        return mEditorInfo;
    }

    /**
     * Shows the spinner in place of the grid and the retry layout, then sets up a two-column
     * vertical staggered grid with a PauseOnFling scroll listener built on the Glide request
     * manager. After that it issues the search. Because the views are passed in, the retry button
     * can rerun the same request.
     */
    private void requestData(final String key, final RecyclerView res, final ProgressBar loading, final LinearLayout failed) {
        res.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        failed.setVisibility(View.GONE);
        final RequestManager requestManager = Glide.with(getContext());
        res.addOnScrollListener(new PauseOnFling(requestManager));
        res.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        if (null == client) {
            client = new GPHApiClient(getContext().getString(R.string.giphy_api_key));
        }
        mSearchKey = key;
        // Asks for up to 60 GIFs. A null result or null data shows the retry layout, whatever the
        // error is. A reply to an earlier search is dropped.
        client.search(key, MediaType.gif, 60, null, null, null, (result, e) -> {
            if (!key.equals(mSearchKey)) {
                return;
            }
            if (result == null) {
                failed.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
            } else {
                if (result.getData() != null) {
                    Logger.e("sss", "result size = " + result.getData().size());
                    res.setVisibility(View.VISIBLE);
                    failed.setVisibility(View.GONE);
                    loading.setVisibility(View.GONE);
                    // A new adapter is built for every successful reply. It gets the keyboard
                    // service, the saved editor, the history records and the palette, and it
                    // shares the Glide request manager with the scroll listener.
                    GifRecyclerAdapter adapter = new GifRecyclerAdapter(getContext(),
                            result.getData(),
                            mLatinIME, getEditorInfo(),
                            gifHistoryRecords, mSettingPalettesViewParam, requestManager);
                    res.setAdapter(adapter);
                } else {
                    failed.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                }


            }

        }).isDone();
    }
}
