/*
 * Feeds a RecyclerView with theme-store rows held in mThemeCategories, and the ThemeCategory type
 * of each row chooses its layout: 1 is an auto-scrolling banner pager, 2 a category title, 3 a
 * horizontal "newest" strip, 4 a single theme card and 5 an ad row. A strip is filled by a second
 * ThemeAdapter built with isInner true, so one card-binding path serves both the two-column grid
 * and the horizontal list, differing only in sizes and padding. Card images come through Glide in
 * loadRoundImage, which may chain loadGif for an animated preview. setBanner, setThemesList and
 * addThemesList edit the list under its own lock and then refresh, while removeAdsForVip drops the
 * ad row.
 */
package com.lorvidor.android.keyboard.ui.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.listener.OnItemClickListener;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.PlaceHolderUtils;
import com.lorvidor.android.keyboard.utils.PurchaseUtil;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.Utils;
import com.lorvidor.android.keyboard.view.AutoScrollViewPager;
import com.lorvidor.android.keyboard.view.MelonsAdView;
import com.lorvidor.android.keyboard.view.SmileyLoadingView;
import com.lorvidor.android.keyboard.view.roundimage.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows in display order. setBanner and setThemesList keep a banner row (type 1), when present,
     * at index 0, and the grid padding in onBindViewHolder reads index 0 to learn whether card
     * positions are shifted by it.
     */
    private final ArrayList<ThemeCategory> mThemeCategories = new ArrayList<>();
    private Context context;
    private RequestManager glide;
    private LayoutInflater inflater;
    private OnItemClickListener onItemClickListener;
    private int itemWidth;
    private int padding;
    private int itemHeight;
    private int innerItemWidth;
    private long type;
    /**
     * Pager of the first banner row ever bound; it is assigned once and then kept.
     */
    public AutoScrollViewPager viewPager;
    /**
     * Created lazily in loadRoundImage on the thread that delivers Glide's callback, and used only
     * to defer loadGif.
     */
    private Handler handler;
    /**
     * Subscription state, read in the constructor and refreshed by removeAdsForVip; when a banner
     * row leads the list it flips which position parity gets the wider left padding.
     */
    private boolean isVip;

    /**
     * Precomputes card sizes once per adapter. For a 1080 px screen where dip2px(4) gives 12:
     * itemWidth 540, innerItemWidth 528, itemHeight (540 - 12) * 2 / 3 = 352. type is compared
     * only with 1000 and 1002 here, to choose animated previews and flag images.
     */
    ThemeAdapter(Context context, RequestManager glide, boolean isInner, long type) {
        this.context = context;
        padding = ScreenUtil.dip2px(this.context, 4);
        itemWidth = ScreenUtil.getScreenWidth(this.context) / 2;
        innerItemWidth = ScreenUtil.getScreenWidth(this.context) / 2 - padding;
        itemHeight = (itemWidth - padding) * 2 / 3;
        this.inflater = LayoutInflater.from(this.context);
        this.glide = glide;
        this.isInner = isInner;
        this.type = type;
        isVip = PurchaseUtil.isSubscribed(context);
    }

    /**
     * True for the adapter nested in a "newest" strip: its cards get per-position widths in
     * onBindViewHolder instead of the fixed grid size set in onCreateViewHolder.
     */
    private boolean isInner;

    /**
     * Maps the row type from getItemViewType to a layout and holder; only types 1 to 5 produce
     * one. Grid cards get their fixed itemWidth x itemHeight here once per created view because it
     * never varies by position, while inner cards are sized at bind time since the first and last
     * differ.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 4:
                View view = inflater.inflate(R.layout.item_theme_store, parent, false);
                if (!isInner) {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                    params.width = itemWidth;
                    params.height = itemHeight;
                    view.setLayoutParams(params);
                }
                holder = new ThemeViewHolder(view);
                break;
            case 2:
                holder = new CategoryHolder(inflater.inflate(R.layout.theme_category_layout, parent, false));
                break;
            case 3:
                View viewItem = inflater.inflate(R.layout.theme_newest_layout, parent, false);
                holder = new NewestHolder(viewItem);
                break;
            case 1:
                viewItem = inflater.inflate(R.layout.theme_slides_layout, parent, false);
                holder = new SlidesHolder(viewItem);
                break;
            case 5:
                holder = new AdsHolder(inflater.inflate(R.layout.theme_ad_category_layout, parent, false));
                break;
            default:
                break;
        }
        return holder;
    }

    /**
     * Pins a banner holder while it is on screen so RecyclerView does not hand its running pager
     * to another position; onViewDetachedFromWindow releases it.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof SlidesHolder) {
            holder.setIsRecyclable(false);
        }
        super.onViewAttachedToWindow(holder);
    }

    /**
     * Makes the banner holder recyclable again once it leaves the screen, undoing
     * onViewAttachedToWindow.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof SlidesHolder) {
            holder.setIsRecyclable(true);
        }
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Binds by holder class rather than by view type; ad holders get no binding here. Card clicks
     * call onItemClick with false for the image and true for the download icon, and the listener
     * is read at tap time, so setOnItemClickListener must have run before any click.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ThemeViewHolder) {
            final ThemeViewHolder themeViewHolder = (ThemeViewHolder) holder;
            // A card row needs its ThemeDataItemVo; without one the bind stops here.
            if (mThemeCategories.get(position) == null || mThemeCategories.get(position).getThemeDataItemVo() == null) {
                return;
            }
            final ThemeDataItemVo themeDataItemVo = mThemeCategories.get(position).getThemeDataItemVo();
            String[] tags = themeDataItemVo.getTags();
            String packageName = themeDataItemVo.getPackage_name();
            // Clears a pending load for the previous theme and resets the image first, so a
            // recycled view neither flashes nor later receives the previous theme.
            glide.clear(themeViewHolder.imageView);
            themeViewHolder.imageView.setImageDrawable(PlaceHolderUtils.getInstance().getPlaceHolder(context, position));
            themeViewHolder.imageView.setOnClickListener(view -> onItemClickListener.onItemClick(view, position, themeDataItemVo, false));
            // The spinner is stopped when loadRoundImage's load ends, or at once when no image is
            // requested.
            themeViewHolder.smileyLoadingView.setVisibility(View.VISIBLE);
            themeViewHolder.smileyLoadingView.start();
            // A fetch needs both a package name and promotion_image; the banner pager reads
            // promotion_image_url instead.
            if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(themeDataItemVo.getPromotion_image())) {
                loadRoundImage(context, themeDataItemVo.getPromotion_image(), themeViewHolder.imageView, tags, themeDataItemVo, position, themeViewHolder.smileyLoadingView, themeViewHolder.contentView);
            } else {
                themeViewHolder.smileyLoadingView.setVisibility(View.GONE);
                themeViewHolder.smileyLoadingView.stop();
            }
            // The download icon shows unless the package is installed; a null package name always
            // shows it.
            if (packageName != null && Utils.isApkInstalled(context, packageName)) {
                themeViewHolder.downLoadIcon.setVisibility(View.GONE);
            } else {
                themeViewHolder.downLoadIcon.setVisibility(View.VISIBLE);
            }
            // The flag view is shared: "new" sets it first, and the dynamic check below may
            // replace its image, so a dynamic tag wins. It is hidden only when neither applies.
            if (themeDataItemVo.isHasNew()) {
                themeViewHolder.dynamicBackgroundSign.setVisibility(View.VISIBLE);
                themeViewHolder.dynamicBackgroundSign
                        .setImageResource(R.drawable.ic_new);
            }
            if (tags != null && tags.length > 0 && isDynamic(tags)) {
                themeViewHolder.dynamicBackgroundSign.setVisibility(View.VISIBLE);
                // For type 1002 the dynamic flag is an animated GIF resource; other types show the
                // static flag image even for dynamic themes.
                if (type == 1002L) {
                    glide.asGif().load(R.drawable.ic_dynamic_flag).into(themeViewHolder.dynamicBackgroundSign);
                } else {
                    themeViewHolder.dynamicBackgroundSign
                            .setImageResource(R.drawable.ic_static_flag);
                }
            } else if (!themeDataItemVo.isHasNew()) {
                themeViewHolder.dynamicBackgroundSign.setVisibility(View.GONE);
            }
            themeViewHolder.downLoadIcon.setOnClickListener(view -> {
                onItemClickListener.onItemClick(view, position, themeDataItemVo, true);
                AnalysisHelper.onEvent(context, "ThemeStoreItemDownloadClick");
            });
            // Horizontal strip: the first and last cards take the full itemWidth with doubled
            // outer padding, and middle cards take innerItemWidth. With padding 12, the first card
            // gets left padding 24 and 12 on its other sides.
            if (isInner) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) themeViewHolder.itemView.getLayoutParams();
                if (position == 0) {
                    params.width = itemWidth;
                    themeViewHolder.container.setPadding(padding * 2, padding, padding, padding);
                } else if (position == mThemeCategories.size() - 1) {
                    params.width = itemWidth;
                    themeViewHolder.container.setPadding(padding, padding, padding * 2, padding);
                } else {
                    params.width = innerItemWidth;
                    themeViewHolder.container.setPadding(padding, padding, padding, padding);
                }
                params.height = itemHeight;
                themeViewHolder.itemView.setLayoutParams(params);
            } else {
                // Grid: each column gets double padding on its outer edge, and position parity
                // picks the column. A banner row at index 0 shifts card positions by one, and
                // isVip then decides which parity gets the left padding. Without a banner,
                // position 0 gets left padding 24 and position 1 right padding 24.
                if (mThemeCategories.get(0).getType() == 1) {
                    if (isVip) {
                        if (position % 2 == 0) {
                            themeViewHolder.container.setPadding(padding * 2, padding, padding, padding);
                        } else {
                            themeViewHolder.container.setPadding(padding, padding, padding * 2, padding);
                        }
                    } else {
                        if (position % 2 == 1) {
                            themeViewHolder.container.setPadding(padding * 2, padding, padding, padding);
                        } else {
                            themeViewHolder.container.setPadding(padding, padding, padding * 2, padding);
                        }
                    }

                } else {
                    if (position % 2 == 0) {
                        themeViewHolder.container.setPadding(padding * 2, padding, padding, padding);
                    } else {
                        themeViewHolder.container.setPadding(padding, padding, padding * 2, padding);
                    }
                }
            }
        } else if (holder instanceof CategoryHolder) {
            ((CategoryHolder) holder).categoryName.setText(mThemeCategories.get(position).getCategoryName());
        } else if (holder instanceof NewestHolder) {
            // A newest row without a list is not bound.
            if (mThemeCategories.get(position).getNewestList() == null) {
                return;
            }
            NewestHolder newestHolder = (NewestHolder) holder;
            // Each bind builds a fresh layout manager and inner adapter with isInner true, sharing
            // glide, type and the listener. The listener is set after the data, which still works
            // because card clicks read it only when tapped.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            newestHolder.recyclerView.setLayoutManager(layoutManager);
            ThemeAdapter adapter = new ThemeAdapter(context, glide, true, type);
            newestHolder.recyclerView.setAdapter(adapter);
            adapter.setThemesList(mThemeCategories.get(position).getNewestList());
            adapter.setOnItemClickListener(onItemClickListener);
        } else if (holder instanceof SlidesHolder) {
            SlidesHolder slidesHolder = (SlidesHolder) holder;
            ViewGroup.LayoutParams lp = slidesHolder.viewPager.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // The banner height is the screen width less 48dp, scaled by 177/399. For example,
            // 1080 px with 48dp as 144 px gives (1080 - 144) * 177 / 399 = 415 px.
            lp.height = (context.getResources().getDisplayMetrics().widthPixels - ScreenUtil.dip2px(context, 48)) * 177 / 399;
            slidesHolder.viewPager.setLayoutParams(lp);
            slidesHolder.viewPager.setStopScrollWhenTouch(true);
            // The banner list must be non-empty, because its size is a modulus in initIndicator
            // and in AdsPagerAdapter.
            AdsPagerAdapter adsPagerAdapter = new AdsPagerAdapter(context, mThemeCategories.get(position).getBannerList());
            slidesHolder.viewPager.setAdapter(adsPagerAdapter);
            // Starts at page 300 of the near-endless pager so there are pages to the left.
            // initIndicator maps this back with 300 % size: 3 banners select dot 0, and 7 select
            // dot 6.
            slidesHolder.viewPager.setCurrentItem(300);
            slidesHolder.viewPager.setOffscreenPageLimit(3);
            initIndicator(slidesHolder.indicator, slidesHolder.viewPager, mThemeCategories.get(position).getBannerList().size());
            slidesHolder.viewPager.startAutoScroll();
            slidesHolder.viewPager.scrollOnce();
            if (viewPager == null) {
                viewPager = slidesHolder.viewPager;
            }
        }
    }

    /**
     * Re-reads the subscription and removes the first type-5 row. A refresh is requested only when
     * a row was removed, so otherwise a changed isVip shows only on later binds.
     */
    public void removeAdsForVip() {
        isVip = PurchaseUtil.isSubscribed(context);
        ThemeCategory adsCategory = null;
        for (ThemeCategory category : mThemeCategories) {
            if (category.getType() == 5) {
                adsCategory = category;
                break;
            }
        }
        if (adsCategory != null) {
            mThemeCategories.remove(adsCategory);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return mThemeCategories.size();
    }

    /**
     * The row's ThemeCategory type is used directly as the view type in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return mThemeCategories.get(position).getType();
    }

    /**
     * True when any tag equals "44". A null element gives no error because equals is called on the
     * literal.
     */
    private boolean isDynamic(String[] tags) {
        boolean isDynamic = false;
        for (String tag : tags) {
            if ("44".equals(tag)) {
                isDynamic = true;
                break;
            }
        }
        return isDynamic;
    }

    /**
     * Rebuilds one 15dp dot per banner, with a 6dp gap before every dot but the first, marks the
     * current page's dot and keeps the marks in step with swipes. size must be above zero, because
     * it is the modulus for picking the dot.
     */
    private void initIndicator(LinearLayout indicator, ViewPager viewPager, int size) {
        indicator.removeAllViews();
        int width = ScreenUtil.dip2px(context, 15);
        for (int i = 0; i < size; i++) {
            View dot = new View(context);
            dot.setBackgroundResource(R.drawable.sticker_home_viewpage_normal);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i != 0) {
                layoutParams.leftMargin = (int) (6 * context.getResources().getDisplayMetrics().density);
            }
            layoutParams.width = width;
            layoutParams.height = width;
            dot.setLayoutParams(layoutParams);
            indicator.addView(dot);
        }
        // If the pager still reports page 0, the dot of the start page 300 is marked instead.
        if (viewPager.getCurrentItem() == 0) {
            indicator.getChildAt(300 % size).setBackgroundResource(R.drawable.sticker_home_viewpage_selected);
        } else {
            indicator.getChildAt(viewPager.getCurrentItem() % size).setBackgroundResource(R.drawable.sticker_home_viewpage_selected);
        }
        // Drops the listener of an earlier bind so a rebind does not add a second one.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Marks exactly one dot, the one at position modulo the dot count, and resets the
                // rest; page 305 with 4 dots selects dot 1.
                for (int j = 0; j < indicator.getChildCount(); j++) {
                    if (position % indicator.getChildCount() != j) {
                        indicator.getChildAt(j).setBackgroundResource(R.drawable.sticker_home_viewpage_normal);
                    } else {
                        indicator.getChildAt(j).setBackgroundResource(R.drawable.sticker_home_viewpage_selected);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Banner pages whose positions wrap onto bannerList by modulus, each page being a rounded
     * image view built on demand.
     */
    private class AdsPagerAdapter extends PagerAdapter {

        private Context context;
        private List<ThemeDataItemVo> bannerList;

        AdsPagerAdapter(Context context, List<ThemeDataItemVo> banners) {
            this.context = context;
            this.bannerList = banners;
        }

        @Override
        public int getCount() {
            // Integer.MAX_VALUE pages give the pager practically no end; onBindViewHolder sets the
            // start page.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every page be destroyed and rebuilt on a data change, since a
            // page has no identity beyond its position.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each page object is its own view, as returned by instantiateItem.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // For example, position 302 with 3 banners shows banner 2.
            ThemeDataItemVo vo = bannerList.get(position % (bannerList.size()));
            String appPackage = vo.getPackage_name();
            RoundedImageView imageView = new RoundedImageView(context);
            imageView.setCornerRadius(ScreenUtil.dip2px(context, 4));
            imageView.setPadding(ScreenUtil.dip2px(context, 0), 0, ScreenUtil.dip2px(context, 0), 0);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageDrawable(PlaceHolderUtils.getInstance().getPlaceHolder(context, position));
            // A click passes the raw pager position, not the banner index, together with the
            // banner item.
            imageView.setOnClickListener(view -> {
                AnalysisHelper.onEvent(context, "KeyboardThemeBannerSelect", appPackage);
                onItemClickListener.onItemClick(view, position, vo, false);
            });
            // Without a package name or an image URL, the page keeps its placeholder.
            if (!TextUtils.isEmpty(appPackage) && !TextUtils.isEmpty(vo.getPromotion_image_url())) {
                glide.asDrawable()
                        .load(vo.getPromotion_image_url())
                        .apply(new RequestOptions()
                                .placeholder(PlaceHolderUtils.getInstance().getPlaceHolder(context, position)))
                        .into(imageView);
            }
            container.addView(imageView);
            return imageView;
        }
    }

    /**
     * Card views, looked up once per created view; container carries the padding set in
     * onBindViewHolder.
     */
    public static class ThemeViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        ImageView downLoadIcon;
        ImageView dynamicBackgroundSign;
        RelativeLayout container;
        SmileyLoadingView smileyLoadingView;
        CardView contentView;

        ThemeViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.keyboard_main_item_image);
            downLoadIcon = view.findViewById(R.id.download_icon);
            dynamicBackgroundSign = view.findViewById(R.id.dynamic_sign);
            container = view.findViewById(R.id.ll_container);
            smileyLoadingView = view.findViewById(R.id.loading_view);
            contentView = view.findViewById(R.id.content_view);
        }
    }

    private static class CategoryHolder extends RecyclerView.ViewHolder {

        TextView categoryName;

        CategoryHolder(View view) {
            super(view);
            categoryName = view.findViewById(R.id.category_name);
        }
    }

    private static class NewestHolder extends RecyclerView.ViewHolder {

        RecyclerView recyclerView;

        NewestHolder(View view) {
            super(view);
            recyclerView = view.findViewById(R.id.recycler_newest);
        }
    }

    private static class SlidesHolder extends RecyclerView.ViewHolder {
        LinearLayout indicator;
        AutoScrollViewPager viewPager;

        SlidesHolder(View view) {
            super(view);
            viewPager = view.findViewById(R.id.auto_slides);
            indicator = view.findViewById(R.id.ll_indicator);
        }
    }

    /**
     * Ad row holder; this adapter never binds it.
     */
    private static class AdsHolder extends RecyclerView.ViewHolder {
        MelonsAdView melonsAdView;

        AdsHolder(View view) {
            super(view);
            melonsAdView = view.findViewById(R.id.melons_ad_view);
        }
    }

    /**
     * Replaces the still preview with the animated one and uses the drawable already on screen as
     * the placeholder, so the swap shows no blank frame. DiskCacheStrategy.ALL caches both source
     * and decoded data. The outcome is recorded on the item through setGifLoaded, and returning
     * false lets Glide apply the result or error to the view as usual.
     */
    private void loadGif(ImageView imageView, ThemeDataItemVo themeDataItemVo, int position) {
        final Drawable drawable = imageView.getDrawable();
        glide.asGif()
                .load(themeDataItemVo.getPreview_gif_image_url())
                .apply(new RequestOptions()
                        .placeholder(drawable)
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        themeDataItemVo.setGifLoaded(false);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        themeDataItemVo.setGifLoaded(true);
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * Loads the card image, caching the transformed resource on disk, and stops the spinner when
     * the load ends either way. If glide is null, a manager is obtained from the context.
     * Returning false keeps Glide's normal handling of the target.
     */
    private void loadRoundImage(Context context, String url, final ImageView imageView, final String[] tags, final ThemeDataItemVo themeDataItemVo, final int position, final SmileyLoadingView smileyLoadingView, View contentView) {
        if (glide == null) {
            glide = Glide.with(context);
        }
        glide.load(url)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        smileyLoadingView.setVisibility(View.GONE);
                        smileyLoadingView.stop();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Animated previews are only swapped in for this list type
                        if (type == 1000L) {
                            if (handler == null) {
                                handler = new Handler();
                            }
                            // Posting defers loadGif until this callback has returned and Glide
                            // has put the still image into imageView, so loadGif reads that image
                            // as its placeholder. It runs only with a non-empty first tag, a "44"
                            // tag and a GIF URL.
                            handler.post(() -> {
                                if (tags != null && tags.length > 0 && !TextUtils.isEmpty(tags[0])) {
                                    if (isDynamic(tags) && !TextUtils.isEmpty(themeDataItemVo.getPreview_gif_image_url())) {
                                        loadGif(imageView, themeDataItemVo, position);
                                    }
                                }
                            });
                        }
                        // Stopped on success here, and on failure in onLoadFailed.
                        smileyLoadingView.setVisibility(View.GONE);
                        smileyLoadingView.stop();
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * Replaces the banner row at index 0 or inserts one there, so there is at most one banner row
     * and it stays in front.
     */
    void setBanner(ThemeCategory themeCategory) {
        synchronized (mThemeCategories) {
            if (mThemeCategories.size() > 0 && mThemeCategories.get(0).getType() == 1) {
                mThemeCategories.remove(0);
            }
            mThemeCategories.add(0, themeCategory);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces every row but keeps a current banner row in front, so an empty themesList leaves
     * only the banner. themesList must not be null.
     */
    void setThemesList(ArrayList<ThemeCategory> themesList) {
        synchronized (mThemeCategories) {
            if (mThemeCategories.size() > 0) {
                ThemeCategory firstRow = mThemeCategories.get(0);
                mThemeCategories.clear();
                if (firstRow.getType() == 1) {
                    mThemeCategories.add(firstRow);
                }
            }
            mThemeCategories.addAll(themesList);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends rows after the current ones; the banner row is left as it is.
     */
    void addThemesList(ArrayList<ThemeCategory> themesList) {
        synchronized (mThemeCategories) {
            mThemeCategories.addAll(themesList);
        }
        notifyDataSetChanged();
    }

    /**
     * Nested strip adapters copy this listener when they are bound, so set it before rows are
     * bound.
     */
    void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
