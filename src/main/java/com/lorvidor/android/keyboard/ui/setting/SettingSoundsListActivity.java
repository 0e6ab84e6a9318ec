/*
 * Lets the user pick the keyboard click sound from a two-column grid and try it at once.
 * getSoundData fills three parallel lists indexed by grid position (name, package, icon) with five
 * built-in sounds. When the enabled theme lives in another package and ships a
 * keyboard_theme_sound raw resource, it adds a sixth theme entry. SoundAdapter holds references to
 * these same lists. Tapping an unselected tile goes through onSoundItemClick to selectSound, which
 * saves the choice via SharedPrefsUtil, plays a preview and opens the soft keyboard over
 * mEditText. The adapter re-reads the saved package and name on every bind to decide which tile is
 * checked.
 */
package com.lorvidor.android.keyboard.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.addons.theme.KeyboardThemeAddOn;
import com.lorvidor.android.keyboard.listener.KeyboardChangeListener;
import com.lorvidor.android.keyboard.listener.OnKeyboardSoundItemClickListener;
import com.lorvidor.android.keyboard.ui.KeyboardBaseActivity;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.RecyclerViewUtil;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.List;

public class SettingSoundsListActivity extends KeyboardBaseActivity implements Toolbar.OnMenuItemClickListener, OnKeyboardSoundItemClickListener {
    private RecyclerView mRecyclerView;
    /**
     * Created lazily on the first selection and released in onDestroy; stays null if the user
     * never taps a tile.
     */
    private SoundPool mSoundPool;
    private EditText mEditText;
    private ImageView showKeyboard;
    private SoundAdapter soundAdapter;
    /**
     * Guards showKeyboard so a second call while the keyboard is up does nothing; hideKeyboard
     * resets it.
     */
    private boolean isKeyboardShow = false;
    /**
     * Serves both as the SoundPool's maximum stream count and as the id of the last loaded sample,
     * which selectSound unloads before loading the next. When the pool is built it is still 1,
     * because no load has run yet.
     */
    private int soundID = 1;
    /**
     * Percentage turned into a playback volume by dividing by 100, so the default 30 plays at 0.3.
     */
    private int mSoundVolume = 30;
    /**
     * soundNames, soundPackageNames and soundImages are parallel: index i in each describes grid
     * tile i.
     */
    private ArrayList<String> soundNames = new ArrayList<>();
    private ArrayList<String> soundPackageNames = new ArrayList<>();
    private ArrayList<Drawable> soundImages = new ArrayList<>();
    private List<KeyboardThemeAddOn> mAllAddOns = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_keyboard_sound_list);
        // initView must run first because loadSoundList uses mRecyclerView, and getSoundData must
        // fill the lists before loadSoundList hands them to the adapter.
        initView();
        getSoundData();
        loadSoundList();
        // Makes the EditText lose focus and brings the show button back whenever the soft keyboard
        // closes.
        handleKeyboardChangeListener();

        //initialise user sound volume
        mSoundVolume = PreferenceManager.getDefaultSharedPreferences(this)
                .getInt(getString(R.string.settings_key_sound_size), 30);
    }

    /**
     * build the sound list from the built-in sounds and the enabled theme's sound
     */
    private void getSoundData() {
        // Called only from onCreate. The built-ins go in at fixed indices 0 to 4, which
        // selectSound's name switch and the adapter's position-0 and position-5 rules rely on;
        // index 0 holds the internal key default_system_sound.
        soundNames.clear();
        soundImages.clear();

        //Add built-in sounds
        soundNames.add(0, "default_system_sound");
        soundNames.add(1, "Typewriter");
        soundNames.add(2, "Piano");
        soundNames.add(3, "OS X");
        soundNames.add(4, "Water");

        // Every built-in sound belongs to this app's own package, which is how the adapter tells
        // them apart from a theme sound.
        soundPackageNames.add(0, getPackageName());
        soundPackageNames.add(1, getPackageName());
        soundPackageNames.add(2, getPackageName());
        soundPackageNames.add(3, getPackageName());
        soundPackageNames.add(4, getPackageName());

        soundImages.add(0, ContextCompat.getDrawable(this, R.drawable.sound_default));
        soundImages.add(1, ContextCompat.getDrawable(this, R.drawable.sound_typewritter));
        soundImages.add(2, ContextCompat.getDrawable(this, R.drawable.sound_piano));
        soundImages.add(3, ContextCompat.getDrawable(this, R.drawable.sound_osx));
        soundImages.add(4, ContextCompat.getDrawable(this, R.drawable.sound_water));

        // Kept so loadSoundList can check a saved sound package against the installed theme
        // add-ons.
        mAllAddOns = KiwiApplication.getKeyboardThemeFactory(this).getAllAddOns();
        String selectedTheme = KiwiApplication.getKeyboardThemeFactory(this).getEnabledAddOn().getPackageName();
        // A theme shipped inside this app adds no tile; only a theme from another installed
        // package can add a sixth entry at index 5.
        if (!selectedTheme.equals(getPackageName())) {
            try {
                // Opens the theme package's resources. If the package is gone,
                // NameNotFoundException is caught below and the grid keeps just the five
                // built-ins.
                Context context = createPackageContext(selectedTheme, CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                int currentSoundId = context.getResources().getIdentifier("keyboard_theme_sound", "raw", selectedTheme);
                // getIdentifier returns 0 when the resource is missing, so a theme without
                // keyboard_theme_sound adds nothing and the three lists stay the same length.
                if (currentSoundId != 0) {
                    int soundIcon = context.getResources().getIdentifier("keyboard_theme_sound_icon", "drawable", context.getPackageName());
                    int soundNameId = context.getResources().getIdentifier("keyboard_theme_sound_name", "string", context.getPackageName());
                    // A missing or empty name string falls back to this app's default theme sound
                    // label; a missing icon likewise falls back to ic_default_sound_theme.
                    if (soundNameId == 0 || TextUtils.isEmpty(context.getString(soundNameId))) {
                        soundNames.add(getString(R.string.default_theme_sound_name));
                    } else {
                        soundNames.add(context.getString(soundNameId));
                    }
                    if (soundIcon != 0) {
                        soundImages.add(ContextCompat.getDrawable(context, soundIcon));
                    } else {
                        soundImages.add(ContextCompat.getDrawable(this, R.drawable.ic_default_sound_theme));
                    }
                    // selectSound later loads the sound from this package and saves it as the
                    // current sound package.
                    soundPackageNames.add(context.getPackageName());
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * load sound list into recycle view
     */
    private void loadSoundList() {
        soundAdapter = new SoundAdapter(this);
        soundAdapter.setSoundNamesAndImages(soundNames, soundImages, soundPackageNames);
        soundAdapter.setOnSoundItemClickListener(this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.addItemDecoration(new RecyclerViewUtil.SpacesItemDecoration(ScreenUtil.dip2px(this, 4f)));
        mRecyclerView.setAdapter(soundAdapter);

        //set sound packages selected according to saved in settings
        boolean isSelected = false;
        // The saved package defaults to this app's package when nothing is stored.
        String selectedSoundPackage = SharedPrefsUtil.getPrefCurrentKeyboardSoundPackage(this, getPackageName());
        // A saved foreign package is kept only while some theme add-on still has that package.
        // Otherwise the choice falls back to this app's package and the grid is redrawn so a
        // built-in tile shows as checked. E.g. a package from an uninstalled theme matches no
        // add-on, isSelected stays false and the preference is reset.
        if (!selectedSoundPackage.equals(getPackageName())) {
            if (mAllAddOns != null && mAllAddOns.size() > 0) {
                for (int i = 0; i < mAllAddOns.size(); i++) {
                    if (selectedSoundPackage.equals(mAllAddOns.get(i).getPackageContext().getPackageName())) {
                        isSelected = true;
                    }
                }
            }
            if (!isSelected) {
                SharedPrefsUtil.setPrefCurrentKeyboardSoundPackage(this, getPackageName());
                soundAdapter.notifyDataSetChanged();
            }
        } else {
            // Writes the default back so the preference holds an explicit value from now on.
            SharedPrefsUtil.setPrefCurrentKeyboardSoundPackage(this, getPackageName());
        }
    }

    /**
     * initialise the views
     */
    private void initView() {
        Toolbar toolbar = findViewById(R.id.title_rel);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.melons_my_sound);
        }

        //handle toolbar navigation click
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        showKeyboard = findViewById(R.id.show_keyboard);
        showKeyboard.setOnClickListener(v -> showKeyboard());

        // Field the soft keyboard types into after a selection, so the user can hear the chosen
        // sound; showKeyboard and hideKeyboard switch whether it can take focus.
        mEditText = findViewById(R.id.item_edit_text);

        //initialise recycle view
        mRecyclerView = findViewById(R.id.recycler_view);
    }

    /**
     * handle the closing of the keyboard
     */
    private void handleKeyboardChangeListener() {
        KeyboardChangeListener listener = new KeyboardChangeListener(this);
        listener.setKeyBoardListener((isShow, keyboardHeight) -> {
            // Only the hide event is handled; showing is driven by showKeyboard.
            if (!isShow) {
                hideKeyboard();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the soft keyboard when leaving the screen; isKeyboardShow and the show button
        // are put back by hideKeyboard in onResume.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets focus, flag and button each time the screen returns, including right after
        // onCreate.
        hideKeyboard();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mSoundPool is still null if no tile was ever tapped.
        if (mSoundPool != null) {
            mSoundPool.release();
        }
    }

    /**
     * show the keyboard
     */
    private void showKeyboard() {
        if (!isKeyboardShow) {
            showKeyboard.setVisibility(View.GONE);
            // Clears the previous try-out text before each show.
            mEditText.setText(null);
            // Focus is turned back on here because hideKeyboard turned it off. requestFocus must
            // come before getCurrentFocus so showSoftInput gets this field.
            mEditText.setFocusable(true);
            mEditText.setFocusableInTouchMode(true);
            mEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = this.getCurrentFocus();
            if (view != null && imm != null) {
                imm.showSoftInput(view, 0);
            }
            isKeyboardShow = true;
        }
    }

    /**
     * hide the keyboard
     */
    private void hideKeyboard() {
        // Turning focus off and clearing it undoes what showKeyboard set up.
        mEditText.setFocusable(false);
        mEditText.setFocusableInTouchMode(false);
        mEditText.clearFocus();
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // If nothing holds focus after clearFocus, the hide call is skipped, but the flag and
        // button are reset either way.
        View view = this.getCurrentFocus();
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        isKeyboardShow = false;
        showKeyboard.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSoundItemClick(String soundName, int type, int position, String soundPackageName) {
        // type is 1 for the checked tile and 0 for the others (see onBindViewHolder), so tapping
        // the checked tile does nothing.
        if (type == 0) {
            selectSound(soundName, soundPackageName);
            // Reads the name after selectSound has stored it, so a built-in choice logs the new
            // name. A theme tile does not change the stored name, so the earlier one is logged.
            AnalysisHelper.onEvent(this, "KeyboardSoundSelect", SharedPrefsUtil.getKeyboardSoundName(this, "default_system_sound"));
        }
    }

    /**
     * select the sound according to user clicks
     *
     * @param soundName        - sound name
     * @param soundPackageName - sound package name
     */
    private void selectSound(String soundName, String soundPackageName) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        //set sound on when user click the sound
        String soundOn = getString(R.string.settings_key_sound_on);
        // Choosing any sound also turns key sounds on.
        editor.putBoolean(soundOn, true);
        editor.apply();
        // Built once with soundID as its stream count, which is still 1 here because no load has
        // replaced it yet.
        if (mSoundPool == null) {
            mSoundPool = new SoundPool(soundID, AudioManager.STREAM_SYSTEM, 0);
        }
        // Frees the previously loaded sample before a new one is loaded; on the very first call no
        // sample has been loaded yet.
        mSoundPool.unload(soundID);
        float streamVolume = (float) mSoundVolume / 100.0f;
        // Replaced on every call so the preview plays once as soon as the new sample finishes
        // loading, at priority 1 and normal rate. E.g. mSoundVolume 30 gives 0.3 on both channels.
        mSoundPool.setOnLoadCompleteListener((sp, sampleId, status) -> sp.play(sampleId, streamVolume, streamVolume, 1, 0, 1f));
        int soundNameType = -1;
        // Maps the built-in internal names to 0 to 4; any other name, such as a theme's sound
        // name, stays -1 and reaches the default branch.
        switch (soundName) {
            case "default_system_sound":
                soundNameType = 0;
                break;
            case "Typewriter":
                soundNameType = 1;
                break;
            case "Piano":
                soundNameType = 2;
                break;
            case "OS X":
                soundNameType = 3;
                break;
            case "Water":
                soundNameType = 4;
                break;
        }

        //load sound according to selected sound
        switch (soundNameType) {
            case 0:
                // The system sound is never loaded into the pool; it is previewed through the
                // platform spacebar key effect at the same volume.
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_SPACEBAR, streamVolume);
                }
                setSelectedSound(soundName, getPackageName());
                break;
            case 1:
                // Each built-in case saves the name with this app's package; playback starts from
                // the load-complete listener above.
                soundID = mSoundPool.load(this, R.raw.type_writer, 0);
                setSelectedSound(soundName, getPackageName());
                break;
            case 2:
                soundID = mSoundPool.load(this, R.raw.piano, 0);
                setSelectedSound(soundName, getPackageName());
                break;
            case 3:
                soundID = mSoundPool.load(this, R.raw.ios, 0);
                setSelectedSound(soundName, getPackageName());
                break;
            case 4:
                soundID = mSoundPool.load(this, R.raw.water_drop, 0);
                setSelectedSound(soundName, getPackageName());
                break;
            default:
                // A theme sound saves only its package, not its name, so the adapter's position-5
                // rule marks it checked. If the package is gone, nothing is saved and the keyboard
                // is not opened.
                try {
                    // load sound from other packages
                    Context context = createPackageContext(soundPackageName, CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                    int currentSoundId = context.getResources().getIdentifier("keyboard_theme_sound", "raw", soundPackageName);
                    if (currentSoundId != 0) {
                        soundID = mSoundPool.load(context, currentSoundId, 0);
                    }
                    // The package is saved even when the raw resource was not found, in which case
                    // nothing is loaded or played.
                    SharedPrefsUtil.setPrefCurrentKeyboardSoundPackage(this, soundPackageName);
                    soundAdapter.notifyDataSetChanged();
                    showKeyboard();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Set the sound name and package that user has selected
     *
     * @param soundName        - sound name
     * @param soundPackageName - sound package name
     */
    private void setSelectedSound(String soundName, String soundPackageName) {
        // Values are saved first, then notifyDataSetChanged makes onBindViewHolder read them and
        // move the check mark.
        SharedPrefsUtil.setKeyboardSoundName(this, soundName);
        SharedPrefsUtil.setPrefCurrentKeyboardSoundPackage(this, soundPackageName);
        soundAdapter.notifyDataSetChanged();
        showKeyboard();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Opens the tweaks screen on page 6.
        Intent intent = new Intent(this, SettingTweaksActivity.class);
        intent.putExtra("SETTING_PAGE", 6);
        startActivity(intent);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    //Sound recycle view adapter
    private static class SoundAdapter extends RecyclerView.Adapter<SoundViewHolder> {
        private OnKeyboardSoundItemClickListener onSoundItemClickListener;
        private Context context;
        private ArrayList<String> soundNames = new ArrayList<>();
        private ArrayList<String> soundPackageNames = new ArrayList<>();
        private ArrayList<Drawable> soundImages = new ArrayList<>();
        private int itemWidth;
        private int itemHeight;

        SoundAdapter(Context context) {
            this.context = context;
            // Two tiles per row with a 3:2 shape, using integer division. E.g. a 1080 px screen
            // and 48 px from the dip2px term give (1080 - 48) / 2 = 516 wide and 516 * 2 / 3 = 344
            // high.
            itemWidth = (ScreenUtil.getScreenWidth(context) - ScreenUtil.dip2px(context, 16F)) / 2;
            itemHeight = itemWidth * 2 / 3;
        }

        void setSoundNamesAndImages(ArrayList<String> soundNames, ArrayList<Drawable> soundImages, ArrayList<String> soundPackageNames) {
            // Keeps the activity's own list objects, so the adapter sees exactly what getSoundData
            // built.
            this.soundNames = soundNames;
            this.soundImages = soundImages;
            this.soundPackageNames = soundPackageNames;
        }

        @Override
        public SoundViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.keyboard_sound_list_item, viewGroup, false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // A fixed size replaces the layout's own so all tiles match.
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;
            view.setLayoutParams(layoutParams);
            return new SoundViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SoundViewHolder viewHolder, int position) {
            // Tile 0 shows a localized default label instead of its internal key
            // default_system_sound, which is still what gets matched and saved.
            if (position == 0) {
                viewHolder.itemSoundName.setText(context.getString(R.string.font_default));
            } else {
                viewHolder.itemSoundName.setText(soundNames.get(position));
            }
            viewHolder.itemSoundImage.setImageDrawable(soundImages.get(position));
            // When the saved package is this app, the tile whose name equals the saved sound name
            // is checked, defaulting to default_system_sound. Otherwise a theme package is saved
            // and tile 5, the theme entry, is checked. Each branch rebinds the click listener,
            // since recycled holders keep the old one.
            if (SharedPrefsUtil.getPrefCurrentKeyboardSoundPackage(context, context.getPackageName()).equals(context.getPackageName())) {
                if (SharedPrefsUtil.getKeyboardSoundName(context, "default_system_sound").equals(soundNames.get(position))) {
                    viewHolder.itemCheckbox.setImageResource(R.drawable.choose_emoji_selected);
                    viewHolder.itemLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.setting_page_layout_item_selected_purple_bg));
                    setItemClickEvent(viewHolder, position, 1);
                } else {
                    viewHolder.itemCheckbox.setImageResource(R.drawable.choose_emoji_unselected);
                    viewHolder.itemLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.setting_page_layout_item_unselected_purple_bg));
                    setItemClickEvent(viewHolder, position, 0);
                }
            } else {
                if (position == 5) {
                    viewHolder.itemCheckbox.setImageResource(R.drawable.choose_emoji_selected);
                    viewHolder.itemLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.setting_page_layout_item_selected_purple_bg));
                    setItemClickEvent(viewHolder, position, 1);
                } else {
                    viewHolder.itemCheckbox.setImageResource(R.drawable.choose_emoji_unselected);
                    viewHolder.itemLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.setting_page_layout_item_unselected_purple_bg));
                    setItemClickEvent(viewHolder, position, 0);
                }
            }
        }

        private void setItemClickEvent(SoundViewHolder viewHolder, int position, int type) {
            // position and type are captured at bind time; type decides whether the activity acts
            // on the click.
            viewHolder.itemLayout.setOnClickListener(v -> onSoundItemClickListener.onSoundItemClick(soundNames.get(position), type, position, soundPackageNames.get(position)));
        }

        @Override
        public int getItemCount() {
            // Follows the names list, so the grid has 5 or 6 tiles.
            return soundNames.size();
        }

        void setOnSoundItemClickListener(OnKeyboardSoundItemClickListener onSoundItemClickListener) {
            this.onSoundItemClickListener = onSoundItemClickListener;
        }
    }

    //Recycle view holder
    private static class SoundViewHolder extends RecyclerView.ViewHolder {
        TextView itemSoundName;
        ImageView itemSoundImage;
        ImageView itemCheckbox;
        LinearLayout itemLayout;

        SoundViewHolder(View view) {
            super(view);
            itemSoundName = view.findViewById(R.id.item_name);
            itemSoundImage = view.findViewById(R.id.item_sound_icon);
            itemCheckbox = view.findViewById(R.id.item_checkbox);
            itemLayout = view.findViewById(R.id.item_linear_layout_view);
        }
    }
}
