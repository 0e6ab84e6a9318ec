/*
 * Callback for online sticker lists, given the row view, its position and its StickerPackData.
 */
package com.lorvidor.android.keyboard.listener;

import android.view.View;

import com.lorvidor.android.keyboard.ui.sticker.StickerPackData;

/**
 * A click on an online sticker pack row; from tells which list the row belongs to.
 */
public interface OnStickerItemClickListener {

    void onItemClick(View itemView, int position, StickerPackData data, int from);
}
