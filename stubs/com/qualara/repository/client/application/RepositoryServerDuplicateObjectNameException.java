/*
 * Stand-in for the content repository client library (see stubs/ in the README):
 * a folder already holds an object of that name.
 */
package com.qualara.repository.client.application;

public class RepositoryServerDuplicateObjectNameException extends RepositoryServerException {

    public RepositoryServerDuplicateObjectNameException(String message) {
        super(message);
    }
}
