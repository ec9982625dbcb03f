/*
 * Names the ways a list lays out its rows' thumbnails, and parses one from a property string.
 */
package com.aldenor.orpheodroidui.menu.fragments.list;

/**
 * How a list shows its rows' thumbnails, from the stop property list_thumbnail_format.
 */
public enum ListThumbnailFormat {
    LeftAlign, FullWidth, FullWidthFixedHeight;

    /**
     * The format of that name; LeftAlign when there is none.
     */
    public static ListThumbnailFormat fromProperty(String value) {
        // Matching is exact and case-sensitive, so "fullwidth" or a null value both give
        // LeftAlign.
        for (ListThumbnailFormat format : values())
            if (format.name().equals(value)) return format;
        return LeftAlign;
    }
}
