/*
 * Holds one gallery picture for the personal sticker list. List and set lookups such as contains
 * or remove find an entry by its path, whatever its select flag.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.text.TextUtils;

/**
 * A personal sticker picked from the gallery, kept as its "file:///" path; select marks it in
 * edit mode. Two entries with the same path are the same picture.
 */
public class PhotoSticker {

    private String filePath;
    private boolean select;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PhotoSticker)) {
            return false;
        }
        // TextUtils.equals treats two null paths as equal. select is left out, so toggling the
        // selection never changes equality.
        return TextUtils.equals(filePath, ((PhotoSticker) o).filePath);
    }

    @Override
    public int hashCode() {
        // Hashes the same path that equals compares; a null path hashes to 0.
        return filePath == null ? 0 : filePath.hashCode();
    }
}
