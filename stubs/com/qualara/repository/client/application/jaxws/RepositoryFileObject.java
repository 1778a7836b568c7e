/*
 * Stand-in for the content repository client library (see stubs/ in the README): a file object as one
 * connection sees it. A local object is not stored yet; Repository.createFileObject stores it.
 */
package com.qualara.repository.client.application.jaxws;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.qualara.repository.client.application.RepositoryServerConnectionFailedException;
import com.qualara.repository.client.application.RepositoryServerErrorException;
import com.qualara.repository.client.application.RepositoryServerLockException;
import com.qualara.repository.client.application.RepositoryServerResourceAuthorizationException;
import com.qualara.repository.client.application.RepositoryServerResourceNotFoundException;

public class RepositoryFileObject {

    private final Repository repository;
    final RepositoryServer.StoredObject stored;

    RepositoryFileObject(Repository repository, RepositoryServer.StoredObject stored) {
        this.repository = repository;
        this.stored = stored;
    }

    public boolean isLocal() {
        return RepositoryServer.objects.get(stored.path) != stored;
    }

    /** Returns the mime type without its parameters. */
    public String getBaseMimeType() {
        return stored.mimeType.split(";")[0].trim();
    }

    public String getDescription() {
        return stored.description;
    }

    public void setDescription(String description) {
        stored.description = description;
    }

    public List<String> getKeywords() {
        return stored.keywords;
    }

    public void setKeywords(List<String> keywords) {
        stored.keywords = new ArrayList<String>(keywords);
    }

    public void setAuthor(String author) {
        stored.author = author;
    }

    public void setTopics(List<DefaultTopic> topics) throws RepositoryServerConnectionFailedException,
            RepositoryServerResourceNotFoundException, RepositoryServerResourceAuthorizationException,
            RepositoryServerErrorException {
        stored.topics = new ArrayList<DefaultTopic>(topics);
    }

    public RepositoryObjectPermissions getObjectPermissions() {
        return new RepositoryObjectPermissions(stored.permissions);
    }

    public void setObjectPermissions(RepositoryObjectPermissions permissions) {
        stored.permissions = new RepositoryObjectPermissions(permissions);
    }

    public void lockObject() throws RepositoryServerLockException {
        if (lockedByAnother()) {
            throw new RepositoryServerLockException(stored.path + " is locked by " + stored.lockHolder);
        }
        stored.lockHolder = user();
    }

    public void unlockObject() throws RepositoryServerLockException {
        if (lockedByAnother()) {
            throw new RepositoryServerLockException(stored.path + " is locked by " + stored.lockHolder);
        }
        stored.lockHolder = null;
    }

    /**
     * Adds a version with the file's content, and puts the label on it when one is given.
     */
    public RepositoryFileVersion createNewVersion(String label, File file)
            throws RepositoryServerResourceAuthorizationException, IOException {
        if (lockedByAnother()) {
            throw new RepositoryServerResourceAuthorizationException(stored.path + " is locked by " + stored.lockHolder);
        }
        RepositoryFileVersion version = new RepositoryFileVersion(this, stored.addVersion(Files.readAllBytes(file.toPath())));
        if (label.length() > 0) {
            stored.setLabels(version.stored, new String[] {label});
        }
        return version;
    }

    private boolean lockedByAnother() {
        return stored.lockHolder != null && !stored.lockHolder.equals(user());
    }

    private String user() {
        return repository.getRepositoryConnectionDescriptor().getUserName();
    }
}
