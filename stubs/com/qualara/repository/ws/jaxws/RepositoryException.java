/*
 * Stand-in for the content repository's web service faults (see stubs/ in the README):
 * the repository failed.
 */
package com.qualara.repository.ws.jaxws;

public class RepositoryException extends Exception {

    public RepositoryException(String message) {
        super(message);
    }
}
