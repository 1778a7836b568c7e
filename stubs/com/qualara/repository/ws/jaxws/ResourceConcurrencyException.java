/*
 * Stand-in for the content repository's web service faults (see stubs/ in the README):
 * another user changed the resource.
 */
package com.qualara.repository.ws.jaxws;

public class ResourceConcurrencyException extends Exception {

    public ResourceConcurrencyException(String message) {
        super(message);
    }
}
