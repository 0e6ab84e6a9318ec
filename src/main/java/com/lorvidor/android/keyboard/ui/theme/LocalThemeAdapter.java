/*
 * Binds a two-level list of theme sections and their themes: sections appear as full-width headers
 * with a fold indicator, and themes appear as fixed-size preview cards. The host supplies data
 * through setThemesList and setEnabledThemeList, which each copy their input and then rebind the
 * whole list. The enabled-id set decides the frame and check mark on every card. Each card first
 * shows a placeholder, then a preview taken from the theme's own package, plus a flag when that
 * package ships video assets.
 */
package com.lorvidor.android.keyboard.ui.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.addons.theme.KeyboardThemeAddOn;
import com.lorvidor.android.keyboard.utils.PlaceHolderUtils;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.view.expandable.BaseExpandableRecyclerViewAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LocalThemeAdapter extends BaseExpandableRecyclerViewAdapter<KeyboardThemeGroup,
        KeyboardThemeAddOn, LocalThemeAdapter.LocalThemeGroupViewHolder,
        LocalThemeAdapter.LocalThemeViewHolder> {
    private ArrayList<KeyboardThemeGroup> groupList = new ArrayList<>();
    /**
     * Ids of the enabled themes; a card is drawn as selected exactly when its theme id is in this
     * set.
     */
    private final Set<CharSequence> mEnabledAddOnsIds = new HashSet<>();
    private Context context;

    private LayoutInflater inflater;
    private int padding, itemWidth, itemHeight;
    /**
     * Remote-configured value whose only use is choosing which flag image marks a video theme.
     */
    private long type;
    private RequestManager glide;

    LocalThemeAdapter(Context context, long type) {
        this.context = context;
        this.type = type;
        padding = ScreenUtil.dip2px(context, 4);
        itemWidth = ScreenUtil.getScreenWidth(context) / 2;
        // Each card takes half the screen width and a 3:2 shape after padding, in integer pixels;
        // for example, a 1080 px wide screen with padding 12 px gives itemWidth 540 and itemHeight
        // (540 - 12) * 2 / 3 = 352.
        itemHeight = (itemWidth - padding) * 2 / 3;
        inflater = LayoutInflater.from(context);
        glide = Glide.with(context);
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public KeyboardThemeGroup getGroupItem(int position) {
        return groupList.get(position);
    }

    @Override
    public LocalThemeGroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.theme_local_group_layout, parent, false);
        return new LocalThemeGroupViewHolder(view);
    }

    @Override
    public void onBindGroupViewHolder(LocalThemeGroupViewHolder holder, KeyboardThemeGroup groupItem, boolean isExpand) {
        // Only sections with at least one theme get an indicator; for an empty section this method
        // does not touch the divider's visibility.
        if (groupItem.isExpandable()) {
            holder.mIndicator.setVisibility(View.VISIBLE);
            holder.mIndicator.setImageResource(isExpand ? R.drawable.ic_expand : R.drawable.ic_fold);
            //展开且有子项时不显示分割线
            holder.mDivider.setVisibility(isExpand && groupItem.getChildCount() != 0 ? View.GONE : View.VISIBLE);
        } else {
            holder.mIndicator.setVisibility(View.GONE);
        }
        holder.categoryName.setText(groupItem.getName());
        // The first section is found by reference, not by equality, and gets extra top padding:
        // with padding 12 px its top is 48 px instead of 36 px.
        if (groupItem == groupList.get(0)) {
            //第一行由于没有分割线则距离头部增加padding距离
            holder.categoryName.setPadding(padding * 2, padding * 4, padding * 2, padding * 3);
        } else {
            holder.categoryName.setPadding(padding * 2, padding * 3, padding * 2, padding * 3);
        }
    }

    @Override
    public LocalThemeViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.theme_local_child_layout, parent, false);
        // Overrides the inflated size so every card uses the width and height computed in the
        // constructor; the cast holds because the view was inflated against the RecyclerView as
        // parent.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        params.width = itemWidth;
        params.height = itemHeight;
        view.setLayoutParams(params);
        return new LocalThemeViewHolder(view);
    }

    @Override
    public void onBindChildViewHolder(LocalThemeViewHolder holder, KeyboardThemeGroup parentItem,
            KeyboardThemeAddOn childItem, int[] positionInfo) {
        final boolean isEnabled = mEnabledAddOnsIds.contains(childItem.getId());
        holder.mAddOnEnabledView.setVisibility(isEnabled ? View.VISIBLE : View.INVISIBLE);
        holder.itemRel.setBackgroundResource(isEnabled ? R.drawable.theme_list_item_dark_blue_frame : R.drawable.theme_list_item_frame);
        // A selected card gets a 2 dp inset so the frame drawable shows around the preview; an
        // unselected card is reset to zero so a recycled selected view loses its inset.
        int paddingDp = 0;
        if (isEnabled) {
            paddingDp = ScreenUtil.dip2px(context, 2);
        }
        holder.itemRel.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
        // The placeholder is set before the preview lookup, so a card whose package has no preview
        // still shows an image; the second positionInfo entry selects which placeholder is used.
        holder.mViewBackground.setImageDrawable(PlaceHolderUtils.getInstance().getPlaceHolder(context, positionInfo[1]));
        setThemePreviewBackground(holder.mViewBackground, childItem);

        try {
            // A theme counts as dynamic when its package has at least one asset under the video
            // folder. When type equals 1002 the flag is an animated GIF loaded through Glide;
            // otherwise it is a static image. On IOException the stack trace is printed and the
            // flag keeps its previous visibility.
            if (childItem.getPackageContext() != null) {
                String[] videos = childItem.getPackageContext().getAssets().list("video");
                //判断是否包含视频动态主题
                if (videos != null && videos.length > 0) {
                    holder.dynamicBackgroundSign.setVisibility(View.VISIBLE);
                    if (type == 1002) {
                        glide.asGif().load(R.drawable.ic_dynamic_flag).into(holder.dynamicBackgroundSign);
                    } else {
                        holder.dynamicBackgroundSign.setImageResource(R.drawable.ic_static_flag);
                    }
                } else {
                    holder.dynamicBackgroundSign.setVisibility(View.GONE);
                }
            } else {
                holder.dynamicBackgroundSign.setVisibility(View.GONE);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Children fill a two-column grid, so even indices sit in the left column and odd ones in
        // the right. The outer edge gets double padding, the inner edge single padding, and the
        // first row (index 0 or 1) gets no top padding; for index 0 with padding 12 this gives
        // left 24, top 0, right 12 and bottom 12.
        int childIndex = positionInfo[1];
        if (childIndex % 2 == 0) {
            if (childIndex == 0) {
                holder.itemView.setPadding(padding * 2, 0, padding, padding);
            } else {
                holder.itemView.setPadding(padding * 2, padding, padding, padding);
            }
        } else {
            if (childIndex == 1) {
                holder.itemView.setPadding(padding, 0, padding * 2, padding);
            } else {
                holder.itemView.setPadding(padding, padding, padding * 2, padding);
            }
        }
    }

    private void setThemePreviewBackground(ImageView previewView, KeyboardThemeAddOn childItem) {
        // Without a package context no preview is loaded and the placeholder stays.
        if (childItem == null || childItem.getPackageContext() == null) {
            return;
        }
        Context packageContext = childItem.getPackageContext();
        // Themes bundled in the app's own package pick a built-in preview by sort index; a theme
        // from any other package supplies its own preview.
        if ("com.lorvidor.android.keyboard".equals(packageContext.getPackageName())) {
            loadLocalThemePreview(packageContext, previewView, childItem);
        } else {
            loadExternalThemePreview(packageContext, previewView);
        }
    }

    private void loadExternalThemePreview(Context packageContext, ImageView previewView) {
        // getIdentifier returns 0 when the theme package has no drawable with that name, and in
        // that case the placeholder is kept.
        int previewID = packageContext.getResources().getIdentifier("keyboard_theme_preview", "drawable", packageContext.getPackageName());
        if (previewID != 0) {
            loadRoundImage(previewView, ContextCompat.getDrawable(packageContext, previewID));
        }
    }

    private void loadLocalThemePreview(Context packageContext, ImageView previewView, KeyboardThemeAddOn childItem) {
        // Sort indices 1 to 6 map to fixed bundled previews; any other index falls back to the
        // generic preview drawable.
        switch (childItem.getSortIndex()) {
            case 1:
                loadRoundImage(previewView, ContextCompat.getDrawable(packageContext, R.drawable.local_dark_with_frame_preview));
                break;
            case 2:
                loadRoundImage(previewView, ContextCompat.getDrawable(packageContext, R.drawable.local_dark_without_frame_preview));
                break;
            case 3:
                loadRoundImage(previewView, ContextCompat.getDrawable(packageContext, R.drawable.local_light_without_frame_preview));
                break;
            case 4:
                loadRoundImage(previewView, ContextCompat.getDrawable(packageContext, R.drawable.local_light_with_frame_preview));
                break;
            case 5:
                loadRoundImage(previewView, ContextCompat.getDrawable(packageContext, R.drawable.local_blue_without_frame_preview));
                break;
            case 6:
                loadRoundImage(previewView, ContextCompat.getDrawable(packageContext, R.drawable.local_blue_red_without_frame_preview));
                break;
            default:
                loadRoundImage(previewView, ContextCompat.getDrawable(packageContext, R.drawable.keyboard_theme_preview));
                break;
        }
    }

    private void loadRoundImage(ImageView previewView, Drawable drawable) {
        previewView.setImageDrawable(drawable);
    }

    void setThemesList(List<KeyboardThemeGroup> themeList) {
        // Copies the groups into this adapter's own list, so the caller may reuse its list
        // afterwards; the group objects themselves are shared, not copied.
        groupList.clear();
        groupList.addAll(themeList);
        notifyDataSetChanged();
    }

    void setEnabledThemeList(Set<CharSequence> enabledIds) {
        // The copy matters because the caller keeps changing its own set; the whole list is
        // rebound so every card redraws its selection state.
        mEnabledAddOnsIds.clear();
        mEnabledAddOnsIds.addAll(enabledIds);
        notifyDataSetChanged();
    }

    static class LocalThemeViewHolder extends RecyclerView.ViewHolder {
        private final ImageView mAddOnEnabledView;
        private final ImageView mViewBackground;
        private final RelativeLayout itemRel;
        private final ImageView dynamicBackgroundSign;

        LocalThemeViewHolder(View rootView) {
            super(rootView);
            mAddOnEnabledView = rootView.findViewById(R.id.enabled_image);
            mViewBackground = rootView.findViewById(R.id.demo_keyboard_view_image);
            itemRel = rootView.findViewById(R.id.item_rel);
            dynamicBackgroundSign = rootView.findViewById(R.id.dynamic_sign);
        }
    }

    public static class LocalThemeGroupViewHolder extends BaseExpandableRecyclerViewAdapter.BaseGroupViewHolder {

        TextView categoryName;
        ImageView mIndicator;
        View mDivider;

        LocalThemeGroupViewHolder(View itemView) {
            super(itemView);
            categoryName = itemView.findViewById(R.id.category_name);
            mIndicator = itemView.findViewById(R.id.indicator);
            mDivider = itemView.findViewById(R.id.item_divider_line);
        }

        @Override
        protected void onExpandStatusChanged(RecyclerView.Adapter relativeAdapter, boolean isExpanding) {
            // Updates the header in place when a section folds or unfolds; unlike
            // onBindGroupViewHolder, it hides the divider on expand without checking the child
            // count.
            mIndicator.setImageResource(isExpanding ? R.drawable.ic_expand : R.drawable.ic_fold);
            mDivider.setVisibility(isExpanding ? View.GONE :View.VISIBLE);
        }
    }
}
