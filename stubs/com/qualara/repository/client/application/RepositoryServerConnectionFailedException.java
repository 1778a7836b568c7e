/*
 * Stand-in for the content repository client library (see stubs/ in the README):
 * the server does not answer.
 */
package com.qualara.repository.client.application;

public class RepositoryServerConnectionFailedException extends RepositoryServerException {

    public RepositoryServerConnectionFailedException(String message) {
        super(message);
    }
}
