/*
 * RecyclerView item decoration that spaces grid items by splitting one spacing value between the
 * left and right offsets of each column. An option includes the outer edges. The column comes from
 * the adapter position modulo spanCount, so every item is assumed to take exactly one span. The
 * static skipEdgeOffsets flag is shared by all instances, and when includeEdge is on it removes
 * the left, right and top offsets.
 */
package com.devlomi.geekscomics.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecorationOne extends RecyclerView.ItemDecoration {
    public static boolean skipEdgeOffsets = false;
    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingDecorationOne(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        // A spanCount of 0 makes this modulo throw ArithmeticException.
        int column = position % spanCount; // item column

        if (includeEdge) {
            if (!skipEdgeOffsets) {
                // Example with spanCount 3 and spacing 30: columns 0, 1 and 2 get left 30, 20, 10
                // and right 10, 20, 30, so each gap and both outer edges come to 30. Integer
                // division truncates, so uneven splits can lose a pixel.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
            }
            if (position < spanCount && !skipEdgeOffsets) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // Same example without edges: left 0, 10, 20 and right 20, 10, 0, so the inner gaps
            // are 30 and the outer edges are 0.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            // Only rows after the first get top spacing, so the first row sits flush against the
            // top.
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
