/*
 * Maps a Server element to its required uri, which ServerManager probes in document order.
 */
package com.aldenor.orpheodroidmodel.tourml.extended;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Server", strict = false)
public class Server {

    @Attribute(name = "uri")
    private String uri;

    public String getUri() {
        return uri;
    }
}
