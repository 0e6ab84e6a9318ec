/*
 * Shows the keyboard's settings page as a four-column grid of icon-and-label items and reacts to
 * taps on them. loadingData builds the item list and wires a SettingItemAdapter into the
 * RecyclerView. The first time it runs for a preferences store, it also plays a half-second scroll
 * from the bottom toward the top. The adapter hands each item to a SettingItemViewHolder, which
 * styles it from the shared SettingPalettesViewParam. For a fixed set of toggle ids, the holder
 * reads an on/off flag from SharedPreferences to dim the item and pick a disabled icon. A tap on a
 * toggle flips that flag and restyles the holder in place, while a tap on any other item is
 * forwarded to the SettingPageActionListener with the item id.
 */
package com.lorvidor.android.keyboard.setting;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.settings.Settings;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.addons.theme.SettingPalettesViewParam;
import com.lorvidor.android.keyboard.listener.SettingPageActionListener;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SettingPageView extends SettingPageBaseView {

    /**
     * Obtained lazily in loadingData, then reused by later loads and handed to the adapter and its
     * holders.
     */
    private SharedPreferences mSharedPreferences;
    private RecyclerView recyclerView;
    /**
     * Reused across loads: loadingData clears it before refilling, so repeated loads do not stack
     * duplicate items. The adapter keeps a reference to this same list, not a copy.
     */
    private List<SettingItem> list = new ArrayList<>();
    /**
     * Set only when the first-run scroll animation is started; onDetachedFromWindow cancels it.
     */
    private ValueAnimator valueAnimator;


    public SettingPageView(Context context) {
        super(context);
    }

    public SettingPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void loadingData(Context context) {
        if (mSharedPreferences == null) {
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        list.clear();
        list.addAll(SettingItemProvider.getAllSettingItem(context));
        // The text-size item is added only in portrait, at index 5, so it becomes the sixth cell.
        // List.add throws IndexOutOfBoundsException if the provider returned fewer than five
        // items.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            list.add(5, new SettingItem(context.getString(R.string.melons_setting_item_text_size), R.drawable.ic_setting_page_font, -10016));
        }

        // The four columns here must match gridViewColumns in SettingItemAdapter.checkIfLastLine,
        // which decides which items sit on the bottom row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        recyclerView = findViewById(R.id.setting_page_content);
        recyclerView.setLayoutManager(gridLayoutManager);

        final SettingItemAdapter settingItemAdapter = new SettingItemAdapter(context, list, mLatinIme, settingPageActionListener, mSharedPreferences, isDark, mSettingPaletteViewParam);
        recyclerView.setAdapter(settingItemAdapter);

        // One-time hint that the grid scrolls. On first run the flag is absent, so the list jumps
        // to its last item and then scrolls back toward the top. Later loads find the flag set and
        // skip all of this.
        if (!mSharedPreferences.getBoolean("animation_setting_page", false)) {
            recyclerView.scrollToPosition(settingItemAdapter.getItemCount() - 1);
            // FractionEvaluator ignores the start and end values and returns the interpolated
            // fraction. With the linear interpolator, the animated value climbs from 0 to 1 over
            // the 500 ms.
            valueAnimator = ValueAnimator.ofObject(new FractionEvaluator(), 0.0f);
            valueAnimator.setDuration(500);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animatedValue = (float) animation.getAnimatedValue();
                    int measuredHeight = recyclerView.getHeight();
                    // A negative offset scrolls toward the top. Each frame requests the fraction
                    // of the whole list height, not the change since the last frame. With a 600 px
                    // tall list, fraction 0.25 requests -150 px and fraction 0.5 requests -300 px.
                    int y = 0 - (int) (measuredHeight * animatedValue);
                    recyclerView.smoothScrollBy(0, y);
                }
            });
            valueAnimator.start();
            // The flag is written as soon as the animation starts, so detaching mid-animation does
            // not make it replay on the next load. apply() stores it asynchronously.
            mSharedPreferences.edit().putBoolean("animation_setting_page", true).apply();
        }

        recyclerView.setBackgroundColor(mSettingPaletteViewParam.backgroundColor);
        // The root page has no page to return to, so its back control is hidden.
        findViewById(R.id.setting_page_back).setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops further update callbacks from scrolling a list that is no longer
        // attached; an animator that already finished is left alone.
        if (valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.cancel();
            valueAnimator = null;
        }
    }

    /**
     * Returns the raw animation fraction as the value, so any animator using it yields 0 to 1
     * whatever start and end it was given.
     */
    public static class FractionEvaluator implements TypeEvaluator<Float> {
        @Override
        public Float evaluate(float fraction, Float startValue, Float endValue) {
            return fraction;
        }
    }

    /**
     * Binds the setting list to SettingItemViewHolder instances. Every holder receives the same
     * listeners, preferences, dark flag and palette.
     */
    public static class SettingItemAdapter extends RecyclerView.Adapter<SettingItemViewHolder> {
        private LayoutInflater mLayoutInflater;
        private List<SettingItem> list;
        private Context context;
        private LatinIME keyboardActionListener;
        private SettingPageActionListener settingPageActionListener;
        private SharedPreferences mSharedPreferences;
        private boolean isDark;
        private SettingPalettesViewParam settingPalettesViewParam;

        SettingItemAdapter(Context context, List<SettingItem> list, LatinIME keyboardActionListener, SettingPageActionListener settingPageActionListener, SharedPreferences sharedPreferences, boolean isDark, SettingPalettesViewParam settingPalettesViewParam) {
            this.mLayoutInflater = LayoutInflater.from(context);
            this.context = context;
            this.list = list;
            this.keyboardActionListener = keyboardActionListener;
            this.settingPageActionListener = settingPageActionListener;
            this.mSharedPreferences = sharedPreferences;
            this.isDark = isDark;
            this.settingPalettesViewParam = settingPalettesViewParam;
        }

        @Override
        public SettingItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mLayoutInflater.inflate(R.layout.setting_page_item_layout, parent, false);
            return new SettingItemViewHolder(context, view, isDark, settingPalettesViewParam);
        }

        @Override
        public void onBindViewHolder(SettingItemViewHolder holder, int position) {
            holder.bindToData(list.get(position), keyboardActionListener, settingPageActionListener, mSharedPreferences, checkIfLastLine(list.size(), position));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Flags the positions on the grid's bottom row, assuming four columns. The remainder gives
         * how many cells the last row holds, counting a full row of 4 when the count divides
         * evenly. Example: 10 items leave remainder 2, so positions 8 and 9 are last-line; 8 items
         * give remainder 0, so positions 4 to 7 are.
         */
        private boolean checkIfLastLine(int itemCount, int currentPosition) {
            int gridViewColumns = 4;
            int remainder = itemCount % gridViewColumns;
            int columnIfLastLine = remainder == 0 ? 4 : remainder;
            return currentPosition >= itemCount - columnIfLastLine;
        }
    }

    /**
     * Displays one setting and handles its tap. The item, listeners and preferences are replaced
     * on every bind, so onClick acts on the item last bound to this recycled holder.
     */
    public static class SettingItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mName;
        private AppCompatImageView mIcon;

        private SettingItem settingItem;
        private LatinIME keyboardActionListener;
        private SettingPageActionListener settingPageActionListener;
        private SharedPreferences sharedPreferences;

        private Context context;
        private boolean isDark;
        private SettingPalettesViewParam settingPalettesViewParam;

        /**
         * The palette and dark flag are fixed at creation. The click listener is set once here and
         * reads whatever bindToData stored last.
         */
        SettingItemViewHolder(Context context, View itemView, boolean isDark, SettingPalettesViewParam settingPalettesViewParam) {
            super(itemView);
            this.context = context;
            this.isDark = isDark;
            this.settingPalettesViewParam = settingPalettesViewParam;
            mName = itemView.findViewById(R.id.setting_name);
            mIcon = itemView.findViewById(R.id.setting_icon);
            itemView.setOnClickListener(this);
        }

        /**
         * Styles the holder for one item; the RestrictedApi suppression covers
         * setSupportImageTintList. The first switch picks the preference key and its default for
         * the five toggle ids. The second switch swaps icons only for the four ids that have a
         * disabled drawable.
         */
        @SuppressLint("RestrictedApi")
        void bindToData(SettingItem settingItem, LatinIME keyboardActionListener, SettingPageActionListener settingPageActionListener, SharedPreferences sharedPreferences, boolean isLastLine) {
            this.settingItem = settingItem;
            this.keyboardActionListener = keyboardActionListener;
            this.sharedPreferences = sharedPreferences;
            this.settingPageActionListener = settingPageActionListener;

            // Margins are recomputed on every bind because holders are recycled: resetting
            // nameMarginBottom to 0 keeps a holder that was on the bottom row from carrying its
            // extra space along. Values are dp scaled by density; density 2 gives a 10 px top
            // margin and, on the last row, a 44 px bottom margin.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mName.getLayoutParams();
            int nameMarginBottom = 0;
            if (isLastLine) {
                //最后一行
                nameMarginBottom = (int) (context.getResources().getDisplayMetrics().density * 22f);
            }
            int nameMarginTop = (int) (context.getResources().getDisplayMetrics().density * 5f);
            layoutParams.setMargins(0, nameMarginTop, 0, nameMarginBottom);
            mName.setLayoutParams(layoutParams);

            mName.setText(settingItem.getName());
            Drawable drawable = ContextCompat.getDrawable(context, settingItem.getResourceId());
            boolean isEnable = false;
            boolean needChangeStatus = true;
            int changeEnableStatusLabelRes = 0;
            switch (settingItem.getId()) {
                // For -10005, isEnable stays false, so an unset key reads as off. It also has no
                // disabled icon below, so when off it is only dimmed.
                case -10005: {
                    changeEnableStatusLabelRes = R.string.settings_key_top_row_addon;
                    break;
                }
                case -10009: {
                    // The vibration default comes from Settings.readVibrationEnabled rather than a
                    // constant, so an unset key follows that result.
                    isEnable = Settings.readVibrationEnabled(PreferenceManager.getDefaultSharedPreferences(context), context.getResources());
                    changeEnableStatusLabelRes = R.string.settings_key_vibrate_on_key_press_duration;
                    break;
                }
                case -10008: {
                    isEnable = false;
                    changeEnableStatusLabelRes = R.string.settings_key_sound_on;
                    break;
                }
                case -10010: {
                    isEnable = true;
                    changeEnableStatusLabelRes = R.string.settings_key_next_word_dictionary_type;
                    break;
                }
                case -10006: {
                    isEnable = true;
                    changeEnableStatusLabelRes = R.string.settings_key_quick_fix;
                    break;
                }
                // Items outside the five toggles keep their normal icon and are not read from
                // preferences.
                default: {
                    needChangeStatus = false;
                    break;
                }
            }
            // A toggle that is off gets dimmed with disabledAlpha and swaps to its "disabled"
            // icon. An "on" toggle and any other item keep normalAlpha and the item's own drawable.
            mIcon.setAlpha(settingPalettesViewParam.normalAlpha);
            // Resetting both alphas first matters because a recycled holder may still carry the
            // dimmed alpha of a previous item.
            mName.setAlpha(settingPalettesViewParam.normalAlpha);
            if (needChangeStatus && changeEnableStatusLabelRes != 0) {
                // The preference key is the string resource's text, and the case's isEnable is the
                // default for an unset key. With nothing stored, sound reads false and shows
                // dimmed, while quick fix reads true and stays at normal alpha.
                boolean enable = sharedPreferences.getBoolean(context.getString(changeEnableStatusLabelRes), isEnable);
                if (!enable) {
                    mIcon.setAlpha(settingPalettesViewParam.disabledAlpha);
                    mName.setAlpha(settingPalettesViewParam.disabledAlpha);
                    switch (settingItem.getId()) {
                        case -10009: {
                            drawable = context.getResources().getDrawable(R.drawable.ic_setting_page_vibrate_disabled);
                            break;
                        }
                        case -10008: {
                            drawable = context.getResources().getDrawable(R.drawable.ic_setting_page_sound_disabled);
                            break;
                        }
                        case -10010: {
                            drawable = context.getResources().getDrawable(R.drawable.ic_setting_page_suggestion_disabled);
                            break;
                        }
                        case -10006: {
                            drawable = context.getResources().getDrawable(R.drawable.ic_setting_page_correct_disabled);
                            break;
                        }
                    }
                }
            }
            // One ColorStateList built from the content and disabled colors tints the icon and
            // colors the label, so both follow the palette together.
            ColorStateList colorStateList = Utils.createColorStateList(settingPalettesViewParam.contentColor, settingPalettesViewParam.contentDisabledColor);
            mIcon.setSupportImageTintList(colorStateList);
            mIcon.setImageDrawable(drawable);
            mName.setTextColor(colorStateList);
        }

        /**
         * The id switch mirrors the one in bindToData; keys and defaults must stay identical in
         * both, or a tap would flip a different value than the one shown. Toggle taps also log an
         * analytics event, except for -10005.
         */
        @Override
        public void onClick(View v) {
            boolean isEnable = false;
            boolean needChangeStatus = true;
            int changeEnableStatusLabelRes = 0;
            switch (settingItem.getId()) {
                case -10005: {
                    changeEnableStatusLabelRes = R.string.settings_key_top_row_addon;
                    break;
                }
                case -10009: {
                    isEnable = Settings.readVibrationEnabled(PreferenceManager.getDefaultSharedPreferences(context), context.getResources());
                    changeEnableStatusLabelRes = R.string.settings_key_vibrate_on_key_press_duration;
                    AnalysisHelper.onEvent(context, "KeyboardVibrateSwitch");
                    break;
                }
                case -10008: {
                    isEnable = false;
                    changeEnableStatusLabelRes = R.string.settings_key_sound_on;
                    AnalysisHelper.onEvent(context, "KeyboardSoundSwitch");
                    break;
                }
                case -10010: {
                    isEnable = true;
                    changeEnableStatusLabelRes = R.string.settings_key_next_word_dictionary_type;
                    AnalysisHelper.onEvent(context, "KeyboardPredictiveSwitch");
                    break;
                }
                case -10006: {
                    isEnable = true;
                    changeEnableStatusLabelRes = R.string.settings_key_quick_fix;
                    AnalysisHelper.onEvent(context, "KeyboardAutoCorrectSwitch");
                    break;
                }
                default: {
                    needChangeStatus = false;
                    // Non-toggle items are handled by the listener; the holder changes nothing
                    // itself.
                    settingPageActionListener.onItemClick(keyboardActionListener, settingItem.getId());
                    break;
                }
            }
            if (needChangeStatus && changeEnableStatusLabelRes != 0) {
                // currentValue uses the same default as bindToData, so the first tap on an unset
                // key writes the opposite of what was displayed. Example: with sound unset, it
                // reads false, the tap stores true, and the item switches to normal alpha with
                // ic_setting_page_sound.
                boolean currentValue = sharedPreferences.getBoolean(context.getString(changeEnableStatusLabelRes), isEnable);
                sharedPreferences.edit().putBoolean(context.getString(changeEnableStatusLabelRes), !currentValue).apply();

                // !currentValue is the new state: true restores normalAlpha, and false applies
                // disabledAlpha.
                mIcon.setAlpha(!currentValue ? settingPalettesViewParam.normalAlpha : settingPalettesViewParam.disabledAlpha);
                mName.setAlpha(!currentValue ? settingPalettesViewParam.normalAlpha : settingPalettesViewParam.disabledAlpha);

                // Stays null for -10005, which has no alternate icon, so only its alpha changes.
                Drawable drawable = null;
                switch (settingItem.getId()) {
                    case -10009: {
                        drawable = context.getResources().getDrawable(!currentValue ? R.drawable.ic_setting_page_vibrate : R.drawable.ic_setting_page_vibrate_disabled);
                        break;
                    }
                    case -10008: {
                        drawable = context.getResources().getDrawable(!currentValue ? R.drawable.ic_setting_page_sound : R.drawable.ic_setting_page_sound_disabled);
                        break;
                    }
                    case -10010: {
                        drawable = context.getResources().getDrawable(!currentValue ? R.drawable.ic_setting_page_suggestion : R.drawable.ic_setting_page_suggestion_disabled);
                        break;
                    }
                    case -10006: {
                        drawable = context.getResources().getDrawable(!currentValue ? R.drawable.ic_setting_page_correct : R.drawable.ic_setting_page_correct_disabled);
                        break;
                    }
                }
                if (drawable != null) {
                    mIcon.setImageDrawable(drawable);
                }
            }
        }
    }
}
