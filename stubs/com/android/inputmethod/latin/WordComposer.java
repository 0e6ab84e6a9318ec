/*
 * Stand-in for the keyboard engine's WordComposer: the word being typed, the letters typed since
 * the last word separator. This keyboard has no gesture typing, so it is never in batch mode.
 */
package com.android.inputmethod.latin;

public final class WordComposer {
    private final StringBuilder mTypedWord = new StringBuilder();

    /**
     * Adds a typed code point to the end of the word.
     */
    public void add(int codePoint) {
        mTypedWord.appendCodePoint(codePoint);
    }

    /**
     * Removes the last code point of the word, if any.
     */
    public void deleteLast() {
        int length = mTypedWord.length();
        if (length > 0) {
            mTypedWord.setLength(mTypedWord.offsetByCodePoints(length, -1));
        }
    }

    public String getTypedWord() {
        return mTypedWord.toString();
    }

    public boolean isBatchMode() {
        return false;
    }

    /**
     * Starts a new, empty word.
     */
    public void resetAndUpdateState() {
        mTypedWord.setLength(0);
    }
}
