/*
 * Checks that the emoji history read back from stored quick-key records is capped at thirty
 * entries, lists the most recent first and holds each emoji once. Records are written through one
 * QuickKeyHistoryRecords over the default shared preferences. They are read through a second
 * instance over the same preferences, so the list comes from what was persisted and not from one
 * object's memory.
 */
package com.lorvidor.android.keyboard.quicktext.emoji;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmojiQuickTextKeyTest {

    /**
     * Character.toChars gives a surrogate pair for these supplementary-plane code points, so each
     * returned string has length two.
     */
    private static String emoji(int codePoint) {
        return new String(Character.toChars(codePoint));
    }

    @Test
    public void historyListsTheLastThirtyEmojiMostRecentFirstOnceEach() {
        Context context = RuntimeEnvironment.getApplication();
        QuickKeyHistoryRecords records = new QuickKeyHistoryRecords(PreferenceManager.getDefaultSharedPreferences(context));
        // 32 emoji sent as the emoji tab stores them, then one of them again.
        for (int codePoint = 0x1f600; codePoint < 0x1f620; codePoint++) {
            records.store(emoji(codePoint), emoji(codePoint), "");
        }
        records.store(emoji(0x1f610), emoji(0x1f610), "");

        List<Emoji> history = EmojiQuickTextKey.getHistoryEmojiList(context,
                new QuickKeyHistoryRecords(PreferenceManager.getDefaultSharedPreferences(context)), context.getPackageName());
        // After 32 stores (0x1f600 to 0x1f61f) and a repeat of 0x1f610, the repeat moves to the
        // front. 0x1f61f down to 0x1f611 fill positions 1 to 15, and 0x1f60f starts at 16. The cut
        // at thirty ends on 0x1f602, so 0x1f600 and 0x1f601 drop out.
        assertEquals(30, history.size());
        assertEquals(emoji(0x1f610), history.get(0).getText().toString());
        assertEquals(emoji(0x1f61f), history.get(1).getText().toString());
        assertEquals(emoji(0x1f611), history.get(15).getText().toString());
        assertEquals(emoji(0x1f60f), history.get(16).getText().toString());
        assertEquals(emoji(0x1f602), history.get(29).getText().toString());
    }
}
