/*
 * Stand-in for the content repository's schema type (see stubs/ in the README): names a resource by its identifier.
 */
package com.qualara.repository.schema.jaxb;

public class IdentificationSpecifier {

    private final Identifier identifier;

    public IdentificationSpecifier(Identifier identifier) {
        this.identifier = identifier;
    }

    public Identifier getIdentifier() {
        return identifier;
    }
}
