/*
 * Shows the emoji theme packages returned by getEmojiThemePkgs as a horizontal row of preview
 * cards on a keyboard settings page. An extra first card launches an activity for more emoji.
 * loadingData must run before anything else: it stores the QuickTextKeyFactory in a field that
 * EmojiAdapter's constructor reads, then builds the adapter and registers this view as its click
 * listener. Each bind compares the card's package with the factory's enabled package to decide
 * whether to draw the check mark and border. A tap on an unselected card comes back through
 * onEmojiItemClick, which switches the emoji theme and rebinds every card.
 */
package com.lorvidor.android.keyboard.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.addons.emoji.QuickTextKeyFactory;
import com.lorvidor.android.keyboard.addons.theme.SettingPalettesViewParam;
import com.lorvidor.android.keyboard.listener.OnEmojiItemClickListener;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.PlaceHolderUtils;
import com.lorvidor.android.keyboard.utils.RecyclerViewUtil;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.Utils;
import com.lorvidor.android.keyboard.view.roundimage.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置-次级页面-键盘表情类型
 **/
public class SettingPageEmojiView extends SettingPageSecondaryView implements OnEmojiItemClickListener {

    private Context mContext;
    private EmojiAdapter emojiAdapter;
    /**
     * Set in loadingData before the adapter is created, because EmojiAdapter's constructor reads
     * the package list from it.
     */
    private QuickTextKeyFactory quickTextKeyFactory;

    public SettingPageEmojiView(Context context) {
        super(context);
        mContext = context;
    }

    public SettingPageEmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public SettingPageEmojiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }


    @Override
    protected void loadingData(Context context) {
        // The content list comes from the page layout inflated by the base class, so the layout
        // must contain setting_page_content.
        RecyclerView emojiList = findViewById(R.id.setting_page_content);
        quickTextKeyFactory = KiwiApplication.getQuickTextKeyFactory(mContext);
        emojiAdapter = new EmojiAdapter(mContext, mSettingPaletteViewParam);
        emojiAdapter.setOnEmojiItemClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        emojiList.setLayoutManager(layoutManager);
        // 8dp gaps separate the cards in the horizontal row.
        emojiList.addItemDecoration(new RecyclerViewUtil.LinearSpacesItemDecoration(ScreenUtil.dip2px(context, 8)));
        emojiList.setAdapter(emojiAdapter);
        emojiList.setBackgroundColor(mSettingPaletteViewParam.backgroundColor);
    }

    /**
     * Adapter position 0 is the "more emoji" card, and positions 1..n map to list index position -
     * 1. For example, three packages give four cells, and cell 2 binds list.get(1).
     */
    class EmojiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private SettingPalettesViewParam settingPalettesViewParam;
        /**
         * Filled once in the constructor, so notifyDataSetChanged rebinds the same package names
         * and does not reload them from the factory.
         */
        private List<String> list = new ArrayList<>();
        private OnEmojiItemClickListener onEmojiItemClickListener;

        EmojiAdapter(Context context, SettingPalettesViewParam settingPalettesViewParam) {
            this.context = context;
            this.settingPalettesViewParam = settingPalettesViewParam;
            list.addAll(quickTextKeyFactory.getEmojiThemePkgs());
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            // Type 0 comes from getItemViewType for every position except 0, which gets the
            // add-more layout.
            if (viewType == 0) {
                View layout = setLayout(R.layout.setting_page_emoji_list_item);
                viewHolder = new EmojiViewHolder(layout);
            } else {
                View layout = setLayout(R.layout.setting_page_add_theme_view_item);
                viewHolder = new AddNewThemeViewHolder(layout, mContext);
            }
            return viewHolder;
        }

        private View setLayout(int resource) {
            View layout = LayoutInflater.from(context).inflate(resource, null, true);
            // Cards wrap their content horizontally and fill the row's height.
            layout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT));
            return layout;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (position != 0) {
                EmojiViewHolder emojiViewHolder = (EmojiViewHolder) holder;
                // The placeholder is set first, so the card still shows an image when the package
                // cannot be opened or has no preview drawable.
                Drawable holderDrawable = PlaceHolderUtils.getInstance().getPlaceHolder(context, position);
                emojiViewHolder.itemEmojiImage.setImageDrawable(holderDrawable);
                // The first package card (list index 0) uses this app's bundled preview. Every
                // later card reads its preview from its own package.
                if (position != 1) {
                    try {
                        // CONTEXT_IGNORE_SECURITY lets this context load resources from another
                        // app's package.
                        Context themeContext = context.createPackageContext(
                                list.get(position - 1),
                                Context.CONTEXT_IGNORE_SECURITY);
                        loadExternalThemePreview(themeContext, emojiViewHolder.itemEmojiImage);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    emojiViewHolder.itemEmojiImage.setImageResource(R.drawable.keyboard_emoji_preview);
                }
                // mutate() gives this card its own drawable state, so the stroke added to the
                // selected card does not show on other cards that share the same resource.
                GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(mContext,
                        R.drawable.setting_page_layout_item_unselected_bg).mutate();

                // When no package is enabled, no card is marked and every card reports state 0 on
                // tap.
                if (quickTextKeyFactory == null || quickTextKeyFactory.getEnabledAddOnPkg() == null) {
                    emojiViewHolder.itemEmojiStatus.setVisibility(View.GONE);
                    emojiViewHolder.itemEmojiImage.setBackground(drawable);
                    emojiViewHolder.itemEmojiImage.setPadding(0, 0, 0, 0);
                    setItemClickEvent(emojiViewHolder, position - 1, 0);
                } else {
                    // Only the card whose package equals the enabled package is marked as
                    // selected.
                    if (quickTextKeyFactory.getEnabledAddOnPkg().equals(list.get(position - 1))) {
                        Drawable checkDrawable = getContext().getResources().getDrawable(R.drawable.ic_setting_item_selected);
                        // SRC_IN tints the check icon's opaque pixels with the palette's content
                        // colour.
                        checkDrawable.setColorFilter(mSettingPaletteViewParam.contentColor, PorterDuff.Mode.SRC_IN);
                        emojiViewHolder.itemEmojiStatus.setVisibility(View.VISIBLE);
                        emojiViewHolder.itemEmojiStatus.setImageDrawable(checkDrawable);
                        int strokeWidth = ScreenUtil.dip2px(mContext, 1);
                        drawable.setStroke(strokeWidth, settingPalettesViewParam.contentColor);
                        emojiViewHolder.itemEmojiImage.setBackground(drawable);
                        // Padding equal to the 1dp stroke keeps the preview inside the border
                        // instead of covering it.
                        emojiViewHolder.itemEmojiImage.setPadding(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
                        // State 1 hits the default branch of onEmojiItemClick, so tapping the
                        // current theme does nothing.
                        setItemClickEvent(emojiViewHolder, position - 1, 1);
                    } else {
                        emojiViewHolder.itemEmojiStatus.setVisibility(View.GONE);
                        emojiViewHolder.itemEmojiImage.setBackground(drawable);
                        emojiViewHolder.itemEmojiImage.setPadding(0, 0, 0, 0);
                        setItemClickEvent(emojiViewHolder, position - 1, 0);
                    }
                }
            } else {
                // The add-more card gets the unselected background and the palette's content
                // colour for its label.
                GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(mContext,
                        R.drawable.setting_page_layout_item_unselected_bg);
                AddNewThemeViewHolder addNewThemeViewHolder = (AddNewThemeViewHolder) holder;
                addNewThemeViewHolder.mAddImage.setBackground(drawable);
                addNewThemeViewHolder.mTextView.setText(R.string.more_emoji);
                addNewThemeViewHolder.mTextView.setTextColor(settingPalettesViewParam.contentColor);
            }
        }

        /**
         * Looks up a drawable named keyboard_emoji_preview in the theme package. An id of 0 means
         * the package has none, so the placeholder stays.
         */
        private void loadExternalThemePreview(Context themeContext, ImageView previewImage) {
            int drawableId = themeContext.getResources().getIdentifier(
                    "keyboard_emoji_preview", "drawable", themeContext.getPackageName());
            Drawable previewDrawable = null;
            if (drawableId != 0) {
                previewDrawable = ContextCompat.getDrawable(themeContext, drawableId);
            }
            if (previewDrawable != null) {
                previewImage.setImageDrawable(previewDrawable);
            }
        }

        /**
         * position here is already the list index, not the adapter position. The state is captured
         * at bind time, and the package name is read from the list when the tap happens.
         */
        private void setItemClickEvent(final EmojiViewHolder viewHolder, final int position, final int state) {
            viewHolder.itemEmojiImage.setOnClickListener(v -> onEmojiItemClickListener.onEmojiItemClick(v, position, viewHolder.itemEmojiStatus, list.get(position), state));
        }

        @Override
        public int getItemCount() {
            // The extra 1 is the add-more card in front of the packages.
            return list.size() + 1;
        }

        void setOnEmojiItemClickListener(OnEmojiItemClickListener onEmojiItemClickListener) {
            this.onEmojiItemClickListener = onEmojiItemClickListener;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Holds the preview image and the check mark view of one package card.
     */
    private static class EmojiViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView itemEmojiImage;
        ImageView itemEmojiStatus;

        EmojiViewHolder(View itemView) {
            super(itemView);
            itemEmojiImage = itemView.findViewById(R.id.item_emoji_preview);
            itemEmojiStatus = itemView.findViewById(R.id.item_emoji_checkbox);
        }

    }

    /**
     * Holds the add-more card. Its click behaviour is fixed once, in the constructor.
     */
    private static class AddNewThemeViewHolder extends RecyclerView.ViewHolder {
        private final RoundedImageView mAddImage;
        private final TextView mTextView;

        AddNewThemeViewHolder(View view, Context context) {
            super(view);
            mAddImage = view.findViewById(R.id.add_image);
            mAddImage.setImageResource(R.drawable.setting_page_emoji_more);
            mTextView = view.findViewById(R.id.more_themes_text);
            mAddImage.setOnClickListener(v -> {
                // The activity is started by action string and receives a "source" extra.
                Intent intent = new Intent("com.lorvidor.android.keyboard.ui.keyboardMain");
                intent.putExtra("source", 1);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // NEW_TASK is required by Android when startActivity is called from a context that
                // is not an Activity. CLEAR_TOP reuses an existing instance of the target activity
                // if one is in the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                AnalysisHelper.onEvent(context, "SettingSecondPageEmojiMore");
            });
        }
    }

    /**
     * State 0 (an unselected card) makes the tapped package the emoji theme and rebinds every
     * card, so the check mark moves to it. The tap is logged even when the factory is null. State
     * 2 hands the package to Utils.downloadApp, and any other state is ignored.
     */
    @Override
    public void onEmojiItemClick(View view, int position, ImageView statusView, String emojiPkg, int state) {
        switch (state) {
            case 0:
                if (quickTextKeyFactory != null) {
                    quickTextKeyFactory.setEmojiTheme(emojiPkg);
                    emojiAdapter.notifyDataSetChanged();
                }
                AnalysisHelper.onEvent(getContext(), "KeyboardEmojiItemClick", emojiPkg);
                break;
            case 2:
                Utils.downloadApp(mContext, emojiPkg, "keyboard_emoji_app", "emoji_store", null, null, null);
                break;
            default:
                break;
        }

    }
}
