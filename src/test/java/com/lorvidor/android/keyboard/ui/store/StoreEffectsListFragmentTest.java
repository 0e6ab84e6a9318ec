package com.lorvidor.android.keyboard.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.addons.theme.KeyboardThemeFactory;
import com.lorvidor.android.keyboard.ui.StoreTestHost;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StoreEffectsListFragmentTest {
    private StoreEffectsListFragment page;
    private RecyclerView list;
    private String[] effects;

    @Before
    public void setUp() throws Exception {
        StoreTestHost.setUpDevice();
        page = StoreTestHost.openStorePage(2, StoreEffectsListFragment.class);
        list = page.getView().findViewById(R.id.recycler_view);
        effects = ReflectionHelpers.getField(page, "effectList");
    }

    private void choose(int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private int checked() throws InterruptedException {
        StoreTestHost.idleUntil(() -> !list.isComputingLayout() && !list.hasPendingAdapterUpdates());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.item_effect_status).getVisibility() == View.VISIBLE) {
                return list.getChildAdapterPosition(list.getChildAt(i));
            }
        }
        return -1;
    }

    @Test
    public void anEffectChosenIsKeptForTheCurrentThemeAndTheKeyboardOpensToShowIt() throws Exception {
        assertEquals(0, checked());
        choose(3);
        String theme = KiwiApplication.getKeyboardThemeFactory(page.getContext()).getEnabledAddOn().getId().toString();
        assertEquals(effects[3], SharedPrefsUtil.getClickAnimId(page.getContext(), theme));
        assertEquals(3, checked());
        assertTrue(KiwiApplication.shouldShowEffectOnce);
        assertTrue(StoreTestHost.keyboardShown());
    }

    @Test
    public void eachThemeKeepsItsOwnEffect() throws Exception {
        KeyboardThemeFactory themes = KiwiApplication.getKeyboardThemeFactory(page.getContext());
        choose(3);
        themes.setAddOnEnabled("local_theme_blue", true);
        assertEquals(0, checked());
        choose(5);
        themes.setAddOnEnabled("local_theme_dark_with_frame", true);
        assertEquals(3, checked());
        assertEquals(effects[5], SharedPrefsUtil.getClickAnimId(page.getContext(), "local_theme_blue"));
    }
}
