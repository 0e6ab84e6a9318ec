/*
 * Font picker screen: it lists the bundled asset fonts in a two-column grid, with a system-default
 * entry first, and each card previews its font and shows whether it is the font saved in shared
 * preferences. Tapping an unselected card saves that font and resets the cool font preference.
 * Every tap then logs the current choice and opens the soft keyboard on a test EditText.
 * isKeyboardShow tracks that keyboard: showKeyboard focuses the field and hides the show button,
 * and hideKeyboard reverses this when KeyboardChangeListener reports the keyboard closed. onResume
 * rebinds the grid so the checkmarks match the saved preference again.
 */
package com.lorvidor.android.keyboard.ui.setting;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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
import com.lorvidor.android.keyboard.ui.KeyboardBaseActivity;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.RecyclerViewUtil;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class SettingFontListActivity extends KeyboardBaseActivity implements OnFontItemClickListener {

    /**
     * True between showKeyboard and hideKeyboard; it stops showKeyboard from running again while
     * the keyboard is already up.
     */
    private boolean isKeyboardShow = false;
    private EditText mEditText;
    private ImageView showKeyboard;
    private FontAdapter fontAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_font_list);
        Toolbar toolbar = findViewById(R.id.title_rel);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.melons_font);
        }
        toolbar.setNavigationOnClickListener(v->SettingFontListActivity.this.onBackPressed());
        showKeyboard = findViewById(R.id.show_keyboard);
        showKeyboard.setOnClickListener(v->showKeyboard());

        RecyclerView fontRecyclerView = findViewById(R.id.recycler_view);
        mEditText = findViewById(R.id.item_edit_text);
        fontAdapter = new FontAdapter(this);
        fontAdapter.setOnFontItemClickListener(this);
        fontRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // 4dp spacing between cards; the adapter's item width subtracts 24dp of gaps in total
        // before halving.
        fontRecyclerView.addItemDecoration(new RecyclerViewUtil.SpacesItemDecoration(ScreenUtil.dip2px(this, 4)));
        fontRecyclerView.setAdapter(fontAdapter);
        handleKeyboardChangeListener();
    }

    private void handleKeyboardChangeListener() {
        // Only the closing transition is handled: when the keyboard goes away, hideKeyboard
        // restores the show button and unfocuses the test field.
        KeyboardChangeListener keyboardChangeListener = new KeyboardChangeListener(this);
        keyboardChangeListener.setKeyBoardListener(new KeyboardChangeListener.KeyBoardListener() {
            @Override
            public void onKeyboardChange(boolean isShow, int keyboardHeight) {
                if(!isShow)
                    hideKeyboard();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the screen leaves the foreground, using whichever view
        // currently has focus.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(fontAdapter != null) {
            // Rebinding makes every visible card read the saved font name again, so the checkmark
            // follows the stored preference.
            fontAdapter.notifyDataSetChanged();
        }
    }

    private void showKeyboard() {
        if(!isKeyboardShow) {
            showKeyboard.setVisibility(View.GONE);
            // The field is cleared and made focusable again because hideKeyboard turned
            // focusability off; showSoftInput needs the focused view, which is read through
            // getCurrentFocus after requestFocus.
            mEditText.setText(null);
            mEditText.setFocusable(true);
            mEditText.setFocusableInTouchMode(true);
            mEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getCurrentFocus();
            if (view != null && imm != null) {
                imm.showSoftInput(view, 0);
            }
            isKeyboardShow = true;
        }
    }

    private void hideKeyboard() {
        // With focusability removed, the field can only gain focus again through showKeyboard.
        mEditText.setFocusable(false);
        mEditText.setFocusableInTouchMode(false);
        mEditText.clearFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        isKeyboardShow = false;
        showKeyboard.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFontItemClick(String fontName, int state, int position) {
        // State 0 means the tapped card is not the saved font. Position 0 is the default entry and
        // is saved as default_system_font; any other position saves the asset file name, e.g.
        // Foo.ttf is saved as Foo.ttf, which is the same string onBindViewHolder compares against.
        if(0 == state) {
            if(0==position) {
                SharedPrefsUtil.setKeyboardFontName(this, "default_system_font");
            }else {
                SharedPrefsUtil.setKeyboardFontName(this, fontName);
            }
            SharedPrefsUtil.setKeyboardCoolFontName(this, "cool_font_default");
            fontAdapter.notifyDataSetChanged();
        }
        //统计
        AnalysisHelper.onEvent(this, "KeyboardFontSelect", SharedPrefsUtil.getKeyboardFontName(this, "default_system_font"));
        // This runs for both states, so tapping the already-selected card still logs the current
        // font and opens the test keyboard.
        showKeyboard();
    }

    /**
     * Adapter over the asset font file names with the default entry at index 0; it reads the saved
     * font name on every bind rather than caching the selection.
     */
    class FontAdapter extends RecyclerView.Adapter<FontViewHolder> {

        private Context context;
        private int itemWidth;
        private int itemHeight;
        private ArrayList<String> fontList;

        private OnFontItemClickListener onFontItemClickListener;

        public FontAdapter(Context context) {
            this.context = context;
            // Card width is the screen width minus 24dp, halved for two columns, and the height is
            // two thirds of that width. E.g. on a 1080px screen where 24dp comes to 72px, width is
            // (1080-72)/2 = 504 and height is 504*2/3 = 336.
            this.itemWidth = (ScreenUtil.getScreenWidth(context)- ScreenUtil.dip2px(context, 6*4)) /2;
            this.itemHeight = itemWidth*2/3;
            try {
                // Lists the file names under assets/fonts. If listing fails, the list stays empty,
                // so even the default entry is not shown.
                fontList = new ArrayList<>(Arrays.asList(context.getAssets().list("fonts")));
                fontList.add(0, "default_system_font");
            } catch (IOException e) {
                e.printStackTrace();
                fontList = new ArrayList<>();
            }
        }

        @Override
        public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.setting_page_font_list_item, parent, false);
            // Forces each card to the computed size, overriding the dimensions set in the layout.
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = itemWidth;
            lp.height = itemHeight;
            view.setLayoutParams(lp);
            return new FontViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FontViewHolder holder, int position) {
            Typeface typeface;
            // Index 0 is the default entry: it uses Typeface.DEFAULT and a localized label instead
            // of an asset font.
            if(position == 0){
                typeface = Typeface.DEFAULT;
                //默认字体的 item 文字
                holder.itemName.setText(getString(R.string.font_default));
            } else {
                try {
                    // A font file that fails to load falls back to the default typeface so that
                    // its card still renders.
                    typeface = Typeface.createFromAsset(getAssets(),"fonts/"+fontList.get(position));
                } catch (Exception e) {
                    e.printStackTrace();
                    typeface = Typeface.DEFAULT;
                }
                // The label is the file name up to its first dot, e.g. Foo.ttf shows Foo. A name
                // beginning with a dot gives an empty label, and a name made only of dots gives an
                // empty array, which the length check skips.
                String[] strings = fontList.get(position).split("\\.");

                if(strings!=null && strings.length>0 ) {
                    holder.itemName.setText(strings[0]);
                }

            }

            holder.itemCapitalText.setTypeface(typeface);
            holder.itemNormalText.setTypeface(typeface);
            // Compares the raw entry (a file name or default_system_font) with the saved font
            // name, which defaults to default_system_font, so with nothing saved the default card
            // is checked.
            if(fontList.get(position).equals(SharedPrefsUtil.getKeyboardFontName(context, "default_system_font"))) {
                holder.itemCheckbox.setImageResource(R.drawable.choose_emoji_selected);
                holder.itemLinearLayoutView.setBackground(ContextCompat.getDrawable(SettingFontListActivity.this, R.drawable.setting_page_layout_item_selected_purple_bg));
                // State 1 marks the already-selected item. onFontItemClick only saves when the
                // state is 0.
                setItemClickEvent(holder, position, 1);
            } else {
                holder.itemCheckbox.setImageResource(R.drawable.choose_emoji_unselected);
                holder.itemLinearLayoutView.setBackground(ContextCompat.getDrawable(SettingFontListActivity.this, R.drawable.setting_page_layout_item_unselected_purple_bg));
                setItemClickEvent(holder, position, 0);
            }
        }

        private void setItemClickEvent(FontViewHolder holder, int position, int state) {
            // The listener is replaced on each bind so that the captured state matches the latest
            // selection; setOnFontItemClickListener must have been called before any card is
            // tapped.
            holder.itemLinearLayoutView.setOnClickListener(layout-> onFontItemClickListener.onFontItemClick(fontList.get(position), state, position));
        }

        @Override
        public int getItemCount() {
            return fontList.size();
        }

        public void setOnFontItemClickListener(OnFontItemClickListener onFontItemClickListener) {
            this.onFontItemClickListener = onFontItemClickListener;
        }
    }

    /**
     * Holds the card's subviews: two preview texts that take the font, the name label, the
     * checkmark and the clickable background layout.
     */
    private static class FontViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLinearLayoutView;
        TextView itemCapitalText;
        TextView itemNormalText;
        TextView itemName;
        ImageView itemCheckbox;

        public FontViewHolder(View itemView) {
            super(itemView);

            itemCapitalText = itemView.findViewById(R.id.item_capital_text);
            itemNormalText = itemView.findViewById(R.id.item_normal_text);
            itemName = itemView.findViewById(R.id.item_name);
            itemCheckbox = itemView.findViewById(R.id.item_checkbox);
            itemLinearLayoutView = itemView.findViewById(R.id.item_linear_layout_view);
        }
    }
}
