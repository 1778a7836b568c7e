/*
 * Tests Kerberos single sign-on against the embedded KDC: the server validates a client token,
 * reports its status and logon user, and refuses a failed login and bad tokens. TestKdc.folder()
 * runs before any server is built, because it starts the KDC and sets krb5.conf for the whole JVM.
 */
package com.qualara.kerberos.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;
import org.junit.Test;

public class SsoServerTest {

    @Test
    public void validatesClientTokenAndNamesLogonUser() throws Exception {
        SsoServer server = new SsoServer(TestKdc.folder());
        server.validateSsoToken(TestKdc.clientToken());
        assertEquals(SsoServer.SSO_SUCCESS, server.getStatus());
        assertEquals(TestKdc.CLIENT, server.getLogonUser());
        // The test expects completeSso() to clear the logon user.
        server.completeSso();
        assertNull(server.getLogonUser());
    }

    @Test
    public void refusesFailedLoginAndBadTokens() throws Exception {
        // The service keytab holds only HTTP/localhost, so naming a principal with an empty realm
        // part is expected to fail at login.
        assertThrows(LoginException.class, () -> new SsoServer(TestKdc.folder(), "alice@"));
        SsoServer server = new SsoServer(TestKdc.folder());
        SsoException empty = assertThrows(SsoException.class, () -> server.validateSsoToken(new byte[0]));
        assertEquals("Input token is null or length is zero", empty.getMessage());
        SsoException foreign = assertThrows(SsoException.class, () -> server.validateSsoToken("no token".getBytes()));
        // For bytes that are not a Kerberos token, the expected failure is not the one that means
        // no context was made.
        assertNotEquals("No GssContext has been created", foreign.getMessage());
        assertEquals(SsoServer.SSO_FAILURE, server.getStatus());
    }

    /** With no folder named, config/sso/ is found beside the classes, here in a folder whose name has a space. */
    @Test
    public void findsConfigBesideItsClasses() throws Exception {
        // The space in the folder name puts %20 in the class location's URL, so the config lookup
        // must decode it to find the folder.
        File classes = Files.createTempDirectory("sso install").toFile();
        File server = new File(classes, "com/qualara/kerberos/server");
        File config = new File(classes, "com/qualara/kerberos/config/sso");
        server.mkdirs();
        config.mkdirs();
        // Copies every compiled class whose name starts with Sso, such as SsoException, so the new
        // loader finds all of them under the copied root.
        for (File built : new File(SsoServer.class.getResource("SsoServer.class").toURI()).getParentFile().listFiles())
            if (built.getName().startsWith("Sso"))
                Files.copy(built.toPath(), new File(server, built.getName()).toPath());
        for (String name : new String[] {"krb5.conf", "krb5.keytab"})
            Files.copy(new File(TestKdc.folder(), name).toPath(), new File(config, name).toPath());
        URL log4j = Logger.class.getProtectionDomain().getCodeSource().getLocation();
        // Its parent is the platform loader, which can't see the application classpath, so
        // SsoServer comes from the copied folder and log4j must be listed here.
        try (URLClassLoader installed = new URLClassLoader(new URL[] {classes.toURI().toURL(), log4j},
                ClassLoader.getPlatformClassLoader())) {
            Class<?> type = installed.loadClass(SsoServer.class.getName());
            // The cast makes the null the single String argument rather than a null argument
            // array.
            Object sso = type.getConstructor(String.class).newInstance((String) null);
            type.getMethod("validateSsoToken", byte[].class).invoke(sso, TestKdc.clientToken());
            assertEquals(TestKdc.CLIENT, type.getMethod("getLogonUser").invoke(sso));
        }
    }
}
