/*
 * Stand-in for the content repository client library (see stubs/ in the README): a folder of the repository.
 */
package com.qualara.repository.client.application.jaxws;

public class RepositoryFolder {

    final String path;
    private final RepositoryObjectPermissions permissions;

    RepositoryFolder(String path, RepositoryObjectPermissions permissions) {
        this.path = path;
        this.permissions = permissions;
    }

    public RepositoryObjectPermissions getObjectPermissions() {
        return new RepositoryObjectPermissions(permissions);
    }
}
