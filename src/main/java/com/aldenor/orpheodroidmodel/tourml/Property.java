/*
 * Maps a Property element: the name attribute, and the element's text as the value, which may be
 * null when the element is empty. The no-argument constructor lets the XML library build
 * instances.
 */
package com.aldenor.orpheodroidmodel.tourml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "Property", strict = false)
public class Property {

    @Attribute(name = "name")
    private String name;
    @Text(required = false)
    private String property;

    public Property() {
    }

    public Property(String name, String property) {
        this.name = name;
        this.property = property;
    }

    public String getName() {
        return name;
    }

    public String getProperty() {
        return property;
    }
}
