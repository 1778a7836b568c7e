/*
 * Stand-in for the content repository client library (see stubs/ in the README):
 * the base of the errors that the repository server reports.
 */
package com.qualara.repository.client.application;

public class RepositoryServerException extends Exception {

    public RepositoryServerException(String message) {
        super(message);
    }
}
