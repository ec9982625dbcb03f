/*
 * Adds vertical spacing between the rows of a list or grid by offsetting each item's top edge.
 * Subclasses set how many cells the first line holds and may add side offsets.
 */
package com.aldenor.orpheodroidui.menu.fragments.list.base;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the margin above every row but those of the first line, which has the given number of cells.
 */
public abstract class MarginItemDecoration extends RecyclerView.ItemDecoration {

    protected final int margin;
    private final int cellsPerLine;

    protected MarginItemDecoration(int margin, int cellsPerLine) {
        this.margin = margin;
        this.cellsPerLine = cellsPerLine;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // An adapter position below cellsPerLine is on the first line. With 2 cells, positions 0
        // and 1 get no top margin and 2 onward get it; the other sides are left as passed in.
        if (parent.getChildAdapterPosition(view) >= cellsPerLine) outRect.top = margin;
    }
}
