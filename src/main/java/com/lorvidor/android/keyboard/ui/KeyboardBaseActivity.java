/*
 * Base activity that tints the status bar on creation and can poll until this keyboard is enabled.
 * When the static shouldCheck flag is set, the next onPause clears it and starts a loop that
 * checks every 200 ms. Once enabled, the activity class is brought back to the front. 500 ms later
 * the input method picker opens if this keyboard is still not the default. onDestroy drops every
 * pending message and callback, which ends the loop.
 */
package com.lorvidor.android.keyboard.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.inputmethod.InputMethodManager;

import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.ui.store.ToolbarBaseFragment;
import com.lorvidor.android.keyboard.utils.SetupSupport;
import com.lorvidor.android.keyboard.utils.StatusBarCompat;
import com.lorvidor.android.keyboard.view.CustomToast;

public class KeyboardBaseActivity extends AppCompatActivity {
    /**
     * Read and cleared in onPause, so setting it once arms polling for a single pause.
     */
    public static boolean shouldCheck;
    public static boolean shouldCheckEnable;

    /**
     * Tells setStatusBarColor whether an earlier tint must be reset before a new one is applied.
     */
    private boolean isStatusBarAdded = false;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                onCheckEnableState(getApplicationContext());
            }
        }
    };

    /**
     * Re-posts itself every 200 ms until onCheckEnableState returns true or the activity is
     * destroyed. There is no retry limit.
     */
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            if (onCheckEnableState(getApplicationContext())) {
                return;
            }
            handler.postDelayed(task, 200);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(ContextCompat.getColor(this, R.color.accent_color));
    }

    /**
     * Every call except the first resets the status bar before tinting it again.
     */
    public void setStatusBarColor(int color) {
        if (isStatusBarAdded) {
            StatusBarCompat.resetStatusBar(this);
        }
        StatusBarCompat.compat(this, color);
        isStatusBarAdded = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (shouldCheck) {
            handler.postDelayed(task, 200);
            shouldCheck = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Once the keyboard is enabled it returns true, after restarting this activity class with
     * CLEAR_TOP and SINGLE_TOP so a running instance is reused and gets onNewIntent.
     */
    private boolean onCheckEnableState(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isEnabled = SetupSupport.isThisKeyboardEnabled(context, imm);
        if (isEnabled) {
            Intent backToForeground = new Intent(this, getClass());
            backToForeground.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(backToForeground);

            // Removes any poll already queued, so the loop also ends when the check came through
            // the message path.
            handler.removeCallbacks(task);
            // Waits 500 ms before checking the default input method. Only if this keyboard is not
            // the default does it open the picker, show the step hint and broadcast
            // KEYBOARD_ENABLE_ACTION.
            handler.postDelayed(() -> {
                boolean isSetAsDefault = SetupSupport.isThisKeyboardSetAsDefaultIME(context, imm);
                if (!isSetAsDefault) {
                    imm.showInputMethodPicker();
                    CustomToast toast = new CustomToast(context);
                    toast.showCustomToast(true, String.format(context.getResources().getString(R.string.step2_text), getString(R.string.keyboard_app_name).toUpperCase()));
                    Intent intent = new Intent(ToolbarBaseFragment.KEYBOARD_ENABLE_ACTION);
                    context.sendBroadcast(intent);
                }
            }, 500);

            return true;
        }

        return false;
    }
}
