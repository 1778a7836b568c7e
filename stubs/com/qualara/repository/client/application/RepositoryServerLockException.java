/*
 * Stand-in for the content repository client library (see stubs/ in the README):
 * another user holds the object's lock.
 */
package com.qualara.repository.client.application;

public class RepositoryServerLockException extends RepositoryServerException {

    public RepositoryServerLockException(String message) {
        super(message);
    }
}
