/*
 * Stand-in for the content repository client library (see stubs/ in the README): a topic of the repository, named by its full path.
 */
package com.qualara.repository.client.application.jaxws;

public class DefaultTopic {

    private final String fullPathName;

    DefaultTopic(String fullPathName) {
        this.fullPathName = fullPathName;
    }

    public String getFullPathName() {
        return fullPathName;
    }
}
