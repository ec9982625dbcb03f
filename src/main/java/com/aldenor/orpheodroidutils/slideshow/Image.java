/*
 * A plain data holder for one slideshow image; every field is public and mutable, and each stays
 * null until set.
 */
package com.aldenor.orpheodroidutils.slideshow;

/**
 * An image of a slideshow: the uri of its source and its texts.
 */
public class Image {

    public String uri;
    public String title;
    public String legend;
    public String copyright;
    public String description;
}
