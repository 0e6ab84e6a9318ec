/*
 * A RecyclerView scroll listener that drives one Glide RequestManager from the list's scroll
 * state.
 */
package com.lorvidor.android.keyboard.listener;

import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.RequestManager;

/**
 * Pauses the list's image loads while it flings and resumes them once it settles or is dragged.
 */
public class PauseOnFling extends RecyclerView.OnScrollListener {

    private final RequestManager glide;

    public PauseOnFling(RequestManager glide) {
        this.glide = glide;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            glide.pauseRequests();
        } else if (glide.isPaused()) {
            glide.resumeRequests();
        }
    }
}
