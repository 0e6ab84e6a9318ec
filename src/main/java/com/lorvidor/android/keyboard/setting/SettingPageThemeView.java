/*
 * Shows a horizontal strip of keyboard themes on a settings page and lets the user switch the
 * active theme by tapping a preview. The strip starts with a tile that opens a screen with more
 * themes. loadingData fetches every theme and the enabled ids from the theme factory on a pool
 * thread, moves the current theme to the front, and then posts creation of the adapter to the UI
 * thread. The adapter and the click handler share mAllAddOns and mEnabledAddOnsIds. A click
 * rewrites the enabled set, tells the factory, updates the sound preferences and refreshes the two
 * affected items. An adapter position is always the list index plus one.
 */
package com.lorvidor.android.keyboard.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.SharedPreferencesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.addons.AddOnsFactory;
import com.lorvidor.android.keyboard.addons.theme.KeyboardThemeAddOn;
import com.lorvidor.android.keyboard.addons.theme.SettingPalettesViewParam;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.PlaceHolderUtils;
import com.lorvidor.android.keyboard.utils.RecyclerViewUtil;
import com.lorvidor.android.keyboard.utils.RemoteConfigHelper;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.lorvidor.android.keyboard.utils.ThreadManager;
import com.lorvidor.android.keyboard.view.roundimage.RoundedImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SettingPageThemeView extends SettingPageSecondaryView {
    /**
     * Assigned in loadingData, so it stays null until the page loads its data.
     */
    private RecyclerView mRecyclerView;
    /**
     * Themes in display order, with the enabled theme first. Adapter position p reads index p-1,
     * because position 0 is the more-themes tile.
     */
    private final List<KeyboardThemeAddOn> mAllAddOns = new ArrayList<>();
    /**
     * Ids of enabled themes; after a click it holds only the tapped theme's id.
     */
    private final Set<CharSequence> mEnabledAddOnsIds = new HashSet<>();
    /**
     * Source of the theme lists and the target of setAddOnEnabled; set in loadingData.
     */
    private AddOnsFactory<KeyboardThemeAddOn> mFactory;
    /**
     * Kept from whichever constructor ran; used for inflating, Glide, resources and preferences.
     */
    private Context mContext;

    public SettingPageThemeView(Context context) {
        super(context);
        this.mContext = context;
    }

    public SettingPageThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public SettingPageThemeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    @Override
    protected void loadingData(Context context) {
        // Views and the factory are resolved here rather than in the constructors, since
        // loadingData is the entry point for filling the page.
        mFactory = KiwiApplication.getKeyboardThemeFactory(mContext);
        mRecyclerView = findViewById(R.id.setting_page_content);
        mRecyclerView.setHasFixedSize(false);

        // The lists are filled off the main thread. The adapter is attached only after they are
        // filled, so the strip shows no items until the task finishes.
        ThreadManager.getInstance().getShortPool().execute(() -> {
            mAllAddOns.clear();
            mAllAddOns.addAll(mFactory.getAllAddOns());
            mEnabledAddOnsIds.clear();
            mEnabledAddOnsIds.addAll(mFactory.getEnabledIds());
            // Moves the enabled theme to index 0 and keeps the others in order. For example, [A,
            // B, C] with C enabled becomes [C, A, B], shown at adapter positions 1, 2 and 3. If no
            // id matches, the order is unchanged.
            for (int i = 0; i < mAllAddOns.size(); i++) {
                if (mFactory.getEnabledAddOn().getId().equals(mAllAddOns.get(i).getId())) {
                    KeyboardThemeAddOn enabledAddOn = mAllAddOns.get(i);
                    mAllAddOns.remove(i);
                    mAllAddOns.add(0, enabledAddOn);
                    break;
                }
            }
            // post switches back to the UI thread, which is required for touching the
            // RecyclerView.
            post(() -> mRecyclerView.setAdapter(new DemoKeyboardAdapter(mSettingPaletteViewParam)));
        });

        // The layout manager, spacing and background are applied at once, before the background
        // task attaches the adapter.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // 8dp of spacing between the tiles, converted to pixels for the current screen density.
        mRecyclerView.addItemDecoration(new RecyclerViewUtil.LinearSpacesItemDecoration(ScreenUtil.dip2px(context, 8)));
        mRecyclerView.setBackgroundColor(mSettingPaletteViewParam.backgroundColor);
    }

    /**
     * Binds two view types: type 1 at position 0 is the more-themes tile, and type 0 at every
     * other position is a theme preview.
     */
    private class DemoKeyboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final LayoutInflater mLayoutInflater;
        private RequestManager glide;
        /**
         * A remote config value; 1002 picks the animated GIF flag for themes that ship video
         * assets, and any other value picks the static flag.
         */
        private long coverMarkType;
        private SettingPalettesViewParam settingPalettesViewParam;

        DemoKeyboardAdapter(SettingPalettesViewParam settingPalettesViewParam) {
            this.settingPalettesViewParam = settingPalettesViewParam;
            // One Glide RequestManager, created once and shared by every bind.
            glide = Glide.with(mContext);
            coverMarkType = RemoteConfigHelper.getRemoteConfigLong("dynamic_theme_cover_mark_type");
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                // Theme previews are built through setLayout, while the tile is inflated against
                // the parent so that it takes its layout params from the XML.
                View view = setLayout(R.layout.setting_page_select_theme_view_item);
                return new KeyboardAddOnViewHolder(view);
            } else {
                View view = mLayoutInflater.inflate(R.layout.setting_page_add_theme_view_item, parent, false);
                return new AddNewThemeViewHolder(view, mContext);
            }
        }

        private View setLayout(int layoutId) {
            // With a null root the inflated view has no RecyclerView params, so they are set by
            // hand: width wraps the content and height fills the strip.
            View view = mLayoutInflater.inflate(layoutId, null, true);
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                    RecyclerView.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (getItemViewType(position) == 0) {
                KeyboardAddOnViewHolder keyboardAddOnViewHolder = (KeyboardAddOnViewHolder) viewHolder;
                // Index shifted by one for the leading tile.
                KeyboardThemeAddOn item = mAllAddOns.get(position - 1);
                keyboardAddOnViewHolder.bindToAddOn(item, coverMarkType, glide, position);

                boolean enabled = mEnabledAddOnsIds.contains(item.getId());
                // mutate gives this item its own drawable state, so adding a stroke does not
                // change other drawables loaded from the same resource.
                GradientDrawable gradientDrawable = (GradientDrawable) ContextCompat.getDrawable(mContext, R.drawable.setting_page_layout_item_unselected_bg).mutate();
                // The enabled theme gets a 1dp border in the palette content color, plus equal
                // padding so the content sits inside the border. The disabled branch resets the
                // padding because holders are recycled.
                if (enabled) {
                    int strokeWidth = ScreenUtil.dip2px(mContext, 1);
                    gradientDrawable.setStroke(strokeWidth, settingPalettesViewParam.contentColor);
                    keyboardAddOnViewHolder.itemRel.setBackground(gradientDrawable);
                    keyboardAddOnViewHolder.itemRel.setPadding(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
                } else {
                    keyboardAddOnViewHolder.itemRel.setBackground(gradientDrawable);
                    keyboardAddOnViewHolder.itemRel.setPadding(0, 0, 0, 0);
                }
            } else {
                // Not mutated, because this drawable is only shown and never altered.
                GradientDrawable gradientDrawable = (GradientDrawable) ContextCompat.getDrawable(mContext, R.drawable.setting_page_layout_item_unselected_bg);
                AddNewThemeViewHolder addNewThemeViewHolder = (AddNewThemeViewHolder) viewHolder;
                addNewThemeViewHolder.mAddImage.setBackground(gradientDrawable);
                // Text and color are set on every bind so the tile follows the current palette.
                addNewThemeViewHolder.mTextView.setText(R.string.more_theme);
                addNewThemeViewHolder.mTextView.setTextColor(settingPalettesViewParam.contentColor);
            }
        }

        @Override
        public int getItemCount() {
            // One more than the theme count, to include the tile. With no themes loaded the count
            // is 1, the tile alone.
            return mAllAddOns == null ? 0 : mAllAddOns.size() + 1;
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
     * Holder for the tile. Its click listener is set once at creation, since the tile's behavior
     * never depends on the bound position.
     */
    private static class AddNewThemeViewHolder extends RecyclerView.ViewHolder {
        private final RoundedImageView mAddImage;
        private final TextView mTextView;
        public AddNewThemeViewHolder(View itemView, Context context) {
            super(itemView);
            mAddImage = itemView.findViewById(R.id.add_image);
            mTextView = itemView.findViewById(R.id.more_themes_text);
            mAddImage.setImageResource(R.drawable.setting_page_theme_more);
            mAddImage.setOnClickListener((view)->{
                // Opens the app's main screen through an implicit action, passing source 3 as an
                // extra and logging an event.
                Intent moreThemeInternal = new Intent("com.lorvidor.android.keyboard.ui.keyboardMain");
                moreThemeInternal.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // FLAG_ACTIVITY_NEW_TASK is required by Android when startActivity is called from
                // a Context that is not an Activity.
                moreThemeInternal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                moreThemeInternal.putExtra("source", 3);
                context.startActivity(moreThemeInternal);
                AnalysisHelper.onEvent(context, "SettingSecondPageMore");
            });
        }
    }

    /**
     * Holder for one theme preview; only a tap on the preview image triggers onClick.
     */
    private class KeyboardAddOnViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView mAddOnEnabledView;
        private final ImageView mViewBackground;
        /**
         * Set on each bindToAddOn and read by onClick, so a click always acts on the theme bound
         * most recently.
         */
        private KeyboardThemeAddOn mAddOn;
        private final RelativeLayout itemRel;
        private final ImageView dynamicBackgroundSign;

        public KeyboardAddOnViewHolder(View itemView) {
            super(itemView);
            mAddOnEnabledView = itemView.findViewById(R.id.enabled_image);
            mViewBackground = itemView.findViewById(R.id.demo_keyboard_view_image);
            itemRel = itemView.findViewById(R.id.item_rel);
            dynamicBackgroundSign = itemView.findViewById(R.id.dynamic_sign);
            mViewBackground.setOnClickListener(this);
        }

        /**
         * The check mark is INVISIBLE rather than GONE, so its space stays reserved. It is tinted
         * with the palette content color using SRC_IN, which keeps its shape and replaces its
         * color.
         */
        public void bindToAddOn(KeyboardThemeAddOn addOn, long coverMarkType, RequestManager glide, int position) {
            mAddOn = addOn;
            boolean enabled = mEnabledAddOnsIds.contains(addOn.getId());
            mAddOnEnabledView.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.ic_setting_item_selected);
            drawable.setColorFilter(mSettingPaletteViewParam.contentColor, PorterDuff.Mode.SRC_IN);
            mAddOnEnabledView.setImageDrawable(drawable);

            //设置item图片
            setThemePreviewBackground(mAddOn.getPackageContext(),mViewBackground, mAddOn, position);
            // A theme whose package has files under the "video" asset folder shows the dynamic
            // sign. If listing the folder throws, the sign is left as the previous bind set it.
            try {
                String[] names = addOn.getPackageContext().getAssets().list("video");
                if (names != null && names.length > 0) {
                    dynamicBackgroundSign.setVisibility(View.VISIBLE);
                    if (coverMarkType == 1002L) {
                        glide.asGif().load(R.drawable.ic_dynamic_flag).into(dynamicBackgroundSign);
                    } else {
                        dynamicBackgroundSign.setImageResource(R.drawable.ic_static_flag);
                    }

                } else {
                    dynamicBackgroundSign.setVisibility(View.GONE);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        /**
         * 设置键盘主题主题预览预览背景
         *
         * @param context            context
         * @param imageView          主题背景布局
         * @param keyboardThemeAddOn 键盘addOn
         * @param position           item位置
         */
        private void setThemePreviewBackground(Context context, ImageView imageView, KeyboardThemeAddOn keyboardThemeAddOn, int position) {
            // Themes packaged in this app choose a built-in preview by sort index. Themes from any
            // other package load that package's own preview drawable. Nothing is set when the
            // context or the add-on is null.
            if (context != null && keyboardThemeAddOn != null) {
                if ("com.lorvidor.android.keyboard".equals(context.getPackageName())) {
                    loadLocalThemePreview(context, imageView, keyboardThemeAddOn);
                } else {
                    loadExternalThemePreview(context, imageView, position);
                }
            }
        }

        /**
         * 加载外部主题包的预览图，没有时使用占位图
         *
         * @param context   Context
         * @param imageView 主题背景布局
         * @param position  item位置
         */
        private void loadExternalThemePreview(Context context,
                                              ImageView imageView,
                                              int position) {
            // getIdentifier returns 0 when the package has no drawable named
            // keyboard_theme_preview. In that case a placeholder chosen by position is shown
            // instead.
            int resourceID = context.getResources().getIdentifier(
                    "keyboard_theme_preview", "drawable", context.getPackageName());
            Drawable drawable;
            if (resourceID != 0) {
                drawable = ContextCompat.getDrawable(context, resourceID);

            } else {
                drawable = PlaceHolderUtils.getInstance().getPlaceHolder(context, position);
            }
            loadRoundImage(context, imageView, drawable);
        }

        private void loadLocalThemePreview(Context context, ImageView imageView, KeyboardThemeAddOn keyboardThemeAddOn) {
            // Sort indexes 1 to 6 map to fixed built-in previews. Any other value falls back to
            // keyboard_theme_preview.
            switch (keyboardThemeAddOn.getSortIndex()) {
                case 1:
                    loadRoundImage(imageView, ContextCompat.getDrawable(context, R.drawable.local_dark_with_frame_preview));
                    break;
                case 2:
                    loadRoundImage(imageView, ContextCompat.getDrawable(context, R.drawable.local_dark_without_frame_preview));
                    break;
                case 3:
                    loadRoundImage(imageView, ContextCompat.getDrawable(context, R.drawable.local_light_without_frame_preview));
                    break;
                case 4:
                    loadRoundImage(imageView, ContextCompat.getDrawable(context, R.drawable.local_light_with_frame_preview));
                    break;
                case 5:
                    loadRoundImage(imageView, ContextCompat.getDrawable(context, R.drawable.local_blue_without_frame_preview));
                    break;
                case 6:
                    loadRoundImage(imageView, ContextCompat.getDrawable(context, R.drawable.local_blue_red_without_frame_preview));
                    break;
                default:
                    loadRoundImage(imageView, ContextCompat.getDrawable(context, R.drawable.keyboard_theme_preview));
                    break;
            }

        }

        /**
         * Used for built-in previews; shows the drawable as given.
         */
        private void loadRoundImage(ImageView imageView, Drawable drawable) {
            imageView.setImageDrawable(drawable);
        }


        /**
         * Used for external previews; shows the drawable in the image view.
         */
        public void loadRoundImage(Context context, ImageView imageView, Drawable drawable) {
            imageView.setImageDrawable(drawable);
            try {
                String[] names = context.getAssets().list("video");
                int length = names.length;
            } catch (IOException e) {
                e.printStackTrace();
                imageView.setImageDrawable(drawable);
            }
        }



        @Override
        public void onClick(View v) {
            // The list scrolls to the tapped item even when its theme is already enabled, and then
            // returns without changing anything.
            boolean wasAlreadyInEnabledList = mEnabledAddOnsIds.contains(mAddOn.getId());
            mRecyclerView.scrollToPosition(getAdapterPosition());
            if (wasAlreadyInEnabledList) {
                return;
            }

            // The previous theme is read before setAddOnEnabled so its row can be refreshed
            // afterward. With the enabled theme moved to index 0 by loadingData, oldPosition is 0,
            // which maps to adapter position 1.
            KeyboardThemeAddOn enabledAddOn = mFactory.getEnabledAddOn();
            int oldPosition = mAllAddOns.indexOf(enabledAddOn);

            // Keeps a single enabled theme in the local set, matching the one passed to the
            // factory.
            mEnabledAddOnsIds.clear();
            mEnabledAddOnsIds.add(mAddOn.getId());
            mFactory.setAddOnEnabled(mAddOn.getId(), true);

            if (mContext != null) {
                // Sound settings follow the newly chosen theme package.
                setKeyboardSound(mAddOn.getPackageContext(), mAddOn.getPackageName());
            }

            // Sends code -14 to the inherited mLatinIme once the enabled theme has changed.
            mLatinIme.onCodeInput(-14, -1, -1, false);
            // adapter positions are shifted by one for the leading "more themes" item
            mRecyclerView.getAdapter().notifyItemChanged(oldPosition + 1);
            // Refreshes the tapped item so its border and check mark show it as enabled.
            mRecyclerView.getAdapter().notifyItemChanged(getAdapterPosition());


            if (mContext != null) {
                // Logs the selection together with the theme's package name.
                AnalysisHelper.onEvent(mContext, "KeyboardThemeSelect", mAddOn.getPackageName());
            }

        }
    }

    /**
     * 主题包若提供keyboard_theme_sound_name，则打开按键声音并使用该包的声音，否则使用本应用的声音
     *
     * @param packageContext 主题包的Context
     * @param packageName    主题包名
     */
    public void setKeyboardSound(Context packageContext, String packageName) {
        //set Keyboard sound
        int keyboardThemeSoundRes = packageContext.getResources().getIdentifier("keyboard_theme_sound_name", "string", packageName);

        // When the theme package has no keyboard_theme_sound_name string (id 0) or the string is
        // empty, the sound package falls back to this app's package and the sound on/off setting
        // is left alone. Otherwise key sound is switched on and the theme package becomes the
        // sound package.
        if (keyboardThemeSoundRes == 0 || TextUtils.isEmpty(packageContext.getString(keyboardThemeSoundRes))) {
            SharedPrefsUtil.setPrefCurrentKeyboardSoundPackage(mContext, mContext.getPackageName());
        } else {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(mContext.getString(R.string.settings_key_sound_on), true);
            // EditorCompat applies the edit asynchronously, and the sound package is then saved
            // through SharedPrefsUtil.
            SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);

            SharedPrefsUtil.setPrefCurrentKeyboardSoundPackage(mContext, packageName);

        }
    }
}
