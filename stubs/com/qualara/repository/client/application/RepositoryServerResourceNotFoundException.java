/*
 * Stand-in for the content repository client library (see stubs/ in the README):
 * no folder, object or version is found.
 */
package com.qualara.repository.client.application;

public class RepositoryServerResourceNotFoundException extends RepositoryServerException {

    public RepositoryServerResourceNotFoundException(String message) {
        super(message);
    }
}
