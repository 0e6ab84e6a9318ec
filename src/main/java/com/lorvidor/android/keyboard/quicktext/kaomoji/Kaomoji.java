/*
 * A plain holder filled through its setters; getList returns the very list it was given, not a
 * copy.
 */
package com.lorvidor.android.keyboard.quicktext.kaomoji;

import java.util.List;

/**
 * One kaomoji category: its page title and its kaomoji.
 */
public class Kaomoji {
    private String name;
    private List<String> list;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }
}
