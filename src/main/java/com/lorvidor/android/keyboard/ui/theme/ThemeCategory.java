/*
 * One row of the theme store. type picks its view type in ThemeAdapter, and that type decides
 * which other field is read: bannerList for 1, categoryName for 2, newestList for 3 and
 * themeDataItemVo for 4.
 */
package com.lorvidor.android.keyboard.ui.theme;

import java.util.ArrayList;

public class ThemeCategory {

    private String categoryName;
    private ThemeDataItemVo themeDataItemVo;
    private ArrayList<ThemeDataItemVo> bannerList;
    private int type;
    /**
     * Rows of a nested strip, each shown as a card only if its type is 4.
     */
    private ArrayList<ThemeCategory> newestList;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public ThemeDataItemVo getThemeDataItemVo() {
        return themeDataItemVo;
    }

    public void setThemeDataItemVo(ThemeDataItemVo themeDataItemVo) {
        this.themeDataItemVo = themeDataItemVo;
    }

    public ArrayList<ThemeDataItemVo> getBannerList() {
        return bannerList;
    }

    public void setBannerList(ArrayList<ThemeDataItemVo> bannerList) {
        this.bannerList = bannerList;
    }

    public ArrayList<ThemeCategory> getNewestList() {
        return newestList;
    }

    public void setNewestList(ArrayList<ThemeCategory> newestList) {
        this.newestList = newestList;
    }
}
