/*
 * Stand-in for the content repository client library (see stubs/ in the README): one version of a file object.
 */
package com.qualara.repository.client.application.jaxws;

import com.qualara.repository.client.application.RepositoryServerDuplicateObjectNameException;

public class RepositoryFileVersion {

    private final RepositoryFileObject fileObject;
    final RepositoryServer.StoredVersion stored;

    RepositoryFileVersion(RepositoryFileObject fileObject, RepositoryServer.StoredVersion stored) {
        this.fileObject = fileObject;
        this.stored = stored;
    }

    public RepositoryFileObject getFileObject() {
        return fileObject;
    }

    /** Returns the version's marker. */
    public String getVersion() {
        return stored.marker;
    }

    public void setLabels(String[] labels) throws RepositoryServerDuplicateObjectNameException {
        fileObject.stored.setLabels(stored, labels);
    }
}
