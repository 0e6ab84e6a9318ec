/*
 * Callback for font and effect lists, given the item's name and list position.
 */
package com.lorvidor.android.keyboard.listener;

/**
 * A click on a font / effect item; state is 1 when the item is already selected, else 0.
 */
public interface OnFontItemClickListener {

    void onFontItemClick(String fontName, int state, int position);
}
