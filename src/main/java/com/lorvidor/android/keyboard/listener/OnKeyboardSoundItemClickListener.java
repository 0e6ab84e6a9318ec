/*
 * Callback for key sound lists, given the sound's name, its list position and the package holding
 * it.
 */
package com.lorvidor.android.keyboard.listener;

/**
 * A click on a key sound item; state is 1 when the item is already selected.
 */
public interface OnKeyboardSoundItemClickListener {

    void onSoundItemClick(String soundName, int state, int position, String soundPackageName);
}
