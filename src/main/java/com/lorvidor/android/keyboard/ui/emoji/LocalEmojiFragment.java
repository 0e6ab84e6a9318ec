/*
 * Shows the installed emoji themes as a two-column grid of preview images and lets the user pick
 * one as the active theme. The theme package names come from the quick-text key factory. The
 * adapter copies them into its own list when it is built, and again on every onResume through
 * refreshAdapter, which first reloads the factory. A tap travels from the adapter's click listener
 * back to the fragment. The fragment applies the theme through the factory, redraws the grid so
 * the checkmark moves, and asks the host activity to hide the keyboard. The host activity must
 * implement OnActivityChangeListener, because it is cast to that type when the view is created.
 */
package com.lorvidor.android.keyboard.ui.emoji;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.addons.emoji.QuickTextKeyFactory;
import com.lorvidor.android.keyboard.listener.OnActivityChangeListener;
import com.lorvidor.android.keyboard.listener.OnEmojiItemClickListener;
import com.lorvidor.android.keyboard.ui.BaseFragment;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.PlaceHolderUtils;
import com.lorvidor.android.keyboard.utils.RecyclerViewUtil;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.Utils;
import com.lorvidor.android.keyboard.view.roundimage.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class LocalEmojiFragment extends BaseFragment implements OnEmojiItemClickListener {

    private EmojiAdapter emojiAdapter;
    /**
     * Host activity, cast in onViewCreated. It hides the keyboard and the float button after large
     * scrolls and after every accepted tap.
     */
    private OnActivityChangeListener listener;
    /**
     * Holds the theme package list and the enabled theme. The adapter constructor reads from it
     * without a null check, so it must be assigned before the adapter is built.
     */
    private QuickTextKeyFactory quickTextKeyFactory;

    @Override 
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle bundle) {
        return layoutInflater.inflate(R.layout.melons_fragment_local, parent, false);
    }

    @Override 
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The cast throws ClassCastException if the host activity does not implement
        // OnActivityChangeListener.
        this.listener = (OnActivityChangeListener) getActivity();
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        // Must be assigned before the adapter below is constructed, because the adapter
        // constructor reads the theme list from this factory.
        this.quickTextKeyFactory = KiwiApplication.getQuickTextKeyFactory(getActivity());
        // The empty view is hidden every time, even when the theme list turns out to be empty.
        view.findViewById(R.id.empty_view).setVisibility(View.GONE);
        this.emojiAdapter = new EmojiAdapter(getActivity());
        this.emojiAdapter.setOnEmojiItemClickListener(this);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // 4dp spacing, the same 4dp padding the adapter subtracts when it computes item sizes.
        recyclerView.addItemDecoration(new RecyclerViewUtil.CommonItemDecoration(ScreenUtil.dip2px(getActivity(), 4.0f)));
        recyclerView.setAdapter(this.emojiAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only a vertical step of more than 20 pixels in one callback hides the keyboard
                // and the float button, so small scroll jitters are ignored.
                if (Math.abs(dy) > 20) {
                    LocalEmojiFragment.this.listener.hideKeyboard();
                    LocalEmojiFragment.this.listener.hideFloatButton();
                }
            }
        });
    }

    @Override 
    public void onResume() {
        super.onResume();
        // Rebuilds the list on each resume, so changes the factory picks up while the fragment is
        // away are shown. onViewCreated runs before onResume, so the adapter already exists on the
        // first call.
        refreshAdapter();
    }

    @Override 
    public void onPause() {
        super.onPause();
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus != null && inputMethodManager != null) {
            // HIDE_NOT_ALWAYS: a keyboard the user opened explicitly is not forced closed.
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override 
    public void onEmojiItemClick(View view, int position, ImageView statusView, String emojiPkg, int state) {
        // When Utils.preClickCheck fails, the tap is dropped completely: nothing is applied,
        // logged or hidden.
        if (!Utils.preClickCheck(getActivity())) {
            return;
        }
        // State 0 means the tapped theme is not the active one. State 1, the active theme, skips
        // applying and the toast but is still logged and still hides the keyboard.
        if (state == 0) {
            if (this.quickTextKeyFactory != null) {
                this.quickTextKeyFactory.setEmojiTheme(emojiPkg);
                this.emojiAdapter.notifyDataSetChanged();
            }
            Toast.makeText(getActivity(), getActivity().getString(R.string.apply_notification), Toast.LENGTH_SHORT).show();
        }
        AnalysisHelper.onEvent(getActivity(), "MineEmojiOnItemClick", emojiPkg);
        this.listener.hideKeyboard();
    }

    /**
     * Does nothing before onViewCreated has created the adapter.
     */
    public void refreshAdapter() {
        if (this.emojiAdapter != null) {
            this.emojiAdapter.notifyChanged();
        }
    }

    /**
     * Adapter over a list of theme package names. Position 0 is shown with this app's own preview,
     * and every other position is opened as a separate package.
     */
    class EmojiAdapter extends RecyclerView.Adapter<EmojiViewHolder> {
        private Context context;
        private int itemHeight;
        private int itemWidth;
        private List<String> list = new ArrayList<>();
        private OnEmojiItemClickListener onEmojiItemClickListener;
        private int padding;

        public EmojiAdapter(Context context) {
            this.context = context;
            this.padding = ScreenUtil.dip2px(context, 4.0f);
            // Screen width minus six paddings, halved for two columns, with height at two thirds
            // of the width. For example, a 1080px screen with 4dp = 12px padding gives (1080 - 72)
            // / 2 = 504px wide and 504 * 2 / 3 = 336px high.
            this.itemWidth = (ScreenUtil.getScreenWidth(context) - (this.padding * 6)) / 2;
            this.itemHeight = (this.itemWidth * 2) / 3;
            // The names are copied into the adapter's list, so later changes in the factory appear
            // only after notifyChanged.
            this.list.addAll(LocalEmojiFragment.this.quickTextKeyFactory.getEmojiThemePkgs());
        }

        @Override 
        public EmojiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(LocalEmojiFragment.this.getActivity()).inflate(R.layout.item_local_emoji, parent, false);
            // Sets a fixed size on each new cell so every item keeps the 3:2 size computed in the
            // constructor.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            layoutParams.width = this.itemWidth;
            layoutParams.height = this.itemHeight;
            view.setLayoutParams(layoutParams);
            return new EmojiViewHolder(view);
        }

        public void notifyChanged() {
            this.list.clear();
            // Reloads the factory before reading from it, so the list reflects whatever loadData
            // now finds instead of the list cached at construction.
            LocalEmojiFragment.this.quickTextKeyFactory.loadData();
            this.list.addAll(LocalEmojiFragment.this.quickTextKeyFactory.getEmojiThemePkgs());
            notifyDataSetChanged();
        }

        @Override 
        public void onBindViewHolder(EmojiViewHolder holder, int position) {
            // The placeholder is set first, so a recycled holder never keeps the previous item's
            // preview when the real preview cannot be loaded.
            Drawable placeHolder = PlaceHolderUtils.getInstance().getPlaceHolder(this.context, position);
            holder.itemEmojiImage.setImageDrawable(placeHolder);
            // The enabled theme gets the checkmark, a 2dp primary-colour border and click state 1.
            // Every other item is reset explicitly, because holders are reused.
            if (LocalEmojiFragment.this.quickTextKeyFactory != null && LocalEmojiFragment.this.quickTextKeyFactory.getEnabledAddOnPkg() != null && LocalEmojiFragment.this.quickTextKeyFactory.getEnabledAddOnPkg().equals(this.list.get(position))) {
                holder.itemEmojiStatus.setVisibility(View.VISIBLE);
                holder.itemEmojiImage.setBorderColor(ContextCompat.getColor(this.context, R.color.primary_color));
                holder.itemEmojiImage.setBorderWidth(ScreenUtil.dip2px(this.context, 2.0f));
                setItemClickEvent(holder, position, 1);
            }else{
                holder.itemEmojiStatus.setVisibility(View.GONE);
                holder.itemEmojiImage.setBorderColor(ContextCompat.getColor(this.context, R.color.unchecked_border_color));
                holder.itemEmojiImage.setBorderWidth(0.0f);
                setItemClickEvent(holder, position, 0);
            }
            // Position 0 uses this app's own preview drawable. Other positions are separate
            // packages, opened with CONTEXT_IGNORE_SECURITY. If such a package has been
            // uninstalled, the placeholder stays.
            if (position != 0) {
                try {
                    loadExternalThemePreview(this.context.createPackageContext(this.list.get(position), Context.CONTEXT_IGNORE_SECURITY), holder.itemEmojiImage);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                holder.itemEmojiImage.setImageResource(R.drawable.keyboard_emoji_preview);
            }
        }

        private void setItemClickEvent(EmojiViewHolder holder, int position, int state) {
            // Position and state are captured at bind time. They stay current because a successful
            // apply calls notifyDataSetChanged, which rebinds the visible items and replaces these
            // listeners.
            holder.itemEmojiImage.setOnClickListener(view -> onEmojiItemClickListener.onEmojiItemClick(view, position, holder.itemEmojiStatus, list.get(position), state));
        }

        @Override
        public int getItemCount() {
            return this.list.size();
        }

        public void setOnEmojiItemClickListener(OnEmojiItemClickListener onEmojiItemClickListener) {
            this.onEmojiItemClickListener = onEmojiItemClickListener;
        }

        private void loadExternalThemePreview(Context packageContext, ImageView imageView) {
            // Looks up a drawable named keyboard_emoji_preview by name inside the theme package.
            // getIdentifier returns 0 when the package has no such resource.
            int identifier = packageContext.getResources().getIdentifier("keyboard_emoji_preview", "drawable", packageContext.getPackageName());
            Drawable drawable;
            if (identifier != 0) {
                drawable = ContextCompat.getDrawable(packageContext, identifier);
            } else {
                drawable = null;
            }
            // When no drawable is found, the placeholder set in onBindViewHolder stays visible.
            if (drawable != null) {
                imageView.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Holder that caches one cell's rounded preview image and its checkmark view.
     */
    private static class EmojiViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView itemEmojiImage;
        ImageView itemEmojiStatus;

        public EmojiViewHolder(View view) {
            super(view);
            this.itemEmojiImage = view.findViewById(R.id.item_emoji_preview);
            this.itemEmojiStatus = view.findViewById(R.id.item_emoji_checkbox);
        }
    }
}
