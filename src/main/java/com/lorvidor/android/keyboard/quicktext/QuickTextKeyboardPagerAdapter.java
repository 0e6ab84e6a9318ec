/*
 * A PagerAdapter over a fixed list of views, whose page objects are the views themselves.
 */
package com.lorvidor.android.keyboard.quicktext;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages the panel's ready-built top-level views, one page each, in list order.
 */
public class QuickTextKeyboardPagerAdapter extends PagerAdapter {
    private final List<View> mViews;

    public QuickTextKeyboardPagerAdapter(List<View> views) {
        // The list is held, not copied; after changing it the pager must be told through
        // notifyDataSetChanged.
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        // A view can have only one parent, so it must be detached before it is added again;
        // destroyItem does that.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
