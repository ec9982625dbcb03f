/*
 * Shared mapping for elements that carry an optional id, Title and Description elements, a
 * PropertySet and inline AssetRefs, to which subclasses add their own fields. The ids are what
 * TourMLManager's lookups match, and the PropertySet is where properties and theme values are read
 * from. Description is read as character data.
 */
package com.aldenor.orpheodroidmodel.tourml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

import java.util.List;

/**
 * Base of the TourML elements that have an id, a title, a description, a PropertySet and AssetRefs.
 */
public abstract class TourMLElement {

    @Attribute(name = "id", required = false)
    protected String id;
    @Element(name = "Title", required = false)
    protected String title;
    @Element(name = "Description", required = false, data = true)
    protected String description;
    @Element(name = "PropertySet", required = false)
    protected PropertySet propertySet;
    @ElementList(entry = "AssetRef", inline = true, required = false)
    protected List<AssetRef> assetRefList;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public PropertySet getPropertySet() {
        return propertySet;
    }

    public List<AssetRef> getAssetRefList() {
        return assetRefList;
    }
}
