/*
 * Test driver for the keyboard. It builds a plain activity whose content is a vertical
 * LinearLayout, sets up LatinIME, gives the service's window a token, starts input on a new
 * focused editor and shows the keyboard window. Tests then work on the current input view with
 * find, tap and type. Each tap drains the main looper, so results are visible at once. Images that
 * editors take through commitContent collect in received, which waitForImage polls. The static
 * helpers wait on looper and background work and search view trees; the other test classes use
 * them as well.
 */
package com.lorvidor.android.keyboard;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.inputmethodservice.InputMethodService;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ContentInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.latin.LatinIME;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The keyboard service as Robolectric starts it, its window shown, with input started on a focused
 * editor of an activity.
 */
public final class KeyboardHarness {
    public final LatinIME ime;
    /** The editor input was last started on. */
    public EditText editText;
    /** The images the editors took through commitContent. */
    public final List<ContentInfo> received = new ArrayList<>();
    private final Activity activity;
    private final LinearLayout root;

    /**
     * @param acceptsImages whether the editor takes GIF and PNG images through commitContent
     */
    public KeyboardHarness(int inputType, boolean acceptsImages) {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(root);
        ime = Robolectric.setupService(LatinIME.class);
        // Gives the service's window a fresh Binder token, so it has one before showWindow below.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(ime, "mWindow"), "setToken",
                from(IBinder.class, new Binder()));
        // Input is started before the window is shown, so the keyboard is first shown for this
        // editor.
        startInput(inputType, acceptsImages);
        ime.showWindow(true);
        // The editor's window keeps the focus, as with a keyboard shown for it.
        controller.windowFocusChanged(true);
        idle();
    }

    /** Adds an editor below the others, focuses it and starts input on it. */
    public void startInput(int inputType, boolean acceptsImages) {
        editText = new EditText(activity);
        editText.setInputType(inputType);
        if (acceptsImages) {
            // Only GIF and PNG payloads reach the listener. Returning null tells the framework the
            // whole payload was consumed.
            editText.setOnReceiveContentListener(new String[]{"image/gif", "image/png"}, (view, payload) -> {
                received.add(payload);
                return null;
            });
        }
        // Each call adds one more editor; earlier ones stay in the layout but lose focus.
        root.addView(editText);
        editText.requestFocus();
        EditorInfo editorInfo = new EditorInfo();
        InputConnection ic = editText.onCreateInputConnection(editorInfo);
        // Set by hand after the connection is created, so the service sees the activity's package
        // as the editor's app.
        editorInfo.packageName = activity.getPackageName();
        // Calls InputMethodService's own doStartInput with restarting false, as the framework
        // would when a new editor gets focus.
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
                from(InputConnection.class, ic), from(EditorInfo.class, editorInfo), from(boolean.class, false));
        idle();
    }

    /** The input view the keyboard shows now. */
    public View inputView() {
        return KeyboardSwitcher.getInstance().getInputView();
    }

    public String text() {
        return editText.getText().toString();
    }

    /** Taps the key or view. */
    public void tap(View view) {
        view.performClick();
        idle();
    }

    /** Types the letters and spaces on the keyboard's keys. */
    public void type(String text) {
        for (char c : text.toCharArray()) {
            // A letter key is found by a tag equal to its character, and space by its id. A
            // character with no key gives null, and tap then throws.
            tap(c == ' ' ? find(R.id.engine_key_space) : inputView().findViewWithTag(String.valueOf(c)));
        }
    }

    public <T extends View> T find(int id) {
        return inputView().findViewById(id);
    }

    /**
     * @return the view of that id on the settings panel's page on top
     */
    public <T extends View> T findOnPage(int id) {
        ViewGroup panel = find(R.id.engine_setting_page_container);
        // The last child is the page pushed most recently, which is the one on top.
        return panel.getChildAt(panel.getChildCount() - 1).findViewById(id);
    }

    /**
     * Opens the settings panel, when closed, and taps its grid item of that name.
     */
    public void tapSettingItem(int nameRes) {
        ViewGroup panel = find(R.id.engine_setting_page_container);
        // An empty container means the panel is closed, and the settings key opens it.
        if (panel.getChildCount() == 0) {
            tap(find(R.id.engine_key_settings));
        }
        // The grid lives on the panel's first page. itemAt scrolls each row into view, because
        // only bound rows have views to compare.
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

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread's clock run on by millis. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (background work and the server answer). */
    public static void waitFor(BooleanSupplier condition) {
        // A 30-second real-time deadline. Each round first runs pending main-thread work, then
        // checks, then sleeps 20 ms so background threads can progress.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Finds the first view under root that the test accepts. */
    public static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
        // Depth-first, root before its children. Only shown views of the type that pass the test
        // match, so hidden pages and gone views are skipped.
        if (type.isInstance(root) && root.isShown() && test.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The page a pager shows. */
    public static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // The shown page is the child whose left edge equals the scroll offset: with 360-pixel
            // pages at item 1, scrollX is 360 and the child at left 360 is returned.
            if (child.getLeft() == pager.getScrollX()) {
                return child;
            }
        }
        throw new AssertionError("no page shown");
    }

    /**
     * @return the row at that position of the list, scrolled into view
     */
    public static View itemAt(RecyclerView list, int position) {
        // Scrolling and then idling lets the list lay out and bind the row. Before that,
        // findViewHolderForAdapterPosition can return null.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits until the editor has taken count images and returns the last one's uri. */
    public String waitForImage(int count) {
        // count is 1-based and must equal the total received, so waitForImage(2) waits for exactly
        // two images and checks the second.
        waitFor(() -> received.size() == count);
        ContentInfo image = received.get(count - 1);
        // The clip's description must list image/gif.
        if (!image.getClip().getDescription().hasMimeType("image/gif")) {
            throw new AssertionError("not a GIF: " + image.getClip().getDescription());
        }
        return image.getClip().getItemAt(0).getUri().toString();
    }
}
