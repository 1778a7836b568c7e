/*
 * Stand-in for the content repository's authorization service (see stubs/ in the README): a group of the
 * repository, as the authorization service names it.
 */
package com.qualara.repository.client.authorization.jaxws;

public class RepositoryPrincipal extends com.qualara.repository.client.application.jaxws.RepositoryPrincipal {

    RepositoryPrincipal(String displayName) {
        super(displayName);
    }
}
