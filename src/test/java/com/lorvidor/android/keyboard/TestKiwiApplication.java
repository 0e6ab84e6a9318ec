package com.lorvidor.android.keyboard;

import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;

import org.robolectric.util.ReflectionHelpers;

/**
 * KiwiApplication as each test starts it (robolectric.properties). Robolectric gives each test a
 * new application and new preference files but keeps the app's classes loaded; what a new process
 * would start without is dropped first: SharedPrefsUtil keeps the first preferences and editor it
 * meets in static fields.
 */
public class TestKiwiApplication extends KiwiApplication {

    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(SharedPrefsUtil.class, "sharedPreferences", null);
        ReflectionHelpers.setStaticField(SharedPrefsUtil.class, "editor", null);
        isInSearchMode = false;
        super.onCreate();
    }
}
