/*
 * Builds the pages of a sticker pager: page 0 is a grid of recently used and gallery stickers, and
 * each later page shows the sticker add-on at index position minus one. Each page's view is
 * inflated once and cached in the views array. Later calls to instantiateItem reattach the cached
 * view instead of rebuilding it. The page-0 grid reads a flat list built by initFavorData, in
 * which header rows, sticker rows and one closing row are told apart by a type number. An add-on
 * whose id is 0 gets an "add sticker" page instead of a grid.
 */
package com.lorvidor.android.keyboard.quicktext.sticker;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.latin.LatinIME;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.ui.sticker.StickerAddOn;
import com.lorvidor.android.keyboard.ui.sticker.StickerGalleryRecords;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerPagerAdapter extends PagerAdapter {
    private Context context;
    private StickerHistoryRecords records;
    private List<StickerAddOn> quickTextList;
    private LayoutInflater mLayoutInflater;
    private List<HistorySticker> recordList;
    private LatinIME mLatinIme;
    private int contentColor;
    /**
     * One cached view per page, indexed by pager position. Its length is fixed when the adapter is
     * constructed, as the add-on count plus one for the favorites page.
     */
    private View[] views;
    private List<StickerFavor> favoriteList;

    public StickerPagerAdapter(final Context context, final StickerHistoryRecords records, final List<StickerAddOn> quickTextItems, LatinIME latinIME, int contentColor) {

        this.quickTextList = quickTextItems;
        this.records = records;

        this.context = context;
        this.mLatinIme = latinIME;
        this.contentColor = contentColor;

        views = new View[quickTextItems.size() + 1];
        mLayoutInflater = LayoutInflater.from(context);

        // Read once here, before initFavorData, which builds the favorites from this list.
        recordList = records.getCurrentHistory();

        initFavorData();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Position 0 is the favorites page, and positions from 1 upward map to add-ons shifted
        // down by one.
        View view = views[position];
        if (view == null) {
            if (position == 0) {
                view = mLayoutInflater.inflate(R.layout.quick_text_sticker_item, container, false);
                RecyclerView recycler = view.findViewById(R.id.flow_recycler_view);
                final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
                // The favorites adapter keeps the list it receives here. A cached page 0 therefore
                // keeps showing that list even if initFavorData runs again later.
                final StickerFavoriteRecyclerAdapter stickerFavoriteRecyclerAdapter = new StickerFavoriteRecyclerAdapter(this.context, favoriteList, mLatinIme, contentColor);
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {

                        // title (1) and "no photo" (2) rows take the whole row
                        int type = stickerFavoriteRecyclerAdapter.getItemViewType(position);
                        if (type == 1 || type == 2) {
                            return gridLayoutManager.getSpanCount();
                        }
                        return 1;
                    }

                });
                recycler.setLayoutManager(gridLayoutManager);
                recycler.setAdapter(stickerFavoriteRecyclerAdapter);
            } else {
                StickerAddOn stickerAddOn = quickTextList.get(position - 1);
                // An id of 0 marks a placeholder add-on with no sticker pack, which shows the
                // empty layout with an add button.
                if (stickerAddOn.getId() != 0) {
                    view = mLayoutInflater.inflate(R.layout.quick_text_sticker_item, container, false);
                    RecyclerView recycler = view.findViewById(R.id.flow_recycler_view);
                    GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
                    recycler.setLayoutManager(layoutManager);
                    recycler.setAdapter(new StickerRecyclerAdapter(this.context, stickerAddOn.getStickerPack().getStickers(), records, mLatinIme, stickerAddOn.getStickerPack().getId(), stickerAddOn.isLock()));
                } else {
                    view = mLayoutInflater.inflate(R.layout.quick_text_sticker_empty_item, container, false);

                    // forwarded to the IME as key code -16
                    View addView = view.findViewById(R.id.view_add_sticker);
                    addView.setOnClickListener(v ->
                            mLatinIme.onCodeInput(-16, -2, -2, false));
                }
            }

            views[position] = view;
        }

        // The view is attached on every call, including reuse from the cache, to pair with the
        // removal in destroyItem.
        container.addView(view);

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return quickTextList.size() + 1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view from the pager; the views cache still holds it, so the page is
        // reused without being inflated again.
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    /**
     * Empties the add-on list and the view cache. After this, getCount returns 1, and any page is
     * inflated again on its next instantiateItem.
     */
    public void destroyData() {
        this.quickTextList.clear();
        for (int i = 0; i < views.length; i++) {
            views[i] = null;
        }
    }

    /**
     * Builds the page-0 rows in order: an optional "recent" header followed by the history
     * stickers, then the add-sticker header, then the gallery entries whose files still exist,
     * then one closing row. For example, 2 history items and 1 existing gallery file give types
     * 1,0,0,1,0,3. With no history and no gallery files, the list is just types 1,2.
     */
    public void initFavorData() {
        this.favoriteList = new ArrayList<>();

        //最借使用的贴图
        if (!recordList.isEmpty()) {
            StickerFavor favor = new StickerFavor();
            favor.path = context.getString(R.string.melons_recent_record);
            favor.type = 1;
            favoriteList.add(favor);
            for (HistorySticker historySticker : recordList) {
                StickerFavor childFavor = new StickerFavor();
                childFavor.path = historySticker.path;
                childFavor.id = historySticker.id;
                childFavor.name = historySticker.name;
                childFavor.type = 0;
                favoriteList.add(childFavor);
            }
        }

        StickerFavor favor = new StickerFavor();
        favor.path = context.getString(R.string.add_sticker_title);
        favor.type = 1;
        favoriteList.add(favor);

        // entries whose file no longer exists are dropped from the gallery records
        StickerGalleryRecords galleryRecords = new StickerGalleryRecords(PreferenceManager.getDefaultSharedPreferences(context));
        // Iterates over a copy, so removing stale paths from galleryRecords inside the loop leaves
        // the list being walked untouched.
        List<String> galleryPaths = new ArrayList<>(galleryRecords.getCurrentHistory());
        boolean hasGif = false;
        for (String path : galleryPaths) {
            if (!new File(path.replace("file:///", "")).exists()) {
                galleryRecords.remove(path);
            } else {
                StickerFavor childFavor = new StickerFavor();
                childFavor.path = path;
                childFavor.type = 0;
                favoriteList.add(childFavor);
                hasGif = true;
            }

        }
        // Type 2 is added when no gallery file survived, and type 3 when at least one did.
        if (!hasGif) {
            StickerFavor photoFavor = new StickerFavor();
            photoFavor.type = 2;
            favoriteList.add(photoFavor);
        } else {
            StickerFavor photoFavor = new StickerFavor();
            photoFavor.type = 3;
            favoriteList.add(photoFavor);
        }

    }
}
