/*
 * A one-method callback; a factor of 1 keeps the default size.
 */
package com.lorvidor.android.keyboard.listener;

/**
 * Told by the key text size dialog of the new size factor (0.8 to 1.2).
 */
public interface OnKeyboardTextSizeChangeListener {

    void onTextSizeChanged(float factor);
}
