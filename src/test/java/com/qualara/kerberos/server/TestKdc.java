package com.qualara.kerberos.server;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

import com.sun.security.auth.module.Krb5LoginModule;

/**
 * The one embedded KDC of the test run (the JDK reads krb5.conf once per JVM): its folder holds krb5.conf and
 * krb5.keytab with the service HTTP/localhost; the client alice has a keytab of her own.
 */
public class TestKdc {

    public static final String REALM = "EXAMPLE.COM";
    public static final String CLIENT = "alice@" + REALM;

    private static File folder;

    /** Starts the KDC on the first call; returns the folder with krb5.conf and krb5.keytab. */
    public static synchronized String folder() throws Exception {
        // The synchronized check means only the first call starts a KDC; later calls reuse its
        // folder.
        if (folder == null) {
            File dir = Files.createTempDirectory("kdc").toFile();
            SimpleKdcServer kdc = new SimpleKdcServer();
            kdc.setWorkDir(dir);
            kdc.setKdcHost("localhost");
            kdc.setKdcRealm(REALM);
            kdc.setAllowUdp(false);
            // Port 0 lets the OS pick a free port; the socket is closed so the KDC can bind it.
            try (ServerSocket socket = new ServerSocket(0)) {
                kdc.setKdcTcpPort(socket.getLocalPort());
            }
            kdc.init();
            kdc.start();
            kdc.createPrincipal("HTTP/localhost");
            // The service keytab goes beside krb5.conf, where SsoServer expects both.
            kdc.exportPrincipal("HTTP/localhost", new File(dir, "krb5.keytab"));
            kdc.createPrincipal("alice", "alice-secret");
            kdc.exportPrincipal("alice", new File(dir, "alice.keytab"));
            // folder is assigned only after this, so a failure above leaves it null and the next
            // call tries again.
            System.setProperty("java.security.krb5.conf", new File(dir, "krb5.conf").getPath());
            folder = dir;
        }
        return folder.getPath();
    }

    /** Logs alice in with the JDK's module and makes her Kerberos token for HTTP/localhost. */
    public static byte[] clientToken() throws Exception {
        Map<String, String> options = new HashMap<String, String>();
        options.put("useKeyTab", "true");
        options.put("keyTab", new File(folder(), "alice.keytab").getPath());
        options.put("principal", CLIENT);
        options.put("doNotPrompt", "true");
        Subject subject = new Subject();
        Krb5LoginModule module = new Krb5LoginModule();
        // No callback handler is given; with doNotPrompt the key comes only from alice's keytab.
        module.initialize(subject, null, new HashMap<String, Object>(), options);
        module.login();
        module.commit();
        // The GSS calls run as this subject so the JDK finds alice's credentials in it.
        return Subject.doAs(subject, (PrivilegedExceptionAction<byte[]>) () -> {
            GSSManager manager = GSSManager.getInstance();
            GSSName service = manager.createName("HTTP/localhost@" + REALM, GSSName.NT_USER_NAME);
            GSSContext context = manager.createContext(service, new Oid("1.2.840.113554.1.2.2"), null,
                    GSSContext.DEFAULT_LIFETIME);
            // An empty input gives the first token; the context is disposed because no reply is
            // ever read.
            byte[] token = context.initSecContext(new byte[0], 0, 0);
            context.dispose();
            return token;
        });
    }
}
