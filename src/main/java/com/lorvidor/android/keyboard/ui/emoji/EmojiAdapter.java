/*
 * Binds emoji theme entries into a two-column grid of fixed-size cards. Each bound cell first
 * shows a placeholder and a loading animation. Glide then loads the promotion image, and when it
 * is ready the cell shows a download icon only if the theme's package is not installed. Taps on
 * the image or the download icon go to the OnItemClickListener with downloadIconClicked false or
 * true. setOnItemClickListener must therefore be called before any cell can be tapped, because the
 * click lambdas call it without a null check. The list is replaced through setThemesList or
 * extended through addThemesList, and both redraw all items.
 */
package com.lorvidor.android.keyboard.ui.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.listener.OnItemClickListener;
import com.lorvidor.android.keyboard.ui.theme.ThemeCategory;
import com.lorvidor.android.keyboard.ui.theme.ThemeDataItemVo;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.PlaceHolderUtils;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.Utils;
import com.lorvidor.android.keyboard.view.SmileyLoadingView;

import java.util.ArrayList;

public class EmojiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private int itemWidth;
    private int itemHeight;

    private ArrayList<ThemeCategory> mThemeCategories = new ArrayList<>();
    private LayoutInflater inflater;
    private OnItemClickListener onItemClickListener;
    private RequestManager glide;

    public EmojiAdapter(Context context, RequestManager manager) {
        this.context = context;
        // Screen width minus 24 dp of spacing, split over two columns. For example, on a 1080 px
        // screen where dip2px gives 72 px for 24 dp, the width is (1080 - 72) / 2 = 504 px, and
        // the height is 504 * 2 / 3 = 336 px, a 3:2 card.
        itemWidth = (ScreenUtil.getScreenWidth(context) - ScreenUtil.dip2px(context, 24)) / 2;
        itemHeight = itemWidth * 2 / 3;
        inflater = LayoutInflater.from(context);
        this.glide = manager;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false lets the RecyclerView generate the
        // layout params. That is why the cast to RecyclerView.LayoutParams holds before the fixed
        // size is applied.
        View view = inflater.inflate(R.layout.item_theme_store, parent, false);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        params.width = itemWidth;
        params.height = itemHeight;
        view.setLayoutParams(params);
        return new ThemeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder always returns a ThemeViewHolder, so every view type from
        // getItemViewType reaches this branch.
        if (holder instanceof ThemeViewHolder) {
            ThemeViewHolder themeViewHolder = (ThemeViewHolder) holder;
            // Entries with a null category or null item data skip all binding, so a recycled cell
            // keeps whatever it showed before.
            if (mThemeCategories.get(position) != null && mThemeCategories.get(position).getThemeDataItemVo() != null) {

                // The placeholder replaces the previous item's image in a recycled cell before the
                // new load starts. The placeholder chosen depends on the position.
                themeViewHolder.imageView.setImageDrawable(PlaceHolderUtils.getInstance().getPlaceHolder(context, position));

                ThemeDataItemVo themeDataItemVo = mThemeCategories.get(position).getThemeDataItemVo();
                String promotionImage = themeDataItemVo.getPromotion_image();
                String packageName = themeDataItemVo.getPackage_name();
                themeViewHolder.smileyLoadingView.setVisibility(View.VISIBLE);
                themeViewHolder.smileyLoadingView.start();
                // The lambda captures position and item data at bind time and passes false,
                // meaning the card itself was tapped.
                themeViewHolder.imageView.setOnClickListener(view -> onItemClickListener.onItemClick(view, position, themeDataItemVo, false));
                // Only an isNew value of 2 shows the dynamic sign. Every other value hides it
                // explicitly, because holders are reused.
                if (themeDataItemVo.isNew() == 2) {
                    themeViewHolder.dynamicBackgroundSign.setVisibility(View.VISIBLE);
                } else {
                    themeViewHolder.dynamicBackgroundSign.setVisibility(View.GONE);
                }

                // A load needs both a package name and an image. Without either, the spinner is
                // stopped at once and the placeholder stays.
                if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(promotionImage)) {
                    // Falls back to a RequestManager for the adapter's context when the
                    // constructor received null, and keeps it for later binds.
                    if (glide == null) {
                        glide = Glide.with(context);
                    }

                    // RESOURCE caches the decoded image on disk. Both callbacks return false, so
                    // Glide still puts the drawable, or its error handling, into the ImageView
                    // after the spinner is hidden.
                    glide.load(themeDataItemVo.getPromotion_image()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            themeViewHolder.smileyLoadingView.stop();
                            themeViewHolder.smileyLoadingView.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // The install check runs only when the image has loaded, so a failed
                            // load leaves the download icon's visibility from the holder's
                            // previous state.
                            if (Utils.isApkInstalled(context, packageName)) {
                                themeViewHolder.downLoadIcon.setVisibility(View.GONE);
                            } else {
                                themeViewHolder.downLoadIcon.setVisibility(View.VISIBLE);
                            }
                            themeViewHolder.smileyLoadingView.stop();
                            themeViewHolder.smileyLoadingView.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(themeViewHolder.imageView);

                } else {
                    themeViewHolder.smileyLoadingView.stop();
                    themeViewHolder.smileyLoadingView.setVisibility(View.GONE);
                }

                // The download icon reports true to the listener so that EmojiStoreFragment takes
                // the apply-or-download path, and the tap is also logged.
                themeViewHolder.downLoadIcon.setOnClickListener(view -> {
                    onItemClickListener.onItemClick(view, position, themeDataItemVo, true);
                    AnalysisHelper.onEvent(context, "ThemeStoreItemDownloadClick");
                });


            }
        }
    }

    @Override
    public int getItemCount() {
        return mThemeCategories.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from each ThemeCategory. EmojiStoreFragment sets 4 on every entry, and
        // all types use the same layout.
        return mThemeCategories.get(position).getType();
    }


    /**
     * Copies the given entries into the adapter's own list, so later changes to the caller's list
     * do not reach the adapter.
     */
    void setThemesList(ArrayList<ThemeCategory> themeCategories) {
        mThemeCategories.clear();
        mThemeCategories.addAll(themeCategories);
        notifyDataSetChanged();
    }

    /**
     * Appends a load-more batch after the existing entries and redraws the whole list.
     */
    synchronized void addThemesList(ArrayList<ThemeCategory> themeCategories) {
        mThemeCategories.addAll(themeCategories);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * Caches the views of the item_theme_store layout once per created view, so binding avoids
     * repeated lookups.
     */
    public static class ThemeViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        RelativeLayout container;
        ImageView downLoadIcon;
        ImageView dynamicBackgroundSign;
        SmileyLoadingView smileyLoadingView;
        CardView contentView;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.keyboard_main_item_image);
            downLoadIcon = itemView.findViewById(R.id.download_icon);
            dynamicBackgroundSign = itemView.findViewById(R.id.dynamic_sign);
            container = itemView.findViewById(R.id.ll_container);
            smileyLoadingView = itemView.findViewById(R.id.loading_view);
            contentView = itemView.findViewById(R.id.content_view);
        }
    }
}
