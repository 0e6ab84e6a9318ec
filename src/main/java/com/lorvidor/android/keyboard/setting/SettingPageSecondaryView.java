/*
 * Base class for secondary settings pages. On top of the base page's listener wiring, it tints the
 * back button and routes its taps to the listener's onBackClick. It also stores a height that
 * subclasses use to size their content.
 */
package com.lorvidor.android.keyboard.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.android.inputmethod.latin.LatinIME;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.listener.SettingPageActionListener;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.Utils;

/**
 * 次级页面的基类
 **/
public abstract class SettingPageSecondaryView extends SettingPageBaseView {

    /**
     * Stays 0 until setHeight is called. SettingPageSelectorView resizes its selector only when
     * this value is positive.
     */
    protected int height;

    public SettingPageSecondaryView(Context context) {
        super(context);
    }

    public SettingPageSecondaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingPageSecondaryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs the base wiring first, then tints the back icon with a state list built from the
     * palette's content and disabled colours. The palette parameters must already be set at this
     * point.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setOnActionListener(LatinIME latinIme, SettingPageActionListener listener) {
        super.setOnActionListener(latinIme, listener);
        final AppCompatImageView back = findViewById(R.id.setting_page_back);
        back.setSupportImageTintList(Utils.createColorStateList(mSettingPaletteViewParam.contentColor, mSettingPaletteViewParam.contentDisabledColor));
        back.setBackgroundColor(mSettingPaletteViewParam.backgroundColor);
        back.setOnClickListener(v -> {
            // Each back tap notifies the page listener first and then logs an analytics event.
            listener.onBackClick();
            AnalysisHelper.onEvent(getContext(), "KeyboardSettingBackClick");
        });
    }

    /**
     * Empty hook; subclasses can override it to reload their content.
     */
    public void refreshData() {

    }

    /**
     * SettingPageSelectorView reads this value only while building its selector in loadingData, so
     * it must be set before then to take effect.
     */
    public void setHeight(int height) {
        this.height = height;
    }
}
