/*
 * Base for store fragments that have a toolbar and a banner asking the user to activate this
 * keyboard. It installs the toolbar as the activity's support action bar, measures its height, and
 * shows the banner whenever the keyboard is not the default input method. Tapping the banner opens
 * either the system input settings or the input-method picker. The KEYBOARD_ENABLE_ACTION
 * broadcast then starts a check every 500 ms that hides the banner once the keyboard becomes
 * default. The receiver is registered from onCreate until onDestroy.
 */
package com.lorvidor.android.keyboard.ui.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.ui.BaseFragment;
import com.lorvidor.android.keyboard.ui.KeyboardBaseActivity;
import com.lorvidor.android.keyboard.utils.PurchaseUtil;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.SetupSupport;
import com.lorvidor.android.keyboard.view.CustomToast;

public abstract class ToolbarBaseFragment extends BaseFragment{
    protected Toolbar mToolbar;
    /**
     * Loaded from the app's assets each time an instance is created, so the font file must be
     * present.
     */
    protected Typeface mTf = Typeface.createFromAsset(KiwiApplication.getContext().getAssets(), 
            "cfonts/app_fonts/Montserrat-Regular.ttf");
    protected int mFrom = 0;
    private AppBarLayout mAppBarLayout;
    private int mToolBarHeight;
    /**
     * Sent when the banner is tapped and received by every instance whose receiver is registered.
     */
    public static String KEYBOARD_ENABLE_ACTION = "keyboard.enable.action";
    private TextView mActivateBanner;

    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips the broadcast when the fragment is detached or its toolbar was never set up.
            if (getActivity() == null || mToolbar == null) {
                return;
            }
            // Starts the enableTask check loop half a second later on the toolbar's handler.
            mToolbar.postDelayed(enableTask, 500);
        }
    };

    private Runnable enableTask = new Runnable() {
        @Override
        public void run() {
            if (getActivity() == null) {
                return;
            }
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Repeats every 500 ms until this keyboard is the default input method, or until the
            // fragment loses its activity or toolbar; each broadcast can start another such loop.
            if (SetupSupport.isThisKeyboardSetAsDefaultIME(getActivity(), imm)) {
                mActivateBanner.setVisibility(View.GONE);
            } else {
                if (getActivity() == null || mToolbar == null) {
                    return;
                }
                mToolbar.postDelayed(enableTask, 500);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Registered with the activity, so onDestroy must unregister through the same activity.
        getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter(KEYBOARD_ENABLE_ACTION));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view must contain the app_bar, toolbar_main and activate_banner ids, because these
        // lookups are used without null checks.
        initToolBar(view);
        mActivateBanner = view.findViewById(R.id.activate_banner);
        mActivateBanner.setText(String.format(getString(R.string.active_keyboard_msg),
                getString(R.string.keyboard_app_name)));
        final Context context = getActivity();
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mActivateBanner.setOnClickListener(v -> {
            // If the keyboard is not yet enabled, opens the system input-method settings and sets
            // KeyboardBaseActivity.shouldCheck. If it is enabled but not the default, broadcasts
            // to start the check loop and opens the picker.
            if (!SetupSupport.isThisKeyboardEnabled(context, imm)) {
                KeyboardBaseActivity.shouldCheck = true;
                Intent intent = new Intent(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(intent);
                CustomToast toast = new CustomToast(context);
                toast.showCustomToast(false, String.format(context.getResources().getString(R.string.step1_text),
                        context.getString(R.string.keyboard_app_name).toUpperCase()));

            } else {
                getActivity().sendBroadcast(new Intent(KEYBOARD_ENABLE_ACTION));
                imm.showInputMethodPicker();
                CustomToast toast = new CustomToast(context);
                toast.showCustomToast(true, String.format(context.getResources().getString(R.string.step2_text),
                        context.getString(R.string.keyboard_app_name).toUpperCase()));
                context.sendBroadcast(new Intent(KEYBOARD_ENABLE_ACTION));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Recomputed on every resume, because the input method may have been changed in system
        // settings while the fragment was away.
        if (SetupSupport.isThisKeyboardSetAsDefaultIME(getActivity(), imm)) {
            mActivateBanner.setVisibility(View.GONE);
        } else {
            mActivateBanner.setVisibility(View.VISIBLE);
        }
    }

    public void setToolbar() {
        if (mToolbar != null && getActivity() != null) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            activity.setSupportActionBar(mToolbar);
        }
    }

    private void initToolBar(View view) {
        mAppBarLayout = view.findViewById(R.id.app_bar);
        mToolbar = view.findViewById(R.id.toolbar_main);
        mToolbar.setTitle(null);
        mToolbar.setTitleTextColor(Color.WHITE);
        mToolbar.setLogo(PurchaseUtil.isSubscribed(KiwiApplication.getContext())
                ? R.drawable.ic_keyboard_logo_vip : R.drawable.ic_keyboard_logo);

        // Unspecified specs measure the toolbar at its natural size before any layout pass.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        mToolbar.measure(w, h);
        // The measured height can be 0, which getToolBarHeight replaces.
        mToolBarHeight = mToolbar.getMeasuredHeight();
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(mToolbar);
    }

    public void setAppBarExpanded(boolean expand) {
        if (mAppBarLayout == null) {
            return;
        }
        // Animates the collapse or expansion; does nothing before the view has been set up.
        mAppBarLayout.setExpanded(expand, true);
    }

    public int getToolBarHeight() {
        // Falls back to 56dp, converted to pixels, when the measured height is 0.
        return mToolBarHeight == 0 ? ScreenUtil.dip2px(KiwiApplication.getContext(), 56): mToolBarHeight;
    }
}
