/*
 * Binds itself to two views of the panel and turns their taps into key codes sent through
 * LatinIME.onCodeInput.
 */
package com.lorvidor.android.keyboard.quicktext;

import android.content.Context;
import android.view.View;

import com.android.inputmethod.latin.LatinIME;
import com.lorvidor.android.keyboard.R;

/**
 * The panel's own keys: close goes back to the letter keys, backspace deletes before the cursor.
 * Both are sent to the keyboard service as key codes.
 */
public class FrameKeyboardViewClickListener implements View.OnClickListener {
    /**
     * Negative, so they cannot be mistaken for a character's code point.
     */
    private static final int CODE_DELETE = -5;
    private static final int CODE_CLOSE_PANELS = -14;
    private final LatinIME mLatinIme;

    public FrameKeyboardViewClickListener(Context context, LatinIME latinIme) {
        mLatinIme = latinIme;
    }

    /**
     * Call once the panel is inflated; rootView must contain both views, or findViewById returns
     * null and this throws.
     */
    public void registerOnViews(View rootView) {
        rootView.findViewById(R.id.quick_keys_popup_close).setOnClickListener(this);
        rootView.findViewById(R.id.quick_keys_popup_backspace).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views other than the two registered ones are ignored.
        if (v.getId() == R.id.quick_keys_popup_close) {
            mLatinIme.onCodeInput(CODE_CLOSE_PANELS, -1, -1, false);
        } else if (v.getId() == R.id.quick_keys_popup_backspace) {
            mLatinIme.onCodeInput(CODE_DELETE, -1, -1, false);
        }
    }
}
