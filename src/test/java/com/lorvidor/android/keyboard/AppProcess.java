package com.lorvidor.android.keyboard;

import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;

import java.lang.reflect.Field;

/**
 * Robolectric gives each test a new application and new preference files but keeps the app's
 * classes loaded; what a new process would start without, a test drops here first.
 */
public final class AppProcess {

    private AppProcess() {
    }

    /** SharedPrefsUtil keeps the first preferences and editor it meets in static fields. */
    public static void start() throws ReflectiveOperationException {
        for (String name : new String[]{"sharedPreferences", "editor"}) {
            Field field = SharedPrefsUtil.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
