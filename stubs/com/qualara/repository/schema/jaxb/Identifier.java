/*
 * Stand-in for the content repository's schema type (see stubs/ in the README): the value that identifies a resource: its path.
 */
package com.qualara.repository.schema.jaxb;

public class Identifier {

    private String value;

    public Identifier(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
