/*
 * Maps a TourRef element of the application document: a required path plus an optional language
 * and lastModified. getTourRef returns a ref by id, or the first ref when no id is given.
 */
package com.aldenor.orpheodroidmodel.tourml.extended;

import com.aldenor.orpheodroidmodel.tourml.TourMLElement;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "TourRef", strict = false)
public class TourRef extends TourMLElement {

    @Attribute(name = "lang", required = false)
    private String lang;
    @Attribute(name = "path")
    private String path;
    @Attribute(name = "lastModified", required = false)
    private String lastModified;

    public String getLang() {
        return lang;
    }

    public String getPath() {
        return path;
    }

    public String getLastModified() {
        return lastModified;
    }
}
