/*
 * Shows a four-column grid of keyboard click-effect icons and stores the tapped effect as the
 * click animation for the currently enabled keyboard theme. The inner EffectAdapter resolves each
 * effect name to a drawable, marks the entry matching the stored value for the enabled theme, and
 * routes taps back to onFontItemClick in this fragment. That handler saves the choice, shows the
 * keyboard through the hosting activity and rebinds the grid. Preference changes on theme keys
 * also rebind it. The host activity must implement OnActivityChangeListener.
 */
package com.lorvidor.android.keyboard.ui.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.addons.theme.KeyboardThemeAddOn;
import com.lorvidor.android.keyboard.listener.HidingScrollListener;
import com.lorvidor.android.keyboard.listener.OnActivityChangeListener;
import com.lorvidor.android.keyboard.listener.OnFontItemClickListener;
import com.lorvidor.android.keyboard.ui.BaseFragment;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.RecyclerViewUtil;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.lorvidor.android.keyboard.utils.Utils;

public class StoreEffectsListFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener, OnFontItemClickListener {
    /**
     * Shorter effect list used below Lollipop; index 0 is the empty entry that stands for no
     * effect, matching effectList.
     */
    private String[] effectNonCrashBelowLollipop = new String[]{
            "",
            "yellow_star",
            "shine",
            "star",
            "elevator",
            "bubble",
            "electric",
            "heart",
            "music_notes",
            "sun",
            "skull",
            "leave",
            "color_heart",
            "pop",
            "break_heart",
            "electric_x",
            "fire",
            "ghost",
            "hand",
            "skull_red"
    };
    private String[] effectList = new String[]{
            "",
            "kiwi_jump",
            "kiwi_girl",
            "yellow_star",
            "shine",
            "star",
            "elevator",
            "explosion",
            "bubble",
            "flash_1",
            "electric",
            "heart",
            "explo_heart",
            "music_notes",
            "sun",
            "flower",
            "skull",
            "color_explo",
            "rectangle",
            "leave",
            "color_heart",
            "pop",
            "no3d_circle",
            "break_heart",
            "electric_x",
            "explo_line",
            "fire",
            "ghost",
            "glass",
            "hand",
            "hexagon_spread",
            "hud",
            "shit",
            "skull_red",
            "web",
    };
    protected OnActivityChangeListener mOnActivityChangeListener;
    private EffectAdapter effectAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.setting_font_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host activity is cast here, so one that doesn't implement OnActivityChangeListener
        // fails with ClassCastException.
        mOnActivityChangeListener = (OnActivityChangeListener) getActivity();
        // Registered here and removed in onDestroyView, so preference callbacks only arrive while
        // the view exists.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
        final RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        // Below Lollipop the shorter array is shown; both arrays keep the empty entry at position
        // 0.
        String[] list = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? effectNonCrashBelowLollipop : effectList;
        effectAdapter = new EffectAdapter(getContext(), list);
        effectAdapter.setOnFontItemClickListener(this);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.addItemDecoration(new RecyclerViewUtil.StickerSpacesItemDecoration(ScreenUtil.dip2px(getContext(), 5)));
        recyclerView.setAdapter(effectAdapter);
        // When the scroll listener asks to hide the keyboard, the floating button is hidden too.
        recyclerView.addOnScrollListener(new HidingScrollListener() {
            @Override
            public void onHideKeyboard() {
                mOnActivityChangeListener.hideFloatButton();
                mOnActivityChangeListener.hideKeyboard();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hide any soft keyboard still showing for the focused view when leaving the page; both
        // null checks avoid a NullPointerException.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = getActivity().getCurrentFocus();
        if (focusView != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onFontItemClick(String effectId, int state, int position) {
        // If the pre-click check fails, the tap is ignored and nothing is stored.
        if (!Utils.preClickCheck(getActivity())) {
            return;
        }
        // Sets the application-wide flag before showKeyboard, so it is already set when the
        // keyboard opens.
        KiwiApplication.shouldShowEffectOnce = true;
        mOnActivityChangeListener.showKeyboard();
        KeyboardThemeAddOn themeAddOn = KiwiApplication.getKeyboardThemeFactory(getActivity()).getEnabledAddOn();
        // Position 0 stores the empty string, the same value as the list's first entry, so
        // onBindViewHolder's equality check marks the no-effect cell.
        if (position == 0) {
            SharedPrefsUtil.setClickAnimId(getContext(), "", themeAddOn.getId().toString());
        } else {
            SharedPrefsUtil.setClickAnimId(getContext(), effectId, themeAddOn.getId().toString());
        }
        // Rebind all cells so the checkmark moves to the new choice.
        effectAdapter.notifyDataSetChanged();
        AnalysisHelper.onEvent(getActivity(), "EffectItemClick", effectId);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only preferences whose key starts with theme_ refresh the grid; a null key or any other
        // key returns early. The adapter is null-checked because the listener is registered before
        // the adapter is created in onViewCreated.
        if (key == null || !key.startsWith("theme_")) {
            return;
        }
        if (effectAdapter != null) {
            effectAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Caches the icon and the checkmark image of one grid cell.
     */
    private static class EffectViewHolder extends RecyclerView.ViewHolder {
        ImageView itemIcon;
        ImageView itemCheckbox;

        public EffectViewHolder(View itemView) {
            super(itemView);
            itemIcon = itemView.findViewById(R.id.item_effect_image);
            itemCheckbox = itemView.findViewById(R.id.item_effect_status);
        }
    }

    private class EffectAdapter extends RecyclerView.Adapter<EffectViewHolder> {
        private Context context;
        private OnFontItemClickListener onFontItemClickListener;
        /**
         * Side length in pixels of every square cell.
         */
        private int size;
        private String[] effectList;

        public EffectAdapter(Context context, String[] effectList) {
            this.context = context;
            this.effectList = effectList;
            // Screen width minus 40 dp, split over four columns: with a 1080-pixel screen and 120
            // pixels for 40 dp, each cell is 960 / 4 = 240 pixels.
            this.size = (context.getResources().getDisplayMetrics().widthPixels - ScreenUtil.dip2px(context, 40)) / 4;
        }

        @Override
        public StoreEffectsListFragment.EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_effect, parent, false);
            // Cells are forced square at the computed size, overriding the layout's own
            // dimensions.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = size;
            params.height = size;
            view.setLayoutParams(params);

            return new StoreEffectsListFragment.EffectViewHolder(view);
        }

        @Override
        public void onBindViewHolder(StoreEffectsListFragment.EffectViewHolder holder, int position) {
            if (position == 0) {
                // Position 0 is the no-effect cell and always shows the default icon.
                holder.itemIcon.setImageResource(R.drawable.ic_effect_default);
            } else {
                String effect = effectList[position];
                Resources res = context.getResources();
                String pName = context.getPackageName();
                // The drawable is looked up by name, e.g. bubble becomes ic_effect_bubble in this
                // package; getIdentifier returns 0 when none exists.
                int resId = res.getIdentifier("ic_effect_" + effect, "drawable", pName);
                if (resId != 0) {
                    holder.itemIcon.setImageResource(resId);
                } else {
                    // Clear the image so a recycled cell doesn't keep a previous effect's icon.
                    holder.itemIcon.setImageDrawable(null);
                }
            }
            KeyboardThemeAddOn enabledAddOn = KiwiApplication.getKeyboardThemeFactory(context).getEnabledAddOn();
            // The stored effect is read for the enabled theme on each bind, so switching themes
            // changes which cell is checked.
            String clickAnimId = SharedPrefsUtil.getClickAnimId(context, enabledAddOn.getId().toString());
            if (effectList[position].equals(clickAnimId)) {
                holder.itemCheckbox.setVisibility(View.VISIBLE);
                // State 1 marks the already-selected cell and 0 any other; the listener receives
                // it with the effect name and position.
                setItemClickEvent(holder, position, 1);
            } else {
                holder.itemCheckbox.setVisibility(View.GONE);
                setItemClickEvent(holder, position, 0);
            }
        }

        private void setItemClickEvent(StoreEffectsListFragment.EffectViewHolder holder, int position, int state) {
            String effectId = effectList[position];
            // The lambda captures effectId, state and position at bind time, so a rebind is needed
            // for taps to carry current values.
            holder.itemView.setOnClickListener(v -> {
                onFontItemClickListener.onFontItemClick(effectId, state, position);
            });
        }

        @Override
        public int getItemCount() {
            return effectList.length;
        }

        /**
         * Must be set before cells are tapped, since the click lambda calls this listener without
         * a null check.
         */
        public void setOnFontItemClickListener(OnFontItemClickListener onFontItemClickListener) {
            this.onFontItemClickListener = onFontItemClickListener;
        }
    }
}
