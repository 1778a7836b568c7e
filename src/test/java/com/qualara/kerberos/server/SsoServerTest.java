package com.qualara.kerberos.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class SsoServerTest {

    @Test
    public void validatesClientTokenAndNamesLogonUser() throws Exception {
        SsoServer server = new SsoServer(TestKdc.folder());
        server.validateSsoToken(TestKdc.clientToken());
        assertEquals(SsoServer.SSO_SUCCESS, server.getStatus());
        assertEquals(TestKdc.CLIENT, server.getLogonUser());
        server.completeSso();
        assertNull(server.getLogonUser());
    }

    @Test
    public void refusesEmptyAndForeignTokens() throws Exception {
        SsoServer server = new SsoServer(TestKdc.folder());
        SsoException empty = assertThrows(SsoException.class, () -> server.validateSsoToken(new byte[0]));
        assertEquals("Input token is null or length is zero", empty.getMessage());
        SsoException foreign = assertThrows(SsoException.class, () -> server.validateSsoToken("no token".getBytes()));
        assertNotEquals("No GssContext has been created", foreign.getMessage());
        assertEquals(SsoServer.SSO_FAILURE, server.getStatus());
    }
}
