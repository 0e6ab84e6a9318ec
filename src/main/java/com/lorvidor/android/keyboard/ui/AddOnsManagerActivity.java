/*
 * Hosts a three-tab pager of local sticker, theme and emoji fragments. It adds a toolbar edit
 * action that applies only to the sticker tab, plus a text field and floating button for trying
 * out the soft keyboard. onCreate must build the views before loadTab, since tab setup uses the
 * pager and tab layout found in initView. The edit action's title doubles as its state: its text
 * is compared with the edit string to tell whether stickers are being edited. Tab selection, menu
 * clicks, back presses and sticker callbacks all read or rewrite that title. Keyboard visibility
 * is inferred from jumps of more than a quarter of the screen height in the root view's bottom
 * edge.
 */
package com.lorvidor.android.keyboard.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.listener.OnActivityChangeListener;
import com.lorvidor.android.keyboard.listener.OnStickerStateListener;
import com.lorvidor.android.keyboard.ui.emoji.LocalEmojiFragment;
import com.lorvidor.android.keyboard.ui.sticker.LocalStickerFragment;
import com.lorvidor.android.keyboard.ui.theme.LocalThemeFragment;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.DialogUtils;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.lorvidor.android.keyboard.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own toolbar menu listener and root layout listener, and as the activity-change and
 * sticker-state callback; the overridden keyboard, float-button and edit-state methods below serve
 * those callbacks.
 */
public class AddOnsManagerActivity extends KeyboardBaseActivity
        implements Toolbar.OnMenuItemClickListener,
        View.OnLayoutChangeListener, OnActivityChangeListener, OnStickerStateListener {

    private static final String TAG = AddOnsManagerActivity.class.getSimpleName();

    private TabLayout mTabLayout;
    private ViewPager viewPager;
    private MenuItem actionEdit;
    private RelativeLayout inputTextRel;
    private ImageView showKeyboard, clearTyping;
    private EditText inputText;
    private AnimatorSet animatorSet;
    /**
     * Threshold in pixels for treating a change in the bottom edge as the keyboard opening or
     * closing; initView sets it to a quarter of the screen height, e.g. 480 on a 1920-pixel
     * screen.
     */
    private int keyHeight = 0;
    /**
     * Kept as a field because the menu action, tab listener, edit-state callbacks and back
     * handling all query or drive it.
     */
    private LocalStickerFragment localStickerFragment;
    private AddOnChangedReceiver mAddOnChangedReceiver;
    /**
     * Set only by onLayoutChange; hideKeyboard and showKeyboard leave it unchanged.
     */
    private boolean isKeyboardShown;
    /**
     * Created while the activity is constructed, so it posts to that thread's looper; used only to
     * delay showFloatButton.
     */
    private Handler handler = new Handler();
    /**
     * Captured at construction; hideFloatButton ignores requests during the first 1500 ms after
     * it.
     */
    private long createTime = System.currentTimeMillis();
    /**
     * Kept as one instance so removeCallbacks can cancel a pending restore before a new one is
     * posted.
     */
    private Runnable task = () -> showFloatButton();
    private InputMethodManager mInputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.melons_fragment_parent);
        // initView must run before loadTab, which uses mTabLayout and viewPager.
        initView();
        loadTab();
        mInputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        mAddOnChangedReceiver = new AddOnChangedReceiver();
        // Registered here and unregistered in onDestroy, so it stays registered while the activity
        // is paused or stopped.
        registerReceiver(mAddOnChangedReceiver, new IntentFilter(AddOnChangedReceiver.ADD_ON_CHANGED_ACTION));
    }

    /**
     * Creates the fragments in the order sticker, theme, emoji, so tab 0 is stickers, 1 themes and
     * 2 emoji; the tab listener and updateStickerEditState rely on these positions. An exception
     * aborts the rest of the setup and is only printed.
     */
    private void loadTab() {
        try {
            List<CharSequence> tabTitles = new ArrayList<>();
            List<Integer> tabIcons = new ArrayList<>();
            List<Fragment> fragments = new ArrayList<>();

            // Stored in the field so later calls can ask it for its item count and edit state.
            localStickerFragment = LocalStickerFragment.newInstance(0);
            LocalThemeFragment localThemeFragment = (LocalThemeFragment) Fragment.instantiate(this, LocalThemeFragment.class.getName(), null);
            Fragment localEmojiFragment = Fragment.instantiate(this, LocalEmojiFragment.class.getName(), null);

            fragments.add(localStickerFragment);
            fragments.add(localThemeFragment);
            fragments.add(localEmojiFragment);

            tabTitles.add(getString(R.string.melons_sticker));
            tabTitles.add(getString(R.string.melons_theme));
            tabTitles.add(getString(R.string.melons_emoji));

            tabIcons.add(R.drawable.ic_local_sticker);
            tabIcons.add(R.drawable.ic_local_theme);
            tabIcons.add(R.drawable.ic_local_emoji);


            // A limit equal to the tab count (3) keeps every page alive beside the current one, so
            // no fragment is torn down while switching.
            viewPager.setOffscreenPageLimit(tabTitles.size());
            TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
            // The loop below reads tabs through getTabCount, which counts them only after the
            // adapter is attached on the next line.
            mTabLayout.setupWithViewPager(viewPager);
            viewPager.setAdapter(pagerAdapter);


            int unselectedColor = ContextCompat.getColor(getApplicationContext(), R.color.index_tab_unselect_color);
            int selectedColor = ContextCompat.getColor(getApplicationContext(), R.color.index_tab_select_color);
            // SRC_IN keeps each icon's shape but paints it in the filter colour, so the same
            // drawable can be tinted as selected or unselected.
            final PorterDuffColorFilter unSelectFilter = new PorterDuffColorFilter(unselectedColor, PorterDuff.Mode.SRC_IN);
            final PorterDuffColorFilter selectFilter = new PorterDuffColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);

            // Replaces each tab's view with a custom icon-and-title view; tab 0 starts tinted as
            // selected because it is the pager's first page. An exception for one tab is printed
            // and the loop goes on to the next.
            for (int i = 0; i < mTabLayout.getTabCount(); i++) {
                try {
                    int newIcon = tabIcons.get(i);
                    Drawable drawable = getResources().getDrawable(newIcon);
                    View tabView = LayoutInflater.from(this).inflate(R.layout.local_addon_tab_item, null);
                    TabLayout.Tab tab = mTabLayout.getTabAt(i);
                    tab.setCustomView(tabView);
                    TextView tabText = tabView.findViewById(R.id.tab_text);
                    ImageView tabIcon = tabView.findViewById(R.id.tab_icon);
                    if (i == 0) {
                        tabText.setTextColor(selectedColor);
                        drawable.setColorFilter(selectFilter);
                    } else {
                        tabText.setTextColor(unselectedColor);
                        drawable.setColorFilter(unSelectFilter);
                    }
                    tabText.setText(tabTitles.get(i));
                    tabIcon.setImageDrawable(drawable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Extends the pager's listener, so the super calls keep the page in step with the tab;
            // the overrides add keyboard hiding, event logging, edit-action visibility and
            // recolouring.
            mTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
                @Override
                public void onTabSelected(final TabLayout.Tab tab) {
                    super.onTabSelected(tab);
                    // Closes the test text field on every tab change.
                    hideKeyboard();
                    if (tab.getPosition() == 0) {
                        AnalysisHelper.onEvent(getApplicationContext(), "TabLocalStickerSelect");
                        // actionEdit stays null until onCreateOptionsMenu runs, so each branch
                        // checks it first.
                        if (actionEdit != null) {
                            // On the sticker tab the edit action appears only if the sticker list
                            // has items.
                            if (localStickerFragment.getItemCount() == 0) {
                                actionEdit.setVisible(false);
                            } else {
                                actionEdit.setVisible(true);
                            }
                        }
                    } else if (tab.getPosition() == 1) {
                        AnalysisHelper.onEvent(getApplicationContext(), "TabLocalThemeSelect");
                        if (actionEdit != null) {
                            actionEdit.setVisible(false);
                        }
                    } else if (tab.getPosition() == 2) {
                        AnalysisHelper.onEvent(getApplicationContext(), "TabLocalEmojiSelect");
                        if (actionEdit != null) {
                            actionEdit.setVisible(false);
                        }
                    }

                    View view = tab.getCustomView();
                    ImageView iconView = view.findViewById(R.id.tab_icon);
                    // Recolours the drawable set up in loadTab by swapping its filter instead of
                    // loading a new icon.
                    Drawable icon = iconView.getDrawable();
                    if (icon != null) {
                        icon.setColorFilter(selectFilter);
                    }
                    TextView textView = tab.getCustomView().findViewById(R.id.tab_text);
                    textView.setTextColor(selectedColor);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    View view = tab.getCustomView();
                    ImageView iconView = view.findViewById(R.id.tab_icon);
                    Drawable icon = iconView.getDrawable();
                    if (icon != null) {
                        icon.setColorFilter(unSelectFilter);
                    }
                    TextView textView = tab.getCustomView().findViewById(R.id.tab_text);
                    textView.setTextColor(unselectedColor);
                    super.onTabUnselected(tab);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    super.onTabReselected(tab);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Can only make the edit action visible, never hide it, and only while the sticker tab
     * (position 0) is selected; actionEdit must already be set by onCreateOptionsMenu.
     */
    public void updateStickerEditState() {
        int currentItem = mTabLayout.getSelectedTabPosition();
        if (currentItem == 0) {
            if (localStickerFragment.getItemCount() != 0) {
                actionEdit.setVisible(true);
            }
        }
    }

    /**
     * With no sticker data the click is consumed and nothing changes. Otherwise the fragment
     * toggles first, then the title flips between edit and complete, with the matching icon. On
     * entering edit mode with more than one sticker, the sort guide dialog appears once.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (!localStickerFragment.hasStickerData()) {
            return true;
        }
        localStickerFragment.toggleEditState();
        if (actionEdit != null) {
            if (getString(R.string.sticker_edit).equals(actionEdit.getTitle().toString())) {
                actionEdit.setTitle(R.string.sticker_complete);
                actionEdit.setIcon(R.drawable.ic_sticker_save);
                if (localStickerFragment.getItemCount() > 1 && !SharedPrefsUtil.isSortGuideLoaded(getApplicationContext())) {
                    DialogUtils.showSortGuideDialog(this);
                    // Stored right after showing, so the guide appears only once: entering edit
                    // mode with 3 stickers shows it the first time and never after.
                    SharedPrefsUtil.setSortGuideLoaded(getApplicationContext());
                }
            } else {
                actionEdit.setTitle(R.string.sticker_edit);
                actionEdit.setIcon(R.drawable.ic_sticker_edit);
            }
        }
        return true;
    }

    /**
     * Brings the action back to match the fragment's state; other methods compare this title to
     * detect edit mode.
     */
    public void setStickerEditIconDefaultState() {
        this.actionEdit.setTitle(R.string.sticker_edit);
        this.actionEdit.setIcon(R.drawable.ic_sticker_edit);
    }

    public void setStickerEditIconEditState() {
        this.actionEdit.setTitle(R.string.sticker_complete);
        this.actionEdit.setIcon(R.drawable.ic_sticker_save);
    }

    /**
     * Captures actionEdit; its first visibility follows the sticker count, whatever tab is
     * selected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.local_manager_menu, menu);
        actionEdit = menu.findItem(R.id.sticker_edit);
        if (localStickerFragment.getItemCount() == 0) {
            actionEdit.setVisible(false);
        } else {
            actionEdit.setVisible(true);
        }
        return true;
    }

    private void initView() {
        Toolbar actionToolbar = findViewById(R.id.toolbar_student_activity);
        setSupportActionBar(actionToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Up navigation goes through onBackPressed, so it leaves sticker edit mode the same way
        // the back key does.
        actionToolbar.setNavigationOnClickListener(v -> onBackPressed());
        actionToolbar.setOnMenuItemClickListener(this);
        mTabLayout = findViewById(R.id.tl_index);
        viewPager = findViewById(R.id.viewpager);
        inputTextRel = findViewById(R.id.input_text_rel);
        showKeyboard = findViewById(R.id.show_keyboard);
        clearTyping = findViewById(R.id.hide_keyboard_img);
        inputText = findViewById(R.id.input_text);
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon shows only while the field holds text.
                if (inputText.getText().toString().length() > 0) {
                    clearTyping.setVisibility(View.VISIBLE);
                } else {
                    clearTyping.setVisibility(View.GONE);
                }
            }
        });

        // Clearing the text also hides the clear icon through the watcher above.
        clearTyping.setOnClickListener(view -> inputText.setText(null));
        showKeyboard.setOnClickListener(view -> {
            showKeyboard();
            AnalysisHelper.onEvent(this, "ThemeStoreShowKeyboardClick");
        });
        keyHeight = ScreenUtil.getScreenHeight(this) / 4;
        // Root view layout changes feed onLayoutChange, which detects the keyboard from the bottom
        // edge.
        findViewById(R.id.root_view).addOnLayoutChangeListener(this);

    }


    /**
     * Hides the input row and the soft keyboard and makes the field unfocusable, so touches cannot
     * reopen the keyboard, then shows the floating button again.
     */
    @Override
    public void hideKeyboard() {
        inputTextRel.setVisibility(View.GONE);
        mInputMethodManager.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
        inputText.setFocusable(false);
        inputText.setFocusableInTouchMode(false);
        inputText.clearFocus();
        showKeyboard.setVisibility(View.VISIBLE);
    }

    /**
     * Utils.preClickCheck can veto the click, leaving everything as is. Otherwise the field is
     * emptied and made focusable before requestFocus, because hideKeyboard turned focus off;
     * SHOW_FORCED marks the keyboard as opened by the user.
     */
    @Override
    public void showKeyboard() {
        if (!Utils.preClickCheck(this))
            return;
        inputText.setText(null);
        inputText.setFocusable(true);
        inputText.setFocusableInTouchMode(true);
        inputText.requestFocus();
        inputTextRel.setVisibility(View.VISIBLE);
        mInputMethodManager.showSoftInput(inputText, InputMethodManager.SHOW_FORCED);
        showKeyboard.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the test field whenever the activity leaves the foreground.
        hideKeyboard();
    }

    /**
     * A zero bottom on either side, as at first layout, is ignored. A shrink larger than keyHeight
     * counts as the keyboard opening; a growth larger than it counts as closing and also hides the
     * input row. With keyHeight 480, 1920 to 1100 (shrink 820) marks it shown, and 1100 back to
     * 1920 hides it.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
            isKeyboardShown = true;
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
            hideKeyboard();
            isKeyboardShown = false;
            AnalysisHelper.onEvent(this, "ThemeStoreHideKeyboardClick");
        }
    }

    @Override
    public boolean isKeyboardShown() {
        return isKeyboardShown;
    }


    /**
     * Serves fragments and titles from two parallel lists by index; the count comes from the title
     * list, so both lists need the same length.
     */
    private static class TabPagerAdapter extends FragmentPagerAdapter {
        private List<CharSequence> tabTitles;
        private List<Fragment> fragments;

        TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<CharSequence> tabTitles) {
            super(fm);
            this.fragments = fragments;
            this.tabTitles = tabTitles;

        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return tabTitles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

    }


    private class AddOnChangedReceiver extends BroadcastReceiver {
        static final String ADD_ON_CHANGED_ACTION = "action.addon.changed";

        @Override
        public void onReceive(Context context, Intent intent) {
            String addOnType = intent.getStringExtra("meta_data");
            if (TextUtils.isEmpty(addOnType))
                return;
            // The comparison result is not used; no add-on type triggers any action here.
            addOnType.equals("com.ex1aw.melons.keyboard.emoji.EMOJI_NAME");
        }
    }

    /**
     * Stores the new intent so later getIntent calls see it; the base class relaunches this class
     * with CLEAR_TOP and SINGLE_TOP, which reaches an existing instance here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // A hidden floating button means the test field is open, so it is closed before stopping.
        if (this.showKeyboard != null && showKeyboard.getVisibility() == View.GONE) {
            hideKeyboard();
        }
    }

    /**
     * Slides the floating button right by half its width plus 10 dp and fades it to 40% alpha over
     * 500 ms, then schedules showFloatButton after 1500 ms. It does nothing while the keyboard is
     * shown or within 1500 ms of creation.
     */
    @Override
    public void hideFloatButton() {
        if (isKeyboardShown || (System.currentTimeMillis() - createTime < 1500)) {
            return;
        }

        // A button already below full alpha is faded or still coming back, so only the pending
        // restore is pushed back another 1500 ms, keeping it tucked away during repeated calls.
        if (showKeyboard.getAlpha() < 1.0f) {
            handler.removeCallbacks(task);
            handler.postDelayed(task, 1500);
            return;
        }

        animatorSet = new AnimatorSet();
        // The width is halved in integer arithmetic, so a 57-pixel button contributes 28 pixels
        // before the 10 dp offset is added.
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(showKeyboard, "translationX", showKeyboard.getWidth() / 2 + ScreenUtil.dip2px(this, 10.0f));
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(showKeyboard, "alpha", 0.40f);
        animatorSet.setDuration(500);
        animatorSet.play(slideAnimator).with(fadeAnimator);
        animatorSet.start();
        handler.removeCallbacks(task);
        handler.postDelayed(task, 1500);
    }

    /**
     * Animates the button back to its resting position and full opacity over 500 ms, replacing
     * animatorSet so onDestroy cancels this one if it is still running.
     */
    private void showFloatButton() {
        animatorSet = new AnimatorSet();
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(showKeyboard, "translationX", 0);
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(showKeyboard, "alpha", 1.0f);
        animatorSet.setDuration(500);
        animatorSet.play(slideAnimator).with(fadeAnimator);
        animatorSet.start();
    }

    /**
     * Cancels the latest animator if it is still running, unregisters the receiver from onCreate
     * and clears the application-level interstitial ad reference.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
            animatorSet = null;
        }

        if (mAddOnChangedReceiver != null) {
            unregisterReceiver(mAddOnChangedReceiver);
        }

        KiwiApplication.setAdmobInterstitialAd(null);
    }

    /**
     * With no stickers, a complete title is reset to edit and the action is hidden; otherwise it
     * is shown. Unlike the tab listener, it does not check which tab is selected.
     */
    @Override
    public void refreshEditState() {
        if (localStickerFragment.getItemCount() == 0) {
            if (actionEdit != null && !getString(R.string.sticker_edit).equals(actionEdit.getTitle().toString())) {
                actionEdit.setTitle(R.string.sticker_edit);
                actionEdit.setIcon(R.drawable.ic_sticker_edit);
            }
            if (actionEdit != null) {
                actionEdit.setVisible(false);
            }
        } else {
            if (actionEdit != null) {
                actionEdit.setVisible(true);
            }
        }
    }

    /**
     * Resets the title to edit first, then lets the sticker fragment undo its own state; the
     * activity goes back only when resumeState returns false.
     */
    @Override
    public void onBackPressed() {
        if (actionEdit != null && !getString(R.string.sticker_edit).equals(actionEdit.getTitle().toString())) {
            actionEdit.setTitle(R.string.sticker_edit);
            actionEdit.setIcon(R.drawable.ic_sticker_edit);
        }
        if (!this.localStickerFragment.resumeState()) {
            super.onBackPressed();
        }
    }
}
