/*
 * Stand-in for the content repository's schema type (see stubs/ in the README): a version, named by its marker.
 */
package com.qualara.repository.schema.jaxb;

public class Version {

    private String marker;

    public Version(String marker) {
        this.marker = marker;
    }

    public String getMarker() {
        return marker;
    }
}
