/*
 * Maps a Connection element linking a source id to a destination id. priority is optional and
 * reads as 0 when absent. This class is unrelated to the Connection class in orpheodroidutils.
 */
package com.aldenor.orpheodroidmodel.tourml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Connection", strict = false)
public class Connection {

    @Attribute(name = "srcId")
    private String srcId;
    @Attribute(name = "destId")
    private String destId;
    @Attribute(name = "priority", required = false)
    private int priority;

    public String getSrcId() {
        return srcId;
    }

    public String getDestId() {
        return destId;
    }

    public int getPriority() {
        return priority;
    }
}
