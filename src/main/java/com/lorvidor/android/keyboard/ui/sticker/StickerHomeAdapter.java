/*
 * Drives a RecyclerView list of sticker packs that can also hold designer rows and a single native
 * ad row. The type of each StickerPackData picks its view holder. The list changes through
 * setStickerList (diffed against the current list), setStickerListLast (append),
 * setAdStickerPackData and removeAds. The ad objects are stored separately and only read when an
 * ad row binds. A sticker row shows its icon, name, counts, up to four Glide previews and a get
 * button styled by StickerUtil's download state. Get clicks start caching, schedule a main-thread
 * redraw and notify OnAdapterClickListener. setStickerList, setStickerListLast and the three ad
 * setters synchronize on mStickerPackList.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.listener.OnStickerItemClickListener;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.HttpRequestUtils;
import com.lorvidor.android.keyboard.utils.NetworkUtil;
import com.lorvidor.android.keyboard.utils.RemoteConfigHelper;
import com.lorvidor.android.keyboard.utils.ShareUtil;
import com.lorvidor.android.keyboard.utils.StickerReportUtils;
import com.lorvidor.android.keyboard.utils.StickerUtil;
import com.lorvidor.android.keyboard.utils.Utils;
import com.lorvidor.android.keyboard.view.AdView;
import com.lorvidor.android.keyboard.view.SmileyLoadingView;
import com.lorvidor.android.keyboard.view.roundimage.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class StickerHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Backs getItemCount and getItemViewType directly. Entries of type 1 and 2 carry a null
     * StickerPack, so only type 3 entries may be dereferenced for pack data.
     */
    private final ArrayList<StickerPackData> mStickerPackList = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    private RequestManager glide;
    private OnStickerItemClickListener onItemClickListener;
    private NativeAppInstallAd mAppInstallAd;
    private NativeContentAd mAppContentAd;
    private NativeAd mNativeAd;
    private OnAdapterClickListener mOnAdapterClickListener;
    /**
     * Bound to the main looper, so the delayed "added" update in stickerStateButtonClick runs on
     * the UI thread and may touch views.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Passed through to item clicks. In like reports, 1 is labelled "main" and any other value
     * "designer".
     */
    private int from;
    /**
     * Resources are read through the application context, while inflation uses the caller's
     * context, so inflated rows take that context's theme.
     */
    StickerHomeAdapter(Context context, RequestManager glide, OnStickerItemClickListener onItemClickListener, int from) {
        this.context = context.getApplicationContext();
        this.inflater = LayoutInflater.from(context);
        this.glide = glide;
        this.onItemClickListener = onItemClickListener;
        this.from = from;
    }

    public void setGetButtonClickListener(OnAdapterClickListener onAdapterClickListener) {
        mOnAdapterClickListener = onAdapterClickListener;
    }

    public List<StickerPackData> getStickerData() {
        return mStickerPackList;
    }


    /**
     * Skips -1, the value getAdapterPosition gives for a holder no longer in the list, so callers
     * can pass that result unchecked.
     */
    public void updateState(int position) {
        if (position != -1) {
            notifyItemChanged(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view types: 1 = ad, 2 = designer, 3 = sticker pack
        switch (viewType) {
            case 1:
                View adView = inflater.inflate(R.layout.item_sticker_home_ad, parent, false);
                return new StickerAdViewHolder(adView);

            case 2:
                View designerView = inflater.inflate(R.layout.item_sticker_home_designer, parent, false);
                return new StickerDesignerViewHolder(designerView);

            case 3:
                View stickerView = inflater.inflate(R.layout.item_new_sticker_home, parent, false);
                return new NewStickerViewHolder(stickerView);


            // An unknown type gives null here, so every StickerPackData type must be 1, 2 or 3.
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
        // Dispatch goes by holder class, not by the item, because ad and designer entries hold no
        // StickerPack to inspect.
        if (baseHolder instanceof StickerAdViewHolder) {

            StickerAdViewHolder holder = (StickerAdViewHolder) baseHolder;
            // Only one ad is shown, with priority Facebook, then app install, then content. With
            // none set, the row binds nothing.
            if (mNativeAd != null) {
                holder.adView.setFacebookAd(mNativeAd);
                return;
            }

            if (mAppInstallAd != null) {
                holder.adView.setAppInstallAd(mAppInstallAd);
                return;
            }
            if (mAppContentAd != null) {
                holder.adView.setAppContentAd(mAppContentAd);
            }

        } else if (baseHolder instanceof StickerDesignerViewHolder) {
            StickerDesignerViewHolder holder = (StickerDesignerViewHolder) baseHolder;
            // The background image URL comes from remote config under "designer_delivery_bg" and
            // is loaded fresh on each bind.
            String url = RemoteConfigHelper.getRemoteConfigStr("designer_delivery_bg");
            glide.load(url).into(holder.imageView);
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareUtil.shareStickerDesignerEmail(context);
                    AnalysisHelper.onEvent(context, "StickerListDesignerClick");
                }
            });

        } else if (baseHolder instanceof NewStickerViewHolder) {
            NewStickerViewHolder holder = (NewStickerViewHolder) baseHolder;
            StickerPack stickerPack = mStickerPackList.get(position).getStickerPack();
            // A pack with no stickers returns before any text, image or listener is set on this
            // row.
            if (Utils.listIsEmpty(stickerPack.getStickers())) {
                return;
            }

            glide.load(stickerPack.getIconUrl()).into(holder.stickerIcon);
            holder.downloadSize.setText(String.valueOf(stickerPack.getDownloads()));
            loadImage(stickerPack, holder.imageViews, holder.loadingViews);

            // Click handlers call getAdapterPosition when clicked, not the bind-time position, so
            // later inserts or removals still resolve to the row's current item.
            holder.rootView.setOnClickListener(view -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(view, holder.getAdapterPosition(), mStickerPackList.get(holder.getAdapterPosition()), from);
                }
            });
            // This state is captured once per bind. The lambdas below pass it along, but
            // stickerStateButtonClick reads the state again itself.
            int state = StickerUtil.checkStickerDownloadState(stickerPack);
            holder.stickerName.setText(stickerPack.getName());

            holder.stickerGetBt.setOnClickListener(view -> {
                stickerStateButtonClick(holder, stickerPack, state, holder.getAdapterPosition());
            });

            holder.stickerGetGroup.setOnClickListener(view -> {
                stickerStateButtonClick(holder, stickerPack, state, holder.getAdapterPosition());
            });

            // download states: 1, 2, 3 = not added, 0 = added, 4 = downloading
            if (state == 2 || state == 1 || state == 3) {
                setNoDownloadState(holder);
            } else if (state == 0) {
                setDownloadedState(holder);
            } else if (state == 4) {
                setDownloadingState(holder);
            }

            // isLike is also captured for the like listeners. A successful like ends in
            // notifyItemChanged, which rebinds the row and reads getStickerLiked again.
            boolean isLike = StickerUtil.getStickerLiked(stickerPack.getId());
            if (isLike) {
                userLike(holder, stickerPack);
            } else {
                userUnLike(holder, stickerPack);
            }

            holder.likeIcon.setOnClickListener(view -> {
                listLikeClick(holder, isLike, stickerPack, holder.getAdapterPosition());
            });

            holder.likeSize.setOnClickListener(view -> {
                listLikeClick(holder, isLike, stickerPack, holder.getAdapterPosition());
            });
            holder.downloadSize.setOnClickListener(view -> {
                stickerStateButtonClick(holder, stickerPack, state, holder.getAdapterPosition());
            });
            holder.downloadIcon.setOnClickListener(view -> {
                stickerStateButtonClick(holder, stickerPack, state, holder.getAdapterPosition());
            });

        }
    }

    /**
     * Shows the raw like count in the unselected colour and icon, for packs this user has not
     * liked.
     */
    private void userUnLike(NewStickerViewHolder holder, StickerPack stickerPack) {
        int color = KiwiApplication.getContext().getResources().getColor(R.color.index_tab_unselect_color);
        Drawable drawable = KiwiApplication.getContext().getResources().getDrawable(R.drawable.sticker_like_normal);
        holder.likeSize.setText(String.valueOf(stickerPack.getLikes()));
        holder.likeIcon.setImageDrawable(drawable);
        holder.likeSize.setTextColor(color);
    }

    /**
     * Adds one to the server count to include this user's own like. For example, getLikes() of 10
     * displays 11.
     */
    private void userLike(NewStickerViewHolder holder, StickerPack stickerPack) {
        int color = KiwiApplication.getContext().getResources().getColor(R.color.sticker_like_click_color);
        Drawable drawable = KiwiApplication.getContext().getResources().getDrawable(R.drawable.sticker_like_selected);
        holder.likeSize.setText(String.valueOf(stickerPack.getLikes() + 1));
        holder.likeIcon.setImageDrawable(drawable);
        holder.likeSize.setTextColor(color);
    }

    /**
     * Hides the get button group and shows the spinner in its place. Only setDownloadedState or
     * setNoDownloadState switch them back.
     */
    private void setDownloadingState(NewStickerViewHolder holder) {
        holder.stickerGetGroup.setVisibility(View.GONE);
        holder.downloadProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps the button to the "added" text, colour and background, and hides the progress bar left
     * by setDownloadingState.
     */
    private void setDownloadedState(NewStickerViewHolder holder) {
        holder.downloadStateText.setText(context.getString(R.string.sticker_added_text));
        holder.stickerGetGroup.setVisibility(View.VISIBLE);
        holder.downloadProgressBar.setVisibility(View.GONE);
        holder.stickerGetBt.setBackground(context.getResources().getDrawable(R.drawable.home_sticker_added));
        holder.downloadStateText.setTextColor(context.getResources().getColor(R.color.sticker_added_color));
    }

    private void setNoDownloadState(NewStickerViewHolder holder) {
        // A remote config boolean chooses only the label ("add" versus "get"). The background and
        // colour are the same either way.
        boolean toOpenSticker = RemoteConfigHelper.getRemoteConfigBool("sticker_add_text_flag");

        holder.stickerGetGroup.setVisibility(View.VISIBLE);
        holder.downloadProgressBar.setVisibility(View.GONE);
        if (toOpenSticker) {
            holder.downloadStateText.setText(context.getString(R.string.sticker_add_text));
        } else {
            holder.downloadStateText.setText(context.getString(R.string.sticker_get_text));
        }
        holder.stickerGetBt.setBackground(context.getResources().getDrawable(R.drawable.home_sticker_get));
        holder.downloadStateText.setTextColor(context.getResources().getColor(R.color.kiwi_refresh));
    }

    /**
     * Only states 2 and 1 start caching; states 3, 0 and 4 skip straight to the listener. For
     * example, a tap on an added pack (state 0) caches nothing and reports 0.
     */
    private void stickerStateButtonClick(NewStickerViewHolder holder, StickerPack stickerPack, int downloadState, int position) {
        // Re-read at click time so the decision follows the pack's current state rather than the
        // state captured at bind.
        int state = StickerUtil.checkStickerDownloadState(stickerPack);
        if (state == 2 || state == 1) {
            setDownloadingState(holder);
            // The row enters the spinner state before the cache call, so the user sees progress at
            // once.
            StickerUtil.cacheStickerPack(KiwiApplication.getContext(), stickerPack, null);
            // The row switches to "added" after a fixed 2000 ms, not when caching completes. The
            // download count shown at that point is getDownloads() + 1. A row recycled for another
            // pack meanwhile is left as its own bind set it.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The holder may have been recycled or detached during the 2000 ms delay. The
                    // position and pack-id check stop the update from landing on the wrong row or
                    // on an index no longer in the list.
                    int current = holder.getAdapterPosition();
                    if (current == RecyclerView.NO_POSITION || mStickerPackList.get(current).getStickerPack().getId() != stickerPack.getId()) {
                        return;
                    }
                    holder.downloadSize.setText(String.valueOf(stickerPack.getDownloads() + 1));
                    setDownloadedState(holder);
                }
            }, 2000);
        }

        // Runs on every tap, whatever the state, and receives the freshly read state rather than
        // the downloadState argument.
        if (mOnAdapterClickListener != null) {
            mOnAdapterClickListener.onButtonClick(stickerPack, state, position);
        }
    }

    /**
     * Nothing happens offline or when the pack is already liked, so no request or report is sent
     * and the row does not change.
     */
    private void listLikeClick(NewStickerViewHolder holder, boolean isLike, StickerPack stickerPack, int position) {
        if (!NetworkUtil.isNetworkUp(KiwiApplication.getContext())) {
            return;
        }
        if (isLike) {
            return;
        }
        // Records the like before the row is redrawn, so the rebind from onAnimationEnd can read
        // it back through getStickerLiked.
        likeClick(stickerPack);

        int color = KiwiApplication.getContext().getResources().
                getColor(R.color.sticker_like_click_color);
        Drawable drawable = KiwiApplication.getContext().getResources().getDrawable(R.drawable.sticker_like_selected);
        // Sets the liked look at once, the same way userLike does, instead of waiting for the
        // rebind at the animation's end.
        holder.likeSize.setText(String.valueOf(stickerPack.getLikes() + 1));
        holder.likeIcon.setImageDrawable(drawable);
        holder.likeSize.setTextColor(color);
        holder.likeItemAnimationView.setVisibility(View.VISIBLE);
        holder.likeItemAnimationView.playAnimation();
        // A listener is added on every like. It removes itself when it ends, so a reused
        // LottieAnimationView does not build up stale listeners.
        holder.likeItemAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                holder.likeItemAnimationView.setVisibility(View.GONE);
                holder.likeItemAnimationView.removeAnimatorListener(this);
                // Rebinding refreshes the isLike captured by the like listeners, so a second tap
                // on this row returns early instead of liking twice.
                notifyItemChanged(holder.getAdapterPosition());
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Stores the like locally, sends the like request for the pack id, and reports
     * "StickerListLike" labelled with the source derived from from.
     */
    private void likeClick(StickerPack stickerPack) {
        StickerUtil.setStickerLiked(stickerPack.getId());
        HttpRequestUtils.requestLikeSticker(stickerPack.getId());
        StickerReportUtils.reportStickerAction("StickerListLike", stickerPack, from == 1 ? "main" : "designer");

    }

    private void loadImage(StickerPack stickerPack, List<ImageView> imageViews, List<SmileyLoadingView> loadingViews) {
        if (Utils.listIsEmpty(stickerPack.getStickers())) {
            return;
        }

        // A holder always supplies four image and four loading views. Returning on an empty list
        // keeps the index-paired access below within bounds.
        if (Utils.listIsEmpty(imageViews) || Utils.listIsEmpty(loadingViews)) {
            return;
        }

        // Every slot is hidden first, so a recycled row with four previews shows none of its old
        // slots when the new pack has fewer stickers.
        for (int i = 0; i < imageViews.size(); i++) {
            imageViews.get(i).setVisibility(View.INVISIBLE);
            loadingViews.get(i).setVisibility(View.INVISIBLE);
        }

        // Fills at most the first four slots. For example, a pack of 2 stickers starts loaders in
        // slots 0 and 1, and slots 2 and 3 stay invisible.
        for (int i = 0; i < stickerPack.getStickers().size(); i++) {
            if (i == 4) {
                break;
            }
            final int index = i;
            loadingViews.get(i).setVisibility(View.VISIBLE);
            // The loader starts before the request and is stopped only in onResourceReady. On
            // failure it stays visible in place of the image.
            loadingViews.get(i).start(-1);
            // The query suffix is appended to each sticker's full URL to request a 200 by 200
            // image instead of the full-size file.
            String url = stickerPack.getStickers().get(i).getFullUrl() + "?imageView2/0/w/200/h/200";
            glide.load(url).apply(KiwiApplication.getStickerRequestOptions(context)).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    loadingViews.get(index).setVisibility(View.VISIBLE);
                    imageViews.get(index).setVisibility(View.INVISIBLE);
                    // Returning false lets Glide go on with its normal handling of the target. The
                    // listener only toggles slot visibility.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    loadingViews.get(index).setVisibility(View.INVISIBLE);
                    loadingViews.get(index).stop();
                    imageViews.get(index).setVisibility(View.VISIBLE);
                    return false;
                }
            }).into(imageViews.get(i));
        }
    }

    /**
     * Registered as View.OnClickListener, but clicks here do nothing. Rows use the lambdas set in
     * onBindViewHolder.
     */
    @Override
    public void onClick(View view) {

    }


    @Override
    public int getItemCount() {
        return mStickerPackList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The stored type is returned as the view type, matching the cases in onCreateViewHolder.
        return mStickerPackList.get(position).getType();
    }

    /**
     * The first non-empty load fills the list and redraws it fully. Later loads diff the old list
     * against the new one so only changed rows are animated.
     */
    void setStickerList(final List<StickerPackData> stickerPackDataList) {
        synchronized (mStickerPackList) {
            // Any call while the list is empty takes this branch, including after everything has
            // been removed.
            if (mStickerPackList.size() == 0) {
                mStickerPackList.addAll(stickerPackDataList);
                notifyDataSetChanged();
            } else {
                // Both callbacks compare toString output, so two entries count as the same item
                // only when every field that toString includes matches. Moves are not detected, so
                // reordering appears as removals and insertions.
                DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                    @Override
                    public int getOldListSize() {
                        return mStickerPackList.size();
                    }

                    @Override
                    public int getNewListSize() {
                        return stickerPackDataList.size();
                    }

                    @Override
                    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                        StickerPackData oldItem = mStickerPackList.get(oldItemPosition);
                        StickerPackData newItem = stickerPackDataList.get(newItemPosition);
                        return oldItem.toString().equals(newItem.toString());
                    }

                    @Override
                    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                        StickerPackData oldItem = mStickerPackList.get(oldItemPosition);
                        StickerPackData newItem = stickerPackDataList.get(newItemPosition);
                        return oldItem.toString().equals(newItem.toString());
                    }
                }, false);
                diff.dispatchUpdatesTo(this);

                // The callbacks read the old list through mStickerPackList, so it is replaced only
                // after calculateDiff has run.
                mStickerPackList.clear();
                mStickerPackList.addAll(stickerPackDataList);
            }
        }
    }

    /**
     * Appends without diffing. For example, with 10 items, appending 5 gives
     * notifyItemRangeInserted(10, 5). The notification is sent outside the lock.
     */
    void setStickerListLast(final List<StickerPackData> stickerPackDataList) {
        int lastSize;
        synchronized (mStickerPackList) {
            lastSize = mStickerPackList.size();
            mStickerPackList.addAll(stickerPackDataList);
        }
        notifyItemRangeInserted(lastSize, stickerPackDataList.size());
    }

    /**
     * Stores the ad without notifying. An ad row already on screen shows it only after a later
     * rebind, for example through setAdStickerPackData or updateState.
     */
    void setAppInstallAd(NativeAppInstallAd appInstallAd) {
        synchronized (mStickerPackList) {
            mAppInstallAd = appInstallAd;
        }
    }


    void setAppContentAd(NativeContentAd appContentAd) {
        synchronized (mStickerPackList) {
            mAppContentAd = appContentAd;
        }
    }

    void setFacebookAd(NativeAd nativeAd) {
        synchronized (mStickerPackList) {
            mNativeAd = nativeAd;
        }
    }

    /**
     * position may equal the size, which appends. For example, with 5 items, position 5 appends
     * and position 6 is ignored.
     */
    void setAdStickerPackData(int position) {
        if (Utils.listIsEmpty(mStickerPackList)) {
            return;
        }

        if (mStickerPackList.size() < position) {
            return;
        }
        // At most one ad row exists. Any existing type 1 entry stops a second insert.
        for (StickerPackData data : mStickerPackList) {
            if (data.getType() == 1) {
                return;
            }
        }
        mStickerPackList.add(position, getAdStickerPackData());
        notifyDataSetChanged();
    }

    /**
     * Removes only the first type 1 entry. Since setAdStickerPackData allows just one, that is the
     * ad row.
     */
    void removeAds() {
        if (Utils.listIsEmpty(mStickerPackList)) {
            return;
        }
        StickerPackData needRemove = null;
        for (StickerPackData data : mStickerPackList) {
            if (data.getType() == 1) {
                needRemove = data;
                break;
            }
        }
        if (needRemove != null) {
            mStickerPackList.remove(needRemove);
            notifyDataSetChanged();
        }
    }

    /**
     * The sticker pack is left null, so this entry must only reach StickerAdViewHolder, which
     * binds from the stored ad objects.
     */
    public StickerPackData getAdStickerPackData() {
        StickerPackData stickerPackData = new StickerPackData();
        stickerPackData.setStickerPack(null);
        stickerPackData.setType(1);
        return stickerPackData;
    }

    /**
     * Designer rows also carry no pack. StickerDesignerViewHolder binds from remote config
     * instead.
     */
    public StickerPackData getDesignerStickerPackData() {
        StickerPackData stickerPackData = new StickerPackData();
        stickerPackData.setStickerPack(null);
        stickerPackData.setType(2);
        return stickerPackData;
    }

    void setOnItemClickListener(OnStickerItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;

    }

    /**
     * Receives the download state read at click time and the row's adapter position, which may be
     * -1 if the row has left the list.
     */
    public interface OnAdapterClickListener {
        void onButtonClick(StickerPack stickerPack, int downLoadState, int position);
    }

    public static class StickerAdViewHolder extends RecyclerView.ViewHolder {
        AdView adView;
        View root;

        public StickerAdViewHolder(View itemView) {
            super(itemView);

            adView = itemView.findViewById(R.id.melons_ad_view);
            root = itemView.findViewById(R.id.ll_container);
        }
    }

    public static class StickerDesignerViewHolder extends RecyclerView.ViewHolder {
        View root;
        ImageView imageView;

        public StickerDesignerViewHolder(View itemView) {
            super(itemView);

            root = itemView.findViewById(R.id.root);
            imageView = itemView.findViewById(R.id.bg);
        }
    }

    /**
     * Holds a sticker row's views. The four preview image views and four loading views are kept in
     * two parallel lists, so loadImage can pair them by index.
     */
    public static class NewStickerViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView downloadIcon;
        TextView downloadSize;
        TextView likeSize;
        TextView stickerName;
        RoundedImageView stickerIcon;
        ImageView likeIcon;
        View stickerGetBt;
        LottieAnimationView likeItemAnimationView;
        TextView downloadStateText;
        ProgressBar downloadProgressBar;
        ImageView imageView01;
        ImageView imageView02;
        ImageView imageView03;
        ImageView imageView04;
        SmileyLoadingView loadingView01;
        SmileyLoadingView loadingView02;
        SmileyLoadingView loadingView03;
        SmileyLoadingView loadingView04;
        View stickerGetGroup;
        List<ImageView> imageViews = new ArrayList<>();
        List<SmileyLoadingView> loadingViews = new ArrayList<>();
        View stickerDetailView;

        NewStickerViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;
            downloadIcon = itemView.findViewById(R.id.icon);
            downloadSize = itemView.findViewById(R.id.download_size);
            likeSize = itemView.findViewById(R.id.like_size);
            stickerName = itemView.findViewById(R.id.sticker_name);
            stickerIcon = itemView.findViewById(R.id.sticker_icon);
            likeIcon = itemView.findViewById(R.id.icon2);
            stickerGetBt = itemView.findViewById(R.id.sticker_get_bt);
            downloadStateText = itemView.findViewById(R.id.doanload_state);
            downloadProgressBar = itemView.findViewById(R.id.progress);
            stickerDetailView = itemView.findViewById(R.id.sticker_detail_view);
            likeItemAnimationView = itemView.findViewById(R.id.like_item_animation_view);
            stickerGetGroup = itemView.findViewById(R.id.sticker_get_group);

            imageView01 = itemView.findViewById(R.id.detail_image01);
            imageView02 = itemView.findViewById(R.id.detail_image02);
            imageView03 = itemView.findViewById(R.id.detail_image03);
            imageView04 = itemView.findViewById(R.id.detail_image04);

            loadingView01 = itemView.findViewById(R.id.load_view01);
            loadingView02 = itemView.findViewById(R.id.load_view02);
            loadingView03 = itemView.findViewById(R.id.load_view03);
            loadingView04 = itemView.findViewById(R.id.load_view04);

            // The order of these lists decides which preview slot shows which sticker: index 0
            // gets the pack's first sticker.
            imageViews.add(imageView01);
            imageViews.add(imageView02);
            imageViews.add(imageView03);
            imageViews.add(imageView04);

            loadingViews.add(loadingView01);
            loadingViews.add(loadingView02);
            loadingViews.add(loadingView03);
            loadingViews.add(loadingView04);
        }
    }

}
