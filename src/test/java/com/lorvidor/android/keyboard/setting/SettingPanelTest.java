/*
 * Drives the keyboard's settings panel through a keyboard harness. It covers the grid's toggles
 * and launchers, the theme, emoji-style and cool-font pages, the selection pad with its copy,
 * paste and cut buttons, the clipboard history, and the height resizer and text-size dialog. Each
 * test taps views on the panel, then checks shared preferences, started activity intents, field
 * text or view styling. Small helpers turn outlines, tile label colours and pad taps into plain
 * values for the asserts.
 */
package com.lorvidor.android.keyboard.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.inputmethod.latin.settings.Settings;
import com.lorvidor.android.keyboard.KeyboardHarness;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.ui.setting.LanguageManageActivity;
import com.lorvidor.android.keyboard.ui.setting.SettingTweaksActivity;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.lorvidor.android.keyboard.view.OptionSelectorView;
import com.lorvidor.android.keyboard.view.ResizeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingPanelTest {
    /**
     * This application is used for preferences, resources, started activities and the clipboard.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the labels' real line height
    public void gridTogglesChangeTheKeyboardsPreferencesAndItemsOpenTheirScreens() throws Exception {
        KeyboardHarness keyboard = new KeyboardHarness(InputType.TYPE_CLASS_TEXT, false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The settings key opens the panel page that holds the grid.
        keyboard.tap(keyboard.find(R.id.engine_key_settings));
        // All fifteen items fit on the panel, none cut off at its top or bottom.
        RecyclerView grid = keyboard.findOnPage(R.id.setting_page_content);
        assertEquals(15, grid.getChildCount());
        // No vertical scrolling in either direction proves that all fifteen items fit.
        assertFalse(grid.canScrollVertically(-1) || grid.canScrollVertically(1));
        keyboard.tapSettingItem(R.string.melons_setting_item_vibrate);
        keyboard.tapSettingItem(R.string.melons_setting_item_sound);
        keyboard.tapSettingItem(R.string.melons_setting_item_predictive);
        keyboard.tapSettingItem(R.string.melons_setting_item_correct);
        // Vibration and sound become on, while next-word suggestions and quick fix become off. The
        // latter two are read with a default of true, so only a stored false passes.
        assertTrue(Settings.readVibrationEnabled(prefs, app.getResources()));
        assertTrue(Settings.readKeypressSoundEnabled(prefs, app.getResources()));
        assertFalse(prefs.getBoolean(app.getString(R.string.settings_key_next_word_dictionary_type), true));
        assertFalse(prefs.getBoolean(app.getString(R.string.settings_key_quick_fix), true));

        keyboard.tapSettingItem(R.string.melons_setting_item_setting);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingTweaksActivity.class.getName(), settings.getComponent().getClassName());
        // The default of 0 in getIntExtra makes a missing page extra fail the check for 7.
        assertEquals(7, settings.getIntExtra("SETTING_PAGE", 0));
        keyboard.tapSettingItem(R.string.melons_setting_item_language);
        assertEquals(LanguageManageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        keyboard.tapSettingItem(R.string.melons_setting_item_feedback);
        // Feedback starts an intent that carries an ACTION_SEND intent under EXTRA_INTENT.
        Intent feedback = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, feedback.getAction());

        // The system's side of "switch to the next input method" records the request.
        List<Object> switches = new ArrayList<>();
        // The voice item asks for the next input method through this hidden interface. A dynamic
        // proxy implementing it records each switchToNextInputMethod call.
        Class<?> operations = Class.forName("com.android.internal.inputmethod.IInputMethodPrivilegedOperations");
        Object recorder = Proxy.newProxyInstance(operations.getClassLoader(), new Class<?>[]{operations}, (proxy, method, args) -> {
            if (method.getName().equals("switchToNextInputMethod")) {
                switches.add(args[0]);
                // Completes the second argument with true so that the caller waiting on the result
                // is released. Every method returns null.
                ReflectionHelpers.callInstanceMethod(args[1], "complete", from(Object.class, true));
            }
            return null;
        });
        // Puts the proxy into the service's mPrivOps holder through its set method, so the next
        // switch request reaches the recorder.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(keyboard.ime, "mPrivOps"), "set", from(operations, recorder));
        keyboard.tapSettingItem(R.string.melons_setting_item_voice);
        // One tap on the voice item makes exactly one switch request.
        assertEquals(1, switches.size());
    }

    /**
     * Reads the private mStrokeWidth of the background's constant state. A positive width means
     * the view is outlined, and zero or less means it is not.
     */
    private static int strokeWidth(View view) {
        return ReflectionHelpers.getField(view.getBackground().getConstantState(), "mStrokeWidth");
    }

    @Test
    public void themeEmojiStyleAndCoolFontPagesRestyleTheKeyboard() {
        KeyboardHarness keyboard = new KeyboardHarness(InputType.TYPE_CLASS_TEXT, false);
        keyboard.tap(keyboard.find(R.id.engine_key_settings));
        // The "More" tiles' labels take the panel's content colour, as the grid's labels do.
        int contentColor = ((TextView) keyboard.findOnPage(R.id.setting_name)).getCurrentTextColor();
        keyboard.tapSettingItem(R.string.melons_setting_item_theme);
        RecyclerView themes = keyboard.findOnPage(R.id.setting_page_content);
        KeyboardHarness.waitFor(() -> themes.getAdapter() != null);
        // The enabled theme's card alone is outlined.
        assertTrue(strokeWidth(KeyboardHarness.itemAt(themes, 1).findViewById(R.id.item_rel)) > 0);
        assertTrue(strokeWidth(KeyboardHarness.itemAt(themes, 0).findViewById(R.id.add_image)) <= 0);
        assertEquals(contentColor, moreLabelColour(themes));
        // Tapping the preview at position 5 enables local_theme_blue and paints the board
        // 0xFF1558B0. On reopening, the panel has that colour too, and its new label colour is
        // kept for the emoji page.
        keyboard.tap(KeyboardHarness.itemAt(themes, 5).findViewById(R.id.demo_keyboard_view_image));
        assertEquals("local_theme_blue", KiwiApplication.getKeyboardThemeFactory(app).getEnabledAddOn().getId());
        assertEquals(0xFF1558B0, ((ColorDrawable) keyboard.find(R.id.engine_keyboard_board).getBackground()).getColor());
        keyboard.tap(keyboard.find(R.id.engine_key_settings));
        assertEquals(0xFF1558B0, ((ColorDrawable) keyboard.findOnPage(R.id.setting_page_content).getBackground()).getColor());
        int blueContentColor = ((TextView) keyboard.findOnPage(R.id.setting_name)).getCurrentTextColor();

        // The emoji style kept is gone: the app's own one is offered, and a tap chooses it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("quick_text_enabled_emoji_id", "com.example.gone").apply();
        keyboard.tapSettingItem(R.string.melons_setting_item_emoji);
        RecyclerView emojiStyles = keyboard.findOnPage(R.id.setting_page_content);
        keyboard.tap(KeyboardHarness.itemAt(emojiStyles, 1).findViewById(R.id.item_emoji_preview));
        assertEquals(app.getPackageName(), KiwiApplication.getQuickTextKeyFactory(app).getEnabledAddOnPkg());
        // After the tap, the chosen row shows its check box and an outline, the More tile stays
        // without one, and the tile's label follows the blue theme.
        View chosen = KeyboardHarness.itemAt(emojiStyles, 1);
        assertEquals(View.VISIBLE, chosen.findViewById(R.id.item_emoji_checkbox).getVisibility());
        assertTrue(strokeWidth(chosen.findViewById(R.id.item_emoji_preview)) > 0);
        assertTrue(strokeWidth(KeyboardHarness.itemAt(emojiStyles, 0).findViewById(R.id.add_image)) <= 0);
        assertEquals(blueContentColor, moreLabelColour(emojiStyles));

        keyboard.tap(keyboard.findOnPage(R.id.setting_page_back));
        keyboard.tapSettingItem(R.string.melons_setting_item_cool_font);
        // Position 12 on the cool-font page is used; its displayed sample is read before it is
        // chosen.
        View font = KeyboardHarness.itemAt(keyboard.findOnPage(R.id.setting_page_content), 12);
        String sample = ((TextView) font.findViewById(R.id.item_name)).getText().toString();
        keyboard.tap(font.findViewById(R.id.item_linear_layout_view));
        keyboard.tap(keyboard.find(R.id.engine_key_settings));
        keyboard.type("hello");
        // Typing "hello" with that font must produce exactly the sample text, and the "h" key's
        // label must show the sample's first character.
        assertEquals(sample, keyboard.editText.getText().toString());
        assertEquals(sample.substring(0, 1), ((TextView) keyboard.inputView().findViewWithTag("h")).getText().toString());
    }

    /** The text colour of the "More" tile, first on a theme or emoji page. */
    private static int moreLabelColour(RecyclerView page) {
        // Position 0 on the theme and emoji pages is the More tile; the method returns its label's
        // current text colour.
        return ((TextView) KeyboardHarness.itemAt(page, 0).findViewById(R.id.more_themes_text)).getCurrentTextColor();
    }

    /**
     * Taps the pad halfway across its ring, in the direction (dx, dy), or at its centre.
     */
    private static void tapPad(OptionSelectorView pad, int dx, int dy) {
        // The radius is half the shorter side, and the tap lands 0.66 of it from the centre along
        // (dx, dy). For a 300 by 200 pad with dx -1, the radius is 100, so x = 150 - 66 = 84 and y
        // = 100.
        float radius = Math.min(pad.getWidth(), pad.getHeight()) / 2f;
        float x = pad.getWidth() / 2f + dx * radius * 0.66f;
        float y = pad.getHeight() / 2f + dy * radius * 0.66f;
        long time = SystemClock.uptimeMillis();
        // A down event and an up event 50 ms later at one point form a tap. The idle afterwards
        // lets the queued cursor work run before the caller checks.
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        KeyboardHarness.idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the cursor moves through the laid out text
    public void selectionPadArrowsMoveTheCursorTheWayTheyPoint() {
        KeyboardHarness keyboard = new KeyboardHarness(InputType.TYPE_CLASS_TEXT, false);
        keyboard.type("hello");
        keyboard.tapSettingItem(R.string.melons_setting_item_selector);
        OptionSelectorView pad = keyboard.findOnPage(R.id.option_selector);
        tapPad(pad, -1, 0);
        // From the end of "hello" at 5, left goes to 4, up goes to 0, right goes to 1 and down
        // goes back to 5, because the text is a single line.
        assertEquals(4, keyboard.editText.getSelectionStart());
        tapPad(pad, 0, -1);
        assertEquals(0, keyboard.editText.getSelectionStart());
        tapPad(pad, 1, 0);
        assertEquals(1, keyboard.editText.getSelectionStart());
        tapPad(pad, 0, 1);
        assertEquals(5, keyboard.editText.getSelectionStart());
    }

    private static String text(View clipboardRow) {
        return ((TextView) clipboardRow.findViewById(R.id.item_clipboard_group_content)).getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void selectionPadEditsAndCopiedTextShowsInTheClipboardHistory() {
        KeyboardHarness keyboard = new KeyboardHarness(InputType.TYPE_CLASS_TEXT, false);
        keyboard.type("hello");
        keyboard.tapSettingItem(R.string.melons_setting_item_selector);
        OptionSelectorView pad = keyboard.findOnPage(R.id.option_selector);
        // After the centre tap, two left taps leave "lo" selected. That text is copied before the
        // next centre tap.
        tapPad(pad, 0, 0);
        tapPad(pad, -1, 0);
        tapPad(pad, -1, 0);
        assertEquals("lo", keyboard.ime.getCurrentInputConnection().getSelectedText(0).toString());
        keyboard.tap(keyboard.findOnPage(R.id.ll_copy));
        tapPad(pad, 0, 0);
        // Delete removes "lo", paste restores it from the copy, and select all followed by cut
        // empties the field.
        keyboard.tap(keyboard.findOnPage(R.id.ll_delete));
        assertEquals("hel", keyboard.editText.getText().toString());
        keyboard.tap(keyboard.findOnPage(R.id.ll_paste));
        assertEquals("hello", keyboard.editText.getText().toString());
        keyboard.tap(keyboard.findOnPage(R.id.ll_select_all));
        keyboard.tap(keyboard.findOnPage(R.id.ll_cut));
        assertEquals("", keyboard.editText.getText().toString());

        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("app", "elsewhere"));
        keyboard.tap(keyboard.findOnPage(R.id.setting_page_back));
        keyboard.tapSettingItem(R.string.melons_setting_item_clipboard);
        RecyclerView history = keyboard.findOnPage(R.id.setting_page_content);
        assertEquals("elsewhere", text(KeyboardHarness.itemAt(history, 0)));
        assertEquals("hello", text(KeyboardHarness.itemAt(history, 1)));
        View row = KeyboardHarness.itemAt(history, 2);
        assertEquals("lo", text(row));
        // The row's triangle carries an SRC_IN filter in the dark translucent setting background
        // colour.
        assertEquals(new PorterDuffColorFilter(app.getResources().getColor(R.color.dark_high_translucent_setting_background_color), PorterDuff.Mode.SRC_IN),
                row.findViewById(R.id.item_clipboard_child_triangle).getBackground().getColorFilter());
        // Tapping the parent expands the row. The row is fetched again and its child panel must be
        // visible.
        keyboard.tap(row.findViewById(R.id.item_clipboard_group_parent));
        row = KeyboardHarness.itemAt(history, 2);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_clipboard_child).getVisibility());
        // Paste from the history puts "lo" into the empty field. Share starts an intent wrapping
        // one whose EXTRA_TEXT is the clip.
        keyboard.tap(row.findViewById(R.id.item_paste));
        assertEquals("lo", keyboard.editText.getText().toString());
        keyboard.tap(KeyboardHarness.itemAt(history, 2).findViewById(R.id.item_share));
        Intent shared = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("lo", shared.getStringExtra(Intent.EXTRA_TEXT));
        View delete = KeyboardHarness.itemAt(history, 1).findViewById(R.id.item_delete);
        // Deleting position 1 removes "hello". The stored list keeps the two tip strings after the
        // user's clips.
        keyboard.tap(delete);
        // A second tap as the row leaves deletes nothing more.
        keyboard.tap(delete);
        assertEquals(Arrays.asList("elsewhere", "lo", app.getString(R.string.item_clipboard_tips2), app.getString(R.string.item_clipboard_tips1)),
                SharedPrefsUtil.getPrefClipboard(app));
    }

    @Test
    public void heightResizerAndKeyTextSizeDialogResizeTheKeys() {
        KeyboardHarness keyboard = new KeyboardHarness(InputType.TYPE_CLASS_TEXT, false);
        View frame = keyboard.find(R.id.engine_keyboard_frame);
        int height = frame.getHeight();
        keyboard.tapSettingItem(R.string.melons_setting_item_height);
        ViewGroup panel = keyboard.find(R.id.engine_setting_page_container);
        View resizer = panel.getChildAt(0);
        assertTrue(resizer instanceof ResizeView);
        long time = SystemClock.uptimeMillis();
        float y = resizer.getHeight() / 2f;
        resizer.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Drags up from the resizer's middle by a fifth of the keyboard's height. Lifting the
        // finger removes the resizer from the panel, makes the frame taller and stores a height
        // scale above 1.
        resizer.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 10, y - height / 5f, 0));
        resizer.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 10, y - height / 5f, 0));
        KeyboardHarness.idle();
        assertEquals(0, panel.getChildCount());
        assertTrue(frame.getHeight() > height);
        assertTrue(Settings.readKeyboardHeightScale(PreferenceManager.getDefaultSharedPreferences(app)) > 1f);

        TextView key = keyboard.inputView().findViewWithTag("a");
        float textSize = key.getTextSize();
        keyboard.tapSettingItem(R.string.melons_setting_item_text_size);
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.size_size_seek_bar)).setProgress(40);
        assertEquals(textSize * 1.2f, key.getTextSize(), 0.01f);
        CharSequence theme = KiwiApplication.getKeyboardThemeFactory(app).getEnabledAddOn().getId();
        assertEquals(1.2f, SharedPrefsUtil.getKeyboardTextSize(app, theme, 1f), 0.001f);
    }
}
