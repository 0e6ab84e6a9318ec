/*
 * Holds one settings-menu entry: a display label, a drawable resource id and an integer id. All
 * three are set once in the constructor and read through getters.
 */
package com.lorvidor.android.keyboard.setting;

/**
 * item bean
 * 设置页面item类
 */
public class SettingItem {
    private String name;
    private int resourceId;
    private int id;

    public int getId() {
        return id;
    }

    public SettingItem(String name, int resourceId,int id) {
        this.name = name;
        this.resourceId = resourceId;
        this.id = id;
    }

    public String getName() {
        return name;
    }


    public int getResourceId() {
        return resourceId;
    }



}
