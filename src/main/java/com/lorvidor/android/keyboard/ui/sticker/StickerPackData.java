/*
 * Pairs a StickerPack with an int type and parcels the two, the pack as a nested Parcelable
 * followed by the type, reading them back in that same order.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.os.Parcel;
import android.os.Parcelable;

public class StickerPackData implements Parcelable {

    public static final Parcelable.Creator<StickerPackData> CREATOR = new Parcelable.Creator<StickerPackData>() {
        @Override
        public StickerPackData createFromParcel(Parcel source) {
            return new StickerPackData(source);
        }

        @Override
        public StickerPackData[] newArray(int size) {
            return new StickerPackData[size];
        }
    };
    private StickerPack stickerPack;
    private int type;

    public StickerPack getStickerPack() {
        return stickerPack;
    }

    public void setStickerPack(StickerPack stickerPack) {
        this.stickerPack = stickerPack;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The pack may be null. writeParcelable then writes a null marker, and readParcelable
        // returns null for it.
        dest.writeParcelable(this.stickerPack, flags);
        dest.writeInt(this.type);
    }

    public StickerPackData() {
    }

    protected StickerPackData(Parcel in) {
        // The StickerPack class loader resolves the class name that writeParcelable stored ahead
        // of the pack's data.
        this.stickerPack = in.readParcelable(StickerPack.class.getClassLoader());
        this.type = in.readInt();
    }

    @Override
    public String toString() {
        // This branch avoids calling toString on a missing pack. With type 2 and no pack the
        // result is "StickerPackData{type=2}".
        if (stickerPack == null) {
            return "StickerPackData{" +
                    "type=" + type +
                    '}';
        } else {
            return "StickerPackData{" +
                    "stickerPack=" + stickerPack.toString() +
                    ", type=" + type +
                    '}';
        }
    }
}
