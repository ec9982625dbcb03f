/*
 * Maps the root Tour element of a TourML document: its stops, assets and connections as inline
 * lists, plus the lastModified attribute. The assets supply DownloadManager's list of sources, and
 * the file persistence reads back the saved copy's lastModified.
 */
package com.aldenor.orpheodroidmodel.tourml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

@Root(name = "Tour", strict = false)
public class Tour extends TourMLElement {

    @Attribute(name = "lastModified", required = false)
    private String lastModified;
    @ElementList(entry = "Stop", inline = true, required = false)
    private List<Stop> stopList = new ArrayList<>();
    @ElementList(entry = "Asset", inline = true, required = false)
    private List<Asset> assetList = new ArrayList<>();
    @ElementList(entry = "Connection", inline = true, required = false)
    private List<Connection> connectionList = new ArrayList<>();

    public String getLastModified() {
        return lastModified;
    }

    public List<Stop> getStopList() {
        return stopList;
    }

    public List<Asset> getAssetList() {
        return assetList;
    }

    public List<Connection> getConnectionList() {
        return connectionList;
    }
}
