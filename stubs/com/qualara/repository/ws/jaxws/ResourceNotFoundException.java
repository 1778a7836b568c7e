/*
 * Stand-in for the content repository's web service faults (see stubs/ in the README):
 * no resource is found.
 */
package com.qualara.repository.ws.jaxws;

public class ResourceNotFoundException extends Exception {

    public ResourceNotFoundException(String message) {
        super(message);
    }
}
