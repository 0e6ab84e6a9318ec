/*
 * Callback for the installed sticker list: a click gets the row, its position and its
 * StickerAddOn, and a long click gets no arguments.
 */
package com.lorvidor.android.keyboard.listener;

import android.view.View;

import com.lorvidor.android.keyboard.ui.sticker.StickerAddOn;

/**
 * Clicks on an installed sticker pack row.
 */
public interface OnStickerAddonClickListener {

    void onItemClick(View view, int position, StickerAddOn stickerAddOn);

    void onItemLongClick();
}
