/*
 * Carries one sticker designer between screens as a Parcelable. The setters fill it from parsed
 * data, writeToParcel flattens the five fields, and CREATOR rebuilds them through the Parcel
 * constructor; toString prints every field.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The designer of a sticker pack: avatar is the JSON "avatar_url", background the "bg_url" of the
 * designer page.
 */
public class Author implements Parcelable {
    /**
     * Android uses CREATOR to rebuild Author objects and arrays from a Parcel, for example when
     * one is passed in an Intent or Bundle.
     */
    public static final Parcelable.Creator<Author> CREATOR = new Parcelable.Creator<Author>() {
        @Override
        public Author createFromParcel(Parcel source) {
            return new Author(source);
        }

        @Override
        public Author[] newArray(int size) {
            return new Author[size];
        }
    };
    private int id;
    private String name;
    private String avatar;
    private String background;
    private String description;

    public Author() {
    }

    /**
     * Reads the fields in a fixed order: id, name, avatar, background, description. A field added
     * to the class must be read here and written in writeToParcel at the same position, or every
     * later field comes back shifted.
     */
    protected Author(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.avatar = in.readString();
        this.background = in.readString();
        this.description = in.readString();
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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.avatar);
        dest.writeString(this.background);
        dest.writeString(this.description);
    }

    @Override
    public String toString() {
        return "Author{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", background='" + background + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
