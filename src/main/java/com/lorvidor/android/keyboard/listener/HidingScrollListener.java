/*
 * A RecyclerView scroll listener that subclasses finish by implementing onHideKeyboard.
 */
package com.lorvidor.android.keyboard.listener;

import android.support.v7.widget.RecyclerView;

/**
 * Calls onHideKeyboard when the list is scrolled by more than a small step, so the host can hide
 * its preview keyboard and floating button; small jitters are ignored.
 */
public abstract class HidingScrollListener extends RecyclerView.OnScrollListener {

    private static final int HIDE_THRESHOLD = 20;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // dy is one callback's movement in pixels, either way: dy 25 or -30 hides, dy 15 does not,
        // and each large callback calls again.
        if (Math.abs(dy) > HIDE_THRESHOLD) {
            onHideKeyboard();
        }
    }

    public abstract void onHideKeyboard();
}
