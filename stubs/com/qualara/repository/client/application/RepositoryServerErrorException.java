/*
 * Stand-in for the content repository client library (see stubs/ in the README):
 * the server failed.
 */
package com.qualara.repository.client.application;

public class RepositoryServerErrorException extends RepositoryServerException {

    public RepositoryServerErrorException(String message) {
        super(message);
    }
}
