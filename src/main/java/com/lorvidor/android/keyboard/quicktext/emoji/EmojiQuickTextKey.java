/*
 * Builds Emoji lists for the quick-text keyboard from two sources. One is an XML layout of Key
 * elements whose hex code-point labels become text. The other is the stored history of used keys.
 * Both drop any text the shared Paint has no glyph for, so only renderable emojis reach the
 * adapters. createEmojiFromXml reads one Key's attributes through the add-on's remote styleable
 * mapping. skipToEndOfKey then moves the parser past that element whenever an entry is rejected.
 */
package com.lorvidor.android.keyboard.quicktext.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Paint;
import android.support.v4.graphics.PaintCompat;
import android.text.TextUtils;
import android.util.Xml;

import com.android.inputmethod.latin.R;
import com.lorvidor.android.keyboard.addons.AddOn;
import com.lorvidor.android.keyboard.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class EmojiQuickTextKey {

    private static final String TAG = "EmojiQuickTextKey";
    /**
     * One static Paint is shared by every glyph check, so calls are expected on one thread.
     */
    private static Paint paint = new Paint();
    /**
     * A regex for a literal '|', the separator between code points in a label.
     */
    private static final String VERTICAL_BAR_REGEX = new String(new char[]{'\\', '|'});


    /**
     * Returns an empty list for a null context. On any parse or read error, including a bad hex
     * label, parsing stops and the entries collected so far are returned.
     */
    public static List<Emoji> loadEmojiFromXml(Context context, int resId, AddOn.AddOnResourceMapping remoteResourceMapping) {
        List<Emoji> list = new ArrayList<>();
        if (context == null) {
            return list;
        }
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(resId);
            boolean inKey = false;
            boolean skipped = false;
            while (true) {
                int event = parser.next();
                if (event == XmlResourceParser.END_DOCUMENT) {
                    break;
                }
                if (event == XmlResourceParser.START_TAG) {
                    String name = parser.getName();
                    if ("Key".equals(name)) {
                        inKey = true;
                        Emoji emoji = createEmojiFromXml(context, parser, remoteResourceMapping);
                        // skip empty string item
                        if (emoji == null) {
                            // A rejected Key's remaining events are consumed here, so its END_TAG
                            // never reaches the loop below.
                            skipToEndOfKey(parser);
                            continue;
                        }
                        if (TextUtils.isEmpty(emoji.getText())) {
                            skipToEndOfKey(parser);
                            continue;
                        }
                        // Skips emojis the device font cannot draw, so no blank boxes appear in
                        // the grid.
                        if (!PaintCompat.hasGlyph(paint, emoji.getText().toString())) {
                            skipToEndOfKey(parser);
                            continue;
                        }
                        list.add(emoji);
                    } else {
                        Logger.w(TAG, "Unknown tag '%s' while parsing mKeyboard!", name);
                        skipped = true;
                    }
                } else if (event == XmlResourceParser.END_TAG) {
                    if (inKey) {
                        inKey = false;
                    } else {
                        if (skipped) {
                            skipped = false;
                        }
                    }
                }
            }
        } catch (XmlPullParserException e) {
            Logger.e(TAG, e, "Parse error: %s", e.getMessage());
        } catch (IOException e) {
            Logger.e(TAG, e, "Read error: %s", e.getMessage());
        } catch (Exception e) {
            Logger.e(TAG, e, "Read error: %s", e.getMessage());
        } finally {
            if (parser != null) parser.close();
        }
        return list;
    }


    /**
     * Reads forward to the next END_TAG named Key, or to the end of the document if none comes.
     * For a Key with no children, the very next event is that END_TAG.
     */
    private static void skipToEndOfKey(XmlResourceParser parser) throws XmlPullParserException, IOException {
        int event;
        while ((event = parser.next()) != XmlResourceParser.END_DOCUMENT) {
            if (event == XmlResourceParser.END_TAG && parser.getName().equals("Key")) {
                break;
            }
        }
    }


    private static Emoji createEmojiFromXml(Context context, XmlResourceParser parser, AddOn.AddOnResourceMapping remoteResourceMapping) {
        // The remote array's attribute indices are read through the local EmojiLayout_Key array
        // below, so both arrays must list attributes in the same order.
        TypedArray keyTypedArray = context.obtainStyledAttributes(Xml.asAttributeSet(parser), remoteResourceMapping.getRemoteStyleableArrayFromLocal(R.styleable.EmojiLayout_Key));
        final int indexCount = keyTypedArray.getIndexCount();
        Emoji emoji = new Emoji();
        try {
            for (int i = 0; i < indexCount; i++) {
                int index = keyTypedArray.getIndex(i);
                switch (R.styleable.EmojiLayout_Key[index]) {
                    case android.R.attr.keyLabel:
                        // The label holds hex code points, converted to characters by parseLabel.
                        String unicodeHex = keyTypedArray.getText(index).toString();
                        emoji.setText(parseLabel(unicodeHex));
                        break;
                    case android.R.attr.popupKeyboard:
                        int popResId = keyTypedArray.getResourceId(index, 0);
                        emoji.setPopResId(popResId);
                        break;

                    case com.lorvidor.android.keyboard.R.attr.tags:
                        String tagsString = keyTypedArray.getString(index);
                        List<String> tags;
                        if (!TextUtils.isEmpty(tagsString)) {
                            // Splits on commas only, without trimming, so "a, b" yields "a" and "
                            // b".
                            tags = Arrays.asList(tagsString.split(","));
                            emoji.setTag(tags);
                        }
                        break;
                }
            }
        } finally {
            // Recycle only after every attribute has been read, or one has thrown.
            keyTypedArray.recycle();
        }
        // A Key without a label is reported as null, and the caller skips it.
        if (TextUtils.isEmpty(emoji.getText()))
            return null;
        return emoji;
    }


    /**
     * Each '|'-separated part is parsed as base 16 and appended as a full code point, so "41|42"
     * becomes "AB". A non-hex part throws NumberFormatException.
     */
    private static String parseLabel(String emojiText) {
        StringBuilder builder = new StringBuilder();
        for (String codePointString : emojiText.split(VERTICAL_BAR_REGEX)) {
            int unicodePoint = Integer.parseInt(codePointString, 16);
            builder.appendCodePoint(unicodePoint);
        }
        return builder.toString();
    }


    /**
     * Walks the history in stored order and keeps entries whose text has a glyph. An empty icon is
     * looked up through a string resource named by stringToUnicode. Entries still without an icon
     * are kept only when the context's package equals candidateViewPackageName. Any icon found
     * becomes a one-element tag, marking the item as an image emoji.
     */
    public static List<Emoji> getHistoryEmojiList(Context context, QuickKeyHistoryRecords records, String candidateViewPackageName) {
        List<Emoji> result = new ArrayList<>();
        if (context == null) {
            return result;
        }
        List<QuickKeyHistoryRecords.HistoryKey> recordList = records.getCurrentHistory();
        for (int i = 0; i < recordList.size(); i++) {
            if (PaintCompat.hasGlyph(paint, recordList.get(i).name)) {
                Emoji emoji = new Emoji();
                emoji.setText(recordList.get(i).name);
                String resourceStr = recordList.get(i).icon;
                if (TextUtils.isEmpty(resourceStr)) {
                    //通过表情符号转unicode去查找drawable的id，某些drawable当做表情的时候需要设置
                    int emojiId = context.getResources().getIdentifier(stringToUnicode(recordList.get(i).name), "string", context.getPackageName());
                    if (emojiId != 0) {
                        resourceStr = context.getString(emojiId);
                    }
                }
                if (TextUtils.isEmpty(resourceStr) && !context.getPackageName().equals(candidateViewPackageName)) {
                    //剔除无法显示的表情
                    continue;
                }
                if (!TextUtils.isEmpty(resourceStr)) {
                    //标签不为空表明该表情是图片表情需要动态设置resourceid，否则不需要设置
                    Logger.e(TAG, "resource = " + resourceStr);
                    List<String> resources = new ArrayList<>();
                    resources.add(resourceStr);
                    emoji.setTag(resources);

                }
                result.add(emoji);
            }
        }
        return result;
    }


    //表情unicode转成hex十六进制的order
    private static String stringToUnicode(String string) {
        StringBuilder unicode = new StringBuilder();
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            if (c > 255) {
                unicode.append("u");
                unicode.append(Integer.toHexString(c));
            } else {
                unicode.append(Integer.toHexString(c));
            }
        }
        return unicode.toString();
    }

}
