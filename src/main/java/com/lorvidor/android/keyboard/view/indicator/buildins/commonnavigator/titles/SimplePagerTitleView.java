/*
 * A centred, single-line, ellipsized text title whose colour is a blend chosen by the fraction
 * CommonNavigator passes. The last fraction is stored, so changing either colour repaints the text
 * at its current blend.
 */
package com.lorvidor.android.keyboard.view.indicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Gravity;

import com.lorvidor.android.keyboard.view.indicator.buildins.UIUtil;
import com.lorvidor.android.keyboard.view.indicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * A one-line tab title whose text colour moves from the normal to the selected colour as its
 * page comes into view.
 */
public class SimplePagerTitleView extends AppCompatTextView implements IPagerTitleView {
    /**
     * Both colours start at 0, so the text is fully transparent until they are set.
     */
    private int mNormalColor;
    private int mSelectedColor;
    private float mSelectedFraction;

    public SimplePagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // Horizontal padding of 10dp on each side, converted to pixels, keeps neighbouring titles
        // apart in wrap-content mode.
        int padding = UIUtil.dip2px(context, 10);
        setPadding(padding, 0, padding, 0);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setNormalColor(int normalColor) {
        mNormalColor = normalColor;
        // Reapplying the stored fraction makes a colour change visible at once instead of at the
        // next scroll.
        onSelectedFractionChanged(mSelectedFraction);
    }

    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
        onSelectedFractionChanged(mSelectedFraction);
    }

    @Override
    public void onSelectedFractionChanged(float selectedFraction) {
        mSelectedFraction = selectedFraction;
        // Fraction 0 gives the normal colour and 1 the selected one; values in between mix the
        // channels linearly.
        setTextColor(ColorUtils.blendARGB(mNormalColor, mSelectedColor, selectedFraction));
    }
}
