/*
 * Describes an installed sticker pack by where its files live and where it sits in the order. It
 * only holds values set through setters; nothing here reads the files or checks that the paths
 * exist.
 */
package com.lorvidor.android.keyboard.ui.sticker;

/**
 * A sticker pack installed on the device: its directory (filePath) with icon.png, tab_icon.png and
 * the pack read from its package.json. index is the pack's place in the saved order;
 * DEFAULT_INDEX marks a pack that is not in that order.
 */
public class StickerAddOn {

    public static final int DEFAULT_INDEX = -1;

    /**
     * A plain int, so an id that was never set reads as 0.
     */
    private int id;
    private String name;
    private String filePath;
    private String iconPath;
    private String tabIconPath;
    /**
     * Holds the pack object itself, not a copy, so changes made through getStickerPack show for
     * every holder of this add-on.
     */
    private StickerPack stickerPack;
    /**
     * A fresh object starts outside the saved order until setIndex gives it a place.
     */
    private int index = DEFAULT_INDEX;
    private boolean lock;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getTabIconPath() {
        return tabIconPath;
    }

    public void setTabIconPath(String tabIconPath) {
        this.tabIconPath = tabIconPath;
    }

    public StickerPack getStickerPack() {
        return stickerPack;
    }

    public void setStickerPack(StickerPack stickerPack) {
        this.stickerPack = stickerPack;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }
}
