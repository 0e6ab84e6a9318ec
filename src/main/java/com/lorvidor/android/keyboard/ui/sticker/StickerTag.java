/*
 * Describes a sticker tag by id, default name, type and a map of localized names keyed by
 * language. getLocalName picks the localized name and falls back to the default name. The
 * Parcelable methods write the map as a Java-serialized object and read all four fields back in
 * write order.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;

public class StickerTag implements Parcelable {
    public static final Parcelable.Creator<StickerTag> CREATOR = new Parcelable.Creator<StickerTag>() {
        @Override
        public StickerTag createFromParcel(Parcel source) {
            return new StickerTag(source);
        }

        @Override
        public StickerTag[] newArray(int size) {
            return new StickerTag[size];
        }
    };
    private int id;
    private String name;
    private int type;
    private HashMap<String, String> tagI18n;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    /**
     * Falls back to name when there is no map or the entry for lang is missing or empty. With
     * {"fr":"Chat"}, "fr" gives "Chat" and "de" gives name.
     */
    public String getLocalName(String lang) {
        if (tagI18n != null) {
            String localName = tagI18n.get(lang);
            if (TextUtils.isEmpty(localName)) {
                localName = name;
            }
            return localName;
        } else {
            return name;
        }

    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTagI18n(HashMap<String, String> tagI18n) {
        this.tagI18n = tagI18n;
    }

    @Override
    public String toString() {
        return "StickerTag{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", tagI18n=" + tagI18n +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.type);
        // The HashMap goes through Java serialization; a null map reads back as null.
        dest.writeSerializable(this.tagI18n);
    }

    public StickerTag() {
    }

    /**
     * Reads in the order of writeToParcel. readSerializable returns a plain Serializable, so the
     * map needs an unchecked cast.
     */
    protected StickerTag(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.type = in.readInt();
        this.tagI18n = (HashMap<String, String>) in.readSerializable();
    }


}
