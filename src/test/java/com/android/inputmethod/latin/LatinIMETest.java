/*
 * Robolectric tests of the keyboard service. One types through the harness's keys and checks the
 * editor's text after a delete. The other changes the system clipboard while the service runs and
 * checks the clipboard history kept in SharedPrefsUtil: text only, newest first, each text once.
 */
package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.text.InputType;

import com.lorvidor.android.keyboard.KeyboardHarness;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LatinIMETest {
    @Test
    public void typedLettersSpaceAndDeleteReachTheEditor() {
        KeyboardHarness keyboard = new KeyboardHarness(InputType.TYPE_CLASS_TEXT, false);
        keyboard.type("hi ");
        assertEquals("hi ", keyboard.editText.getText().toString());
        // Delete removes one character, here the trailing space typed above.
        keyboard.tap(keyboard.find(R.id.engine_key_delete));
        assertEquals("hi", keyboard.editText.getText().toString());
    }

    @Test
    public void eachNewPrimaryClipGoesToTheTopOfTheClipboardHistoryOnce() {
        // Built only so that the keyboard service is running while the clips below are set.
        new KeyboardHarness(InputType.TYPE_CLASS_TEXT, false);
        Application app = RuntimeEnvironment.getApplication();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "a"));
        clipboard.setPrimaryClip(ClipData.newPlainText("", "b"));
        // Setting "a" again moves it back to the top rather than adding a second entry, so the
        // list holds a then b.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "a"));
        // A uri clip carries no plain text, and the expected list shows it adds nothing.
        clipboard.setPrimaryClip(ClipData.newRawUri("", Uri.parse("content://media/1")));
        assertEquals(Arrays.asList("a", "b"), SharedPrefsUtil.getPrefClipboard(app));
    }
}
