/*
 * Stand-in for the content repository's web service faults (see stubs/ in the README):
 * the repository's database failed.
 */
package com.qualara.repository.ws.jaxws;

public class RepositoryDatabaseException extends Exception {

    public RepositoryDatabaseException(String message) {
        super(message);
    }
}
