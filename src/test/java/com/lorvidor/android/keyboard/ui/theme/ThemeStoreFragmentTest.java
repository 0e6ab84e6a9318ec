/*
 * Robolectric tests for the theme store inside KeyboardMainActivity, with the content server
 * supplied by ContentServerRule and the oceanblue theme plugin installed. The page's rows are read
 * from the adapter's mThemeCategories through reflection. Row types are compared as numbers: 1 is
 * the banner row, 5 the ad row, and 4 marks single theme entries. The tests cover how server and
 * cached theme pages become rows, loading more pages, failing requests, the store and apply flows,
 * and dropping the ad row after a subscription. failServerRequests is a switch shared by all tests
 * and is turned off again after each one.
 */
package com.lorvidor.android.keyboard.ui.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.ContentServerRule;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.ui.KeyboardMainActivity;
import com.lorvidor.android.keyboard.ui.StoreTestHost;
import com.lorvidor.android.keyboard.utils.CacheFileUtil;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThemeStoreFragmentTest {
    /**
     * Package name of the theme plugin installed in setUp; it is the only installed theme among
     * those the server lists.
     */
    private static final String OCEAN_BLUE = "com.lorvidor.keyboard.theme.oceanblue";

    @Rule
    public final ContentServerRule server = new ContentServerRule();

    private ActivityController<KeyboardMainActivity> main;

    @Before
    public void setUp() throws Exception {
        StoreTestHost.setUpDevice();
        // Installed before any activity starts, so the store can treat this theme as installed
        // when it builds its rows.
        StoreTestHost.installPlugin("theme_oceanblue");
    }

    @After
    public void tearDown() {
        // Turns request failures off so a test that turned them on does not leave them on for the
        // next.
        StoreTestHost.failServerRequests(false);
    }

    private ThemeStoreFragment openThemeStore() {
        // The extra source=3 opens the main activity on the store fragment. main is kept so tests
        // can read started intents, deliver new intents, recreate and destroy the activity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KeyboardMainActivity.class).putExtra("source", 3);
        main = Robolectric.buildActivity(KeyboardMainActivity.class, intent).setup();
        return StoreTestHost.page(main.get().getSupportFragmentManager().findFragmentById(R.id.fragment_store),
                ThemeStoreFragment.class);
    }

    private static List<ThemeCategory> rows(ThemeStoreFragment page) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(page, "themeAdapter"), "mThemeCategories");
    }

    /**
     * Keeps the package names of the rows whose type equals type, in row order.
     */
    private static List<String> packages(List<ThemeCategory> rows, int type) {
        List<String> packages = new ArrayList<>();
        for (ThemeCategory row : rows) {
            if (row.getType() == type) {
                packages.add(row.getThemeDataItemVo().getPackage_name());
            }
        }
        return packages;
    }

    @Test
    public void listsTheServersThemesPageByPageAppliesAnInstalledOneAndSendsOthersToTheStore() throws Exception {
        ThemeStoreFragment page = openThemeStore();
        XRecyclerView list = page.getView().findViewById(R.id.recycler_view);
        // the bundled cache shows first; the server's first page replaces it
        StoreTestHost.idleUntil(() -> packages(rows(page), 4).size() == 50 - 3 && rows(page).get(0).getType() == 1);

        // banners: the not-installed ones of the server's list first, then the installed one
        List<ThemeCategory> rows = rows(page);
        List<String> banners = new ArrayList<>();
        for (ThemeDataItemVo banner : rows.get(0).getBannerList()) {
            banners.add(banner.getPackage_name());
        }
        // Banner order follows the server's list for the themes that are not installed; the
        // installed theme comes last.
        assertEquals("[com.lorvidor.keyboard.theme.pinksparkle, com.lorvidor.keyboard.theme.purplehaze, " + OCEAN_BLUE + "]",
                banners.toString());
        // an ad row that stays empty, "newest" with the first two themes, "featured" with the others
        assertEquals(5, rows.get(1).getType());
        assertEquals(page.getString(R.string.theme_newest), rows.get(2).getCategoryName());
        assertEquals("[com.lorvidor.keyboard.theme.purplehaze, com.lorvidor.keyboard.theme.mintleaf]",
                packages(rows.get(3).getNewestList(), 4).toString());
        assertEquals(page.getString(R.string.theme_feature), rows.get(4).getCategoryName());
        List<String> featured = packages(rows, 4);
        assertEquals("com.lorvidor.keyboard.theme.pinksparkle", featured.get(0));
        assertFalse(featured.contains(OCEAN_BLUE));

        RecyclerView.ViewHolder slides = list.findViewHolderForAdapterPosition(0);
        LinearLayout dots = slides.itemView.findViewById(R.id.ll_indicator);
        assertEquals(3, dots.getChildCount());
        // The second indicator dot is 15 dp tall, converted to pixels for this screen.
        assertEquals(ScreenUtil.dip2px(page.getContext(), 15), dots.getChildAt(1).getLayoutParams().height);
        TextView header = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.category_name);
        assertEquals(page.getString(R.string.theme_newest), header.getText().toString());
        ViewGroup ad = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.melons_ad_view);
        // The ad row's container has no children.
        assertEquals(0, ad.getChildCount());

        // load more: a failed answer stops the footer; the next try brings the server's second page
        StoreTestHost.failServerRequests(true);
        int end = list.getAdapter().getItemCount() - 1;
        list.smoothScrollToPosition(end);
        StoreTestHost.idleUntil(() -> list.getLayoutManager().findViewByPosition(end) != null
                && list.getLayoutManager().findViewByPosition(end).getVisibility() == View.INVISIBLE);
        StoreTestHost.failServerRequests(false);
        // Scrolling back until the footer is detached lets the next scroll to the end trigger
        // load-more again, now with requests succeeding.
        list.scrollToPosition(0);
        StoreTestHost.idleUntil(() -> list.getLayoutManager().findViewByPosition(end) == null);
        list.smoothScrollToPosition(end);
        StoreTestHost.idleUntil(() -> packages(rows(page), 4).size() == 52);
        // The second page's themes are appended after the first page's; the last of them is at
        // index 51.
        assertEquals("com.lorvidor.keyboard.theme.tealdrift", packages(rows(page), 4).get(51));

        // a theme not installed: its download icon opens its store page
        list.scrollToPosition(5);
        StoreTestHost.idleUntil(() -> list.findViewHolderForAdapterPosition(5) != null);
        list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.download_icon).performClick();
        Intent store = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().startsWith("market://details?id=com.lorvidor.keyboard.theme.pinksparkle"));

        // the installed one: its banner opens the detail sheet, whose button applies it
        list.scrollToPosition(0);
        StoreTestHost.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        ViewPager pager = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.auto_slides);
        // Position 302 shows the third banner, the installed theme, as the apply button below
        // confirms; 302 is 2 more than a multiple of the 3 banners.
        pager.setCurrentItem(302, false);
        // The child whose left edge equals the pager's scroll offset is the page in view, and only
        // that page is clicked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
            }
        }
        TextView apply = ShadowDialog.getLatestDialog().findViewById(R.id.download_for_free);
        assertEquals(page.getString(R.string.keyboard_theme_detail_button_apply), apply.getText().toString());
        apply.performClick();
        Intent applied = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("ocean_blue", applied.getStringExtra("theme_id"));
        // Delivering the apply intent back to the main activity enables the theme. Enabling it
        // also sets the theme's package as the key sound package, as the last assert checks.
        main.newIntent(applied);
        assertEquals("ocean_blue", KiwiApplication.getKeyboardThemeFactory(main.get()).getEnabledAddOn().getId());
        assertEquals(OCEAN_BLUE, SharedPrefsUtil.getPrefCurrentKeyboardSoundPackage(main.get(), null));
    }

    /**
     * Writes a theme-list cache file whose themes array has one entry per package, each filled
     * with the fields the store reads. With requests failing, this cache is all the store can
     * show. A bare Activity is created only to give writeJson a context.
     */
    private static void cacheFirstThemePage(String... packages) throws Exception {
        JSONArray themes = new JSONArray();
        for (String pkg : packages) {
            themes.put(new JSONObject().put("id", pkg).put("name", pkg).put("real_package_name", pkg)
                    .put("tags", new JSONArray().put("1")).put("is_new", 0).put("preview_image_urls", new JSONArray())
                    .put("promotion_image", "").put("promotion_image_url", "").put("preview_gif_image_url", ""));
        }
        CacheFileUtil.writeJson(Robolectric.buildActivity(Activity.class).create().get(),
                new JSONObject().put("themes", themes).toString(), "main_theme_list_cache_file_name",
                System.currentTimeMillis(), false);
    }

    @Test
    public void aFirstPageOfOneThemeShowsItAsNewestWhetherInstalledOrNot() throws Exception {
        // Failing requests keep the cache written in each loop as the only source of themes.
        StoreTestHost.failServerRequests(true);
        for (String theme : new String[]{"com.lorvidor.keyboard.theme.pinksparkle", OCEAN_BLUE}) {
            cacheFirstThemePage(theme);
            List<ThemeCategory> rows = rows(openThemeStore());
            // The newest list is the row after the newest header. It moves from index 2 to 3 when
            // a banner row leads.
            ThemeCategory newest = rows.get(rows.get(0).getType() == 1 ? 3 : 2);
            assertEquals("[" + theme + "]", packages(newest.getNewestList(), 4).toString());
            // The single theme goes only to newest, so no type 4 rows remain, whether it is
            // installed (ocean blue) or not.
            assertTrue(packages(rows, 4).isEmpty());
            // Destroying the activity lets the next loop open a new store.
            main.destroy();
        }
    }

    @Test
    public void aStoreBuiltAgainAfterARotationTakesTheAdRowOffItsShownThemePageOnSubscribing() throws Exception {
        StoreTestHost.failServerRequests(true);
        openThemeStore();
        // recreate builds a new fragment, so the page must be looked up again rather than reused.
        main.recreate();
        ThemeStoreFragment page = StoreTestHost.page(main.get().getSupportFragmentManager().findFragmentById(R.id.fragment_store),
                ThemeStoreFragment.class);
        assertTrue(rows(page).stream().anyMatch(row -> row.getType() == 5));
        ShadowActivity shadow = shadowOf(main.get());
        shadow.clickMenuItem(R.id.menu_subs);
        // Delivering the subscription screen's result with result code 1 must remove the type 5 ad
        // row from the rebuilt page's rows.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, 1, null);
        assertFalse(rows(page).stream().anyMatch(row -> row.getType() == 5));
    }
}
