/*
 * Plain record for one favourites-list row; type selects its view kind.
 */
package com.lorvidor.android.keyboard.quicktext.sticker;

public class StickerFavor {
    public String name;
    public int id;
    public String path;
    public int type;
}
