/*
 * Callback for the locked pack dialog; both buttons hand back the StickerPack the dialog was
 * showing.
 */
package com.lorvidor.android.keyboard.listener;

import com.lorvidor.android.keyboard.ui.sticker.StickerPack;

/**
 * The buttons of the locked sticker pack dialog: buy, or unlock for free.
 */
public interface OnStickerDialogListener {

    void onStickerBuyListener(StickerPack stickerPack);

    void onStickerFreeUnlockListener(StickerPack stickerPack);
}
