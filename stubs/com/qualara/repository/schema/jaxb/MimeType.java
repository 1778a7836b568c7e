/*
 * Stand-in for the content repository's schema type (see stubs/ in the README): a resource's mime type.
 */
package com.qualara.repository.schema.jaxb;

public class MimeType {

    private String value;

    public MimeType() {
    }

    public MimeType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
