/*
 * Installs a language from the language manager and follows it through to storage and download.
 * The offered Portuguese (Brazil) moves to the installed group, and its layout is chosen from a
 * dialog. Pausing the screen saves the subtypes, and the started DownloadService fetches the
 * dictionary from the content server. The two helpers find a row by its text and fail the test
 * when it is missing.
 */
package com.lorvidor.android.keyboard.ui.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.inputmethod.latin.settings.Settings;
import com.lorvidor.android.keyboard.ContentServerRule;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.service.DownloadService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LanguageManageActivityTest {

    /**
     * Runs around each test so that DownloadService has a content server to fetch from.
     */
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    @Test
    public void installedLanguageIsSavedWithItsLayoutAndGetsItsDictionary() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<LanguageManageActivity> controller =
                Robolectric.buildActivity(LanguageManageActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView list = controller.get().findViewById(R.id.language_manage_list);
        ExpandableListAdapter languages = list.getExpandableListAdapter();
        // First run: the keyboard's current language is installed, the other six are offered.
        assertEquals(1, languages.getChildrenCount(0));
        assertEquals(6, languages.getChildrenCount(1));

        int portuguese = childIndex(languages, 1, "Portuguese (Brazil)");
        // The child is clicked through its flat list position, which comes from packing group 1
        // and the child index into one long.
        list.performItemClick(null, list.getFlatListPosition(
                ExpandableListView.getPackedPositionForChild(1, portuguese)), portuguese);
        // The clicked language is appended to the installed group as child 1, after the current
        // language.
        assertEquals("Portuguese (Brazil)", languages.getChild(0, 1));

        // Its layout: the row's layout text opens the choice of the layouts the asset lists.
        languages.getChildView(0, 1, true, null, list).findViewById(R.id.language_desc).performClick();
        ListView layouts = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        layouts.getAdapter().getView(itemIndex(layouts.getAdapter(), "AZERTY"), null, layouts).performClick();
        // Pausing the screen is what writes the subtypes, so the preference is read only after
        // pause(). The string pairs each locale with its layout, joined by semicolons.
        controller.pause();
        assertEquals("en_US:qwerty;pt_BR:azerty",
                Settings.readCurrentSubtypes(PreferenceManager.getDefaultSharedPreferences(app), app.getResources()));

        // Portuguese has a dictionary: DownloadService fetches it from the content server.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("pt_BR", download.getStringExtra("local"));
        // Robolectric only records the started service, so it is built and started here by hand,
        // with start id 1.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        File dict = new File(app.getFilesDir(), "dict/pt_br/pt_br.dict");
        // The download runs off the test thread, so this waits up to 10 seconds, in 100 ms steps,
        // for the file to appear.
        for (int i = 0; i < 100 && !dict.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(dict.exists());
        // Byte-for-byte comparison with the file the stub server serves.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server-data/public/dict/pt_br.dict").toPath()),
                Files.readAllBytes(dict.toPath()));
    }

    /**
     * Linear search of one group's children, matching by equals on the child object, which here is
     * the language name.
     */
    private static int childIndex(ExpandableListAdapter adapter, int group, String name) {
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            if (name.equals(adapter.getChild(group, i))) {
                return i;
            }
        }
        throw new AssertionError(name + " not offered");
    }

    /**
     * The same search over a flat list adapter's items, used for the layout names in the dialog.
     */
    private static int itemIndex(ListAdapter adapter, String name) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(adapter.getItem(i))) {
                return i;
            }
        }
        throw new AssertionError(name + " not offered");
    }
}
