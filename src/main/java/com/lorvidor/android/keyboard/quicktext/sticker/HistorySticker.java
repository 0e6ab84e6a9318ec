/*
 * Holds one sticker-history entry. Two entries are equal when their ids match, whatever their
 * names or paths, and the hash comes from the id alone to stay consistent with that.
 */
package com.lorvidor.android.keyboard.quicktext.sticker;

public class HistorySticker {
    public String name = null;
    public int id = 0;
    public String path = null;

    public HistorySticker(String name, int id, String path) {
        this.name = name;
        this.id = id;
        this.path = path;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof HistorySticker) {
            return ((HistorySticker) obj).id == this.id;
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return (this.id + "").hashCode();
    }
}
