/*
 * Maps a Stop element. Its optional view attribute is what TourMLManager.getStopByView matches.
 */
package com.aldenor.orpheodroidmodel.tourml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Stop", strict = false)
public class Stop extends TourMLElement {

    @Attribute(name = "view", required = false)
    private String view;

    public String getView() {
        return view;
    }
}
