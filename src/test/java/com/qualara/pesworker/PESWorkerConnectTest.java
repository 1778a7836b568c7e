/*
 * Tests PESWorker.connectTo for native users, provider users and Kerberos tokens, and checks how
 * each failure shows: a null result or an exception. It also tests the group list of a user, read
 * by server URL, and the credential definitions returned for an admin connection.
 */
package com.qualara.pesworker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.qualara.kerberos.server.TestKdc;
import com.qualara.repository.client.application.RepositoryServerConnectionFailedException;
import com.qualara.repository.client.application.jaxws.Repository;

/** The connection jobs against the stand-in repository and its settings in stubs/repository.properties. */
public class PESWorkerConnectTest {

    static final String HOST = "localhost";
    /**
     * Every connection in these tests goes to this host and port.
     */
    static final int PORT = 9080;

    private static String userOf(Repository repository) {
        return repository.getRepositoryConnectionDescriptor().getUserName();
    }

    @Test
    public void connectsNativeAndProviderUsers() throws Exception {
        assertEquals("bob", userOf(PESWorker.connectTo(HOST, PORT, "bob", "Native", "bobpass", false, "")));
        // A user of the AD provider is given the domain-qualified name; a name that is already
        // qualified is kept as it is.
        assertEquals("QUALARA/carol", userOf(PESWorker.connectTo(HOST, PORT, "carol", "AD", "carolpass", false, "")));
        assertEquals("QUALARA/carol",
                userOf(PESWorker.connectTo(HOST, PORT, "QUALARA/carol", "AD", "carolpass", false, "")));
    }

    @Test
    public void refusesWrongPasswordAndUnansweredServer() throws Exception {
        // A wrong password and a port with nothing listening both give null; only the unknown host
        // below is expected to throw.
        assertNull(PESWorker.connectTo(HOST, PORT, "bob", "Native", "wrong", false, ""));
        assertNull(PESWorker.connectTo(HOST, PORT + 1, "bob", "Native", "bobpass", false, ""));
        assertThrows(RepositoryServerConnectionFailedException.class,
                () -> PESWorker.connectTo("elsewhere", PORT, "carol", "AD", "carolpass", false, ""));
    }

    @Test
    public void connectsWithSsoToken() throws Exception {
        // The property names the folder with krb5.conf and the service keytab; folder() also
        // starts the KDC if nothing has started it yet.
        System.setProperty("repository.sso.folder", TestKdc.folder());
        // The form that takes a token gets empty user, provider and password, and the connection
        // is named after the token's Kerberos principal.
        Repository repository = PESWorker.connectTo(HOST, PORT, "", "", "", false, TestKdc.clientToken(), "");
        assertEquals(TestKdc.CLIENT, userOf(repository));
        // Bytes that are not a token give null rather than an exception.
        assertNull(PESWorker.connectTo(HOST, PORT, "", "", "", false, "no token".getBytes(), ""));
    }

    @Test
    public void listsTheGroupsOfAUser() {
        assertArrayEquals(new String[] {"Analysts"}, PESWorker.getSSOUsersGroupList("http://localhost:9080", "bob"));
        // When the server doesn't answer, the list holds one empty string rather than being empty.
        assertArrayEquals(new String[] {""}, PESWorker.getSSOUsersGroupList("http://elsewhere:9080", "bob"));
    }

    @Test
    public void listsNativeThenDomainCredentials() throws Exception {
        Repository repository = PESWorker.connectTo(HOST, PORT, "admin", "Native", "admin", false, "");
        List<String> credentials = new ArrayList<String>();
        // Each definition is flattened to domain, name, path, user and password, joined by spaces.
        for (PESRepositoryCredential credential : PESWorker.getCredentialDefinitions(repository)) {
            credentials.add(credential.getDomain() + " " + credential.getDefinitionName() + " "
                    + credential.getDefinitionPath() + " " + credential.getUserName() + " " + credential.getPassword());
        }
        // Native definitions come first, with an empty domain, then those of each provider's
        // domain, here AD.
        assertEquals(Arrays.asList(" warehouse /Credentials/warehouse dbuser dbpass",
                "AD mailserver /Credentials/mailserver QUALARA/mailer mailpass"), credentials);
    }
}
