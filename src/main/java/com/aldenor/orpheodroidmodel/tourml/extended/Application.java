/*
 * Maps the bundled application document, which the application class parses into TourMLManager at
 * start. Its lists stay null when the elements are absent. getTourRef and checkServers allow for
 * that, and TourMLManager.getAsset passes the list to a search that also handles null.
 */
package com.aldenor.orpheodroidmodel.tourml.extended;

import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.TourMLElement;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * The application document: its tours, the servers they are fetched from, shared assets and, as
 * PropertySet, the theme.
 */
@Root(name = "Application", strict = false)
public class Application extends TourMLElement {

    @ElementList(entry = "TourRef", inline = true, required = false)
    private List<TourRef> tourRefList;
    @ElementList(entry = "Server", inline = true, required = false)
    private List<Server> serverList;
    @ElementList(entry = "Asset", inline = true, required = false)
    private List<Asset> assetList;

    public List<TourRef> getTourRefList() {
        return tourRefList;
    }

    public List<Server> getServerList() {
        return serverList;
    }

    public List<Asset> getAssetList() {
        return assetList;
    }
}
