/*
 * Binds one category's Emoji list into square grid cells. Items with no tag render as text, and
 * tagged items render the drawable named by their first tag from the keyboard context. A tap sends
 * the text to the IME and records it in history. A long press on an item with a popup layout loads
 * that layout's variants and shows them in a PopupWindow above the cell. The most recent popup is
 * kept so dismissCurrentPopupWindow can close it when the pager is torn down.
 */
package com.lorvidor.android.keyboard.quicktext.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.addons.AddOn;
import com.lorvidor.android.keyboard.addons.theme.SettingPalettesViewParam;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.Logger;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.Utils;

import java.util.List;

public class EmojiRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "EmojiRecyclerAdapter";
    private Context context;
    private List<Emoji> values;
    private QuickKeyHistoryRecords records;
    private SettingPalettesViewParam settingPalettesViewParam;
    private LatinIME mLatinIme;
    private AddOn.AddOnResourceMapping resourceMapping;
    private LayoutInflater layoutInflater;
    /**
     * Side length in pixels of every cell, fitting seven cells across the screen width.
     */
    private int size;
    /**
     * Only the most recent long-press popup is tracked, and it is null when the last showPop found
     * no variants.
     */
    private PopupWindow popupWindow;
    private Context keyboardContext;


    public EmojiRecyclerAdapter(Context context, Context keyboardContext, List<Emoji> values,
                                QuickKeyHistoryRecords records, SettingPalettesViewParam settingPalettesViewParam,
                                LatinIME latinIme, AddOn.AddOnResourceMapping resourceMapping) {
        this.context = context;
        this.values = values;
        this.records = records;
        this.settingPalettesViewParam = settingPalettesViewParam;
        this.mLatinIme = latinIme;
        this.resourceMapping = resourceMapping;
        layoutInflater = LayoutInflater.from(context);
        this.keyboardContext = keyboardContext;
        size = context.getResources().getDisplayMetrics().widthPixels;
        // With a width of 1080 px and dip2px(16) returning 48, each cell is (1080 - 48) / 7 = 147
        // px.
        size = (size - ScreenUtil.dip2px(context, 16)) / 7;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int type) {
        // Type 1 is a text cell. Any other type gets the image layout, inset by a sixth of the
        // cell on each side.
        if (type == 1) {
            View view = layoutInflater.inflate(R.layout.quick_text_emoji_tab_item, group, false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = size;
            layoutParams.height = size;
            view.setLayoutParams(layoutParams);
            return new EmojiViewHolder(view, settingPalettesViewParam);
        } else {
            View view = layoutInflater.inflate(R.layout.quick_text_external_emoji_tab_item, group, false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = size;
            layoutParams.height = size;
            view.setLayoutParams(layoutParams);
            view.setPadding(size / 6, size / 6, size / 6, size / 6);
            return new ExternalEmojiViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EmojiViewHolder) {
            EmojiViewHolder emojiHolder = (EmojiViewHolder) holder;
            final Emoji item = values.get(position);
            // Text is sized to half the cell, converted from px to sp.
            emojiHolder.textView.setTextSize(ScreenUtil.px2sp(context, size / 2));
            emojiHolder.textView.setText(item.getText());
            emojiHolder.textView.setOnLongClickListener(view -> {
                // Returning false when there is no popup leaves the long press unconsumed.
                if (item.getPopResId() != 0) {
                    popupWindow = showPop(item, emojiHolder.textView);
                    return true;
                }
                return false;
            });
            emojiHolder.textView.setOnClickListener(view -> {
                onClick(item);
            });
        } else {
            ExternalEmojiViewHolder externalEmojiHolder = (ExternalEmojiViewHolder) holder;
            final Emoji item = values.get(position);
            int id = 0;
            if (keyboardContext != null) {
                // With a null keyboardContext, id stays 0 and the image is cleared.
                id = keyboardContext.getResources().getIdentifier(item.getTag().get(0), "drawable", keyboardContext.getPackageName());
            }
            Drawable drawable = null;
            if (id == 0) {
                Logger.e(TAG, "emoji key id s% not found" + item.getTag().get(0));
            } else {
                drawable = ContextCompat.getDrawable(keyboardContext, id);
            }
            externalEmojiHolder.imageView.setImageDrawable(drawable);
            externalEmojiHolder.imageView.setOnLongClickListener(view -> {
                if (item.getPopResId() != 0) {
                    popupWindow = showPop(item, externalEmojiHolder.imageView);
                    return true;
                }
                return false;
            });
            externalEmojiHolder.imageView.setOnClickListener(view -> {
                onClick(item);
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any non-null tag, even an empty list, selects the image type, and binding that type then
        // reads its first element.
        if (values.get(position).getTag() == null) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Text reaches the IME only when mLatinIme is set, but history is stored in every case. The
     * icon is an empty string for text emojis and the first tag for image emojis.
     */
    private void onClick(final Emoji item) {
        if (mLatinIme != null) {
            mLatinIme.onTextInput(item.getText().toString());
            AnalysisHelper.onEvent(context, "EmojiItemClick");
        }
        if (item.getTag() == null) {
            records.store(item.getText().toString(), item.getText().toString(), "");
        } else {
            records.store(item.getText().toString(), item.getText().toString(), item.getTag().get(0));
        }
    }

    @Override
    public int getItemCount() {
        return values.size();
    }


    private PopupWindow showPop(final Emoji item, View view) {
        // Variants come from keyboardContext, so they pass the same glyph filter as the grid. An
        // empty result shows nothing and returns null.
        final List<Emoji> popEmojis = EmojiQuickTextKey.loadEmojiFromXml(keyboardContext, item.getPopResId(), resourceMapping);
        if (popEmojis.isEmpty()) {
            return null;
        }
        LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.quick_text_emoji_popup_layout, null);
        // Created non-focusable, so the keyboard keeps input focus while the popup is open.
        final PopupWindow popupWindow = new PopupWindow(linearLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

        GradientDrawable gradientDrawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.emoji_popup_bg_dark);
        gradientDrawable.setStroke(context.getResources().getDimensionPixelSize(R.dimen.divider_height), settingPalettesViewParam.contentColor);
        gradientDrawable.setColor(context.getResources().getColor(R.color.default_dark_setting_background_color));
        linearLayout.setBackground(gradientDrawable);
        for (final Emoji popItem : popEmojis) {
            if (popItem.getTag() != null) {
                ImageView child = (ImageView) layoutInflater.inflate(R.layout.quick_text_external_emoji_tab_item, linearLayout, false);
                ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
                layoutParams.width = size;
                layoutParams.height = size;
                child.setLayoutParams(layoutParams);
                // Popup images use a quarter-cell inset, larger than the sixth used in the grid.
                child.setPadding(size / 4, size / 4, size / 4, size / 4);
                int id = keyboardContext.getResources().getIdentifier(popItem.getTag().get(0), "drawable", keyboardContext.getPackageName());
                Drawable drawable = null;
                if (id == 0) {
                    Logger.e(TAG, "emoji key id s% not found");
                } else {
                    drawable = ContextCompat.getDrawable(keyboardContext, id);
                }
                child.setImageDrawable(drawable);
                child.setOnClickListener(view1 -> {
                    onClick(popItem);
                    // Choosing a variant inserts and records it, then closes the popup.
                    popupWindow.dismiss();
                });
                linearLayout.addView(child);

            } else {
                TextView child = (TextView) layoutInflater.inflate(R.layout.quick_text_emoji_tab_item, linearLayout, false);
                ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
                layoutParams.width = size;
                layoutParams.height = size;
                child.setLayoutParams(layoutParams);
                child.setTextSize(ScreenUtil.px2sp(context, size) * 2 / 4);
                child.setText(popItem.getText());
                child.setOnClickListener(view1 -> {
                    onClick(popItem);
                    popupWindow.dismiss();
                });
                linearLayout.addView(child);
            }
        }
        popupWindow.setContentView(linearLayout);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.setting_page_selector_item_bg_selector));
        Utils.setPopupUnattachedToDecor(popupWindow);
        // A y offset of minus two anchor heights places the popup's top one cell height above the
        // anchor's top. For a 147 px cell, the offset is -294.
        popupWindow.showAsDropDown(view, 0, -2 * view.getHeight());
        return popupWindow;
    }


    /**
     * Safe to call when no popup was shown or it is already closed.
     */
    public void dismissCurrentPopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }


    static class EmojiViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;


        public EmojiViewHolder(View view, SettingPalettesViewParam settingPalettesViewParam) {
            super(view);
            textView = view.findViewById(R.id.flow_item);
            // The palette colour is applied once when the holder is created, not on each bind.
            textView.setTextColor(settingPalettesViewParam.contentColor);
        }
    }


    static class ExternalEmojiViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public ExternalEmojiViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.flow_item);
        }
    }

}
