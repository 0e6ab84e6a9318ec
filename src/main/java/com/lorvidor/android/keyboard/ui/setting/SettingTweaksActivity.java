/*
 * Hosts one settings screen chosen by the integer SETTING_PAGE extra. onCreate reads the page and
 * sets up the toolbar, then createRootFragmentInstance maps the page to a preference fragment
 * placed into main_ui_content. A show-keyboard button raises the soft keyboard over whatever view
 * has focus and logs an analytics event for pages 5 and 6. The custom input styles preference
 * opens another instance of this activity on page 12.
 */
package com.lorvidor.android.keyboard.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v4.app.Fragment;
import android.support.v4.preference.PreferenceFragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.inputmethod.latin.settings.AdvancedSettingsFragment;
import com.android.inputmethod.latin.settings.AppearanceSettingsFragment;
import com.android.inputmethod.latin.settings.CorrectionSettingsFragment;
import com.android.inputmethod.latin.settings.CustomInputStyleSettingsFragment;
import com.android.inputmethod.latin.settings.GestureSettingsFragment;
import com.android.inputmethod.latin.settings.PreferencesSettingsFragment;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.ui.KeyboardBaseActivity;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.Utils;

public class SettingTweaksActivity extends KeyboardBaseActivity implements PreferenceFragment.OnPreferenceStartFragmentCallback {
    private InputMethodManager mInputMethodManager;
    /**
     * Read once in onCreate; a missing key reads as 0 and so falls to the default SettingsFragment
     * page.
     */
    private int settingPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.melons_keyboard_setting_tweaks);

        Toolbar toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.melons_settings);
        }

        //handle toolbar navigation click
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        //get setting page flag
        settingPage = getIntent().getExtras().getInt("SETTING_PAGE");
        // Returns early when Utils.preClickCheck rejects the click; the input manager is fetched
        // lazily on first use.
        findViewById(R.id.show_keyboard).setOnClickListener(v -> {
            if (!Utils.preClickCheck(this)) return;
            if (mInputMethodManager == null) {
                mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            View view = getCurrentFocus();
            if (view != null) {
                // Nothing is shown when no view has focus.
                mInputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            }
            if (settingPage == 5) {
                AnalysisHelper.onEvent(this, "ShowKeyboardDisplay");
            } else if (settingPage == 6) {
                AnalysisHelper.onEvent(this, "ShowKeyboardEffect");
            }

        });
        // Runs after settingPage is set and after setContentView, because
        // createRootFragmentInstance reads the page and looks up the show_keyboard view.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(getContainerId(), createRootFragmentInstance())
                .commit();
    }

    protected Fragment createRootFragmentInstance() {

        // Pages 7 and 11 also change the toolbar title; page 10 and any unlisted value hide the
        // show-keyboard button. E.g. page 6 from the sounds screen has no case, so it gets
        // SettingsFragment with the button hidden.
        switch (settingPage) {
            case 7:
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setTitle(R.string.melons_keyboard);
                }
                return new PreferencesSettingsFragment();
            case 8:
                return new AppearanceSettingsFragment();
            case 9:
                return new GestureSettingsFragment();
            case 10:
                findViewById(R.id.show_keyboard).setVisibility(View.GONE);
                return new CorrectionSettingsFragment();
            case 11:
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setTitle(R.string.settings_screen_advanced);
                }
                return new AdvancedSettingsFragment();
            case 12:
                return new CustomInputStyleSettingsFragment();
            default:
                findViewById(R.id.show_keyboard).setVisibility(View.GONE);
                return new SettingsFragment();
        }
    }

    @Override
    public void setTitle(final CharSequence title) {
        // Sends titles to the support toolbar; without one the call does nothing.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void onBackPressed() {

        //If the user press the back key is in the first page of setting close the activity
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment preferenceFragment, Preference preference) {
        // Only this key starts a new screen, page 12; the method returns false for every
        // preference.
        if ("custom_input_styles".equals(preference.getKey())) {
            startSettingTweaksActivity(this, 12);
        }
        return false;
    }

    /**
     * start a setting activity showing the given page
     *
     * @param activity    - the activity used to build the intent
     * @param settingPage - setting page
     */
    private void startSettingTweaksActivity(Activity activity, int settingPage) {
        // Each call starts a new instance of this activity rather than swapping fragments in
        // place.
        Intent intent = new Intent(activity, SettingTweaksActivity.class);
        intent.putExtra("SETTING_PAGE", settingPage);
        startActivity(intent);
    }

    private int getContainerId() {
        return R.id.main_ui_content;
    }
}
