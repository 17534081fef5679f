/*
 * Item decoration for a RecyclerView grid that spaces items evenly by sharing a spacing value
 * across each column's left and right offsets, with or without the outer edges. The column is the
 * adapter position modulo spanCount, which assumes single-span items. skipEdgeOffsets is static,
 * so setting it affects every instance at once; with includeEdge it drops the side offsets and the
 * first-row top offset.
 */
package com.devlomi.geekscomics.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecorationTwo extends RecyclerView.ItemDecoration {
    public static boolean skipEdgeOffsets = false;
    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingDecorationTwo(int spanCount, int spacing, boolean includeEdge) {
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
                // With spanCount 2 and spacing 20: column 0 gets left 20 and right 10, and column
                // 1 gets left 10 and right 20, so the middle gap and both edges are 20 each.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
            }
            if (position < spanCount && !skipEdgeOffsets) { // top edge
                outRect.top = spacing;
            }
            // The bottom offset is applied even when skipEdgeOffsets is set, so rows stay
            // separated vertically.
            outRect.bottom = spacing; // item bottom
        } else {
            // Same numbers without edges: column 0 gets left 0 and right 10, and column 1 gets
            // left 10 and right 0, so only the inner gap of 20 remains.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
