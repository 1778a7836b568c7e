/*
 * Stand-in for the content repository client library (see stubs/ in the README): checks a user's connection.
 */
package com.qualara.repository.client.application.jaxws;

public class RepositoryConnection {

    public static boolean isValidDescriptor(RepositoryConnectionDescriptor descriptor) {
        return descriptor.validate();
    }
}
