/*
 * Common base for the settings page views. It stores the input method service, an action listener
 * and a palette of theme colours for subclasses to use. Callers set the palette first and then
 * call setOnActionListener, which stores its arguments and triggers the subclass's loadingData.
 * Subclasses read mSettingPaletteViewParam inside loadingData, so the palette must already be set
 * by then.
 */
package com.lorvidor.android.keyboard.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.android.inputmethod.latin.LatinIME;
import com.lorvidor.android.keyboard.addons.theme.SettingPalettesViewParam;
import com.lorvidor.android.keyboard.listener.SettingPageActionListener;

/**
 * The parent class of all setting pages
 * 所有设置页面的父类
 */
public abstract class SettingPageBaseView extends LinearLayout {
    protected static final String TAG = "SettingPageBaseView";
    protected SettingPageActionListener settingPageActionListener;
    protected LatinIME mLatinIme;
    protected SettingPalettesViewParam mSettingPaletteViewParam;
    protected boolean isDark;

    public SettingPageBaseView(Context context) {
        super(context);
    }

    public SettingPageBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingPageBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * set color, etc.
     * 设置 theme 颜色，背景等
     */
    public void setSettingPaletteViewParam(SettingPalettesViewParam params){
        this.mSettingPaletteViewParam = params;
    }

    /**
     * Be called when the page is initialized
     * 页面初始化 的时候将被调用
     */
    public void setOnActionListener(LatinIME latinIME, SettingPageActionListener listener) {
        final Context context = getContext();
        this.mLatinIme = latinIME;
        this.settingPageActionListener = listener;
        // Runs last, so loadingData sees mLatinIme and the listener already assigned. Calling this
        // method again reloads the page.
        loadingData(context);
    }

    /**
     * subClass need to implement page load method
     * 页面数据加载
     */
    protected abstract void loadingData(Context context);
}
