/*
 * Registers itself on the content view's layout observer when constructed and, on each layout
 * pass, compares the window's height with the bottom of its visible frame. Only a change between
 * shown and hidden reaches the listener.
 */
package com.lorvidor.android.keyboard.listener;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the activity's content view and reports when the soft keyboard is shown or hidden, with
 * its height: the part of the window the visible frame no longer covers.
 */
public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View mContentView;
    private KeyBoardListener mKeyBoardListener;
    /**
     * Starts false, so a first layout with the keyboard hidden reports nothing.
     */
    private boolean mShowFlag;

    public KeyboardChangeListener(Activity activity) {
        mContentView = activity.findViewById(android.R.id.content);
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setKeyBoardListener(KeyBoardListener keyBoardListener) {
        mKeyBoardListener = keyBoardListener;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        mContentView.getWindowVisibleDisplayFrame(visible);
        int rootHeight = mContentView.getRootView().getHeight();
        // Root 2000 and visible bottom 1200 give 800, above 500, so the keyboard is shown with
        // height 800; bottom 1880 gives 120, so it is hidden.
        int keyboardHeight = rootHeight - visible.bottom;
        // Below a quarter of the window the difference is the navigation bar, not a keyboard.
        boolean isShow = keyboardHeight > rootHeight / 4;
        if (isShow == mShowFlag) {
            return;
        }
        mShowFlag = isShow;
        if (mKeyBoardListener != null) {
            mKeyBoardListener.onKeyboardChange(isShow, isShow ? keyboardHeight : 0);
        }
    }

    public interface KeyBoardListener {
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }
}
