/*
 * Shows the saved clipboard history as a vertical list; tapping an entry toggles a panel with
 * paste, share and delete actions. loadingData reads the stored strings. On the very first showing
 * it also appends two tip strings and saves them back. It then attaches a fresh ClipboardAdapter
 * over that list. The adapter works on the same list object, and deleting a row removes it there
 * and saves a copy to preferences. The open panel is tracked by the MD5 of its row's text in
 * selectItemId, so rows with identical text open and close together.
 */
package com.lorvidor.android.keyboard.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.addons.theme.SettingPalettesViewParam;
import com.lorvidor.android.keyboard.utils.RecyclerViewUtil;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.lorvidor.android.keyboard.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SettingPageClipboardView extends SettingPageSecondaryView {
    private SharedPreferences mSharedPreferences;
    private RecyclerView recyclerView;
    /**
     * One decoration instance is kept in a field so each reload can remove that same object before
     * adding it again. This keeps a single 8dp gap between rows.
     */
    private RecyclerView.ItemDecoration itemDecoration = new RecyclerViewUtil.LinearVerticalSpacesItemDecoration(ScreenUtil.dip2px(getContext(), 8));

    public SettingPageClipboardView(Context context) {
        super(context);
    }

    public SettingPageClipboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingPageClipboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void loadingData(Context context) {
        // recyclerView is non-null only after an earlier load. Removing the decoration first stops
        // refreshData from stacking the spacing a second time.
        if(recyclerView!=null){
            recyclerView.removeItemDecoration(itemDecoration);
        }
        recyclerView = findViewById(R.id.setting_page_content);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Fetched once and reused on every later reload.
        if(mSharedPreferences==null) {
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // Defaults to true while the key has never been written, so the tips are added only on a
        // load where the flag is absent or still true.
        boolean isFirstShowClipboard = mSharedPreferences.getBoolean("clipboard_first_show",true);
        List<String> prefClipboard = SharedPrefsUtil.getPrefClipboard(context);

        // The two tips are appended at the end, tips2 and then tips1. The flag is then cleared and
        // the list with the tips is saved, so later loads read the tips back from storage instead
        // of adding them again.
        if(isFirstShowClipboard){
            prefClipboard.add(context.getString(R.string.item_clipboard_tips2));
            prefClipboard.add(context.getString(R.string.item_clipboard_tips1));
            // The saver gets a separate ArrayList copy, while the adapter below keeps
            // prefClipboard itself.
            ArrayList<String> clipboard = new ArrayList<>(prefClipboard);

            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a reload straight after already reads false.
            mSharedPreferences.edit().putBoolean("clipboard_first_show",false).apply();
            SharedPrefsUtil.setPrefClipboard(context,clipboard);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(itemDecoration);
        // A new adapter is built on each load, so selectItemId starts as null and every panel is
        // collapsed after a refresh.
        ClipboardAdapter clipboardAdapter = new ClipboardAdapter(context, prefClipboard,mLatinIme,mSettingPaletteViewParam);
        recyclerView.setAdapter(clipboardAdapter);
        // Reads the palette here; a null mSettingPaletteViewParam throws NullPointerException.
        recyclerView.setBackgroundColor(mSettingPaletteViewParam.backgroundColor);
    }


    @Override
    public void refreshData(){
        loadingData(getContext());
    }

    /**
     * Caches the views of one row: the text box, the collapsible clipboardChild panel with its
     * triangle view, and the paste, share and delete rows with their labels and icons.
     */
    static class ClipboardViewHolder extends RecyclerView.ViewHolder {
        private TextView clipboardContent;
        private RelativeLayout clipboardParent;
        private LinearLayout clipboardChild;
        private LinearLayout clipboardOpt;
        private LinearLayout itemPaste;
        private LinearLayout itemDelete;
        private LinearLayout itemShare;
        private TextView childDelete;
        private TextView childPaste;
        private TextView childShare;
        private TextView childTriangle;
        private AppCompatImageView imagePaste;
        private AppCompatImageView imageShare;
        private AppCompatImageView imageDelete;

        ClipboardViewHolder(View view) {
            super(view);
            clipboardContent = view.findViewById(R.id.item_clipboard_group_content);
            clipboardParent = view.findViewById(R.id.item_clipboard_group_parent);
            childPaste = view.findViewById(R.id.item_clipboard_child_paste);
            childShare = view.findViewById(R.id.item_clipboard_child_share);
            childDelete = view.findViewById(R.id.item_clipboard_child_delete);
            childTriangle = view.findViewById(R.id.item_clipboard_child_triangle);
            clipboardChild = view.findViewById(R.id.item_clipboard_child);
            clipboardOpt = view.findViewById(R.id.item_clipboard_child_ll);
            imagePaste = view.findViewById(R.id.item_clipboard_image_paste);
            imageShare = view.findViewById(R.id.item_clipboard_image_share);
            imageDelete = view.findViewById(R.id.item_clipboard_image_delete);
            itemPaste = view.findViewById(R.id.item_paste);
            itemDelete = view.findViewById(R.id.item_delete);
            itemShare = view.findViewById(R.id.item_share);
        }
    }

    /**
     * Binds each stored string to a row and wires its paste, share and delete actions.
     */
    public static class ClipboardAdapter extends RecyclerView.Adapter<ClipboardViewHolder>
            implements View.OnClickListener {
        /**
         * Holds the MD5 of the text whose panel is open, or null when every panel is closed.
         */
        private String selectItemId = null;
        private List<String> dataList;
        private Context context;
        private LatinIME latinIME;
        private SettingPalettesViewParam settingPalettesViewParam;
        /**
         * dataList is kept by reference, not copied, so a delete here also changes the list the
         * page passed in.
         */
        ClipboardAdapter(Context context, List<String> dataList,LatinIME latinIME,SettingPalettesViewParam settingPalettesViewParam) {
            this.settingPalettesViewParam=settingPalettesViewParam;
            this.context = context;
            this.dataList = dataList;
            this.latinIME = latinIME;
        }


        @NonNull
        @Override
        public ClipboardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated against the parent so its layout params apply, but not attached, because
            // RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_page_clipboard_item, parent, false);
            return new ClipboardViewHolder(view);
        }

        /**
         * RestrictedApi is suppressed for the setSupportImageTintList calls below.
         */
        @SuppressLint("RestrictedApi")
        @Override
        public void onBindViewHolder(@NonNull ClipboardViewHolder holder, final int position) {


            int strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.divider_height);
            int color=context.getResources().getColor(android.R.color.white);
            // Keeps the RGB of white and sets its alpha to 0xB2 = 178, and 178/255 ≈ 70% opacity.
            // For example, 0xFFFFFFFF becomes 0xB2FFFFFF. This dimmed colour is the second colour
            // passed to createColorStateList below.
            int dimmedColor=0xB2000000 | (color & 0x00FFFFFF);//70%


            // The cast assumes the resource inflates to a GradientDrawable; any other drawable
            // type throws ClassCastException.
            GradientDrawable groupDrawable = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.item_clipboard_parent_dark);
            groupDrawable.setStroke(strokeWidth, settingPalettesViewParam.contentColor);
            Drawable childDrawable =  ContextCompat.getDrawable(context, R.drawable.item_clipboard_child_view_dark);
            // SRC_IN keeps the drawable's shape and paints it entirely in the given colour.
            childDrawable.setColorFilter(context.getResources().getColor(R.color.dark_high_translucent_setting_background_color), PorterDuff.Mode.SRC_IN);

            holder.clipboardContent.setBackground(groupDrawable);
            holder.clipboardContent.setTextColor(settingPalettesViewParam.contentColor);
            holder.clipboardContent.setHintTextColor(settingPalettesViewParam.contentDisabledColor);

            holder.childTriangle.setBackground(childDrawable);

            // The action panel uses the light shape, with the same outline colour as the text box
            // and a fixed translucent fill instead of a palette colour.
            GradientDrawable lightGroupDrawable = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.item_clipboard_parent_light);
            lightGroupDrawable.setStroke(strokeWidth, settingPalettesViewParam.contentColor);
            lightGroupDrawable.setColor(context.getResources().getColor(R.color.dark_high_translucent_setting_background_color));
            holder.clipboardOpt.setBackground(lightGroupDrawable);

            // The labels and icons share one state list, so all six change colour together.
            ColorStateList colorStateList=Utils.createColorStateList(color,dimmedColor);
            holder.childDelete.setTextColor(colorStateList);
            holder.childPaste.setTextColor(colorStateList);
            holder.childShare.setTextColor(colorStateList);

            holder.imagePaste.setSupportImageTintList(colorStateList);
            holder.imageDelete.setSupportImageTintList(colorStateList);
            holder.imageShare.setSupportImageTintList(colorStateList);

            final String str = dataList.get(position);
            // A null or empty entry stops here, after the styling but before its text, panel
            // visibility and click listeners are set.
            if (TextUtils.isEmpty(str)) return;
            // Entries that start with the item_clipboard_tip string are shown only as hint, so
            // they render in contentDisabledColor with no text. Any other entry is shown as text
            // with the hint cleared, because a recycled holder may still carry an earlier hint.
            if(str.startsWith(context.getString(R.string.item_clipboard_tip))){
                holder.clipboardContent.setHint(str);
                holder.clipboardContent.setText(null);
            }else{
                holder.clipboardContent.setHint("");
                holder.clipboardContent.setText(str);
            }
            // A row expands when the MD5 of its text equals selectItemId, so two identical entries
            // both expand.
            if(selectItemId!=null&&selectItemId.equals(Utils.md5(str)))
                holder.clipboardChild.setVisibility(View.VISIBLE);
            else
                holder.clipboardChild.setVisibility(View.GONE);

            // Opening points selectItemId at this text and rebinds every row, which closes any
            // other open panel. Closing only needs this row rebound.
            holder.clipboardParent.setOnClickListener(v -> {
                if (holder.clipboardChild.getVisibility() == View.GONE) {
                    selectItemId =Utils.md5(str);
                    notifyItemRangeChanged(0,dataList.size());
                } else {
                    selectItemId = null;
                    notifyItemChanged(position);
                }
            });
            // Sends the text to the input method through onTextInput, then collapses the panel.
            holder.itemPaste.setOnClickListener(v -> {
                latinIME.onTextInput(str);
                selectItemId = null;
                notifyItemChanged(position);
            });
            // Shares the text as plain text through the system chooser. FLAG_ACTIVITY_NEW_TASK is
            // needed when context is not an Activity. Any exception is only printed, so the panel
            // still collapses afterwards.
            holder.itemShare.setOnClickListener(v -> {
                try {
                    final Intent sharingIntent = new Intent();
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.melons_share));
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, str);
                    Intent clipboardShare = Intent.createChooser(sharingIntent, context.getString(R.string.melons_share));
                    clipboardShare.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(clipboardShare);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                selectItemId = null;
                notifyItemChanged(position);
            });
            holder.itemDelete.setOnClickListener(v -> {
                // The position bound is stale once this row is being removed, so the holder's
                // current one is read; a row on its way out has none. The range change below
                // rebinds the following rows so their listeners get their shifted positions.
                int current = holder.getAdapterPosition();
                if (current == RecyclerView.NO_POSITION) return;
                selectItemId = null;
                dataList.remove(current);
                notifyItemRemoved(current);
                notifyItemRangeChanged(current, dataList.size() - current);
                // Saves a fresh ArrayList copy of the remaining entries, so the stored clipboard
                // matches what the list shows.
                ArrayList<String> clipboard = new ArrayList<>(dataList);
                SharedPrefsUtil.setPrefClipboard(context,clipboard);
            });

        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            }
        }
    }
}
