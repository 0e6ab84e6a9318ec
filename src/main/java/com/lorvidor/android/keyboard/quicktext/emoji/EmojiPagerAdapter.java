/*
 * Supplies one page per emoji category to a ViewPager, with each page a seven-column RecyclerView
 * grid backed by an EmojiRecyclerAdapter. Page N pairs the emoji list at index N with the resource
 * mapping of the QuickTextKey at index N, so both lists must line up. Pages are built once, cached
 * in an array and re-added on later visits. destroyData tears the cache down and dismisses any
 * open long-press popups.
 */
package com.lorvidor.android.keyboard.quicktext.emoji;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.latin.LatinIME;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.addons.emoji.QuickTextKey;
import com.lorvidor.android.keyboard.addons.theme.SettingPalettesViewParam;

import java.util.List;

public class EmojiPagerAdapter extends PagerAdapter {

    private List<List<Emoji>> quickTextList;
    private List<QuickTextKey> quickTextKeys;
    private QuickKeyHistoryRecords records;
    private Context context;
    private Context packageContext;
    private SettingPalettesViewParam settingPalettesViewParam;
    private LatinIME mLatinIme;
    private LayoutInflater mLayoutInflater;
    /**
     * One slot per page, sized from the list length at construction; it is not resized if the list
     * changes later.
     */
    private RecyclerView[] views;//缓存已经加载的view


    public EmojiPagerAdapter(Context context, Context packageContext, QuickKeyHistoryRecords records,
                             List<List<Emoji>> quickTextList, LatinIME latinIME, SettingPalettesViewParam settingPalettesViewParam,
                             List<QuickTextKey> quickTextKeys) {
        this.quickTextList = quickTextList;
        this.records = records;
        this.context = context;
        this.settingPalettesViewParam = settingPalettesViewParam;
        this.mLatinIme = latinIME;
        this.packageContext = packageContext;
        this.quickTextKeys = quickTextKeys;
        this.views = new RecyclerView[quickTextList.size()];
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A cached page is reused, so its adapter and scroll state persist across swipes.
        RecyclerView root = views[position];
        if (root == null) {
            root = (RecyclerView) mLayoutInflater.inflate(R.layout.quick_text_kaomoji_item, container, false);
            List<Emoji> list = quickTextList.get(position);
            root.setLayoutManager(new GridLayoutManager(context, 7));
            // quickTextKeys must hold at least position+1 entries, or get throws
            // IndexOutOfBoundsException.
            EmojiRecyclerAdapter adapter = new EmojiRecyclerAdapter(context, packageContext, list, records, settingPalettesViewParam, mLatinIme, quickTextKeys.get(position).getResourceMapping());
            root.setAdapter(adapter);
            views[position] = root;
        }
        // The cached view was detached in destroyItem, so adding it again does not give it two
        // parents.
        container.addView(root);
        return root;
    }

    @Override
    public int getCount() {
        return quickTextList.size();
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaches the page but keeps it in views, so instantiateItem can reattach the same
        // instance.
        container.removeView((View) object);
    }


    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    /**
     * After this, getCount returns 0 and every cached page is dropped. Each page's adapter first
     * closes its popup so no window outlives the pager.
     */
    public void destroyData() {
        quickTextList.clear();
        for (int i = 0; i < views.length; i++) {
            RecyclerView child = views[i];
            if (child != null)
                ((EmojiRecyclerAdapter)child.getAdapter()).dismissCurrentPopupWindow();
            views[i] = null;
        }
    }
}
