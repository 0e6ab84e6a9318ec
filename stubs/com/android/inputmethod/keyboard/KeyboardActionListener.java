/*
 * Stand-in for the keyboard engine's KeyboardActionListener: the receiver of key codes. The
 * keyboard service (LatinIME) implements it; view/SpaceGestureDetector sends space-bar swipes
 * through it.
 */
package com.android.inputmethod.keyboard;

/**
 * Only onCodeInput is declared; the engine's interface also has press, release and text callbacks.
 */
public interface KeyboardActionListener {

    /**
     * @param primaryCode the key's code: a Unicode code point, or a negative command code
     * @param x           the key's x in the keyboard view, or -1 when not sent by a key
     * @param y           the key's y in the keyboard view, or -1 when not sent by a key
     * @param isKeyRepeat true when sent by a held key repeating
     */
    void onCodeInput(int primaryCode, int x, int y, boolean isKeyRepeat);
}
