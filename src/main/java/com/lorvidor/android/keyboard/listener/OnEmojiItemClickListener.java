/*
 * Callback for emoji style cards, given the card, its position, its status image and the emoji
 * package.
 */
package com.lorvidor.android.keyboard.listener;

import android.view.View;
import android.widget.ImageView;

/**
 * A click on an emoji style card; state 0 selects, 1 is already selected, 2 downloads.
 */
public interface OnEmojiItemClickListener {

    void onEmojiItemClick(View view, int position, ImageView statusView, String emojiPkg, int state);
}
