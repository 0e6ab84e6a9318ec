/*
 * Supplies RecyclerView item decorations that put a base space on every side of each item and
 * double it on chosen edges. This keeps the outer margins equal to the gap between neighbouring
 * items, since two touching items each contribute one space to that gap. The variants differ in
 * which edges they double: two-column parity, first and last item of a horizontal or vertical
 * list, the first row of a grid, or no edge at all.
 */
package com.lorvidor.android.keyboard.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewUtil {

    /**
     * Made for two columns. Example with space 8: position 0 gets left 16 and right 8, position 1
     * gets left 8 and right 16. The middle gap is 8+8 = 16, matching the 16 outer edges.
     */
    public static class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            outRect.top = space;
            if (parent.getChildLayoutPosition(view) % 2 ==1) {
                outRect.right = 2 * space;
            } else {
                outRect.left = 2 * space;
            }

        }
    }
    /**
     * Horizontal list: the first item's left and the last item's right are doubled, and inner gaps
     * are space+space. A single item gets both. getAdapter() must be non-null here.
     */
    public static class LinearSpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public LinearSpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            outRect.top = space;
            if(parent.getChildAdapterPosition(view) == 0){
                outRect.left =  2 * space;
            }
            if(parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount()-1){
                outRect.right =  2 * space;
            }

        }
    }

    /**
     * Uniform spacing: gaps between items come out at 2*space while the outer edges get only
     * space.
     */
    public static class StickerSpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public StickerSpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            outRect.top = space;

        }
    }
    /**
     * Vertical counterpart of LinearSpacesItemDecoration: the first item's top and the last item's
     * bottom are doubled.
     */
    public static class LinearVerticalSpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public LinearVerticalSpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            outRect.top = space;
            if(parent.getChildAdapterPosition(view) == 0){
                outRect.top =  2 * space;
            }
            if(parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount()-1){
                outRect.bottom =  2 * space;
            }

        }
    }
    /**
     * Same column logic as SpacesItemDecoration. Positions 0 and 1, the first row of two columns,
     * also get a doubled top, so the top edge matches the 2*space gap between rows.
     */
    public static class CommonItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public CommonItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            outRect.top = space;
            if (parent.getChildLayoutPosition(view) % 2 ==1) {
                outRect.right = 2 * space;
            } else {
                outRect.left = 2 * space;
            }

            if (parent.getChildLayoutPosition(view) < 2) {
                outRect.top = 2 * space;
            }
        }
    }

    /**
     * Parity is flipped compared with SpacesItemDecoration: even positions get the doubled right
     * and odd positions the doubled left, for layouts where odd positions sit in the left column.
     */
    public static class HeaderSpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public HeaderSpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            outRect.top = space;
            if (parent.getChildLayoutPosition(view) % 2 ==0) {
                outRect.right = 2 * space;
            } else {
                outRect.left = 2 * space;
            }

        }
    }
}
