// Stand-in for Flexbox's FlexDirection: the main axis of a flex container.
package com.google.android.flexbox;

public @interface FlexDirection {
    /** Left to right, lines from top to bottom. */
    int ROW = 0;
}
