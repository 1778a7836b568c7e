/*
 * Stand-in for the content repository's schema type (see stubs/ in the README): a resource's title.
 */
package com.qualara.repository.schema.jaxb;

public class Title {

    private String value;

    public Title() {
    }

    public Title(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
