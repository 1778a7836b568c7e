/*
 * Stand-in for the content repository's authorization service (see stubs/ in the README): asks the in-process
 * server's settings which groups a user belongs to.
 */
package com.qualara.repository.client.authorization.jaxws;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.qualara.repository.client.application.jaxws.RepositoryConnectionDescriptor;
import com.qualara.repository.client.application.jaxws.RepositoryServer;

public class Authorization {

    /**
     * @param descriptor the connection that the service is asked through
     */
    public Authorization(RepositoryConnectionDescriptor descriptor) {
    }

    /**
     * Returns the groups that have the user among their members (settings group.NAME=member,member,...).
     */
    public List<RepositoryPrincipal> getSSOUsersGroupList(String user) {
        List<RepositoryPrincipal> groups = new ArrayList<RepositoryPrincipal>();
        for (String group : RepositoryServer.names("group.")) {
            if (Arrays.asList(RepositoryServer.setting("group." + group).split(",")).contains(user)) {
                groups.add(new RepositoryPrincipal(group));
            }
        }
        return groups;
    }
}
