/*
 * Stand-in for the keyboard engine's KeyDetector: finds the key under a point of the keys view.
 */
package com.android.inputmethod.keyboard;

import java.util.ArrayList;
import java.util.List;

public class KeyDetector {
    private final List<Key> mKeys = new ArrayList<>();

    /**
     * Replaces the keys, e.g. after the keys view was laid out again.
     */
    public void setKeys(List<Key> keys) {
        mKeys.clear();
        mKeys.addAll(keys);
    }

    /**
     * @return the key whose bounds hold (x, y), or null when the point is on no key
     */
    public Key detectHitKey(int x, int y) {
        // The first listed key wins. The engine's detector offsets the point and picks among
        // overlapping keys by distance.
        for (Key key : mKeys) {
            if (key.isOnKey(x, y)) {
                return key;
            }
        }
        return null;
    }
}
