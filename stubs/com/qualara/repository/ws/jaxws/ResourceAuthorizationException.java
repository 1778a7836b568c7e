/*
 * Stand-in for the content repository's web service faults (see stubs/ in the README):
 * the user may not use the resource.
 */
package com.qualara.repository.ws.jaxws;

public class ResourceAuthorizationException extends Exception {

    public ResourceAuthorizationException(String message) {
        super(message);
    }
}
