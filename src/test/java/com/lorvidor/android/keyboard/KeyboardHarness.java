package com.lorvidor.android.keyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ContentInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.Glide;
import com.lorvidor.android.keyboard.server.ContentServer;
import com.lorvidor.android.keyboard.ui.sticker.StickerPack;
import com.lorvidor.android.keyboard.utils.JsonParserUtils;
import com.lorvidor.android.keyboard.utils.StickerUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The keyboard service as Robolectric starts it, its input view under a focused editor of an
 * activity, and input started on that editor; the content server answers on loopback.
 */
public final class KeyboardHarness {
    public final Activity activity;
    public final LatinIME ime;
    public final View inputView;
    /** The editor input was last started on. */
    public EditText editText;
    /** The images the editors took through commitContent. */
    public final List<ContentInfo> received = new ArrayList<>();
    private final LinearLayout root;

    /**
     * @param acceptsImages whether the editor takes GIF and PNG images through commitContent
     */
    public KeyboardHarness(int inputType, boolean acceptsImages) throws Exception {
        startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(root);
        ime = Robolectric.setupService(LatinIME.class);
        inputView = ime.onCreateInputView();
        root.addView(inputView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        startInput(inputType, acceptsImages);
    }

    /** Adds an editor below the others, focuses it and starts input on it. */
    public void startInput(int inputType, boolean acceptsImages) throws Exception {
        editText = new EditText(activity);
        editText.setInputType(inputType);
        if (acceptsImages) {
            editText.setOnReceiveContentListener(new String[]{"image/gif", "image/png"}, (view, payload) -> {
                received.add(payload);
                return null;
            });
        }
        root.addView(editText);
        editText.requestFocus();
        EditorInfo editorInfo = new EditorInfo();
        InputConnection ic = editText.onCreateInputConnection(editorInfo);
        editorInfo.packageName = activity.getPackageName();
        Method doStartInput = InputMethodService.class.getDeclaredMethod("doStartInput",
                InputConnection.class, EditorInfo.class, boolean.class);
        doStartInput.setAccessible(true);
        doStartInput.invoke(ime, ic, editorInfo, false);
        ime.onStartInputView(editorInfo, false);
        idle();
    }

    public String text() {
        return editText.getText().toString();
    }

    /** Taps the key or view. */
    public void tap(View view) {
        view.performClick();
        idle();
    }

    /** Types the letters on the keyboard's letter keys. */
    public void type(String letters) {
        for (char c : letters.toCharArray()) {
            tap(inputView.findViewWithTag(String.valueOf(c)));
        }
    }

    public void close() {
        Glide.tearDown();
        ContentServer.stop();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread's clock run on by millis. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (background work and the server answer). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Finds the first view under root that the test accepts. */
    public static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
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
            if (child.getLeft() == pager.getScrollX()) {
                return child;
            }
        }
        throw new AssertionError("no page shown");
    }

    /**
     * Installs a sticker pack of the content server the way the store's "get" does.
     */
    public static void installPack(int packId) throws Exception {
        URLConnection connection = new URL(
                "http://127.0.0.1:8765/v2/stickerpack/tag/2/type/0?page_size=50&page_num=1").openConnection();
        String body = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        for (StickerPack pack : JsonParserUtils.parseStickerPackList(body)) {
            if (pack.getId() == packId) {
                Context context = RuntimeEnvironment.getApplication();
                StickerUtil.cacheStickerPack(context, pack, null);
                File tabIcon = new File(StickerUtil.getStickerDirectory(context), packId + "/tab_icon.png");
                waitFor(tabIcon::exists);
                return;
            }
        }
        throw new AssertionError("no pack " + packId);
    }

    /** Waits until the editor has taken count images and returns the last one's uri. */
    public String waitForImage(int count) throws InterruptedException {
        waitFor(() -> received.size() == count);
        ContentInfo image = received.get(count - 1);
        if (!image.getClip().getDescription().hasMimeType("image/gif")) {
            throw new AssertionError("not a GIF: " + image.getClip().getDescription());
        }
        return image.getClip().getItemAt(0).getUri().toString();
    }

    /**
     * Starts the content server on its port. Another run may hold the port for a while; when it
     * keeps it, its server, which answers the same, is used.
     */
    private static void startServer() throws Exception {
        for (long end = System.currentTimeMillis() + 60000; ; ) {
            try {
                ContentServer.start(8765);
                return;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    new Socket("127.0.0.1", 8765).close();
                    return;
                }
                Thread.sleep(200);
            }
        }
    }
}
