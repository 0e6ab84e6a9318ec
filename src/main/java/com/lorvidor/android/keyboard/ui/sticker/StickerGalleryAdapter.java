/*
 * A RecyclerView adapter that shows personal sticker images as square cells, each a quarter of the
 * screen width less 40dp. Position 0 is always an "add" tile that ignores its list entry: tapping
 * it opens an image chooser when storage read permission is granted, or requests that permission,
 * both with request code 1. Every other position loads its sticker's file path through Glide and,
 * in edit mode, shows a selected or unselected marker. Taps and long presses are passed to the
 * OnItemClickListener, which must be set before the user can click. The Context must be an
 * Activity, since it is cast to start the chooser and request permission.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Sticker gallery view adapter.
 */
class StickerGalleryAdapter extends RecyclerView.Adapter<StickerGalleryAdapter.GalleryViewHolder> {
    private Context context;
    /**
     * 0 hides the status markers; any other value shows them.
     */
    int mEditMode = 0;
    private int size;
    private OnItemClickListener mOnItemClickListener;

    private RequestOptions requestOptions;

    private List<PhotoSticker> stickerList = new ArrayList<>();

    public StickerGalleryAdapter(Context context) {
        this.context = context;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // For example, a 1080 px wide screen where 40dp converts to 120 px gives cells of (1080 -
        // 120) / 4 = 240 px.
        size = (displayMetrics.widthPixels - ScreenUtil.dip2px(context, 40)) / 4;
        // Glide decodes each image at the cell size and centre-crops it.
        requestOptions = new RequestOptions().centerCrop().override(size);
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker_gallery, parent, false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // The inflated layout is forced to a square of the computed size.
        layoutParams.width = size;
        layoutParams.height = size;
        view.setLayoutParams(layoutParams);
        return new GalleryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, int position) {
        // The entry at position 0 is read but unused, so the list needs a placeholder in that
        // slot.
        PhotoSticker sticker = stickerList.get(position);
        if (position == 0) {
            holder.imageSticker.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.imageStatus.setVisibility(View.GONE);
            // Cancels any Glide load left on this recycled holder so it cannot later replace the
            // add icon.
            Glide.with(context).clear(holder.imageSticker);
            holder.imageSticker.setImageResource(R.drawable.ic_add_personal_sticker);
            // Clears item listeners left from a sticker cell, so the add tile reacts only through
            // its image.
            holder.itemView.setOnClickListener(null);
            holder.itemView.setOnLongClickListener(null);
            holder.imageSticker.setOnClickListener((v -> {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // The listener's resumeState runs before the chooser is launched.
                    mOnItemClickListener.resumeState();
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    ((Activity) context).startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
                } else {
                    // Without permission nothing is opened; the user has to tap again after
                    // granting it.
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                }
            }));
        } else {
            // Clears the add tile's listener if this holder was used for position 0 before.
            holder.imageSticker.setOnClickListener(null);
            holder.imageSticker.setClickable(false);
            holder.imageSticker.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(context).asBitmap().load(sticker.getFilePath()).apply(requestOptions).into(holder.imageSticker);

            if (mEditMode == 0) {
                holder.imageStatus.setVisibility(View.GONE);
            } else {
                holder.imageStatus.setVisibility(View.VISIBLE);
                if (sticker.isSelect()) {
                    holder.imageStatus.setImageResource(R.drawable.ic_personal_sticker_selected);
                } else {
                    holder.imageStatus.setImageResource(R.drawable.ic_personal_sticker_unselect);
                }
            }

            holder.itemView.setOnClickListener((v -> {
                // getAdapterPosition gives the current position, which can differ from the bound
                // one after the list changes.
                mOnItemClickListener.onItemClick(holder.getAdapterPosition(), stickerList);
            }));
            holder.itemView.setOnLongClickListener((v -> {
                mOnItemClickListener.onItemLongClick();
                // Returning true consumes the long press, so no click follows it.
                return true;
            }));
        }

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return stickerList.size();
    }

    public void notifyAdapter(List<PhotoSticker> list, boolean isAdd) {
        if (!isAdd) {
            // Replacing keeps the caller's list by reference, so a later append also modifies that
            // list.
            stickerList = list;
        } else {
            stickerList.addAll(list);
        }
        // Every change rebinds all cells, including the add tile.
        notifyDataSetChanged();
    }

    public void setEditMode(int mode) {
        mEditMode = mode;
        // The mode is read during binding, so every cell is rebound to show or hide its marker.
        notifyDataSetChanged();
    }

    public static class GalleryViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageSticker;
        public ImageView imageStatus;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            imageStatus = itemView.findViewById(R.id.item_gallery_status);
            imageSticker = itemView.findViewById(R.id.item_gallery_image);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, List<PhotoSticker> resourceList);

        void onItemLongClick();

        //状态恢复
        void resumeState();
    }
}
