/*
 * A LinearLayoutManager that adds nothing. Its only constructor hands context, orientation and the
 * reverse-layout flag straight to the superclass, so it lays out exactly like one.
 */
package com.lorvidor.android.keyboard.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The LinearLayoutManager of a list whose RecyclerView wraps its content; the RecyclerView then
 * takes the size its laid-out items need (LinearLayoutManager measures them for it).
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
