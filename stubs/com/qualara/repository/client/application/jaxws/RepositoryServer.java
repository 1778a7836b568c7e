/*
 * Stand-in for the content repository server (see stubs/ in the README): one server in the JVM, reached in-process.
 * Its settings come from repository.properties on the class path; a system property of the same name overrides
 * a setting. It keeps folders, file objects and their versions while the JVM runs.
 */
package com.qualara.repository.client.application.jaxws;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import com.qualara.kerberos.server.SsoException;
import com.qualara.kerberos.server.SsoServer;
import com.qualara.repository.schema.jaxb.ExpirationDate;

public class RepositoryServer {

    private static final Properties settings = new Properties();

    /** folders by path; "/" always exists */
    static final Map<String, RepositoryFolder> folders = new HashMap<String, RepositoryFolder>();

    /** stored file objects by path */
    static final Map<String, StoredObject> objects = new HashMap<String, StoredObject>();

    /** one principal per user or group name, so that permissions can tell them apart */
    private static final Map<String, RepositoryPrincipal> principals = new HashMap<String, RepositoryPrincipal>();

    static {
        try (InputStream in = RepositoryServer.class.getResourceAsStream("/repository.properties")) {
            settings.load(in);
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        folders.put("/", new RepositoryFolder("/", new RepositoryObjectPermissions(null)));
    }

    /**
     * Returns a setting: the system property of that name, else the settings file's value, else null.
     */
    public static String setting(String key) {
        return System.getProperty(key, settings.getProperty(key));
    }

    /**
     * Returns the names that the settings file lists under a prefix such as "user." or "group.", sorted.
     */
    public static Set<String> names(String prefix) {
        Set<String> names = new TreeSet<String>();
        for (String key : settings.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                names.add(key.substring(prefix.length()));
            }
        }
        return names;
    }

    /**
     * Tells whether this server answers a root URI: its host and port are the server's.
     */
    static boolean answers(String rootURI) {
        URI uri = URI.create(rootURI);
        return setting("repository.host").equalsIgnoreCase(uri.getHost())
                && setting("repository.port").equals(String.valueOf(uri.getPort()));
    }

    /**
     * Validates an SSO token with a new SsoServer for the configured folder.
     * @return the logon user, or null when the token does not validate
     */
    static String ssoUser(byte[] token) {
        try {
            SsoServer ssoServer = new SsoServer(setting("repository.sso.folder"));
            ssoServer.validateSsoToken(token);
            String user = ssoServer.getStatus() == SsoServer.SSO_SUCCESS ? ssoServer.getLogonUser() : null;
            ssoServer.completeSso();
            return user;
        } catch (GeneralSecurityException | SsoException e) {
            return null;
        }
    }

    static RepositoryPrincipal principal(String name) {
        return principals.computeIfAbsent(name, RepositoryPrincipal::new);
    }

    /** The path of a name in a folder. */
    static String join(String folder, String name) {
        return folder.endsWith("/") ? folder + name : folder + "/" + name;
    }

    /** A file object as the server keeps it. */
    static class StoredObject {
        final String path, name, mimeType;
        String author, description, lockHolder;
        List<String> keywords;
        List<DefaultTopic> topics;
        RepositoryObjectPermissions permissions;
        final List<StoredVersion> versions = new ArrayList<StoredVersion>();
        private int lastMarker;

        StoredObject(String path, String name, String mimeType) {
            this.path = path;
            this.name = name;
            this.mimeType = mimeType;
        }

        StoredVersion addVersion(byte[] content) {
            StoredVersion version = new StoredVersion(String.valueOf(++lastMarker), content);
            versions.add(version);
            return version;
        }

        /** Puts the labels on a version in place of its own; a label that stands on another version moves. */
        void setLabels(StoredVersion version, String[] labels) {
            for (StoredVersion other : versions) {
                other.labels.removeAll(Arrays.asList(labels));
            }
            version.labels.clear();
            version.labels.addAll(Arrays.asList(labels));
        }
    }

    /** A version as the server keeps it. */
    static class StoredVersion {
        final String marker;
        final byte[] content;
        final List<String> labels = new ArrayList<String>();
        ExpirationDate expirationDate;

        StoredVersion(String marker, byte[] content) {
            this.marker = marker;
            this.content = content;
        }
    }
}
