/*
 * Static helpers for the store and downloads-manager tests, all working on the Robolectric
 * application. They point the app's HTTP client at a failing server path, enable and choose this
 * keyboard, and build and install add-on packages with aapt. They also run the main looper until a
 * condition holds, open the main screen on a given store page and find child fragments of a class.
 * Tests call setUpDevice and installPlugin before opening screens that list keyboards and add-ons,
 * and idleUntil after any step that waits on the network.
 */
package com.lorvidor.android.keyboard.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageParser;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;

import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.SystemSettings;
import com.lorvidor.android.keyboard.ui.store.StoreFragment;
import com.lorvidor.android.keyboard.utils.HttpRequestUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The host's part for the store and downloads-manager tests: the content server's errors, this keyboard
 * chosen in the system settings, add-on packages installed, and the main looper run until the
 * network has answered.
 */
public final class StoreTestHost {
    private StoreTestHost() {
    }

    /**
     * While fail is true the app's requests go to a path of the server where every answer is an
     * error (or, with no server up, find none).
     */
    public static void failServerRequests(boolean fail) {
        // Replaces the static Retrofit field by reflection. With fail false the field is set back
        // to null; with fail true it gets a client whose base URL has "missing/" appended. The
        // scalars converter lets answers be read as plain strings.
        ReflectionHelpers.setStaticField(HttpRequestUtils.class, "sRetrofit", !fail ? null : new Retrofit.Builder()
                .baseUrl(RuntimeEnvironment.getApplication().getString(R.string.server_base_url) + "missing/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build());
    }

    /**
     * This keyboard enabled and chosen as the current input method, as the user does in the system
     * settings.
     */
    public static void setUpDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SystemSettings.chooseKeyboard(app, SystemSettings.enableKeyboard(app));
    }

    /**
     * Whether a screen asked the input method to show the keyboard.
     */
    public static boolean keyboardShown() {
        Application app = RuntimeEnvironment.getApplication();
        // Reads the shadow input method manager's soft-input flag, which follows the last show or
        // hide request.
        return shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible();
    }

    /**
     * Builds the add-on package under src/test/plugins/name with aapt, installs it as the system
     * would and tells the app, as a package-added broadcast does. Returns its package name.
     */
    public static String installPlugin(String name) throws Exception {
        File dir = new File("src/test/plugins/" + name);
        File apk = new File("target/plugins/" + name + ".apk");
        // aapt needs the output directory to exist; mkdirs leaves an existing one alone.
        apk.getParentFile().mkdirs();
        // -f overwrites an earlier build, -M and -S give the manifest and resources, and -I links
        // against framework resources at a fixed host path. inheritIO puts aapt's output in the
        // test log.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", new File(dir, "AndroidManifest.xml").getPath(),
                "-S", new File(dir, "res").getPath(), "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-F", apk.getPath()).inheritIO().start();
        // A non-zero exit code fails the test with the plugin name in the message.
        assertTrue("aapt " + name, aapt.waitFor() == 0);
        PackageParser.Package pkg = new PackageParser().parsePackage(apk, 0);
        // Both source paths point at the built file so the package manager and
        // createPackageContext can open its resources.
        pkg.applicationInfo.sourceDir = pkg.applicationInfo.publicSourceDir = apk.getAbsolutePath();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).addPackageInternal(pkg);
        // Registers the package's resources with the shadow package manager so lookups by package
        // name resolve to them.
        ShadowPackageManager.resources.put(pkg.packageName,
                app.createPackageContext(pkg.packageName, 0).getResources());
        ((KiwiApplication) app).onPackageChanged(
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg.packageName)));
        return pkg.packageName;
    }

    /**
     * Runs the main looper, where network answers and image loads arrive, and its clock until the
     * condition holds.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 20 seconds of wall time. Each round checks the condition, fails once the
        // deadline has passed, advances the main looper's clock by 10 ms and sleeps 20 ms so
        // background threads can deliver. A condition that is already true returns without idling.
        for (long end = System.currentTimeMillis() + 20_000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /**
     * The main screen on its store tab, turned to the given page.
     */
    public static <T extends Fragment> T openStorePage(int index, Class<T> pageClass) {
        // Source 3 is the value used here to open the main screen on the store tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KeyboardMainActivity.class).putExtra("source", 3);
        KeyboardMainActivity main = Robolectric.buildActivity(KeyboardMainActivity.class, intent).setup().get();
        StoreFragment store = (StoreFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_store);
        store.switchPage(index);
        // the pager's scroll to the page hides the keyboard on every frame until it ends
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return page(store, pageClass);
    }

    /**
     * The page of the given class inside a tab fragment (a store page, a downloads-manager page).
     */
    public static <T extends Fragment> T page(Fragment parent, Class<T> pageClass) {
        // Searches only the direct children of parent. The first fragment of the class is
        // returned, and finding none fails the test.
        for (Fragment fragment : parent.getChildFragmentManager().getFragments()) {
            if (pageClass.isInstance(fragment)) {
                return pageClass.cast(fragment);
            }
        }
        throw new AssertionError("no " + pageClass.getSimpleName());
    }

    /**
     * The same search over the activity's own fragments, for pages a screen hosts directly.
     */
    public static <T extends Fragment> T page(FragmentActivity activity, Class<T> pageClass) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (pageClass.isInstance(fragment)) {
                return pageClass.cast(fragment);
            }
        }
        throw new AssertionError("no " + pageClass.getSimpleName());
    }
}
