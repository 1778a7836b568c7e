/*
 * Stand-in for the content repository client library (see stubs/ in the README):
 * the user may not change the resource.
 */
package com.qualara.repository.client.application;

public class RepositoryServerResourceAuthorizationException extends RepositoryServerException {

    public RepositoryServerResourceAuthorizationException(String message) {
        super(message);
    }
}
