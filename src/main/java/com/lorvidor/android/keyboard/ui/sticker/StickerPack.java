/*
 * Holds one sticker pack's catalogue data (prices, counters, tags, author, sticker list, tab icon
 * and purchase flags) and carries it between Android components as a Parcelable. writeToParcel and
 * the protected Parcel constructor form one wire format: they must handle the same fields in the
 * same order and with the same types. CREATOR calls that constructor, and the nested StickerTag,
 * Author and Sticker values go through their own creators. Setters store the given references as
 * they are, so the tag and sticker lists are shared with the caller.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class StickerPack implements Parcelable {
    /**
     * Android finds this static field by name when it rebuilds packs from a Parcel; newArray only
     * allocates an array whose slots are all null.
     */
    public static final Parcelable.Creator<StickerPack> CREATOR = new Parcelable.Creator<StickerPack>() {
        @Override
        public StickerPack createFromParcel(Parcel source) {
            return new StickerPack(source);
        }

        @Override
        public StickerPack[] newArray(int size) {
            return new StickerPack[size];
        }
    };
    private int id;
    private String name;
    private String iconUrl;
    /**
     * Both prices are kept as strings, so this class does no arithmetic or formatting on them.
     */
    private String price;
    private String origPrice;
    private boolean isBanner;
    private String bannerUrl;
    private int likes;
    private int downloads;
    private int version;

    private String packJson;

    private List<StickerTag> tags;
    private Author author;

    private List<Sticker> stickers;

    private String tabIcon;
    private boolean free;

    private String playPurchaseId;
    private boolean showAuthor;

    public boolean isShowAuthor() {
        return showAuthor;
    }

    public void setShowAuthor(boolean showAuthor) {
        this.showAuthor = showAuthor;
    }

    public String getPlayPurchaseId() {
        return playPurchaseId;
    }

    public void setPlayPurchaseId(String playPurchaseId) {
        this.playPurchaseId = playPurchaseId;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public String getTabIcon() {
        return tabIcon;
    }

    public void setTabIcon(String tabIcon) {
        this.tabIcon = tabIcon;
    }

    public String getPackJson() {
        return packJson;
    }

    public void setPackJson(String packJson) {
        this.packJson = packJson;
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

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOrigPrice() {
        return origPrice;
    }

    public void setOrigPrice(String origPrice) {
        this.origPrice = origPrice;
    }

    /**
     * Writes the isBanner field; writeToParcel and toString read it.
     */
    public void setBanner(boolean banner) {
        isBanner = banner;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getDownloads() {
        return downloads;
    }

    public void setDownloads(int downloads) {
        this.downloads = downloads;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public List<StickerTag> getTags() {
        return tags;
    }

    public void setTags(List<StickerTag> tags) {
        this.tags = tags;
    }

    public Author getAuthor() {
        return author;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
    }

    /**
     * Returning 0 declares that the flattened form holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the format: iconUrl goes after the two prices even though it is declared
     * before them, and each boolean becomes one byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.price);
        dest.writeString(this.origPrice);
        dest.writeString(this.iconUrl);
        dest.writeByte(this.isBanner ? (byte) 1 : (byte) 0);
        dest.writeString(this.bannerUrl);
        dest.writeInt(this.likes);
        dest.writeInt(this.downloads);
        dest.writeInt(this.version);
        // A null list is written as a length of -1, and createTypedArrayList turns that back into
        // null, so a null tag or sticker list survives the round trip.
        dest.writeTypedList(this.tags);
        // writeParcelable stores Author's class name before its data, which is why the reader has
        // to supply a class loader.
        dest.writeParcelable(this.author, flags);
        dest.writeTypedList(this.stickers);
        dest.writeString(this.packJson);
        dest.writeString(this.tabIcon);
        dest.writeByte(this.free ? (byte) 1 : (byte) 0);
        dest.writeString(this.playPurchaseId);
        dest.writeByte(this.showAuthor ? (byte) 1 : (byte) 0);
    }

    /**
     * Leaves every field at its default (0, false or null) for the setters to fill.
     */
    public StickerPack() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Adding a field at a different position in
     * one of the two methods shifts every later read onto the wrong bytes.
     */
    protected StickerPack(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.price = in.readString();
        this.origPrice = in.readString();
        this.iconUrl = in.readString();
        // Any non-zero byte counts as true; writeToParcel only ever writes 1 or 0.
        this.isBanner = in.readByte() != 0;
        this.bannerUrl = in.readString();
        this.likes = in.readInt();
        this.downloads = in.readInt();
        this.version = in.readInt();
        this.tags = in.createTypedArrayList(StickerTag.CREATOR);
        // readParcelable creates the object from the stored class name, so it needs a loader that
        // can see Author.
        this.author = in.readParcelable(Author.class.getClassLoader());
        this.stickers = in.createTypedArrayList(Sticker.CREATOR);
        this.packJson = in.readString();
        this.tabIcon = in.readString();
        this.free = in.readByte() != 0;
        this.playPurchaseId = in.readString();
        this.showAuthor = in.readByte() != 0;
    }

    /**
     * Lists and the author print through their own toString, and null fields print as "null".
     */
    @Override
    public String toString() {
        return "StickerPack{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", price='" + price + '\'' +
                ", origPrice='" + origPrice + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", isBanner=" + isBanner +
                ", bannerUrl='" + bannerUrl + '\'' +
                ", likes=" + likes +
                ", downloads=" + downloads +
                ", version=" + version +
                ", tags=" + tags +
                ", author=" + author +
                ", stickers=" + stickers +
                ", packJson='" + packJson + '\'' +
                ", tabIcon='" + tabIcon + '\'' +
                ", free=" + free +
                ", playPurchaseId='" + playPurchaseId + '\'' +
                ", showAuthor=" + showAuthor +
                '}';
    }
}
