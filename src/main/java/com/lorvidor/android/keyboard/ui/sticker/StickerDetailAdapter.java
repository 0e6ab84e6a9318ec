/*
 * Binds each sticker of one StickerPack into a cell that loads a preview through Glide and shows a
 * loading animation until the image arrives. The animation stays visible if loading fails. Tapping
 * the image hands the sticker and its full URL to the share listener when one is set. The cell
 * count comes straight from the pack's sticker list. A nested TagsAdapter separately binds tag
 * names and marks a tag named hot with an icon.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.view.SmileyLoadingView;

import java.util.List;

public class StickerDetailAdapter extends RecyclerView.Adapter<StickerDetailAdapter.StickerViewHolder> {

  RequestManager glide;
  private DetailStickerShareListener listener;

  Context context;
  LayoutInflater inflater;
  StickerPack stickerPack;
  //来自下载详情页还是本地表情详情页
  int from;

  public StickerDetailAdapter(Context context, RequestManager requestManager,
      StickerPack stickerPack, int from) {

    // Keeps the application context rather than the caller's, so the adapter holds no activity
    // context. Inflation and request options both use it.
    this.context = context.getApplicationContext();
    this.stickerPack = stickerPack;
    this.from = from;
    this.glide = requestManager;

    inflater = LayoutInflater.from(this.context);
  }

  @Override
  public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = inflater.inflate(R.layout.item_sticker_detail, parent, false);
    return new StickerViewHolder(view);
  }

  @Override
  public void onBindViewHolder(final StickerViewHolder viewHolder, int position) {
    final Sticker sticker = stickerPack.getStickers().get(position);
    // Every bind restarts the loading animation, so a recycled cell shows it until its new image
    // is ready.
    viewHolder.loadingView.start(-1);
    final String url = sticker.getFullUrl();
    // The preview request appends a fixed imageView2 query with w 200 and h 200 to the full URL.
    // The share callback still receives the plain URL.
    String viewUrl = url + "?imageView2/0/w/200/h/200";
    glide.load(viewUrl)
        .apply(KiwiApplication.getStickerRequestOptions(context))
        .listener(new RequestListener<Drawable>() {
          @Override
          public boolean onLoadFailed(GlideException e, Object model,
                                      Target<Drawable> target, boolean isFirstResource) {
            // On failure the image is hidden and the animation keeps running, because stop is
            // called only on success. Returning false lets Glide continue its normal failure
            // handling.
            viewHolder.imageView.setVisibility(View.GONE);
            viewHolder.loadingView.setVisibility(View.VISIBLE);
            return false;
          }

          @Override
          public boolean onResourceReady(Drawable resource, Object model,
                                         Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            // Returning false lets Glide put the drawable into the image view itself.
            viewHolder.imageView.setVisibility(View.VISIBLE);
            viewHolder.loadingView.setVisibility(View.GONE);
            viewHolder.loadingView.stop();
            return false;
          }
        })
        .into(viewHolder.imageView);
    // The listener is read at tap time, so one set after binding still receives taps.
    viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
       if(listener != null) {
         listener.onDetailStickerShare(sticker, url);
       }
      }
    });
  }

  @Override
  public int getItemCount() {
    // A null pack or a null sticker list gives zero cells.
    if(stickerPack != null && stickerPack.getStickers() != null) {
      return stickerPack.getStickers().size();
    }
    return 0;
  }

  @Override
  public int getItemViewType(int position) {
    return super.getItemViewType(position);
  }

  class StickerViewHolder extends RecyclerView.ViewHolder {

    ImageView imageView;
    SmileyLoadingView loadingView;

    StickerViewHolder(View itemView) {
      super(itemView);
      imageView = itemView.findViewById(R.id.image);
      loadingView = itemView.findViewById(R.id.loading_view);
    }
  }

  public void setDetailStickerShareListener(DetailStickerShareListener listener) {
    this.listener = listener;
  }

  public interface DetailStickerShareListener {
    void onDetailStickerShare(Sticker sticker, String url);
  }

  static class TagsViewHolder extends RecyclerView.ViewHolder {

    TextView tag;
    ImageView hotIcon;

    TagsViewHolder(View itemView) {
      super(itemView);
      tag = itemView.findViewById(R.id.tag);
      hotIcon = itemView.findViewById(R.id.hot_icon);
    }
  }

  static class TagsAdapter extends RecyclerView.Adapter<TagsViewHolder> {
    List<StickerTag> tags;
    LayoutInflater inflater;

    TagsAdapter(Context context, List<StickerTag> stickerTags) {

      inflater = LayoutInflater.from(context);
      // Uses the caller's list directly rather than a copy.
      tags = stickerTags;
    }

    @Override
    public TagsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = inflater.inflate(R.layout.item_sticker_tags, parent, false);
      return new TagsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TagsViewHolder holder, int position) {
      // getLocalName must not return null here. A name equal to "hot" in any case shows the icon
      // and gets two leading spaces; any other name hides it.
      String name = tags.get(position).getLocalName(null);
      if("hot".equals(name.toLowerCase())){
        holder.hotIcon.setVisibility(View.VISIBLE);
        name = "  " + name;
      } else {
        holder.hotIcon.setVisibility(View.GONE);
      }
      holder.tag.setText(name);
    }

    @Override
    public int getItemCount() {
      return tags.size();
    }

    @Override
    public int getItemViewType(int position) {
      return super.getItemViewType(position);
    }
  }
}
