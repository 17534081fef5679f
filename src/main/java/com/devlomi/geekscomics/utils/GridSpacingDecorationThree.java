/*
 * Grid item decoration for RecyclerView that spreads a single spacing value over each column's
 * left and right offsets so the gaps come out equal, optionally including the outer edges. The
 * column is derived as the adapter position modulo spanCount, so items spanning several columns
 * are not accounted for. The shared static skipEdgeOffsets flag turns off the side and top edge
 * offsets in every instance when includeEdge is on.
 */
package com.devlomi.geekscomics.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecorationThree extends RecyclerView.ItemDecoration {
    public static boolean skipEdgeOffsets = false;
    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingDecorationThree(int spanCount, int spacing, boolean includeEdge) {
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
                // With spanCount 4 and spacing 40: columns 0 to 3 get left 40, 30, 20, 10 and
                // right 10, 20, 30, 40, so each gap and both outer edges equal 40.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
            }
            // With edges included, only the first row gets a top offset, and later rows are
            // separated by the bottom offsets alone.
            if (position < spanCount && !skipEdgeOffsets) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // Without edges the same example gives left 0, 10, 20, 30 and right 30, 20, 10, 0, so
            // the outer sides stay flush.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
