/*
 * Emoji is a plain data holder for one emoji entry: the text to insert, a resource id for its
 * long-press popup layout (0 when none), and an optional tag list whose first entry the adapters
 * use as a drawable name for image emojis.
 */
package com.lorvidor.android.keyboard.quicktext.emoji;

import java.util.List;

public class Emoji {

    public CharSequence text;
    public int popResId;
    /**
     * Null means a text emoji. When non-null, the grid shows the item as an image and history
     * stores its first entry as the icon.
     */
    public List<String> tag;

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    public int getPopResId() {
        return popResId;
    }

    public void setPopResId(int popResId) {
        this.popResId = popResId;
    }

    public List<String> getTag() {
        return tag;
    }

    public void setTag(List<String> tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "Emoji{" +
                "text=" + text +
                ", popResId=" + popResId +
                ", tag=" + tag +
                '}';
    }
}
