package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;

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
        KeyboardServiceHarness keyboard = KeyboardServiceHarness.start();
        keyboard.type("hi ");
        assertEquals("hi ", keyboard.editor.getText().toString());
        keyboard.tap(keyboard.find(R.id.engine_key_delete));
        assertEquals("hi", keyboard.editor.getText().toString());
    }

    @Test
    public void eachNewPrimaryClipGoesToTheTopOfTheClipboardHistoryOnce() {
        KeyboardServiceHarness.start();
        Application app = RuntimeEnvironment.getApplication();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "a"));
        clipboard.setPrimaryClip(ClipData.newPlainText("", "b"));
        clipboard.setPrimaryClip(ClipData.newPlainText("", "a"));
        clipboard.setPrimaryClip(ClipData.newRawUri("", Uri.parse("content://media/1")));
        assertEquals(Arrays.asList("a", "b"), SharedPrefsUtil.getPrefClipboard(app));
    }
}
