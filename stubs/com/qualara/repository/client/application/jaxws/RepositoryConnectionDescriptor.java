/*
 * Stand-in for the content repository client library (see stubs/ in the README): where and as whom to connect.
 */
package com.qualara.repository.client.application.jaxws;

import com.qualara.repository.client.application.RepositoryServerConnectionFailedException;
import com.qualara.security.schema.jaxb.ProviderInfo;

public class RepositoryConnectionDescriptor {

    private final String rootURI, password;
    private String userName;
    private byte[] ssoToken;

    public RepositoryConnectionDescriptor(String rootURI, String user, String domain, String password) {
        this(rootURI, user, domain, password, null);
    }

    /**
     * @param domain the user's domain: the user's full name is domain/user when it is set
     * @param key the security provider's key
     */
    public RepositoryConnectionDescriptor(String rootURI, String user, String domain, String password, String key) {
        this.rootURI = rootURI;
        this.userName = domain != null && domain.length() > 0 ? domain + "/" + user : user;
        this.password = password;
    }

    public RepositoryConnectionDescriptor(String rootURI, String user, boolean isNative) {
        this(rootURI, user, null, null, null);
    }

    public void setSsoToken(byte[] ssoToken) {
        this.ssoToken = ssoToken;
    }

    /** Returns the user's full name; after an SSO token validated, the logon user. */
    public String getUserName() {
        return userName;
    }

    /**
     * Returns the security provider of that id from the server's settings, or null.
     */
    public ProviderInfo getProviderInfoById(String id) throws RepositoryServerConnectionFailedException {
        if (!RepositoryServer.answers(rootURI)) {
            throw new RepositoryServerConnectionFailedException(rootURI);
        }
        String provider = RepositoryServer.setting("provider." + id);
        if (provider == null) {
            return null;
        }
        String[] domainAndKey = provider.split(",");
        return new ProviderInfo(domainAndKey[0], domainAndKey[1]);
    }

    /**
     * Asks the server whether it takes this descriptor: with an SSO token, the token must validate (its logon
     * user becomes the user); with a user, the password must match; with neither, the server must answer.
     */
    boolean validate() {
        if (!RepositoryServer.answers(rootURI)) {
            return false;
        }
        if (ssoToken != null) {
            userName = RepositoryServer.ssoUser(ssoToken);
            return userName != null;
        }
        if (userName == null || userName.length() == 0) {
            return true;
        }
        return password != null && password.equals(RepositoryServer.setting("user." + userName));
    }
}
