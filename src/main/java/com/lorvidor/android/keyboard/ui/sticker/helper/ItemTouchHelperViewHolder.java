/*
 * Hooks letting a row restyle itself while picked up and after release.
 */
package com.lorvidor.android.keyboard.ui.sticker.helper;

public interface ItemTouchHelperViewHolder {
    void onItemSelected();

    void onItemClear();
}
