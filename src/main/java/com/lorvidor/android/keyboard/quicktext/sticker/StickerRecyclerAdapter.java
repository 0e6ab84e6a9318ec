/*
 * Shows one sticker pack as a four-column grid of square cells and sends a sticker when its cell
 * is tapped. A cell loads the sticker image from its local file if that file exists, and from its
 * remote URL otherwise. A tap on an unlocked pack stores the sticker in the history records and
 * copies the image into the app cache on a pool thread. It then hands the cached file to the share
 * helper. Failure toasts are posted back to the main thread through a handler.
 */
package com.lorvidor.android.keyboard.quicktext.sticker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.ui.sticker.Sticker;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.ShareUtil;
import com.lorvidor.android.keyboard.utils.StickerUtil;
import com.lorvidor.android.keyboard.utils.ThreadManager;

import java.io.File;
import java.util.List;

public class StickerRecyclerAdapter extends RecyclerView.Adapter<StickerRecyclerAdapter.StickerViewHolder> {
    private Context context;
    private List<Sticker> values;
    private LatinIME mLatinIme;
    /**
     * Bound to the main looper so that toasts requested from pool threads are shown on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private int size;
    private int packId;
    private LayoutInflater layoutInflater;
    private StickerHistoryRecords records;
    private EditorInfo editorInfo;
    private boolean isLocked;

    public StickerRecyclerAdapter(Context context, List<Sticker> values, StickerHistoryRecords records, LatinIME latinIme, int packId, boolean isLocked) {
        this.context = context;
        this.values = values;
        this.records = records;
        this.mLatinIme = latinIme;
        this.packId = packId;
        this.isLocked = isLocked;
        layoutInflater = LayoutInflater.from(context);
        // Captured once at construction, and the share call uses this value. The analytics code
        // instead reads the current editor info at tap time.
        editorInfo = mLatinIme.getCurrentInputEditorInfo();
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Cell edge: the screen width minus the 16dp converted by dip2px, split into four. For
        // example, if that conversion gives 48 on a 1080-pixel-wide screen, each cell is
        // (1080-48)/4 = 258 pixels.
        size = (screenWidth - ScreenUtil.dip2px(context, 16f)) / 4;
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.quick_text_sticker_flow_item, parent, false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Width and height are both set to size, so every cell is square.
        layoutParams.width = size;
        layoutParams.height = size;
        view.setLayoutParams(layoutParams);
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        Sticker sticker = values.get(position);
        // A null entry is left unbound: no image load and no click listener are set for it.
        if (sticker == null) {
            return;
        }
        holder.progressBar.setVisibility(View.VISIBLE);
        // A dark placeholder background with a spinner is shown until Glide reports a result.
        holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.default_dark_setting_background_color));

        String filePath = sticker.getLocalUrl();
        String url = sticker.getFullUrl();
        // The local file is used only when its path is non-empty and the file exists on disk;
        // otherwise the full URL is loaded.
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            Glide.with(context)
                    .load(filePath)
                    .apply(KiwiApplication.getStickerRequestOptions(context))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            // Returning false lets Glide go on with its normal handling of the
                            // target, so only the spinner is changed here.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            // The background turns transparent only on success, so a failed load
                            // keeps the dark placeholder.
                            holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.translate));
                            return false;
                        }
                    })
                    .into(holder.imageView);
        } else {
            Glide.with(context)
                    .load(url)
                    .apply(KiwiApplication.getStickerRequestOptions(context))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.translate));
                            return false;
                        }
                    })
                    .into(holder.imageView);
        }

        holder.imageView.setOnClickListener(v -> {
            if (mLatinIme != null) {

                // A locked pack shows a toast and returns before anything is recorded, shared or
                // logged.
                if (isLocked) {
                    Toast.makeText(context, R.string.sticker_send_not_subs, Toast.LENGTH_SHORT).show();
                    return;
                }

                // History always stores the remote URL, even when the cell image came from the
                // local file.
                records.store(url, sticker.getId(), sticker.getName());

                // The cached file is named after the sticker id with a .gif extension, and is
                // written under the app cache directory in stickerCache. Sharing is attempted only
                // if cacheImage returns non-null.
                ThreadManager.getInstance().getShortPool().execute(() -> {
                    String stickerPath = context.getCacheDir() + "/stickerCache";
                    String shareName = sticker.getId() + ".gif";
                    if (StickerUtil.cacheImage(context, url, stickerPath, shareName) != null) {
                        ShareUtil.share(context, stickerPath + "/" + shareName, editorInfo, mLatinIme, error -> {
                            // The share helper's error callback may run off the UI thread, so the
                            // toast is posted through the main handler.
                            mHandler.post(() ->
                                    Toast.makeText(context, R.string.sticker_share_fail, Toast.LENGTH_SHORT).show());
                        });
                    } else {
                        mHandler.post(() ->
                                Toast.makeText(context, R.string.sticker_share_fail, Toast.LENGTH_SHORT).show());
                    }

                });

                // The analytics event is sent right after the background job is queued, and does
                // not wait for the share to succeed or fail.
                Bundle data = new Bundle();
                data.putString("name", sticker.getId() + "_" + sticker.getName());
                data.putString("session", mLatinIme.getCurrentInputEditorInfo() != null ? mLatinIme.getCurrentInputEditorInfo().packageName : null);
                AnalysisHelper.onEvent(context, "StickerItemSend", data);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null sticker list is treated as an empty grid.
        if (values == null) {
            return 0;
        }
        return values.size();
    }

    /**
     * Holds the image and spinner views of one cell, looked up once when the cell is created.
     */
    static class StickerViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ProgressBar progressBar;

        public StickerViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.sticker_item);
            progressBar = view.findViewById(R.id.loading_progress);
        }
    }
}
