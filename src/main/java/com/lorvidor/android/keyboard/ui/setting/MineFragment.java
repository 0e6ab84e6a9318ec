/*
 * Settings screen fragment: it inflates a layout of six settings rows and sends every row's click
 * through one onClick switch. That switch opens a settings activity, the store page or the system
 * user dictionary settings, or clears the cache, and then logs an analytics event for the row.
 * onViewCreated casts the host activity to OnActivityChangeListener and keeps it in a field, so
 * the host must implement that interface or the cast throws. The scroll listener later uses that
 * field to hide the keyboard and the float button whenever the settings list scrolls.
 */
package com.lorvidor.android.keyboard.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.listener.OnActivityChangeListener;
import com.lorvidor.android.keyboard.ui.store.ToolbarBaseFragment;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.DataCleanManager;
import com.lorvidor.android.keyboard.utils.Logger;
import com.lorvidor.android.keyboard.utils.Utils;

public class MineFragment extends ToolbarBaseFragment implements View.OnClickListener {

    private static final String TAG = "MineFragment";

    /**
     * Host activity, set in onViewCreated and null before then; only the scroll callback uses it.
     */
    private OnActivityChangeListener listener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.melons_fragment_mine, container, false);
    }

    @Override
    public void onClick(View v) {
        // A click can arrive while the fragment has no activity; nothing can be started without
        // one, so the click is dropped.
        final FragmentActivity activity = getActivity();
        if (activity == null)
            return;
        switch (v.getId()) {
            case R.id.language_settings:
                // The language, dictionary and tweaks rows are gated by Utils.preClickCheck; when
                // it returns false the click is abandoned before any analytics event is logged,
                // while the rating, about and cache rows are not gated.
                if(!Utils.preClickCheck(getActivity()))
                    return;
                startActivity(new Intent(activity, LanguageManageActivity.class));
                analysis("SettingLanguageClick");
                break;
            case R.id.rating_settings:
                startMarketActivity(getActivity());
                analysis("SettingRatingClick");
                break;
            case R.id.about_settings:
                startActivity(new Intent(activity, KeyboardAboutActivity.class));
                analysis("SettingAboutClick");
                break;
            case R.id.keyboard_dictionary_settings:
                if(!Utils.preClickCheck(getActivity()))
                    return;
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_USER_DICTIONARY_SETTINGS);
                getActivity().startActivity(intent);
                analysis("SettingPersonalDictClick");
                break;
            case R.id.settings:
                if(!Utils.preClickCheck(getActivity()))
                    return;
                // Page 7 travels to SettingTweaksActivity in the SETTING_PAGE extra.
                startSettingTweaksActivity(activity, 7);
                analysis("MimeSettings");
                break;
            case R.id.cache_settings:
                try {
                    // The size is read before clearing so the toast reports what was freed; if
                    // either step throws, the toast falls back to a zero size and the event is
                    // still logged.
                    final String cacheSize = DataCleanManager.getCacheSize(getActivity());
                    DataCleanManager.clearAllCache(getActivity());
                    Toast.makeText(getActivity(), cacheSize + getString(R.string.cache_clean_prompt), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "0 Kb" + getString(R.string.cache_clean_prompt), Toast.LENGTH_SHORT).show();
                }
                analysis("SettingClearCacheClick");
                break;
            default:
                break;
        }
    }


    /**
     * The event is sent only while the fragment is attached, because AnalysisHelper is given the
     * activity as its context.
     */
    private void analysis(String label) {
        if (getActivity() != null) {
            AnalysisHelper.onEvent(getActivity(), label);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Throws ClassCastException if the host activity does not implement
        // OnActivityChangeListener.
        listener = (OnActivityChangeListener) getActivity();
        view.findViewById(R.id.language_settings).setOnClickListener(this);
        view.findViewById(R.id.rating_settings).setOnClickListener(this);
        view.findViewById(R.id.about_settings).setOnClickListener(this);
        view.findViewById(R.id.keyboard_dictionary_settings).setOnClickListener(this);
        view.findViewById(R.id.settings).setOnClickListener(this);
        view.findViewById(R.id.cache_settings).setOnClickListener(this);

        ((NestedScrollView)view.findViewById(R.id.setting_scroll)).setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) ( v, scrollX, scrollY, oldScrollX, oldScrollY)->{
            // Any scroll of the settings list, in either direction, hides the soft keyboard when
            // the host reports it shown, and then hides the float button in every case.
            if (listener.isKeyboardShown()) {
                listener.hideKeyboard();
            }
            listener.hideFloatButton();
        });
    }


    /**
     * Opens SettingTweaksActivity with the requested page index in the SETTING_PAGE extra.
     */
    private void startSettingTweaksActivity(Activity activity, int page) {
        Intent intent = new Intent(activity, SettingTweaksActivity.class);
        intent.putExtra("SETTING_PAGE", page);
        startActivity(intent);
    }

    private void startMarketActivity(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.e(TAG, "Could not launch Store search!", e);
        }
    }

    public void hideSubs() {

    }
}
