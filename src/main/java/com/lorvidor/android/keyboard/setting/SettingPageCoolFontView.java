/*
 * Shows a two-column grid of font styles and stores one of them as the keyboard's chosen cool
 * font. Two lists in the same order drive the grid: the page's coolFontKeys holds the stored keys,
 * and the adapter's coolFontList holds the sample text shown, matched by index. On bind, each row
 * compares its key with the stored choice to draw a selected or unselected icon. Tapping an
 * unselected row saves that key, rebinds the grid and logs an analytics event.
 */
package com.lorvidor.android.keyboard.setting;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.addons.theme.SettingPalettesViewParam;
import com.lorvidor.android.keyboard.listener.OnFontItemClickListener;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.RecyclerViewUtil;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;

import java.util.ArrayList;

/**
 * 趣味字体
 * cool font
 */
public class SettingPageCoolFontView extends SettingPageSecondaryView implements OnFontItemClickListener {
    /**
     * Holds the preference key for each grid position. Index i must match coolFontList index i in
     * the adapter, because a click is mapped from position to key through this list.
     */
    private ArrayList<String> coolFontKeys = new ArrayList<>();
    private Context mContext;
    private FontAdapter fontAdapter;

    public SettingPageCoolFontView(Context context) {
        super(context);
        mContext = context;
        // Each constructor logs the page-view event once per instance.
        AnalysisHelper.onEvent(mContext, "PageKeyboardCoolFont");
    }

    public SettingPageCoolFontView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        AnalysisHelper.onEvent(mContext, "PageKeyboardCoolFont");
    }

    public SettingPageCoolFontView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        AnalysisHelper.onEvent(mContext, "PageKeyboardCoolFont");
    }

    @Override
    protected void loadingData(Context context) {
        // The keys are filled before the adapter is created, because the adapter reads them by
        // position while binding.
        addCoolFontKeys();
        RecyclerView recyclerView = findViewById(R.id.setting_page_content);
        fontAdapter = new FontAdapter(mContext, coolFontKeys,mSettingPaletteViewParam);
        fontAdapter.setOnFontItemClickListener(this);
        // With two columns, the 16 entries fill 8 rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new RecyclerViewUtil.SpacesItemDecoration(24));
        // setPadding takes raw pixels, so the top padding is 24 px on every screen density.
        recyclerView.setPadding(0,24,0,0);
        recyclerView.setAdapter(fontAdapter);
        recyclerView.setBackgroundColor(mSettingPaletteViewParam.backgroundColor);
    }


    /**
     * Keys go in at explicit indices 0 to 15, matching the sample strings at the same indices in
     * FontAdapter. cool_font_default is also the fallback key used when reading the stored choice.
     */
    private void addCoolFontKeys() {
        coolFontKeys.add(0, "cool_font_default");
        coolFontKeys.add(1, "cool_font_1");
        coolFontKeys.add(2, "cool_font_2");
        coolFontKeys.add(3, "cool_font_3");
        coolFontKeys.add(4, "cool_font_4");
        coolFontKeys.add(5, "cool_font_5");
        coolFontKeys.add(6, "cool_font_6");
        coolFontKeys.add(7, "cool_font_7");
        coolFontKeys.add(8, "cool_font_8");
        coolFontKeys.add(9, "cool_font_9");
        coolFontKeys.add(10, "cool_font_10");
        coolFontKeys.add(11, "cool_font_11");
        coolFontKeys.add(12, "cool_font_12");
        coolFontKeys.add(13, "cool_font_13");
        coolFontKeys.add(14, "cool_font_14");
        coolFontKeys.add(15, "cool_font_15");
    }

    @Override
    public void onFontItemClick(String fontName, int clickState, int position) {
        if (clickState == 0) {
            if ((mContext != null) && (coolFontKeys != null)) {
                //将用户选择的趣味字体存储到首选项
                SharedPrefsUtil.setKeyboardCoolFontName(mContext, coolFontKeys.get(position));
                // Rebinds every row, so the previous choice shows the unselected icon and the new
                // one shows the selected icon. The key is chosen by position, while fontName, the
                // sample text, is sent only to analytics.
                fontAdapter.notifyDataSetChanged();
                AnalysisHelper.onEvent(mContext, "KeyboardCoolFontSelect", fontName);
            }
        }
    }

    /**
     * Caches a row's sample text, its check icon and the outlined container that receives taps.
     */
    private static class FontViewHolder extends RecyclerView.ViewHolder {
        TextView itemName;
        ImageView itemCheckbox;
        LinearLayout itemLinearLayoutView;

        FontViewHolder(@NonNull View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.item_name);
            itemCheckbox = itemView.findViewById(R.id.item_checkbox);
            itemLinearLayoutView = itemView.findViewById(R.id.item_linear_layout_view);
        }
    }

    /**
     * The adapter over the sample strings keeps no selection state; it reads the stored choice
     * from preferences on each bind.
     */
    private static class FontAdapter extends RecyclerView.Adapter<FontViewHolder> {
        private Context context;
        /**
         * The size of this list sets the item count, so it must not be longer than coolFontKeys,
         * or binding reads past the end of the keys.
         */
        private ArrayList<String> coolFontList = new ArrayList<>();
        private OnFontItemClickListener onFontItemClickListener;
        private SettingPalettesViewParam settingPalettesViewParam;
        /**
         * Shared by reference with the page, not copied.
         */
        private ArrayList<String> coolFontKeys;
        FontAdapter(Context context, ArrayList<String> coolFontKeys, SettingPalettesViewParam settingPalettesViewParam) {
            this.context = context;
            this.coolFontKeys = coolFontKeys;
            this.settingPalettesViewParam = settingPalettesViewParam;
            addCoolFontNameOnItem();
        }

        /**
         * Cleared first, so the list holds exactly these 16 entries even if this method runs
         * again.
         */
        private void addCoolFontNameOnItem() {
            coolFontList.clear();
            coolFontList.add(0, "Default");
            coolFontList.add(1, "\u0266\u025b\u029f\u029f\u0585");
            coolFontList.add(2, "\u04bb\u0454\u029f\u029fo");
            coolFontList.add(3, "\u24d7\u24d4\u24db\u24db\u24de");
            coolFontList.add(4, "\u0124\u0114\u0139\u0139o");
            coolFontList.add(5, "\u0570\u04bd\u04c0\u04c0\u0585");
            coolFontList.add(6, "\u0267\u04bd\u026d\u026d\u0277");
            coolFontList.add(7, "\u0452\u0454ll\u0e4f");
            coolFontList.add(8, "\u10ea\u025b\u0673\u0673\u01a1");
            coolFontList.add(9, "\u043dello");
            coolFontList.add(10, "\u220f\u03bell\u263b");
            coolFontList.add(11, "\u0124\u00ca\u0139\u0139\u00d5");
            coolFontList.add(12, "\u0127\u326b\u3057\u3057\u273f");
            coolFontList.add(13, "\u0126\u20ac\u0141\u0141\u00d8");
            coolFontList.add(14, "\u0127ELL\u3289");
            coolFontList.add(15, "\u0266\u025b\u0286\u0286\u0473");
        }

        @NonNull
        @Override
        public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // With a null parent, the row root's layout params from the XML are not applied, and
            // attachToRoot has no effect.
            View view = LayoutInflater.from(context).inflate(R.layout.setting_page_cool_font_list_item, null, true);
            return new FontViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull FontViewHolder holder, int position) {
            // Shows the sample string for this position in the palette's content colour.
            holder.itemName.setText(coolFontList.get(position));
            holder.itemName.setTextColor(settingPalettesViewParam.contentColor);
            // The cast assumes the resource is a GradientDrawable. Both branches below give the
            // same outline; they differ only in the check icon and in the clickState handed to the
            // listener.
            GradientDrawable linearLayoutDrawable = (GradientDrawable) ContextCompat.getDrawable(context,R.drawable.setting_page_layout_item_unselected_bg);
            // Reads the stored key on every bind, falling back to cool_font_default, so the
            // default row shows as selected before any choice is saved.
            if (coolFontKeys.get(position).equals(SharedPrefsUtil.getKeyboardCoolFontName(context,"cool_font_default"))) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.ic_setting_item_selected);
                drawable.setColorFilter(settingPalettesViewParam.contentColor, PorterDuff.Mode.SRC_IN);
                holder.itemCheckbox.setImageDrawable(drawable);

                linearLayoutDrawable.setStroke(context.getResources().getDimensionPixelSize(R.dimen.divider_height), settingPalettesViewParam.contentColor);
                holder.itemLinearLayoutView.setBackground(linearLayoutDrawable);
                setItemClickEvent(holder, position, 1);
            } else {
                Drawable drawable = ContextCompat.getDrawable(context,R.drawable.ic_setting_item_unselected);
                drawable.setColorFilter(settingPalettesViewParam.contentColor, PorterDuff.Mode.SRC_IN);
                holder.itemCheckbox.setImageDrawable(drawable);
                linearLayoutDrawable.setStroke(context.getResources().getDimensionPixelSize(R.dimen.divider_height), settingPalettesViewParam.contentColor);
                holder.itemLinearLayoutView.setBackground(linearLayoutDrawable);
                setItemClickEvent(holder, position, 0);
            }
        }

        private void setItemClickEvent(FontViewHolder holder, int position, int clickState) {
            // Uses the position captured at bind time. setOnFontItemClickListener must run before
            // any tap, otherwise this throws NullPointerException.
            holder.itemLinearLayoutView.setOnClickListener(v -> onFontItemClickListener.onFontItemClick(coolFontList.get(position), clickState, position));
        }

        @Override
        public int getItemCount() {
            // The count comes from the sample list, not from coolFontKeys.
            return coolFontList.size();
        }

        void setOnFontItemClickListener(OnFontItemClickListener onFontItemClickListener) {
            this.onFontItemClickListener = onFontItemClickListener;
        }
    }
}
