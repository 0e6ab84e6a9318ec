/*
 * Contract for logging error and warning messages under a tag.
 */
package com.lorvidor.android.keyboard.utils;

public interface LogProvider {
    void e(String tag, String msg);

    void w(String tag, String msg);
}
