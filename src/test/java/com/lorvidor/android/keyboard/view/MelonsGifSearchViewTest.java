/*
 * Runs GIF search end to end against the local content server that ContentServerRule provides. It
 * opens the quick-text pager at its third page, taps the GIF search entry, and types through the
 * keyboard. It then submits the search and taps a result. It checks that typed keys and deletes go
 * to the search field, not the editor, and that an editor taking no images gets the GIF as link
 * text.
 */
package com.lorvidor.android.keyboard.view;

import static com.lorvidor.android.keyboard.KeyboardHarness.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lorvidor.android.keyboard.ContentServerRule;
import com.lorvidor.android.keyboard.KeyboardHarness;
import com.lorvidor.android.keyboard.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MelonsGifSearchViewTest {
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    @Test
    public void typedLettersSearchTheServerAndAResultIsSent() throws Exception {
        // An editor that takes no images: the GIF goes in as its link.
        KeyboardHarness h = new KeyboardHarness(InputType.TYPE_CLASS_TEXT, false);
        h.tap(h.inputView().findViewById(R.id.engine_key_quick_text));
        ((ViewPager) h.inputView().findViewById(R.id.quick_text_keyboards_pager)).setCurrentItem(2, false);
        KeyboardHarness.idle();
        h.tap(find(h.inputView(), View.class, v -> v.getId() == R.id.gif_search));

        View search = h.inputView().findViewById(R.id.engine_gif_search_view);
        EditText field = search.findViewById(R.id.gif_search);
        h.type("wow");
        // This code point lies above U+FFFF, so the field holds it as the surrogate pair in the
        // assertion. The two delete taps that follow bring the field back to wow.
        h.ime.onCodeInput(0x1f600, -1, -1, false);
        assertEquals("wow\ud83d\ude00", field.getText().toString());
        h.tap(h.inputView().findViewById(R.id.engine_key_delete));
        h.tap(h.inputView().findViewById(R.id.engine_key_delete));
        assertEquals("wow", field.getText().toString());
        assertEquals("", h.text());

        h.tap(h.inputView().findViewById(R.id.engine_key_enter));
        // waitFor polls until the progress bar is gone and a result item is on screen, since the
        // search answer only comes after the server replies.
        KeyboardHarness.waitFor(() -> find(search, ProgressBar.class, v -> true) == null
                && find(search, ImageView.class, v -> v.getId() == R.id.flow_item) != null);
        h.tap(find(search, ImageView.class, v -> v.getId() == R.id.flow_item));
        KeyboardHarness.waitFor(() -> !h.text().isEmpty());
        assertTrue(h.text(), h.text().matches("Share Gif: http://127\\.0\\.0\\.1:8765/gif/\\w+\\.gif"));
    }
}
