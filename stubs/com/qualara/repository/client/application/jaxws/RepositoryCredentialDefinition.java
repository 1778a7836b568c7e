/*
 * Stand-in for the content repository client library (see stubs/ in the README):
 * the client's handle on a credential definition.
 */
package com.qualara.repository.client.application.jaxws;

public class RepositoryCredentialDefinition {

    private final CredentialDefinition credentialDefinition;

    RepositoryCredentialDefinition(CredentialDefinition credentialDefinition) {
        this.credentialDefinition = credentialDefinition;
    }

    public CredentialDefinition getCredentialDefinition() {
        return credentialDefinition;
    }
}
