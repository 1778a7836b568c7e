/*
 * Stand-in for the content repository client library (see stubs/ in the README):
 * a security provider's domain with its credential definitions.
 */
package com.qualara.repository.client.application.jaxws;

import java.util.List;

public class RepositoryDomain {

    private final String name;
    private final List<RepositoryCredentialDefinition> credentialDefinitions;

    RepositoryDomain(String name, List<RepositoryCredentialDefinition> credentialDefinitions) {
        this.name = name;
        this.credentialDefinitions = credentialDefinitions;
    }

    public String getName() {
        return name;
    }

    public List<RepositoryCredentialDefinition> getCredentialDefinitions() {
        return credentialDefinitions;
    }
}
