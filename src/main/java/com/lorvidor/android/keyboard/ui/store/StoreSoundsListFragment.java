/*
 * Lists the keyboard click sounds in a two-column grid, plays the one the user picks and saves it
 * as the current keyboard sound. getSoundData fills three parallel lists (names, package names and
 * icons). It adds five built-in entries, plus a sixth when the enabled theme add-on comes from
 * another package and ships a "keyboard_theme_sound" raw resource. SoundAdapter is handed those
 * same list objects, so an index means the same sound in all three. A tap on an unselected card
 * reaches selectSound, which loads the sound into a SoundPool created on first use and plays it
 * once loading finishes. It then writes the choice to preferences, rebinds the grid and opens the
 * soft keyboard on an EditText so the sound can be tried by typing. That EditText is kept
 * unfocusable except while the test keyboard is up.
 */
package com.lorvidor.android.keyboard.ui.store;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.lorvidor.android.keyboard.ui.BaseFragment;
import com.lorvidor.android.keyboard.ui.setting.SettingTweaksActivity;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.RecyclerViewUtil;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.List;

public class StoreSoundsListFragment extends BaseFragment implements Toolbar.OnMenuItemClickListener, OnKeyboardSoundItemClickListener {
    private RecyclerView mRecyclerView;
    private EditText mEditText;
    /**
     * Guards showKeyboard so a second selection while the test keyboard is already open does not
     * clear and re-show the EditText; hideKeyboard resets it.
     */
    private boolean isKeyboardShow = false;
    /**
     * Created by the first selectSound call and released in onDestroy.
     */
    private SoundPool mSoundPool;
    /**
     * Holds the sample id from the last SoundPool.load, which the next selection unloads before
     * loading again; its starting value 1 is also what the pool is created with as its stream
     * count.
     */
    private int soundID = 1;
    /**
     * Volume as a percentage, divided by 100 before playback, so the default 30 plays at 0.3;
     * replaced by the stored preference in onViewCreated.
     */
    private int mSoundVolume = 30;

    /**
     * Parallel lists where index i in each describes the same card: indexes 0 to 4 are the
     * built-in sounds and index 5, when present, is the theme add-on sound.
     */
    private ArrayList<String> soundNames = new ArrayList<>();
    private ArrayList<String> soundPackageNames = new ArrayList<>();
    private ArrayList<Drawable> soundImages = new ArrayList<>();

    private SoundAdapter soundAdapter;
    /**
     * Installed theme add-ons, used by loadSoundList to check that a stored sound package still
     * belongs to one of them.
     */
    private List<KeyboardThemeAddOn> mAllAddOns = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_keyboard_sound_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: the views must be found before loadSoundList attaches the adapter, and
        // the lists must be filled before the adapter is given them.
        initView(view);
        getSoundData();
        loadSoundList();
        handleKeyboardChangeListener();
        // Read after the grid is built but before any tap can reach selectSound, the only place
        // the volume is used.
        mSoundVolume = PreferenceManager.
                getDefaultSharedPreferences(getContext()).
                getInt(getString(R.string.settings_key_sound_size), 30);
    }

    private void getSoundData() {
        soundNames.clear();
        soundPackageNames.clear();
        soundImages.clear();

        // These names are also the values saved to preferences and the keys selectSound switches
        // on, so they must match its case labels exactly; the adapter shows a localized label for
        // index 0 instead of its key.
        soundNames.add(0, "default_system_sound");
        soundNames.add(1, "Typewriter");
        soundNames.add(2, "Piano");
        soundNames.add(3, "OS X");
        soundNames.add(4, "Water");
        soundPackageNames.add(0, getPackageName());
        soundPackageNames.add(1, getPackageName());
        soundPackageNames.add(2, getPackageName());
        soundPackageNames.add(3, getPackageName());
        soundPackageNames.add(4, getPackageName());
        soundImages.add(0, ContextCompat.getDrawable(getContext(), R.drawable.sound_default));
        soundImages.add(1, ContextCompat.getDrawable(getContext(), R.drawable.sound_typewritter));
        soundImages.add(2, ContextCompat.getDrawable(getContext(), R.drawable.sound_piano));
        soundImages.add(3, ContextCompat.getDrawable(getContext(), R.drawable.sound_osx));
        soundImages.add(4, ContextCompat.getDrawable(getContext(), R.drawable.sound_water));

        mAllAddOns = KiwiApplication.getKeyboardThemeFactory(getContext()).getAllAddOns();
        String packageName = KiwiApplication.getKeyboardThemeFactory(
                getContext()).getEnabledAddOn().getPackageName();
        // A sixth entry is only possible when the enabled theme lives in another package; a theme
        // from this app adds nothing.
        if (!packageName.equals(getPackageName())) {
            try {
                // Opens the add-on's resources; if the package cannot be found the exception is
                // printed and the lists stay at five entries.
                Context packageContext = getActivity().createPackageContext(packageName,
                        Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                int soundRawId = packageContext.getResources().getIdentifier("keyboard_theme_sound",
                        "raw", packageName);
                // Without the raw sound resource the theme adds no card at all; its name and icon
                // are optional and fall back to local defaults.
                if (soundRawId != 0) {
                    int imageId = packageContext.getResources().getIdentifier("keyboard_theme_sound_icon",
                            "drawable", packageContext.getPackageName());
                    int packageNameId = packageContext.getResources().getIdentifier("keyboard_theme_sound_name",
                            "string", packageContext.getPackageName());

                    // A missing or empty name string falls back to a generic theme-sound label.
                    if (packageNameId == 0 || TextUtils.isEmpty(packageContext.getString(packageNameId))) {
                        soundNames.add(getString(R.string.default_theme_sound_name));
                    } else {
                        soundNames.add(packageContext.getString(packageNameId));
                    }
                    if (imageId != 0) {
                        soundImages.add(ContextCompat.getDrawable(packageContext, imageId));
                    } else {
                        soundImages.add(ContextCompat.getDrawable(getContext(), R.drawable.ic_default_sound_theme));
                    }
                    // Appended last so all three lists keep the same length.
                    soundPackageNames.add(packageContext.getPackageName());
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadSoundList() {

        soundAdapter = new SoundAdapter(getContext());
        // Hands over the field lists themselves, so the adapter reads whatever getSoundData put in
        // them.
        soundAdapter.setSoundNamesAndImages(soundNames, soundImages, soundPackageNames);
        soundAdapter.setOnSoundItemClickListener(this);
        // Two columns; SoundAdapter sizes each card to half the screen width to match.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.addItemDecoration(new RecyclerViewUtil.SpacesItemDecoration(ScreenUtil.dip2px(getContext(), 4)));
        mRecyclerView.setAdapter(soundAdapter);

        // The stored package defaults to this app's package. A foreign value is kept only while
        // some installed add-on still has that package; otherwise it is reset so the adapter marks
        // a built-in card rather than index 5.
        String keyboardSoundPkg = SharedPrefsUtil.getPrefCurrentKeyboardSoundPackage(getContext(), getPackageName());
        if (!keyboardSoundPkg.equals(getPackageName())) {
            boolean hasInstalledSound = false;
            if (mAllAddOns != null && mAllAddOns.size() > 0) {
                for (int i = 0; i < mAllAddOns.size(); i++) {
                    if (keyboardSoundPkg.equals(mAllAddOns.get(i).getPackageContext().getPackageName())) {
                        hasInstalledSound = true;
                    }
                }
            }
            if (!hasInstalledSound) {
                SharedPrefsUtil.setPrefCurrentKeyboardSoundPackage(getContext(), getPackageName());
                // Rebinds so the checkmarks follow the reset preference.
                soundAdapter.notifyDataSetChanged();
            }
        } else {
            SharedPrefsUtil.setPrefCurrentKeyboardSoundPackage(getContext(), getPackageName());
        }
    }

    private void initView(View view) {
        mEditText = view.findViewById(R.id.item_edit_text);
        mRecyclerView = view.findViewById(R.id.recycler_view);
    }

    private void handleKeyboardChangeListener() {
        // Whenever the soft keyboard closes, hideKeyboard makes the EditText unfocusable again and
        // clears isKeyboardShow, so the next selection can reopen it.
        new KeyboardChangeListener(getActivity()).setKeyBoardListener((isShow, keyboardHeight) -> {
            if (!isShow) {
                hideKeyboard();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closes the soft keyboard through whatever view holds focus when leaving; if no view has
        // focus nothing is hidden.
        View view = getActivity().getCurrentFocus();
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts each visit with the test field unfocusable and the soft keyboard hidden.
        hideKeyboard();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSoundPool != null) {
            // Frees the pool and its loaded samples when the fragment ends.
            mSoundPool.release();
        }
    }

    private void showKeyboard() {
        if (!isKeyboardShow) {
            // Clears text typed during an earlier test, then makes the field focusable again
            // because hideKeyboard turned focus off.
            mEditText.setText(null);
            mEditText.setFocusable(true);
            mEditText.setFocusableInTouchMode(true);
            mEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getActivity().getCurrentFocus();
            if (view != null && imm != null) {
                // Shows the soft keyboard for whichever view now has focus, which after
                // requestFocus is expected to be the EditText.
                imm.showSoftInput(view, 0);
            }
            isKeyboardShow = true;
        }
    }

    private void hideKeyboard() {
        // Dropping focusability keeps the EditText from taking focus until showKeyboard enables it
        // again.
        mEditText.setFocusable(false);
        mEditText.setFocusableInTouchMode(false);
        mEditText.clearFocus();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Reset even when no focused view was found, so the next showKeyboard call always runs.
        isKeyboardShow = false;
    }

    @Override
    public void onSoundItemClick(String soundName, int state, int position, String packageName) {
        // The adapter passes 0 for a card that is not currently selected and 1 for the selected
        // card, and a tap on the selected card does nothing.
        switch (state) {
            case 0: {
                selectSound(soundName, packageName);

                // Reads the stored name back after selectSound; an add-on selection leaves that
                // name unchanged, so the event then carries the last built-in name.
                String soundValue = SharedPrefsUtil.getKeyboardSoundName(getContext(), "default_system_sound");
                AnalysisHelper.onEvent(getContext(), "KeyboardSoundSelect", soundValue);
                break;
            }
            case 1:
                break;

        }
    }

    private void selectSound(String soundName, String packageName) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Any selection also switches keyboard sounds on.
        prefs.edit().putBoolean(getString(R.string.settings_key_sound_on), true).apply();

        if (mSoundPool == null) {
            // Uses the system stream, with soundID (1 on first use) as the stream limit.
            mSoundPool = new SoundPool(soundID, AudioManager.STREAM_SYSTEM, 0);
        }
        // Drops the sample from the previous selection before a new one is loaded.
        mSoundPool.unload(soundID);
        float volume = ((float) mSoundVolume) / 100;
        // Playback waits for loading: each load ends in this callback, which plays the new sample
        // once at equal left and right volume, for example 0.3 for a stored 30. The listener is
        // replaced on every selection.
        mSoundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> {
            soundPool.play(sampleId, volume, volume, 1, 0, 1.0f);
        });

        int soundValue = -1;
        // Maps the five built-in names to 0 to 4; any other name, such as the add-on card's,
        // leaves -1 and takes the default branch.
        switch (soundName) {
            case "default_system_sound":
                soundValue = 0;
                break;
            case "Typewriter":
                soundValue = 1;
                break;
            case "Piano":
                soundValue = 2;
                break;
            case "OS X":
                soundValue = 3;
                break;
            case "Water":
                soundValue = 4;
                break;
            default:
                break;
        }

        switch (soundValue) {
            case 0: {
                AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                if (am != null) {
                    // The built-in default is not loaded into the pool; the platform's space-bar
                    // key click is played at the same volume instead.
                    am.playSoundEffect(AudioManager.FX_KEYPRESS_SPACEBAR, volume);
                }
                setSelectedSound(soundName, getPackageName());
                break;
            }
            case 1:
                // Loading is asynchronous; the listener set above plays the sample once it is
                // ready.
                soundID = mSoundPool.load(getContext(), R.raw.type_writer, 0);
                setSelectedSound(soundName, getPackageName());
                break;
            case 2:
                soundID = mSoundPool.load(getContext(), R.raw.piano, 0);
                setSelectedSound(soundName, getPackageName());
                break;
            case 3:
                soundID = mSoundPool.load(getContext(), R.raw.ios, 0);
                setSelectedSound(soundName, getPackageName());
                break;
            case 4:
                soundID = mSoundPool.load(getContext(), R.raw.water_drop, 0);
                setSelectedSound(soundName, getPackageName());
                break;
            default:
                // Loads the add-on's raw sound through its own package context; only the package
                // preference is written, and the stored sound name keeps its built-in value.
                try {
                    Context packageContext = getActivity().createPackageContext(packageName,
                            Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                    int soundRawId = packageContext.getResources().getIdentifier("keyboard_theme_sound",
                            "raw", packageName);
                    if (soundRawId != 0) {
                        soundID = mSoundPool.load(packageContext, soundRawId, 0);
                    }

                    // Storing a foreign package is what makes the adapter mark index 5 as
                    // selected.
                    SharedPrefsUtil.setPrefCurrentKeyboardSoundPackage(getContext(), packageName);
                    soundAdapter.notifyDataSetChanged();
                    showKeyboard();

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private String getPackageName() {
        // Needs the fragment to be attached to an activity, since getActivity is used directly.
        return getActivity().getPackageName();
    }

    private void setSelectedSound(String selectedName, String packageName) {
        // Stores both the name and this app's package, so the adapter picks the selected card by
        // name.
        SharedPrefsUtil.setKeyboardSoundName(getContext(), selectedName);
        SharedPrefsUtil.setPrefCurrentKeyboardSoundPackage(getContext(), packageName);
        soundAdapter.notifyDataSetChanged();
        showKeyboard();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Intent intent = new Intent(getActivity(), SettingTweaksActivity.class);
        // Every menu item leads here and the click is always consumed; the extra asks the settings
        // activity for page 6.
        intent.putExtra("SETTING_PAGE", 6);
        startActivity(intent);
        return true;
    }

    private static class SoundViewHolder extends RecyclerView.ViewHolder {
        ImageView itemSoundImage;
        TextView itemSoundName;
        ImageView itemCheckbox;
        LinearLayout itemLayout;

        SoundViewHolder(View itemView) {
            super(itemView);
            itemSoundName = itemView.findViewById(R.id.item_name);
            itemSoundImage = itemView.findViewById(R.id.item_sound_icon);
            itemCheckbox = itemView.findViewById(R.id.item_checkbox);
            itemLayout = itemView.findViewById(R.id.item_linear_layout_view);
        }
    }

    /**
     * Binds the fragment's parallel lists to fixed-size cards and reports each tap back through
     * OnKeyboardSoundItemClickListener, together with whether the card was selected.
     */
    private static class SoundAdapter extends RecyclerView.Adapter<SoundViewHolder> {
        private ArrayList<String> soundNames = new ArrayList<>();
        private ArrayList<String> soundPackageNames = new ArrayList<>();
        private ArrayList<Drawable> soundImages = new ArrayList<>();
        private Context context;
        private OnKeyboardSoundItemClickListener onSoundItemClickListener;
        private int itemWidth;
        private int itemHeight;

        SoundAdapter(Context context) {
            this.context = context;
            int space = ScreenUtil.dip2px(context, 16);
            // Half the screen width after 16dp of spacing, and two thirds of that for the height:
            // on a 1080px screen where 16dp is 48px, a card is (1080 - 48) / 2 = 516px wide and
            // 344px high.
            itemWidth = (ScreenUtil.getScreenWidth(context) - space) / 2;
            itemHeight = itemWidth * 2 / 3;
        }

        void setSoundNamesAndImages(ArrayList<String> soundNames, ArrayList<Drawable> soundImages,
                                    ArrayList<String> packageNames) {
            this.soundNames = soundNames;
            this.soundImages = soundImages;
            this.soundPackageNames = packageNames;
        }

        @NonNull
        @Override
        public SoundViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.keyboard_sound_list_item, parent, false);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Overrides the inflated size so every card matches the grid cell computed in the
            // constructor.
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;
            itemView.setLayoutParams(layoutParams);
            return new SoundViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull SoundViewHolder holder, int position) {
            // Card 0 stores the key "default_system_sound" as its name, so a localized label is
            // shown instead.
            if (position == 0) {
                holder.itemSoundName.setText(context.getString(R.string.font_default));
            } else {
                holder.itemSoundName.setText(soundNames.get(position));
            }
            holder.itemSoundImage.setImageDrawable(soundImages.get(position));

            // The selection is read from preferences on every bind, so notifyDataSetChanged is
            // enough to move the checkmark.
            String currentPkg = context.getPackageName();
            String fromPkg = SharedPrefsUtil.getPrefCurrentKeyboardSoundPackage(context, currentPkg);
            if (fromPkg.equals(context.getPackageName())) {
                // With this app's package stored, the card whose name equals the stored sound name
                // is selected; with no stored name that is card 0.
                if (SharedPrefsUtil.getKeyboardSoundName(context, "default_system_sound")
                        .equals(soundNames.get(position))) {
                    holder.itemCheckbox.setImageResource(R.drawable.choose_emoji_selected);
                    holder.itemLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.setting_page_layout_item_selected_purple_bg));
                    setItemClickEvent(holder, position, 1);
                } else {
                    holder.itemCheckbox.setImageResource(R.drawable.choose_emoji_unselected);
                    holder.itemLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.setting_page_layout_item_unselected_purple_bg));
                    setItemClickEvent(holder, position, 0);
                }
            } else {
                // With a foreign package stored, the selected card is index 5, the add-on entry
                // appended by getSoundData; with only five cards none is marked.
                if (position == 5) {
                    holder.itemCheckbox.setImageResource(R.drawable.choose_emoji_selected);
                    holder.itemLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.setting_page_layout_item_selected_purple_bg));
                    setItemClickEvent(holder, position, 1);
                } else {
                    holder.itemCheckbox.setImageResource(R.drawable.choose_emoji_unselected);
                    holder.itemLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.setting_page_layout_item_unselected_purple_bg));
                    setItemClickEvent(holder, position, 0);
                }
            }

        }

        private void setItemClickEvent(@NonNull SoundViewHolder holder, int position, int state) {
            // Position and state are captured at bind time, and each rebind sets a fresh listener;
            // the fragment's listener must be set before the first tap, which loadSoundList does
            // before attaching the adapter.
            holder.itemLayout.setOnClickListener(v -> {
                onSoundItemClickListener.onSoundItemClick(soundNames.get(position),
                        state, position, soundPackageNames.get(position));
            });
        }

        @Override
        public int getItemCount() {
            // Five built-in cards, plus one when a theme add-on sound was found.
            return soundNames.size();
        }

        void setOnSoundItemClickListener(OnKeyboardSoundItemClickListener listener) {
            this.onSoundItemClickListener = listener;
        }
    }
}
