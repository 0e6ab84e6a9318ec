/*
 * Tells a listener to show or hide a view depending on how far this scroll view has scrolled
 * vertically: past 80 dp it calls showView, otherwise goneView.
 */
package com.lorvidor.android.keyboard.view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

import com.lorvidor.android.keyboard.utils.ScreenUtil;

public class SuspensionScrollView extends NestedScrollView {

    private int mShowDistance;
    private ScrollStateListener mScrollStateListener;

    public SuspensionScrollView(Context context) {
        super(context);
        init(context);
    }

    public SuspensionScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SuspensionScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        // The threshold is converted from dp to pixels once, so it can be compared with the pixel
        // offsets passed to onScrollChanged.
        mShowDistance = ScreenUtil.dip2px(context, 80);
    }

    public void addScrollStateListener(ScrollStateListener listener){
        // Only one listener is held, so a new call replaces the previous one.
        mScrollStateListener = listener;
    }

    public interface ScrollStateListener{
        void showView();
        void goneView();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(mScrollStateListener == null){
            return;
        }
        int scrollY = t;
        // This runs on every scroll change, not only when the threshold is crossed, so listeners
        // get repeated calls; at exactly the threshold, goneView is called.
        if(scrollY > mShowDistance) {
            mScrollStateListener.showView();
        }else{
            mScrollStateListener.goneView();
        }
    }
}
