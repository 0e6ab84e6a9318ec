/*
 * Callback for the settings pages; onItemClick gets the running LatinIME along with the tapped
 * item's id.
 */
package com.lorvidor.android.keyboard.listener;

import com.android.inputmethod.latin.LatinIME;

/**
 * Actions of the in-keyboard settings pages: back from a secondary page, or a tap on a grid item.
 */
public interface SettingPageActionListener {

    void onBackClick();

    void onItemClick(LatinIME latinIME, int id);
}
