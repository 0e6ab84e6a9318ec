/*
 * Turns JSON text from the sticker endpoints into StickerPack, Sticker, Author and StickerTag
 * objects. The public String entry points parse the outer object or array, then pass each element
 * to the private JSONObject parsers, which nest: a pack pulls in its author, tags and stickers,
 * and a tag pulls in its localized names. Each field is copied only when its key is present, so
 * absent keys leave the model's defaults. A JSONException inside is caught only at the String
 * entry points, which then give an empty list, false or null rather than a partial result.
 */
package com.lorvidor.android.keyboard.utils;

import android.text.TextUtils;

import com.lorvidor.android.keyboard.ui.sticker.Author;
import com.lorvidor.android.keyboard.ui.sticker.Sticker;
import com.lorvidor.android.keyboard.ui.sticker.StickerPack;
import com.lorvidor.android.keyboard.ui.sticker.StickerTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParserUtils {

    /**
     * Expects an object whose "sticker_packs" array holds pack objects. Empty input, a missing or
     * null "sticker_packs", or any pack that fails to parse yields the immutable empty list; for
     * example, if the second of three packs has a non-numeric "id", none of the three is returned.
     */
    public static List<StickerPack> parseStickerPackList(String data) {
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject jsonObject = new JSONObject(data);
                if (!jsonObject.isNull("sticker_packs")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("sticker_packs");
                    List<StickerPack> stickerPackList = new ArrayList<>(jsonArray.length());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject pack = jsonArray.getJSONObject(i);
                        stickerPackList.add(parseStickerPack(pack));
                    }
                    return stickerPackList;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    /**
     * Returns "has_next" only when it is present and readable as a boolean; empty input, a missing
     * key or a value getBoolean rejects all end in false, so a bad response reads as the last
     * page.
     */
    public static boolean parseHasNext(String data) {
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("has_next")) {
                    return jsonObject.getBoolean("has_next");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Unlike parseStickerPackList, the input here is a bare top-level JSON array of pack objects
     * with no wrapping object, and a failure on any element discards the whole list.
     */
    public static List<StickerPack> parseStickerBannerList(String data) {
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONArray packArray = new JSONArray(data);
                List<StickerPack> stickerPackList = new ArrayList<>(packArray.length());
                for (int i = 0; i < packArray.length(); i++) {
                    JSONObject pack = packArray.getJSONObject(i);
                    stickerPackList.add(parseStickerPack(pack));
                }
                return stickerPackList;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    /**
     * Parses a bare JSON array of tag objects through the private overload; an empty array also
     * ends as the empty list.
     */
    public static List<StickerTag> parseStickerTagList(String data) {
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONArray tagSetArray = new JSONArray(data);
                return parseStickerTagList(tagSetArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    /**
     * Gives null for empty input or malformed JSON, so callers must check the result for null.
     */
    public static StickerPack parseStickerPack(String data) {
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject sticker = new JSONObject(data);
                return parseStickerPack(sticker);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Throws instead of catching so the public caller picks the fallback; a null or empty array
     * gives Collections.emptyList(), which rejects later add calls.
     */
    private static List<StickerTag> parseStickerTagList(JSONArray jsonArray) throws JSONException {
        if (jsonArray != null && jsonArray.length() > 0) {
            List<StickerTag> stickerTagList = new ArrayList<>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject tagSet = jsonArray.getJSONObject(i);
                stickerTagList.add(parseStickerTag(tagSet));
            }
            return stickerTagList;
        }
        return Collections.emptyList();
    }

    /**
     * Public and throwing, so a caller passing its own array must handle JSONException itself;
     * null or empty input gives the immutable empty list.
     */
    public static List<Sticker> parseStickerList(JSONArray jsonArray) throws JSONException {
        if (jsonArray != null && jsonArray.length() > 0) {
            List<Sticker> stickerList = new ArrayList<>(jsonArray.length());
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject stickerBean = jsonArray.getJSONObject(index);
                stickerList.add(parseSticker(stickerBean));
            }
            return stickerList;
        }
        return Collections.emptyList();
    }

    /**
     * Each field is guarded by has(), so absent keys are skipped, while a present key whose value
     * the typed getter rejects throws and aborts the whole pack.
     */
    private static StickerPack parseStickerPack(JSONObject stickerPackJson) throws JSONException {
        StickerPack stickerPack = new StickerPack();
        if (stickerPackJson.has("id")) {
            stickerPack.setId(stickerPackJson.getInt("id"));
        }
        if (stickerPackJson.has("name")) {
            stickerPack.setName(stickerPackJson.getString("name"));
        }
        if (stickerPackJson.has("free")) {
            stickerPack.setFree(stickerPackJson.getBoolean("free"));
        }
        if (stickerPackJson.has("icon_url")) {
            stickerPack.setIconUrl(stickerPackJson.getString("icon_url"));
        }
        if (stickerPackJson.has("price")) {
            stickerPack.setPrice(stickerPackJson.getString("price"));
        }

        if (stickerPackJson.has("orig_price")) {
            stickerPack.setOrigPrice(stickerPackJson.getString("orig_price"));
        }

        if (stickerPackJson.has("top_banner_url")) {
            stickerPack.setBannerUrl(stickerPackJson.getString("top_banner_url"));
        }

        if (stickerPackJson.has("top_banner")) {
            stickerPack.setBanner(stickerPackJson.getBoolean("top_banner"));
        }

        if (stickerPackJson.has("likes")) {
            stickerPack.setLikes(stickerPackJson.getInt("likes"));
        }

        if (stickerPackJson.has("downloads")) {
            stickerPack.setDownloads(stickerPackJson.getInt("downloads"));
        }

        if (stickerPackJson.has("version_code")) {
            stickerPack.setVersion(stickerPackJson.getInt("version_code"));
        }
        if (stickerPackJson.has("author")) {
            Author author = parseStickerAuthor(stickerPackJson.getJSONObject("author"));
            stickerPack.setAuthor(author);
        }
        if (stickerPackJson.has("tags")) {
            // Tags and stickers reuse the same list parsers as the entry points, so an empty array
            // sets an immutable empty list on the pack.
            List<StickerTag> stickerTagList = parseStickerTagList(stickerPackJson.getJSONArray("tags"));
            stickerPack.setTags(stickerTagList);
        }
        if (stickerPackJson.has("stickers")) {
            List<Sticker> stickerList = parseStickerList(stickerPackJson.getJSONArray("stickers"));
            stickerPack.setStickers(stickerList);
        }
        if (stickerPackJson.has("keyboard_icon_url")) {
            stickerPack.setTabIcon(stickerPackJson.getString("keyboard_icon_url"));
        }
        if (stickerPackJson.has("play_purchase_id")) {
            stickerPack.setPlayPurchaseId(stickerPackJson.getString("play_purchase_id"));
        }

        // optBoolean falls back to false when "show_author" is absent or not readable as a
        // boolean, so unlike the fields above it is set on every pack.
        stickerPack.setShowAuthor(stickerPackJson.optBoolean("show_author"));

        // Keeps the full JSON text of this pack, nested author, tags and stickers included,
        // alongside the parsed fields.
        stickerPack.setPackJson(stickerPackJson.toString());
        return stickerPack;
    }

    /**
     * The null guard returns null rather than an empty Sticker; a present but non-numeric "id"
     * throws, and "url_f" fills the full URL.
     */
    private static Sticker parseSticker(JSONObject sticker) throws JSONException {
        if (sticker != null) {
            Sticker stickerBean = new Sticker();
            if (sticker.has("id")) {
                stickerBean.setId(sticker.getInt("id"));
            }
            if (sticker.has("name")) {
                stickerBean.setName(sticker.getString("name"));
            }
            if (sticker.has("description")) {
                stickerBean.setDescription(sticker.getString("description"));
            }
            if (sticker.has("url_f")) {
                stickerBean.setFullUrl(sticker.getString("url_f"));
            }
            return stickerBean;
        }
        return null;
    }

    /**
     * Fills an Author from up to five optional keys; "avatar_url" and "bg_url" feed the avatar and
     * background properties.
     */
    private static Author parseStickerAuthor(JSONObject author) throws JSONException {
        if (author != null) {
            Author tmpAuthor = new Author();
            if (author.has("id")) {
                tmpAuthor.setId(author.getInt("id"));
            }
            if (author.has("name")) {
                tmpAuthor.setName(author.getString("name"));
            }
            if (author.has("avatar_url")) {
                tmpAuthor.setAvatar(author.getString("avatar_url"));
            }
            if (author.has("bg_url")) {
                tmpAuthor.setBackground(author.getString("bg_url"));
            }
            if (author.has("description")) {
                tmpAuthor.setDescription(author.getString("description"));
            }
            return tmpAuthor;
        }
        return null;
    }

    /**
     * "tag_i18n" is read only as an array; when that array is empty, parseTagI18n gives null and
     * the tag's localized map is set to null.
     */
    private static StickerTag parseStickerTag(JSONObject tagSet) throws JSONException {
        if (tagSet != null) {
            StickerTag stickerTag = new StickerTag();
            if (tagSet.has("id")) {
                stickerTag.setId(tagSet.getInt("id"));
            }
            if (tagSet.has("name")) {
                stickerTag.setName(tagSet.getString("name"));
            }
            if (tagSet.has("type")) {
                stickerTag.setType(tagSet.getInt("type"));
            }
            if (tagSet.has("tag_i18n")) {
                HashMap<String, String> tagI18n = parseTagI18n(tagSet.getJSONArray("tag_i18n"));
                stickerTag.setTagI18n(tagI18n);
            }
            return stickerTag;
        }
        return null;
    }

    /**
     * Builds a locale-to-name map from entries like {"locale":"fr","name":"Animaux"}; entries
     * missing either key are skipped, and a repeated locale keeps the last name. Unlike the list
     * parsers it returns null, not an empty map, for a null or empty array.
     */
    private static HashMap<String, String> parseTagI18n(JSONArray tagI18n) throws JSONException {
        if (tagI18n != null && tagI18n.length() > 0) {
            HashMap<String, String> map = new HashMap<>(tagI18n.length());
            for (int index = 0; index < tagI18n.length(); index++) {
                JSONObject curObj = tagI18n.getJSONObject(index);
                if (curObj.has("locale") && curObj.has("name")) {
                    map.put(curObj.getString("locale"), curObj.getString("name"));
                }
            }
            return map;
        }
        return null;
    }
}
