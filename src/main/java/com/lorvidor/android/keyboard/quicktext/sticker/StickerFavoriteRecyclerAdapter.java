/*
 * Feeds a RecyclerView with a mixed list of StickerFavor rows, where each row's type field picks
 * its view: 0 is a sticker tile, 1 a section title, 2 a prompt row, and any other value an add
 * tile. Sticker and add tiles are squares a quarter of the screen width wide, and the title,
 * prompt and add rows are tinted with the given contentColor. Sticker images load through Glide.
 * Tapping one shares it into the editor through ShareUtil, and failures are reported as toasts
 * posted to the main thread. The prompt row and the add tile both open GalleryStickerActivity.
 */
package com.lorvidor.android.keyboard.quicktext.sticker;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.ui.sticker.GalleryStickerActivity;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.ShareUtil;
import com.lorvidor.android.keyboard.utils.StickerUtil;
import com.lorvidor.android.keyboard.utils.ThreadManager;

import java.util.List;

public class StickerFavoriteRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater layoutInflater;
    /**
     * For title rows the path field holds the heading text, not a file path.
     */
    private List<StickerFavor> values;
    private Context context;
    private LatinIME mLatinIme;
    /**
     * This is read once in the constructor, so shares go to the editor that was current when the
     * adapter was built. The analytics session below reads the editor afresh on each tap.
     */
    private EditorInfo editorInfo;
    /**
     * Bound to the main looper so that toasts raised from the background pool or from share
     * callbacks are shown on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The tile side in pixels is a quarter of the screen width, giving four tiles per row. For
     * example, a 1080 px wide screen gives 270 px squares.
     */
    private int size;
    private int contentColor;

    public StickerFavoriteRecyclerAdapter(Context context, List<StickerFavor> values, LatinIME ime, int contentColor) {
        this.context = context;
        this.values = values;
        this.mLatinIme = ime;
        this.contentColor = contentColor;
        layoutInflater = LayoutInflater.from(context);
        editorInfo = mLatinIme.getCurrentInputEditorInfo();
        size = context.getResources().getDisplayMetrics().widthPixels / 4;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // View types follow StickerFavor.type. Types 0 and 3-or-above get fixed square params,
        // while title and prompt rows keep the size from their layout.
        if (viewType == 0) {
            View view = layoutInflater.inflate(R.layout.quick_text_sticker_flow_item, viewGroup, false);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = size;
            lp.height = size;
            view.setLayoutParams(lp);
            return new StickerViewHolder(view);
        } else if (viewType == 1) {
            View view = layoutInflater.inflate(R.layout.sticker_favorite_title_layout, viewGroup, false);
            return new StickerTitleViewHolder(view);
        } else if (viewType == 2) {
            View view = layoutInflater.inflate(R.layout.sticker_personal_sticker_add_layout, viewGroup, false);
            return new StickerPromptViewHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.personal_sticker_add_item, viewGroup, false);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = size;
            lp.height = size;
            view.setLayoutParams(lp);
            return new StickerAddViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof StickerViewHolder) {
            StickerViewHolder holder = (StickerViewHolder) viewHolder;
            StickerFavor stickerFavor = values.get(position);
            if (stickerFavor == null) {
                return;
            }
            // Until Glide reports back, the tile shows the spinner over a dark background. Both
            // listener callbacks hide the spinner, but only a successful load switches the
            // background to the translate colour.
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.default_dark_setting_background_color));
            String path = stickerFavor.path;
            // Cloning means the override and scale mode change a copy, not the options object
            // KiwiApplication returns. The target size is the tile side minus 4 dp converted to
            // pixels.
            RequestOptions options = KiwiApplication.getStickerRequestOptions(context).clone().override(size - ScreenUtil.dip2px(context, 4.0f));
            // Entries with a non-zero id are fitted whole inside the tile. Id 0 entries, which are
            // shared as local files below, are centre-cropped to fill it.
            RequestOptions realOptions = (stickerFavor.id != 0) ? options.fitCenter() : options.centerCrop();
            Glide.with(context).load(path)
                    .apply(realOptions)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            // Returning false leaves Glide to finish its normal handling of the
                            // failure or of the loaded image.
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
            holder.imageView.setOnClickListener(view -> {
                // Taps do nothing without an IME. The id decides the share route: a non-zero id is
                // copied into the cache first, while id 0 shares its own file.
                if (mLatinIme != null) {
                    if (stickerFavor.id != 0) {
                        // The copy runs on the short pool, off the main thread. A non-null result
                        // from cacheImage is taken as success, and the file at
                        // cacheDir/stickerCache/<id>.gif is then shared.
                        ThreadManager.getInstance().getShortPool().execute(() -> {
                            String filePath = context.getCacheDir() + "/stickerCache";
                            // Named by id with a .gif extension, so repeated sends of the same
                            // sticker reuse one file name.
                            String fileName = stickerFavor.id + ".gif";
                            if (StickerUtil.cacheImage(context, path, filePath, fileName) != null) {
                                ShareUtil.share(context, filePath + "/" + fileName, editorInfo, mLatinIme,
                                        error -> mHandler.post(() -> Toast.makeText(context, R.string.sticker_share_fail, Toast.LENGTH_SHORT).show()));
                            } else {
                                mHandler.post(() -> Toast.makeText(context, R.string.sticker_share_fail, Toast.LENGTH_SHORT).show());
                            }
                        });
                        // Logged right after the copy is queued, before the share finishes. The
                        // name is id and name joined by an underscore, so id 30 named Bye gives
                        // 30_Bye; the session is the current editor's package, or null.
                        Bundle params = new Bundle();
                        params.putString("name", (stickerFavor.id + "_" + stickerFavor.name));
                        params.putString("session", mLatinIme.getCurrentInputEditorInfo() != null ? mLatinIme.getCurrentInputEditorInfo().packageName : null);
                        AnalysisHelper.onEvent(context, "StickerItemSend", params);
                    } else {
                        ShareUtil.share(context, stickerFavor.path.replace("file:///", ""), editorInfo, mLatinIme,
                                error -> mHandler.post(() -> Toast.makeText(context, R.string.sticker_share_fail, Toast.LENGTH_SHORT).show()));
                        AnalysisHelper.onEvent(context, "KeyboardPersonalStickerSend");
                    }
                }
            });
        } else if (viewHolder instanceof StickerTitleViewHolder) {
            StickerTitleViewHolder holder = (StickerTitleViewHolder) viewHolder;
            // Title rows display the path field as their text, in the content colour.
            holder.textView.setText(values.get(position).path);
            holder.textView.setTextColor(contentColor);
        } else if (viewHolder instanceof StickerPromptViewHolder) {
            StickerPromptViewHolder holder = (StickerPromptViewHolder) viewHolder;
            // The prompt row's background gets a stroke of divider_height pixels in the content
            // colour. Its icon is tinted with SRC_IN and placed on the left of the text.
            GradientDrawable bg = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.item_clipboard_parent_dark);
            bg.setStroke(context.getResources().getDimensionPixelSize(R.dimen.divider_height), contentColor);
            holder.textView.setBackground(bg);
            Drawable right = context.getResources().getDrawable(R.drawable.ic_sticker_more_tab);
            right.setColorFilter(contentColor, PorterDuff.Mode.SRC_IN);
            holder.textView.setCompoundDrawablesWithIntrinsicBounds(right, null, null, null);
            holder.textView.setTextColor(contentColor);
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(context, GalleryStickerActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is
                // not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                AnalysisHelper.onEvent(context, "KeyboardPersonalStickerAddClick");
            });
        } else {
            // Any holder not matched above is taken to be an add tile, matching the final else in
            // onCreateViewHolder.
            StickerAddViewHolder holder = (StickerAddViewHolder) viewHolder;
            GradientDrawable bg = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.item_clipboard_parent_dark);
            bg.setStroke(context.getResources().getDimensionPixelSize(R.dimen.divider_height), contentColor);
            holder.addView.setBackground(bg);
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_add_personal_sticker);
            drawable.setColorFilter(contentColor, PorterDuff.Mode.SRC_IN);
            holder.addView.setImageDrawable(drawable);
            holder.addView.setOnClickListener(v -> {
                Intent intent = new Intent(context, GalleryStickerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                AnalysisHelper.onEvent(context, "KeyboardPersonalStickerAddClick");
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's type field is used directly as the view type, so it must be one of the
        // values onCreateViewHolder maps.
        return values.get(position).type;
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty adapter.
        if (values == null) return 0;
        return values.size();
    }

    /**
     * Square tile holding the sticker image and the spinner shown while Glide loads it.
     */
    static class StickerViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ProgressBar progressBar;

        public StickerViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.sticker_item);
            progressBar = itemView.findViewById(R.id.loading_progress);
        }
    }

    /**
     * Single text view used as a section heading.
     */
    static class StickerTitleViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public StickerTitleViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.title_name);
        }
    }

    /**
     * Text row asking the user to add personal stickers.
     */
    static class StickerPromptViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public StickerPromptViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.add_personal_sticker_prompt);
        }
    }

    /**
     * Square image tile that opens the sticker gallery.
     */
    static class StickerAddViewHolder extends RecyclerView.ViewHolder {
        private ImageView addView;

        public StickerAddViewHolder(View itemView) {
            super(itemView);
            addView = itemView.findViewById(R.id.sticker_add_item);
        }
    }
}
