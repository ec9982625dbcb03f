/*
 * Spaces a two column grid. The base class puts the margin above all but the first two cells, and
 * each cell gets half the margin on the side facing the other column.
 */
package com.aldenor.orpheodroidui.menu.fragments.list.grid;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.aldenor.orpheodroidui.menu.fragments.list.base.MarginItemDecoration;

/**
 * Margins between the rows and between the two columns of the grid.
 */
public class GridItemMarginDecoration extends MarginItemDecoration {

    public GridItemMarginDecoration(int margin) {
        super(margin, 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Even positions are the left column. With margin 16, a left cell gets right 8 and a right
        // cell gets left 8, summing to 16 between them; an odd margin loses one pixel to integer
        // division.
        if (parent.getChildAdapterPosition(view) % 2 == 0) outRect.right = margin / 2;
        else outRect.left = margin / 2;
    }
}
