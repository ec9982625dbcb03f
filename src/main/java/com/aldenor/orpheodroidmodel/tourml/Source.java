/*
 * Maps a Source element. Its required uri keys both the download and the saved file.
 */
package com.aldenor.orpheodroidmodel.tourml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Source", strict = false)
public class Source {

    @Attribute(name = "uri")
    private String uri;
    @Attribute(name = "format", required = false)
    private String format;

    public String getUri() {
        return uri;
    }
}
