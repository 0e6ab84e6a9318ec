// Stand-in for the support-v4 PreferenceFragment library: a support Fragment that shows a
// PreferenceScreen in a ListView, with values kept in the default SharedPreferences. The platform's
// PreferenceManager does the inflating, binding and storing; its constructor and the calls that
// tie it to a screen are not public API, so they are reached by reflection.
package android.support.v4.preference;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Unlike the library's fragment, this one passes no activity results to the manager and saves no
 * preference state across recreation.
 */
public abstract class PreferenceFragment extends Fragment {
    /** First request code the manager hands to preferences that start activities for a result. */
    private static final int FIRST_REQUEST_CODE = 100;
    private static final String TREE_CLICK_LISTENER =
            "android.preference.PreferenceManager$OnPreferenceTreeClickListener";

    private PreferenceManager mPreferenceManager;
    private PreferenceScreen mPreferenceScreen;
    private ListView mList;

    /**
     * The hosting activity implements this to be told of a click on a preference that names a
     * fragment (android:fragment).
     */
    public interface OnPreferenceStartFragmentCallback {
        boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferenceManager = newPreferenceManager(getActivity());
        setOnPreferenceTreeClickListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is built in code, with only the list id and no empty view; the library's
        // fragment inflates a layout resource for it.
        ListView list = new ListView(inflater.getContext());
        list.setId(android.R.id.list);
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mList = (ListView) view.findViewById(android.R.id.list);
        bindPreferences();
    }

    @Override
    public void onStop() {
        super.onStop();
        invokeManager("dispatchActivityStop", new Class<?>[0]);
    }

    @Override
    public void onDestroyView() {
        mList = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialogs of nested screens and tells the preferences that listen.
        invokeManager("dispatchActivityDestroy", new Class<?>[0]);
    }

    public PreferenceManager getPreferenceManager() {
        return mPreferenceManager;
    }

    public PreferenceScreen getPreferenceScreen() {
        return mPreferenceScreen;
    }

    public void setPreferenceScreen(PreferenceScreen preferenceScreen) {
        // The boolean result of setPreferences is ignored, and the screen is rebound even when
        // unchanged. The library rebinds only when the call reports a change, and does so through
        // a posted message.
        invokeManager("setPreferences", new Class<?>[]{PreferenceScreen.class}, preferenceScreen);
        mPreferenceScreen = preferenceScreen;
        bindPreferences();
    }

    /**
     * Inflates the preferences of an XML resource into the current screen (a new one if there is
     * none yet) and shows them.
     */
    public void addPreferencesFromResource(int preferencesResId) {
        PreferenceScreen screen = (PreferenceScreen) invokeManager("inflateFromResource",
                new Class<?>[]{Context.class, int.class, PreferenceScreen.class},
                getActivity(), preferencesResId, mPreferenceScreen);
        setPreferenceScreen(screen);
    }

    public Preference findPreference(CharSequence key) {
        return mPreferenceScreen == null ? null : mPreferenceScreen.findPreference(key);
    }

    /**
     * Called for a click on any preference of the screen. A preference that names a fragment goes
     * to the activity's OnPreferenceStartFragmentCallback. Returns whether the click was handled.
     */
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference.getFragment() != null && getActivity() instanceof OnPreferenceStartFragmentCallback) {
            return ((OnPreferenceStartFragmentCallback) getActivity()).onPreferenceStartFragment(this, preference);
        }
        return false;
    }

    private void bindPreferences() {
        if (mPreferenceScreen != null && mList != null) {
            mPreferenceScreen.bind(mList);
        }
    }

    private static PreferenceManager newPreferenceManager(Activity activity) {
        try {
            Constructor<PreferenceManager> constructor =
                    PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            constructor.setAccessible(true);
            return constructor.newInstance(activity, FIRST_REQUEST_CODE);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create a PreferenceManager", e);
        }
    }

    /**
     * The manager tells its tree-click listener of every click; this one hands it to
     * onPreferenceTreeClick.
     */
    private void setOnPreferenceTreeClickListener() {
        Class<?> listenerClass;
        try {
            listenerClass = Class.forName(TREE_CLICK_LISTENER);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Cannot listen to preference clicks", e);
        }
        Object listener = Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class<?>[]{listenerClass},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "onPreferenceTreeClick":
                            return onPreferenceTreeClick((PreferenceScreen) args[0], (Preference) args[1]);
                        case "equals":
                            return proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        default:
                            return "OnPreferenceTreeClickListener of " + PreferenceFragment.this;
                    }
                });
        invokeManager("setOnPreferenceTreeClickListener", new Class<?>[]{listenerClass}, listener);
    }

    private Object invokeManager(String name, Class<?>[] parameterTypes, Object... args) {
        try {
            Method method = PreferenceManager.class.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return method.invoke(mPreferenceManager, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot call PreferenceManager." + name, e);
        }
    }
}
