/*
 * Carries one sticker of a pack between screens as a Parcelable, so a Sticker can ride in an
 * Intent or Bundle. The setters fill it from parsed pack data, writeToParcel flattens the five
 * fields, and CREATOR rebuilds them through the Parcel constructor.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One sticker of a pack: fullUrl is the JSON "url_f" picture, localUrl the copy on the device (set
 * for installed packs). The description holds the search tags joined by "&&".
 */
public class Sticker implements Parcelable {
    /**
     * Android calls this to unparcel a single Sticker or to allocate a typed array of them.
     */
    public static final Parcelable.Creator<Sticker> CREATOR = new Parcelable.Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel source) {
            return new Sticker(source);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };
    private int id;
    private String name;
    private String description;
    private String fullUrl;
    private String localUrl;

    public Sticker() {
    }

    /**
     * Reads id, name, description, fullUrl and localUrl in this order. A new field must go in here
     * and in writeToParcel at the same place, or the fields after it come back shifted. An unset
     * id travels as 0 and unset strings travel as null.
     */
    protected Sticker(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.description = in.readString();
        this.fullUrl = in.readString();
        this.localUrl = in.readString();
    }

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFullUrl() {
        return fullUrl;
    }

    public void setFullUrl(String fullUrl) {
        this.fullUrl = fullUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.fullUrl);
        dest.writeString(this.localUrl);
    }

    @Override
    public String toString() {
        // Prints all five fields; the description shows the raw joined tag string.
        return "Sticker{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", fullUrl='" + fullUrl + '\'' +
                ", localUrl='" + localUrl + '\'' +
                '}';
    }
}
