/*
 * Stand-in for the content repository's web service faults (see stubs/ in the README):
 * the resource exists already.
 */
package com.qualara.repository.ws.jaxws;

public class ResourceAlreadyExistsException extends Exception {

    public ResourceAlreadyExistsException(String message) {
        super(message);
    }
}
