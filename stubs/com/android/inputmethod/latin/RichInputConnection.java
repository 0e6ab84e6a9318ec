/*
 * Stand-in for the keyboard engine's RichInputConnection: wraps the input connection the keyboard
 * service currently has to the focused editor. Every call goes to the current connection and does
 * nothing (or returns null) while there is none.
 */
package com.android.inputmethod.latin;

import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.InputConnection;

public final class RichInputConnection {
    private final InputMethodService mParent;

    public RichInputConnection(InputMethodService parent) {
        mParent = parent;
    }

    /**
     * Each read asks the editor directly, while the engine's class can answer from its own cache
     * of the text around the cursor when that cache holds enough characters.
     */
    public CharSequence getTextBeforeCursor(int n, int flags) {
        InputConnection ic = mParent.getCurrentInputConnection();
        return ic == null ? null : ic.getTextBeforeCursor(n, flags);
    }

    public CharSequence getTextAfterCursor(int n, int flags) {
        InputConnection ic = mParent.getCurrentInputConnection();
        return ic == null ? null : ic.getTextAfterCursor(n, flags);
    }

    public CharSequence getSelectedText(int flags) {
        InputConnection ic = mParent.getCurrentInputConnection();
        return ic == null ? null : ic.getSelectedText(flags);
    }

    public void commitText(CharSequence text, int newCursorPosition) {
        InputConnection ic = mParent.getCurrentInputConnection();
        if (ic != null) {
            ic.commitText(text, newCursorPosition);
        }
    }

    /**
     * Deletes up to n characters before the cursor; the editor stops at the start of its text.
     */
    public void deleteTextBeforeCursor(int n) {
        InputConnection ic = mParent.getCurrentInputConnection();
        if (ic != null) {
            ic.deleteSurroundingText(n, 0);
        }
    }

    public void setComposingText(CharSequence text, int newCursorPosition) {
        InputConnection ic = mParent.getCurrentInputConnection();
        if (ic != null) {
            ic.setComposingText(text, newCursorPosition);
        }
    }

    public void finishComposingText() {
        InputConnection ic = mParent.getCurrentInputConnection();
        if (ic != null) {
            ic.finishComposingText();
        }
    }
}
