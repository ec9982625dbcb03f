/*
 * Maps an AssetRef element: the id of an asset and the optional usage that TourMLManager matches
 * when choosing a stop's asset.
 */
package com.aldenor.orpheodroidmodel.tourml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "AssetRef", strict = false)
public class AssetRef {

    @Attribute(name = "id")
    private String id;
    @Attribute(name = "usage", required = false)
    private String usage;

    public String getId() {
        return id;
    }

    public String getUsage() {
        return usage;
    }
}
