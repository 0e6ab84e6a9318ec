/*
 * Stand-in for the keyboard engine's KeyboardSwitcher: holds the live input view of the keyboard
 * service, which search/StickerSearchManager anchors the sticker pop-up on.
 */
package com.android.inputmethod.keyboard;

import android.view.View;

public class KeyboardSwitcher {
    private static final KeyboardSwitcher sInstance = new KeyboardSwitcher();

    private View mInputView;

    private KeyboardSwitcher() {
    }

    public static KeyboardSwitcher getInstance() {
        return sInstance;
    }

    /**
     * Set by LatinIME when it creates its input view, and cleared when the service ends.
     */
    public void setInputView(View inputView) {
        mInputView = inputView;
    }

    /**
     * @return the input view, or null while the keyboard service has none
     */
    public View getInputView() {
        return mInputView;
    }
}
