/*
 * Stand-in for the content repository's schema type (see stubs/ in the README): specifies a resource.
 */
package com.qualara.repository.schema.jaxb;

public class ResourceSpecifier {

    private final File resource;

    public ResourceSpecifier(File resource) {
        this.resource = resource;
    }

    public File getResource() {
        return resource;
    }
}
