/*
 * Puts the margin above every list row except the first, since a list has one cell per line.
 */
package com.aldenor.orpheodroidui.menu.fragments.list;

import com.aldenor.orpheodroidui.menu.fragments.list.base.MarginItemDecoration;

public class ListItemMarginDecoration extends MarginItemDecoration {

    public ListItemMarginDecoration(int margin) {
        super(margin, 1);
    }
}
