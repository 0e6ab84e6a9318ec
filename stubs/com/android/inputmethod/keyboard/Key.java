/*
 * Stand-in for the keyboard engine's Key: one key of the input view, its code and its place in
 * the keys view.
 */
package com.android.inputmethod.keyboard;

public class Key {
    private final int mCode;
    private final int mX;
    private final int mY;
    private final int mWidth;
    private final int mHeight;

    public Key(int code, int x, int y, int width, int height) {
        mCode = code;
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
    }

    public int getCode() {
        return mCode;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    boolean isOnKey(int x, int y) {
        return x >= mX && x < mX + mWidth && y >= mY && y < mY + mHeight;
    }
}
