/*
 * Maps a TourML Asset element. Its Source children are read inline, and the list stays null when
 * there are none.
 */
package com.aldenor.orpheodroidmodel.tourml;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

@Root(name = "Asset", strict = false)
public class Asset extends TourMLElement {

    @ElementList(entry = "Source", inline = true, required = false)
    private List<Source> sourceList;

    public List<Source> getSourceList() {
        return sourceList;
    }
}
