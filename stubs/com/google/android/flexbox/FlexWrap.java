// Stand-in for Flexbox's FlexWrap: whether items that do not fit go on to a new line.
package com.google.android.flexbox;

public @interface FlexWrap {
    /** All items stay on one line. */
    int NOWRAP = 0;
    /** Items that do not fit start a new line. */
    int WRAP = 1;
}
