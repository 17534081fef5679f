package com.devlomi.geekscomics.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;
import java.util.function.Function;

/** The grid spacing of the community (One), explore (Two) and favourites (Three) grids. */
@RunWith(RobolectricTestRunner.class)
public class GridSpacingDecorationTest {

    @After
    public void tearDown() {
        GridSpacingDecorationOne.skipEdgeOffsets = false;
        GridSpacingDecorationTwo.skipEdgeOffsets = false;
        GridSpacingDecorationThree.skipEdgeOffsets = false;
    }

    @Test
    public void offsetsShareTheSpacingOverTheColumnsWithOrWithoutTheEdges() {
        check(edge -> new GridSpacingDecorationOne(3, 30, edge), skip -> GridSpacingDecorationOne.skipEdgeOffsets = skip);
        check(edge -> new GridSpacingDecorationTwo(3, 30, edge), skip -> GridSpacingDecorationTwo.skipEdgeOffsets = skip);
        check(edge -> new GridSpacingDecorationThree(3, 30, edge), skip -> GridSpacingDecorationThree.skipEdgeOffsets = skip);
    }

    /** Positions 0-5 in three columns, spacing 30; each cell is "left top right bottom". */
    private static void check(Function<Boolean, RecyclerView.ItemDecoration> make, Consumer<Boolean> skipEdges) {
        skipEdges.accept(false);
        // edges included: every gap and both outer sides 30, top only on the first row
        assertEquals("30 30 10 30|20 30 20 30|10 30 30 30|30 0 10 30|20 0 20 30|10 0 30 30", offsets(make.apply(true)));
        // inner gaps only: outer sides flush, top on later rows
        assertEquals("0 0 20 0|10 0 10 0|20 0 0 0|0 30 20 0|10 30 10 0|20 30 0 0", offsets(make.apply(false)));
        skipEdges.accept(true); // list mode: only the bottom stays
        assertEquals("0 0 0 30|0 0 0 30|0 0 0 30|0 0 0 30|0 0 0 30|0 0 0 30", offsets(make.apply(true)));
    }

    private static String offsets(RecyclerView.ItemDecoration decoration) {
        RecyclerView parent = new RecyclerView(RuntimeEnvironment.getApplication()) {
            @Override
            public int getChildAdapterPosition(View child) {
                return (Integer) child.getTag(); // the one thing the decorations ask of the grid
            }
        };
        StringBuilder cells = new StringBuilder();
        for (int position = 0; position < 6; position++) {
            View cell = new View(parent.getContext());
            cell.setTag(position);
            Rect out = new Rect();
            decoration.getItemOffsets(out, cell, parent, new RecyclerView.State());
            cells.append(position == 0 ? "" : "|").append(out.left).append(' ').append(out.top).append(' ')
                    .append(out.right).append(' ').append(out.bottom);
        }
        return cells.toString();
    }
}
