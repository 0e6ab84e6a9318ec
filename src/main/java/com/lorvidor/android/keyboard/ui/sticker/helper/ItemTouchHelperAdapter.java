/*
 * Contract for receiving drag moves and swipe dismissals by adapter position.
 */
package com.lorvidor.android.keyboard.ui.sticker.helper;

public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
