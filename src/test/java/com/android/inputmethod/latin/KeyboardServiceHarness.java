package com.android.inputmethod.latin;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.inputmethodservice.InputMethodService;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import com.android.inputmethod.keyboard.KeyboardSwitcher;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * The keyboard service as Robolectric starts it, its window shown, with an input connection to a
 * focused editor in an activity.
 */
public final class KeyboardServiceHarness {
    public final EditText editor;
    public final LatinIME ime;

    private KeyboardServiceHarness(EditText editor, LatinIME ime) {
        this.editor = editor;
        this.ime = ime;
    }

    public static KeyboardServiceHarness start() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        EditText editor = new EditText(activity);
        activity.setContentView(editor);
        editor.requestFocus();
        EditorInfo editorInfo = new EditorInfo();
        InputConnection inputConnection = editor.onCreateInputConnection(editorInfo);
        LatinIME ime = Robolectric.setupService(LatinIME.class);
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(ime, "mWindow"), "setToken",
                from(IBinder.class, new Binder()));
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
                from(InputConnection.class, inputConnection), from(EditorInfo.class, editorInfo), from(boolean.class, false));
        ime.showWindow(true);
        // The editor's window keeps the focus, as with a keyboard shown for it.
        controller.windowFocusChanged(true);
        idle();
        return new KeyboardServiceHarness(editor, ime);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, for work that ends on another thread.
     */
    public static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            idle();
            SystemClock.sleep(20);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /**
     * @return the row at that position of the list, scrolled into view
     */
    public static View itemAt(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public View inputView() {
        return KeyboardSwitcher.getInstance().getInputView();
    }

    public <T extends View> T find(int id) {
        return inputView().findViewById(id);
    }

    /**
     * @return the view of that id on the settings panel's page on top
     */
    public <T extends View> T findOnPage(int id) {
        ViewGroup panel = find(R.id.engine_setting_page_container);
        return panel.getChildAt(panel.getChildCount() - 1).findViewById(id);
    }

    public void tap(View view) {
        view.performClick();
        idle();
    }

    /**
     * Taps the keys of letters and spaces.
     */
    public void type(String text) {
        for (char c : text.toCharArray()) {
            tap(c == ' ' ? find(R.id.engine_key_space) : inputView().findViewWithTag(String.valueOf(c)));
        }
    }

    /**
     * Opens the settings panel, when closed, and taps its grid item of that name.
     */
    public void tapSettingItem(int nameRes) {
        ViewGroup panel = find(R.id.engine_setting_page_container);
        if (panel.getChildCount() == 0) {
            tap(find(R.id.engine_key_settings));
        }
        RecyclerView grid = panel.getChildAt(0).findViewById(R.id.setting_page_content);
        String name = ime.getString(nameRes);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View item = itemAt(grid, i);
            if (name.contentEquals(((TextView) item.findViewById(R.id.setting_name)).getText())) {
                tap(item);
                return;
            }
        }
        throw new AssertionError("no setting item " + name);
    }
}
