/*
 * Holds one sticker row for the sticker search: pack and sticker ids, description text, local and
 * remote URLs, and a priority. Fields are set only in the constructor and exposed through getters.
 * Two stickers are equal when their description and url both match. Ids, pack, local URL and
 * priority play no part in equality or hashing.
 */
package com.lorvidor.android.keyboard.search;

import java.util.Objects;

public class SearchSticker {
    private int id;
    private String sticker_pack_id;
    private String sticker_id;
    private String description;
    private String local_url;
    private String url;

    /**
     * Ranking value carried from the row's priority column. It is ignored by equals and hashCode.
     */
    private int priority;

    public SearchSticker(int id, String sticker_pack_id, String sticker_id, String description, String local_url, String url, int priority) {
        this.id = id;
        this.sticker_pack_id = sticker_pack_id;
        this.sticker_id = sticker_id;
        this.description = description;
        this.local_url = local_url;
        this.url = url;
        this.priority = priority;
    }

    public String getStickerPackId() {
        return sticker_pack_id;
    }

    public int getPriority() {
        return priority;
    }

    public int getId() {
        return id;
    }

    public String getStickerId() {
        return sticker_id;
    }

    public String getDescription() {
        return description;
    }

    public String getLocalUrl() {
        return local_url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Compares only description and url. hashCode hashes the same two fields, so equal stickers
     * land in the same bucket of a hash-based collection.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SearchSticker)) {
            return false;
        }
        SearchSticker s = (SearchSticker) o;
        return getDescription().equals(s.getDescription()) && getUrl().equals(s.getUrl());
    }

    @Override
    public int hashCode() {
        return Objects.hash(description, url);
    }

    @Override
    public String toString() {
        return "SearchSticker{" +
                "id=" + id +
                ", sticker_pack_id='" + sticker_pack_id + '\'' +
                ", sticker_id='" + sticker_id + '\'' +
                ", description='" + description + '\'' +
                ", local_url='" + local_url + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
