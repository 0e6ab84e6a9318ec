/*
 * Builds its QuickTextKey with this app's context for both contexts, so its package is the app's
 * and its resources resolve locally.
 */
package com.lorvidor.android.keyboard.quicktext.emoji;

import android.content.Context;

import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.addons.emoji.QuickTextKey;

/**
 * The "recent" page of the emoji tab, always first. It is a key of this app with no keyboard XML:
 * its emoji come from the history records, through EmojiQuickTextKey.getHistoryEmojiList.
 */
public class HistoryQuickTextKey extends QuickTextKey {
    private static final String HISTORY_KEY_ID = "quick_text_history_key";

    public HistoryQuickTextKey(Context context, QuickKeyHistoryRecords records) {
        // Passes zero for the keyboard XML and the other resource ids, sort order 0 and not
        // sortable; only the name and the tab icon are set.
        super(context, context, HISTORY_KEY_ID, context.getText(R.string.quick_text_history_name), 0, 0, 0, 0,
                R.drawable.ic_quick_text_history, 0, false, "", 0);
    }
}
