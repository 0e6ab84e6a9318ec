/*
 * Represents one named section of the theme list and exposes its themes as the children of an
 * expandable group, so a section counts as expandable only when it holds at least one theme.
 */
package com.lorvidor.android.keyboard.ui.theme;

import com.lorvidor.android.keyboard.addons.theme.KeyboardThemeAddOn;
import com.lorvidor.android.keyboard.view.expandable.BaseExpandableRecyclerViewAdapter;

import java.util.List;

public class KeyboardThemeGroup implements BaseExpandableRecyclerViewAdapter.BaseGroupBean<KeyboardThemeAddOn> {

    private String name;
    private List<KeyboardThemeAddOn> themeList;

    public String getName() {
        return name;
    }

    public KeyboardThemeGroup(String name, List<KeyboardThemeAddOn> itemList) {
        this.name = name;
        // Keeps the given list itself rather than a copy, so later changes to that list change
        // this group's children.
        themeList = itemList;
    }

    @Override
    public int getChildCount() {
        return themeList.size();
    }

    @Override
    public KeyboardThemeAddOn getChildAt(int position) {
        return themeList.size() <= position ? null : themeList.get(position);
    }

    @Override
    public boolean isExpandable() {
        return getChildCount() > 0;
    }
}
