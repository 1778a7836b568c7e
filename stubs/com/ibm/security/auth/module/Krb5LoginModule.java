/*
 * Stand-in for the IBM JDK's Kerberos login module (see stubs/ in the README), which this JDK lacks.
 * It translates the IBM options that SsoServer sets (useKeytab as a File: URL, credsType acceptor, principal,
 * debug) and hands all work on to this JDK's com.sun.security.auth.module.Krb5LoginModule.
 */
package com.ibm.security.auth.module;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

public class Krb5LoginModule implements LoginModule {

    private final LoginModule jdkModule = new com.sun.security.auth.module.Krb5LoginModule();

    /**
     * Acceptor only: the key comes from the keytab and is stored in the subject, with no prompt; with no principal
     * named, any principal of the keytab may accept.
     */
    public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState,
            Map<String, ?> options) {
        Map<String, Object> jdkOptions = new HashMap<String, Object>();
        String keytabURL = (String) options.get("useKeytab");
        jdkOptions.put("useKeyTab", "true");
        jdkOptions.put("keyTab", new File(keytabURL.substring("File:".length())).getPath());
        jdkOptions.put("storeKey", "true");
        jdkOptions.put("isInitiator", "false");
        jdkOptions.put("doNotPrompt", "true");
        jdkOptions.put("principal", options.containsKey("principal") ? options.get("principal") : "*");
        jdkOptions.put("debug", String.valueOf(options.get("debug")));
        jdkModule.initialize(subject, callbackHandler, sharedState, jdkOptions);
    }

    public boolean login() throws LoginException {
        return jdkModule.login();
    }

    public boolean commit() throws LoginException {
        return jdkModule.commit();
    }

    public boolean abort() throws LoginException {
        return jdkModule.abort();
    }

    public boolean logout() throws LoginException {
        return jdkModule.logout();
    }
}
