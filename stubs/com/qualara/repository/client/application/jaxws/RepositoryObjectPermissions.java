/*
 * Stand-in for the content repository client library (see stubs/ in the README): a resource's owner and its
 * principals with their rights. A resource hands out copies; setObjectPermissions stores one.
 */
package com.qualara.repository.client.application.jaxws;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class RepositoryObjectPermissions {

    private RepositoryPrincipal owner;

    /** each principal's read, write, delete and modify-permissions rights */
    private final Map<RepositoryPrincipal, boolean[]> principals = new LinkedHashMap<RepositoryPrincipal, boolean[]>();

    RepositoryObjectPermissions(RepositoryObjectPermissions permissions) {
        if (permissions != null) {
            owner = permissions.owner;
            principals.putAll(permissions.principals);
        }
    }

    public Iterator<RepositoryPrincipal> principalIterator() {
        return principals.keySet().iterator();
    }

    public RepositoryObjectPermissions removePrincipal(RepositoryPrincipal principal) {
        principals.remove(principal);
        return this;
    }

    public RepositoryObjectPermissions addPrincipal(RepositoryPrincipal principal, boolean read, boolean write,
            boolean delete, boolean modifyPermissions) {
        principals.put(principal, new boolean[] {read, write, delete, modifyPermissions});
        return this;
    }

    public void setOwner(RepositoryPrincipal owner) {
        this.owner = owner;
    }
}
