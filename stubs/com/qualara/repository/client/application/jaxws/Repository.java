/*
 * Stand-in for the content repository client library (see stubs/ in the README): a connection to the
 * in-process RepositoryServer. Resources are named by URIs: the path names a folder or an object, the fragment
 * l.LABEL a version by label, m.MARKER a version by marker, none the newest version.
 */
package com.qualara.repository.client.application.jaxws;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.activation.MimeTypeParseException;

import com.qualara.repository.client.application.RepositoryServerConnectionFailedException;
import com.qualara.repository.client.application.RepositoryServerDuplicateObjectNameException;
import com.qualara.repository.client.application.RepositoryServerErrorException;
import com.qualara.repository.client.application.RepositoryServerResourceAuthorizationException;
import com.qualara.repository.client.application.RepositoryServerResourceNotFoundException;
import com.qualara.repository.client.application.jaxws.RepositoryServer.StoredObject;
import com.qualara.repository.client.application.jaxws.RepositoryServer.StoredVersion;
import com.qualara.repository.schema.jaxb.File;
import com.qualara.repository.schema.jaxb.IdentificationSpecifier;
import com.qualara.repository.schema.jaxb.Identifier;
import com.qualara.repository.schema.jaxb.MimeType;
import com.qualara.repository.schema.jaxb.ResourceSpecifier;
import com.qualara.repository.schema.jaxb.SelectedMetadata;
import com.qualara.repository.schema.jaxb.Title;
import com.qualara.repository.schema.jaxb.Version;
import com.qualara.repository.ws.jaxws.ContentRepository;
import com.qualara.repository.ws.jaxws.ResourceNotFoundException;

public class Repository {

    private final RepositoryConnectionDescriptor descriptor;

    public Repository(RepositoryConnectionDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    /**
     * Asks the server whether it takes the descriptor; it throws nothing.
     */
    public static boolean validateDescriptor(RepositoryConnectionDescriptor descriptor) {
        return descriptor.validate();
    }

    /**
     * Returns the identification of the resource that the URI's path names.
     */
    public static IdentificationSpecifier getIdentificationSpecifier(URI uri) {
        return new IdentificationSpecifier(new Identifier(uri.getPath()));
    }

    public RepositoryConnectionDescriptor getRepositoryConnectionDescriptor() {
        return descriptor;
    }

    /**
     * The in-process client keeps no cache, so there is nothing to reload.
     */
    public void refresh() {
    }

    public RepositoryFolder getFolder(String path) throws RepositoryServerResourceNotFoundException {
        RepositoryFolder folder = RepositoryServer.folders.get(path);
        if (folder == null) {
            throw new RepositoryServerResourceNotFoundException(path);
        }
        return folder;
    }

    /**
     * Creates the folder of that full path, and the missing folders above it; a new folder takes the permissions
     * of the folder above.
     */
    public RepositoryFolder createFolder(String path, RepositoryFolder parent) {
        RepositoryFolder folder = RepositoryServer.folders.get(path);
        if (folder == null) {
            int slash = path.lastIndexOf('/');
            RepositoryFolder above = createFolder(slash > 0 ? path.substring(0, slash) : "/", null);
            folder = new RepositoryFolder(path, above.getObjectPermissions());
            RepositoryServer.folders.put(path, folder);
        }
        return folder;
    }

    public RepositoryFileObject getChildResource(RepositoryFolder parent, String name)
            throws RepositoryServerResourceNotFoundException {
        return getFileObject(RepositoryServer.join(parent.path, name));
    }

    public RepositoryFileObject getFileObject(URI uri) throws RepositoryServerResourceNotFoundException {
        return getFileObject(uri.getPath());
    }

    private RepositoryFileObject getFileObject(String path) throws RepositoryServerResourceNotFoundException {
        StoredObject stored = RepositoryServer.objects.get(path);
        if (stored == null) {
            throw new RepositoryServerResourceNotFoundException(path);
        }
        return new RepositoryFileObject(this, stored);
    }

    public RepositoryFileVersion getFileVersion(URI uri) throws RepositoryServerConnectionFailedException,
            RepositoryServerResourceNotFoundException, RepositoryServerResourceAuthorizationException,
            RepositoryServerErrorException {
        RepositoryFileObject fileObject = getFileObject(uri);
        List<StoredVersion> versions = fileObject.stored.versions;
        String fragment = uri.getFragment() == null ? "" : uri.getFragment();
        for (StoredVersion version : versions) {
            if (fragment.startsWith("l.") ? version.labels.contains(fragment.substring(2))
                    : fragment.startsWith("m.") ? version.marker.equals(fragment.substring(2))
                    : version == versions.get(versions.size() - 1)) {
                return new RepositoryFileVersion(fileObject, version);
            }
        }
        throw new RepositoryServerResourceNotFoundException(uri.toString());
    }

    /**
     * Makes a file object that is not stored yet; the mime type must parse.
     */
    public RepositoryFileObject createLocalFileObject(RepositoryFolder parent, String name, String mimeType,
            String author, String description, List<String> keywords, List<DefaultTopic> topics,
            RepositoryObjectPermissions permissions) throws MimeTypeParseException {
        new javax.activation.MimeType(mimeType);
        StoredObject stored = new StoredObject(RepositoryServer.join(parent.path, name), name, mimeType);
        stored.author = author;
        stored.description = description;
        stored.keywords = new ArrayList<String>(keywords);
        stored.topics = new ArrayList<DefaultTopic>(topics);
        stored.permissions = new RepositoryObjectPermissions(permissions);
        return new RepositoryFileObject(this, stored);
    }

    /**
     * Stores a local file object with its first version, the file's content, labelled when a label is given.
     */
    public RepositoryFileObject createFileObject(RepositoryFileObject localObject, java.io.File file, String label)
            throws RepositoryServerDuplicateObjectNameException, RepositoryServerResourceAuthorizationException,
            IOException {
        String path = localObject.stored.path;
        if (RepositoryServer.objects.containsKey(path)) {
            throw new RepositoryServerDuplicateObjectNameException(path);
        }
        localObject.createNewVersion(label, file);
        RepositoryServer.objects.put(path, localObject.stored);
        return localObject;
    }

    /**
     * Writes the content of the version that the URI names to localFile.
     * @return the resource with its title (the object's name), mime type and version
     */
    public File getContentAsFile(URI uri, SelectedMetadata selectedMetadata, java.io.File localFile)
            throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
            RepositoryServerResourceAuthorizationException, RepositoryServerErrorException, IOException {
        RepositoryFileVersion version = getFileVersion(uri);
        Files.write(localFile.toPath(), version.stored.content);
        StoredObject stored = version.getFileObject().stored;
        return new File(new Title(stored.name), new MimeType(stored.mimeType), new Version(version.getVersion()),
                version.stored.expirationDate);
    }

    /**
     * Returns the web-service view of the same store.
     */
    public ContentRepository getContentRepository() throws MalformedURLException {
        return new ContentRepository() {
            public List<ResourceSpecifier> getAllVersions(IdentificationSpecifier idSpec) throws ResourceNotFoundException {
                List<ResourceSpecifier> specifiers = new ArrayList<ResourceSpecifier>();
                for (StoredVersion version : storedObject(idSpec).versions) {
                    specifiers.add(new ResourceSpecifier(new File(null, null, new Version(version.marker),
                            version.expirationDate)));
                }
                return specifiers;
            }

            public void updateResource(IdentificationSpecifier idSpec, ResourceSpecifier resourceSpec)
                    throws ResourceNotFoundException {
                File resource = resourceSpec.getResource();
                for (StoredVersion version : storedObject(idSpec).versions) {
                    if (version.marker.equals(resource.getVersion().getMarker())) {
                        version.expirationDate = resource.getExpirationDate();
                        return;
                    }
                }
                throw new ResourceNotFoundException(resource.getVersion().getMarker());
            }

            private StoredObject storedObject(IdentificationSpecifier idSpec) throws ResourceNotFoundException {
                StoredObject stored = RepositoryServer.objects.get(idSpec.getIdentifier().getValue());
                if (stored == null) {
                    throw new ResourceNotFoundException(idSpec.getIdentifier().getValue());
                }
                return stored;
            }
        };
    }

    /**
     * Returns the topics of the server's settings.
     */
    public List<DefaultTopic> getAllTopics() {
        List<DefaultTopic> topics = new ArrayList<DefaultTopic>();
        for (String path : RepositoryServer.setting("repository.topics").split(",")) {
            topics.add(new DefaultTopic(path.trim()));
        }
        return topics;
    }

    /**
     * Returns the users and/or groups whose name is the given one, ignoring case.
     */
    public List<RepositoryPrincipal> getUsersAndGroups(String name, boolean users, boolean groups) {
        List<RepositoryPrincipal> found = new ArrayList<RepositoryPrincipal>();
        for (String key : RepositoryServer.names("")) {
            if ((users && key.equalsIgnoreCase("user." + name)) || (groups && key.equalsIgnoreCase("group." + name))) {
                found.add(RepositoryServer.principal(key.substring(key.indexOf('.') + 1)));
            }
        }
        return found;
    }

    /**
     * Returns the native credential definitions.
     */
    public List<RepositoryCredentialDefinition> getCredentialDefinitions()
            throws RepositoryServerErrorException, RepositoryServerConnectionFailedException {
        return credentialDefinitions("Native");
    }

    /**
     * Returns one domain per security provider, named by the provider's id, with its credential definitions.
     */
    public List<RepositoryDomain> getDomains()
            throws RepositoryServerErrorException, RepositoryServerConnectionFailedException {
        List<RepositoryDomain> domains = new ArrayList<RepositoryDomain>();
        for (String id : RepositoryServer.names("provider.")) {
            domains.add(new RepositoryDomain(id, credentialDefinitions(id)));
        }
        return domains;
    }

    /** The settings hold credential.NAME=DOMAIN,PATH,USER,PASSWORD where DOMAIN is Native or a provider's id. */
    private static List<RepositoryCredentialDefinition> credentialDefinitions(String domain) {
        List<RepositoryCredentialDefinition> definitions = new ArrayList<RepositoryCredentialDefinition>();
        for (String name : RepositoryServer.names("credential.")) {
            String[] fields = RepositoryServer.setting("credential." + name).split(",");
            if (fields[0].equals(domain)) {
                definitions.add(new RepositoryCredentialDefinition(
                        new CredentialDefinition(name, fields[1], fields[2], fields[3])));
            }
        }
        return definitions;
    }
}
