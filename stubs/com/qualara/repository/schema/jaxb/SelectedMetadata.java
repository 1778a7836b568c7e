/*
 * Stand-in for the content repository's schema type (see stubs/ in the README):
 * the metadata that a caller asks for with a resource's content.
 */
package com.qualara.repository.schema.jaxb;

import java.util.ArrayList;
import java.util.List;

public class SelectedMetadata {

    private final List<Object> metadataBase = new ArrayList<Object>();
    private String dummy;

    public List<Object> getMetadataBase() {
        return metadataBase;
    }

    public void setDummy(String dummy) {
        this.dummy = dummy;
    }
}
