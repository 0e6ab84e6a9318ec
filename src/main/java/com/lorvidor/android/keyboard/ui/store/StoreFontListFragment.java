/*
 * Shows a two-column grid of font previews built from the app's fonts asset folder plus a system
 * default entry, and saves the tapped font as the keyboard font. FontAdapter renders each font
 * name with its typeface, highlights the entry equal to the stored font name, and forwards taps to
 * onFontItemClick in this fragment. After a tap, the fragment focuses a text field and opens the
 * soft keyboard so the font can be tried; a KeyboardChangeListener resets that state when the
 * keyboard closes. The grid is rebound on resume and after each new choice.
 */
package com.lorvidor.android.keyboard.ui.store;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.listener.KeyboardChangeListener;
import com.lorvidor.android.keyboard.listener.OnFontItemClickListener;
import com.lorvidor.android.keyboard.ui.BaseFragment;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.RecyclerViewUtil;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class StoreFontListFragment extends BaseFragment implements OnFontItemClickListener {
    private FontAdapter fontAdapter;
    private EditText mEditText;
    /**
     * Tracks whether showKeyboard has opened the keyboard, so repeated taps don't refocus and
     * clear the text field; hideKeyboard resets it.
     */
    private boolean isKeyboardShow = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.setting_font_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        mEditText = view.findViewById(R.id.item_edit_text);
        fontAdapter = new FontAdapter(getContext());
        fontAdapter.setOnFontItemClickListener(this);
        // Two cells per row; the item sizes computed in FontAdapter assume this column count.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.addItemDecoration(new RecyclerViewUtil.SpacesItemDecoration(ScreenUtil.dip2px(getContext(), 4)));
        recyclerView.setAdapter(fontAdapter);
        handleKeyboardChangeListener();
    }

    private void handleKeyboardChangeListener() {
        KeyboardChangeListener keyboardChangeListener = new KeyboardChangeListener(getActivity());
        keyboardChangeListener.setKeyBoardListener(new KeyboardChangeListener.KeyBoardListener() {
            @Override
            public void onKeyboardChange(boolean isShow, int keyboardHeight) {
                // Only a closing keyboard is handled: it clears the field's focus and resets
                // isKeyboardShow so the next tap opens the keyboard again.
                if (!isShow) {
                    hideKeyboard();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = getActivity().getCurrentFocus();
        if (focusView != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebind on return so the highlight reflects the stored font name, which may have changed
        // while paused.
        if (fontAdapter != null) {
            fontAdapter.notifyDataSetChanged();
        }
    }

    private void showKeyboard() {
        if (!isKeyboardShow) {
            // Clear text left from a previous try and make the field focusable, since hideKeyboard
            // turns focusability off.
            mEditText.setText(null);
            mEditText.setFocusable(true);
            mEditText.setFocusableInTouchMode(true);
            mEditText.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View focusView = getActivity().getCurrentFocus();
            if (focusView != null && inputMethodManager != null) {
                // showSoftInput targets whatever view holds focus after requestFocus.
                inputMethodManager.showSoftInput(focusView, 0);
            }
            isKeyboardShow = true;
        }

    }

    private void hideKeyboard() {
        // Focusability is removed so the field can't regain focus, or the keyboard reopen, until
        // showKeyboard enables it again.
        mEditText.setFocusable(false);
        mEditText.setFocusableInTouchMode(false);
        mEditText.clearFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = getActivity().getCurrentFocus();
        if (focusView != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        isKeyboardShow = false;

    }

    @Override
    public void onFontItemClick(String fontString, final int state, int position) {
        // State 0 means the tapped font isn't the stored one: position 0 stores
        // default_system_font, others store their asset file name, and the cool font name is reset
        // to cool_font_default. Tapping the current font (state 1) saves nothing but still logs
        // and opens the keyboard.
        if (state == 0) {
            if (position == 0) {
                SharedPrefsUtil.setKeyboardFontName(getContext(), "default_system_font");
            } else {
                SharedPrefsUtil.setKeyboardFontName(getContext(), fontString);
            }
            SharedPrefsUtil.setKeyboardCoolFontName(getContext(), "cool_font_default");
            // Rebinding refreshes both the highlight and the state captured by each cell's click
            // lambda.
            fontAdapter.notifyDataSetChanged();
        }
        // Logs the font read back from preferences rather than the tapped name.
        String font = SharedPrefsUtil.getKeyboardFontName(getContext(), "default_system_font");
        AnalysisHelper.onEvent(getContext(), "KeyboardFontSelect", font);
        showKeyboard();
    }

    /**
     * Caches the preview texts, name label, checkbox and clickable container of one cell.
     */
    private static class FontViewHolder extends RecyclerView.ViewHolder {
        TextView itemCapitalText;
        TextView itemNormalText;
        TextView itemName;
        ImageView itemCheckbox;
        LinearLayout itemLinearLayoutView;

        public FontViewHolder(View itemView) {
            super(itemView);
            itemCapitalText = itemView.findViewById(R.id.item_capital_text);
            itemNormalText = itemView.findViewById(R.id.item_normal_text);
            itemName = itemView.findViewById(R.id.item_name);
            itemCheckbox = itemView.findViewById(R.id.item_checkbox);
            itemLinearLayoutView = itemView.findViewById(R.id.item_linear_layout_view);
        }
    }

    class FontAdapter extends RecyclerView.Adapter<StoreFontListFragment.FontViewHolder> {
        private Context context;
        private ArrayList<String> fontList;
        private OnFontItemClickListener onFontItemClickListener;
        private int itemWidth;
        private int itemHeight;

        public FontAdapter(Context context) {
            this.context = context;
            // Screen width minus 24 dp of margins, halved for two columns, with height two thirds
            // of width: 1080 pixels minus 72 gives width 504 and height 336.
            itemWidth = (ScreenUtil.getScreenWidth(context) - ScreenUtil.dip2px(context, 12 * 2)) / 2;
            itemHeight = itemWidth * 2 / 3;
            try {
                // File names under assets/fonts, with default_system_font inserted at index 0 so
                // position 0 is the system-font cell; if listing throws IOException, the list is
                // empty and the grid shows nothing.
                fontList = new ArrayList(Arrays.asList(context.getAssets().list("fonts")));
                fontList.add(0, "default_system_font");
            } catch (IOException e) {
                e.printStackTrace();
                fontList = new ArrayList();
            }
        }

        @Override
        public StoreFontListFragment.FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.setting_page_font_list_item, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = itemWidth;
            params.height = itemHeight;
            view.setLayoutParams(params);

            return new StoreFontListFragment.FontViewHolder(view);
        }

        @Override
        public void onBindViewHolder(StoreFontListFragment.FontViewHolder holder, int position) {
            Typeface typeface = null;

            if (position == 0) {
                // Position 0 uses the default typeface and the localized default-font label
                // instead of an asset.
                typeface = Typeface.DEFAULT;
                holder.itemName.setText(getString(R.string.font_default));
            } else {
                try {
                    // An asset that can't be loaded falls back to the default typeface rather than
                    // failing the bind.
                    typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + fontList.get(position));
                } catch (Exception e) {
                    e.printStackTrace();
                    typeface = Typeface.DEFAULT;
                }
                // The label is the file name up to its first dot, e.g. Roboto.ttf shows Roboto;
                // the dot is escaped because split takes a regex.
                String[] strings = fontList.get(position).split("\\.");
                if (strings != null && strings.length > 0) {
                    holder.itemName.setText(strings[0]);
                }
            }
            holder.itemCapitalText.setTypeface(typeface);
            holder.itemNormalText.setTypeface(typeface);
            // The cell whose name equals the stored font name is highlighted and gets state 1; the
            // second argument default_system_font is the same string as fontList's first entry.
            if (fontList.get(position).equals(SharedPrefsUtil.getKeyboardFontName(context,
                    "default_system_font"))) {
                holder.itemCheckbox.setImageResource(R.drawable.choose_emoji_selected);
                holder.itemLinearLayoutView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.setting_page_layout_item_selected_purple_bg));
                setItemClickEvent(holder, position, 1);
            } else {
                holder.itemCheckbox.setImageResource(R.drawable.choose_emoji_unselected);
                holder.itemLinearLayoutView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.setting_page_layout_item_unselected_purple_bg));
                setItemClickEvent(holder, position, 0);
            }
        }

        private void setItemClickEvent(StoreFontListFragment.FontViewHolder holder, int position, int state) {
            // Taps are taken on the inner container, not the whole item view; the lambda captures
            // position and state at bind time.
            holder.itemLinearLayoutView.setOnClickListener(v -> {
                onFontItemClickListener.onFontItemClick(fontList.get(position), state, position);
            });
        }

        @Override
        public int getItemCount() {
            return fontList.size();
        }

        public void setOnFontItemClickListener(OnFontItemClickListener onFontItemClickListener) {
            this.onFontItemClickListener = onFontItemClickListener;
        }
    }
}
