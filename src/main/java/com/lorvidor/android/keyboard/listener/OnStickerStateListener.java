/*
 * A one-method callback with no arguments, called on the hosting activity.
 */
package com.lorvidor.android.keyboard.listener;

/**
 * Implemented by the activities hosting the local sticker list: refreshes the edit menu after the
 * list's edit state changes.
 */
public interface OnStickerStateListener {

    void refreshEditState();
}
