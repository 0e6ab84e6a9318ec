/*
 * Four calls a page makes on its host; isKeyboardShown reports the preview keyboard's current
 * state.
 */
package com.lorvidor.android.keyboard.listener;

/**
 * Implemented by the host activities of the store, sticker and setting pages, which reach it by
 * casting getActivity(): lets a page hide or show the preview keyboard and the floating button.
 */
public interface OnActivityChangeListener {

    void hideKeyboard();

    void showKeyboard();

    void hideFloatButton();

    boolean isKeyboardShown();
}
