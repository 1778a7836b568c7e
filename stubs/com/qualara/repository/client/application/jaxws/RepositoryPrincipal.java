/*
 * Stand-in for the content repository client library (see stubs/ in the README): a user or group of the repository.
 */
package com.qualara.repository.client.application.jaxws;

public class RepositoryPrincipal {

    private final String displayName;

    protected RepositoryPrincipal(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
