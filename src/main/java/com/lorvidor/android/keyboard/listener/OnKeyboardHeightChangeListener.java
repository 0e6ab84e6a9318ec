/*
 * A one-method callback; a scale of 1 means the default height.
 */
package com.lorvidor.android.keyboard.listener;

/**
 * Told by the keyboard height resizer of the new height, as a scale of the default height.
 */
public interface OnKeyboardHeightChangeListener {

    void onKeyboardHeightChanged(float scale);
}
