/*
 * Pages through the kaomoji categories, one page for each category, titled with its name. Each
 * page is a RecyclerView with a wrapping flexbox row layout and a KaomojiRecyclerAdapter for that
 * category's strings, sharing one history store. Built pages are cached by position and reused:
 * destroyItem only detaches a page, and instantiateItem re-adds the cached one.
 */
package com.lorvidor.android.keyboard.quicktext.kaomoji;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.latin.LatinIME;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.addons.theme.SettingPalettesViewParam;

import java.util.List;

public class KaomojiPagerAdapter extends PagerAdapter {

    private Context context;

    private KaomojiHistoryRecords records;

    private List<Kaomoji> quickTextList;
    private SettingPalettesViewParam settingPalettesViewParam;
    private LatinIME mLatinIme;

    private View[] views;

    private LayoutInflater mLayoutInflater;

    public KaomojiPagerAdapter(Context context, KaomojiHistoryRecords records, List<Kaomoji> quickTextList, SettingPalettesViewParam settingPalettesViewParam, LatinIME latinIME) {

        this.quickTextList = quickTextList;
        this.records = records;
        this.context = context;
        this.settingPalettesViewParam = settingPalettesViewParam;
        this.mLatinIme = latinIME;
        // Sized once from the list, so the category list must not grow after construction or
        // instantiateItem would index past the array.
        views = new View[quickTextList.size()];

        this.mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A cached page is reused as is, keeping its adapter and scroll state across ViewPager
        // destroy and instantiate cycles.
        View view = views[position];

        if (view==null) {
            view = mLayoutInflater.inflate(R.layout.quick_text_kaomoji_item, container, false);
            Kaomoji kaomoji = quickTextList.get(position);

            RecyclerView recyclerView = view.findViewById(R.id.flow_recycler_view);
            FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(context);
            flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
            flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
            flexboxLayoutManager.setAlignItems(AlignItems.STRETCH);
            recyclerView.setLayoutManager(flexboxLayoutManager);
            recyclerView.setAdapter(new KaomojiRecyclerAdapter(context, kaomoji.getList(), records, settingPalettesViewParam, mLatinIme));

            views[position] = view;
        }
        // A cached page must already have been detached by destroyItem, because adding a view that
        // still has a parent throws.
        container.addView(view);
        return view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return quickTextList.get(position).getName();
    }

    @Override
    public int getCount() {
        return quickTextList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the page; the cached view stays in views for reuse.
        container.removeView((View)object);
    }

    /**
     * Clears the caller's own list, since the constructor keeps the reference, so getCount drops
     * to 0. The adapter should be notified of the change before the pager uses it again.
     */
    public void destroyData() {
        quickTextList.clear();
        for (int i=0;i<views.length;i++) {
            views[i] = null;
        }
    }
}
