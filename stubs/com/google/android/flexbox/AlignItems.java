// Stand-in for Flexbox's AlignItems: where items sit across a line.
package com.google.android.flexbox;

public @interface AlignItems {
    /** At the top of the line. */
    int FLEX_START = 0;
    /** As tall as the line's tallest item. */
    int STRETCH = 4;
}
