package com.qualara.kerberos.server;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * The SsoServer class defines an SSO server that can be used by a HTTP server to perform
 * SPNEGO (Simple and Protected GSS-API Negotiation) validation and get the logon user.
 * <br><br>
 * This class can be combined with a Kerberos KDC to validate the user's Kerberos token and get
 * the logon user if the browser acts in "Windows Integrated Authentication" mode.
 * If the browser requests Kerberos hand-shaking, an instance of this class can be used to
 * validate the token:
 * <br><br>
 * create an instance via the constructor:
 * <code>
 * SsoServer svr = new SsoServer(configDir);
 * </code>
 * <br><br>
 * Then obtain the authorization token provided by the client and call svr.validateSsoToken(ssoToken)
 * A return-value indicates that hand-shaking is necessary and has to be responded with from the
 * server:
 * <br><br>
 * <code>
 * byte[] handshake = svr.validateSsoToken(token);
 * for (int status = svr.getStatus(); status == SsoServer.SSO_CONTINUE; status = svr.getStatus())
 *      {
 *      send handshake to client
 *      wait for reply token
 *      handshake = svr.validateSsoToken(token);
 *      // may throw an SsoException
 *      }
 * </code>
 * <br><br>
 * This authorization-handshake is sometimes done in HTTP as follows:
 * <br><br>
 * <ul>
 * <li> HTTP client requests a service from the HTTP server
 * <li> HTTP server returns code 401 (Unauthorized) + "authorization needed" + authorization-token "Negotiate"
 * <li> HTTP client obtains a token from the Kerberos KDC
 * <li> HTTP client presents authorization-handshake under tag "Authorization:", "Negotiate {token}"
 * <li> SsoServer (in HTTP server) validates the token and responds with a respective response token
 * <li> HTTP client presents authorization-handshake token inside a header
 * <li> HTTP server passes token to SsoServer -> this continues until status is SSO_SUCCESS
 * <li> HTTP server calls svr.getLogonUser() to get the username of the logged-in user
 * <li> requested page, etc is delivered
 * </ul>
 * <br>
 * The following environment is necessary to be able to work:
 * <br>
 * a) valid krb5.conf file configuring the Kerberos KDC for the specific domain
 *
 * b) valid krb5.keytab file that tells SsoServer how to authenticate to the KDC
 * <br><br>
 * Notes:
 * <ul>
 * <li> In multi-threaded mode, each thread must create an own instance of this class.
 * Otherwise synchronization problems may occur.
 *
 * <li> The configDir parameter for the constructor can be null or zero-length (then the directory
 * "config/sso/" is located relative to the class's location)
 *
 * <li> Multi-threaded apps can share an instance of this class as long as only getLogonUser() is called.
 * </ul>
 */
public class SsoServer
    {
    /** The Kerberos v5 mechanism OID string. */
    private static final String krb5MechOIDStr = "1.2.840.113554.1.2.2";

    /** Name of the krb5.conf property */
    private static final String Krb5ConfigProperty = "java.security.krb5.conf";

    /** Name of the krb5.keytab file */
    private static final String Krb5KeytabName = "krb5.keytab";

    /** The SSO negotiation status -- a successful validation */
    public static final int SSO_SUCCESS = 1;

    /** The SSO negotiation status -- continue negotiation with additional tokens */
    public static final int SSO_CONTINUE = 2;

    /** The SSO negotiation status -- an unsuccessful validation */
    public static final int SSO_FAILURE = 0;

    /** Key in config-file to retrieve our module name */
    private static final String login_config_name = "ModelerSsoServer";

    /** encapsulate a gssContext (the interface toward the jgss API). */
    private GSSContext gssCtx;

    /** SSO status at end of last validation. */
    private int status;

    /** credential cache set by the caller */
    private byte[] credCache = null;

    /**
     * Constructs an SsoServer instance with the config directory.
     * @param configDir contains krb5.conf and krb5.keytab -- may be null, then it is located relative to the class
     * @throws GeneralSecurityException
     */
    public SsoServer(String configDir) throws GeneralSecurityException
        {
        this(configDir, null);
        }

    /**
     * Constructs an SsoServer instance with the config directory and an expected principal.
     * @param configDir contains krb5.conf and krb5.keytab -- may be null, then it is located relative to the class
     * @param principal the principal to use (may be null -> default)
     * @throws GeneralSecurityException
     */
    public SsoServer(String configDir, String principal) throws GeneralSecurityException
        {
        // status reads SSO_SUCCESS until the first validateSsoToken call sets it.
        status = SSO_SUCCESS;
        InitializeSsoServer(configDir, principal);
        }

    /**
     * Initialize the SsoServer for SPNEGO validation using the configDir or the class's location otherwise.
     * @param configDir contains krb5.conf and krb5.keytab -- may be null, then it is located relative to the class
     * @param principal the principal to use (may be null -> default)
     * @exception SecurityException if an unexpected error occurs while initializing the SsoServer.
     */
    private void InitializeSsoServer(String configDir, String principal) throws GeneralSecurityException
        {
        if (configDir == null || configDir.length() == 0)
            { // try to find sub-dir called "config/sso" on class's path
            // Turns the class name into its resource path, e.g.
            // "com.qualara.kerberos.server.SsoServer" becomes
            // "com/qualara/kerberos/server/SsoServer.class", so the class loader can report where
            // this class was loaded from.
            String classFile = getClass().getName().replaceAll("\\.", "/")+".class";
            // The resource URL path is percent-encoded, e.g. "/opt/my%20app/lib/x.jar" decodes to
            // "/opt/my app/lib/x.jar"; URLDecoder would otherwise turn a literal '+' into a space.
            String libPath = URLDecoder.decode(getClass().getClassLoader().getResource(classFile).getPath().replace("+", "%2B"), StandardCharsets.UTF_8); // a '+' in a file path stays
            String osName = System.getProperty("os.name");
            if (libPath.length() > 0)
                { // found it based on own URL (.jar file)
                System.out.println(osName);
                if (osName.startsWith("Windows"))
                    {
                    // On Windows, "file:/C:/app/lib/x.jar!/..." or "/C:/app/lib/x.jar" must lose
                    // everything up to the first '/' to become a drive path such as "C:/app/...".
                    if (libPath.startsWith("file:/") || libPath.startsWith("/"))
                        {
                        libPath = libPath.substring(libPath.indexOf("/")+1);
                        }
                    }
                else
                    {
                    // Elsewhere only the scheme is dropped, e.g. "file:/opt/app/lib/x.jar!/..."
                    // becomes "/opt/app/lib/x.jar!/...".
                    if (libPath.startsWith("file:"))
                        libPath = libPath.substring(libPath.indexOf(":")+1);
                    }
                // In a jar URL, '!' separates the archive from the entry inside it, so only the
                // archive path is kept.
                if (libPath.contains("!"))
                    { // check for simple .zip/.jar file name
                    libPath = libPath.substring(0, libPath.indexOf("!"));
                    }
                // Keeps the directory with its trailing '/', e.g. "/opt/app/lib/x.jar" gives
                // "/opt/app/lib/".
                libPath = libPath.substring(0, libPath.lastIndexOf("/")+1);
                // On '/' systems config/sso is looked up beside the jar's directory
                // ("/opt/app/lib/../config/sso/"); on Windows it is looked up inside it.
                if (File.separatorChar == '/') // Linux/UNIX
                    libPath += "../";
                // krb5.conf and krb5.keytab are expected in config/sso/
                String newDir = libPath + "config/sso/";
                // InternalConfiguration builds the keytab path from configDir, so it must hold the
                // resolved directory.
                configDir = newDir; // store for payload code that follows
                // This system property is JVM-wide and must be set before the login below, because
                // the Kerberos login reads krb5.conf from it.
                System.setProperty(Krb5ConfigProperty, newDir+"krb5.conf");
                }
            }
        else
            {
            // Avoids a doubled separator when configDir already ends with one.
            String fs = System.getProperty("file.separator");
            if (configDir.endsWith(fs))
                fs = "";
            System.setProperty(Krb5ConfigProperty, configDir + fs + "krb5.conf");
            }
        // Replaces the JAAS configuration for the whole JVM; it must be installed before the
        // LoginContext is created, because the entry is looked up by login_config_name.
        Configuration.setConfiguration(new InternalConfiguration(configDir, principal));

        try
            {
            final LoginContext context = new LoginContext(login_config_name);
            context.login();
            // GSS-API takes the acceptor credentials from the Subject of the running access
            // control context, so the credential must be created inside doAs on the logged-in
            // Subject.
            Subject.doAs(context.getSubject(), new PrivilegedAction() {
                public Object run()
                    {
                    try
                        { // and our GSSContext (need running Subject)
                        GSSManager manager = GSSManager.getInstance();
                        Oid krb5Mech = new Oid(krb5MechOIDStr);
                        // A null name selects the default acceptor principal; ACCEPT_ONLY because
                        // this side only accepts tokens from clients.
                        GSSCredential gssCred = manager.createCredential(null, GSSCredential.DEFAULT_LIFETIME, krb5Mech, GSSCredential.ACCEPT_ONLY);
                        gssCtx = manager.createContext(gssCred);
                    } catch (Exception e)
                        {
                        Logger.getLogger(SsoServer.class).debug("InitializeSsoServer: Exception", e);
                        // A failure here leaves gssCtx null rather than failing the constructor;
                        // validateSsoToken then throws an SsoException.
                        gssCtx = null;
                        }
                    return null;
                }});
            context.logout();
            } catch (LoginException le)
            {
            // LoginException is a GeneralSecurityException and SecurityException is unchecked, so
            // both pass out unchanged; any other exception becomes a SecurityException with no
            // message or cause.
            throw le;
            } catch (SecurityException se)
            {
            throw se;
            } catch (Exception e)
            {
            throw new SecurityException();
            }
        }

    /**
     * Returns the status.
     * @return SSO_FAILURE, SSO_CONTINUE or SSO_SUCCESS
     */
    public int getStatus()
        {
        return status;
        }

    /**
     * Validates an SSO token against the Key Distribution Center.
     * @param tok the token received from the client.
     * @return a token for the client, may be null
     * @exception SsoException if an error occurs during validation.
     */
    public byte[] validateSsoToken(byte[] tok) throws SsoException
        {
        byte[] outputToken = null;

        // gssCtx is null if initialization failed or after completeSso, so a disposed instance
        // cannot validate again.
        if (gssCtx == null)
            {
            status = SSO_FAILURE;
            String msg = "No GssContext has been created";
            Logger.getLogger(SsoServer.class).trace("validateSsoToken: "+msg);
            throw new SsoException(msg);
            }
        if (tok == null || tok.length == 0)
            {
            status = SSO_FAILURE;
            String msg = "Input token is null or length is zero";
            Logger.getLogger(SsoServer.class).trace("validateSsoToken: "+msg);
            throw new SsoException(msg);
            }
        try
            { // establish a secure context -- may return a handshake-token to be continued
            // May return null when no token has to be sent back to the client.
            outputToken = gssCtx.acceptSecContext(tok, 0, tok.length);
            status = SSO_SUCCESS; // at least a failure is not returned here
        } catch (GSSException e)
            {
            // A failed token disposes the context, so every later call on this instance fails; a
            // new SsoServer is needed for a new negotiation.
            completeSso();
            status = SSO_FAILURE;
            Logger.getLogger(SsoServer.class).debug("validateSsoToken: Exception", e);
            throw new SsoException(e.getLocalizedMessage());
            }
        // Not yet established means the client must send another token in reply to outputToken.
        if (gssCtx.isEstablished() == false)
            status = SSO_CONTINUE; // continue hand-shake negotiation
        else
            if (gssCtx.getCredDelegState())
                { // retrieve the delegated credential from the context -- may fail
                try
                    {
                    // The delegated credential is fetched, but the result is not stored.
                    gssCtx.getDelegCred();
                    } catch (GSSException e)
                    { // ignore this error and continue since the context is established
                    Logger.getLogger(SsoServer.class).debug("validateSsoToken: Exception (IGNORED)", e);
                    }
                }
        if (Logger.getLogger(SsoServer.class).isTraceEnabled())
            {
            StringBuilder msg = new StringBuilder();
            msg.append("validateSsoToken: status == ");
            // Only SUCCESS or CONTINUE can be reached here, because every failure has already
            // thrown.
            msg.append(status == SSO_SUCCESS ? "SUCCESS" : "CONTINUE");
            msg.append(", ");
            if (outputToken == null)
                msg.append("outputToken == NULL");
            else
                msg.append("outputToken.length == ").append(outputToken.length);
            Logger.getLogger(SsoServer.class).trace(msg.toString());
            }
        return outputToken;
        }

    /**
     * Returns the logon user currently logged on.
     * @return the user name "user@domain" if a user is logged on, null otherwise.
     */
    public String getLogonUser()
        {
        // Returns null until the negotiation is complete and after completeSso.
        if (gssCtx != null && gssCtx.isEstablished())
            {
            try
                {
                GSSName client = gssCtx.getSrcName();
                if (client == null)
                    return null;
                return client.toString(); // "user@domain"
                } catch (GSSException e)
                { // ignore if we can't get it
                Logger.getLogger(SsoServer.class).debug("getLogonUser: Exception (IGNORED)", e);
                }
            }
        return null;
        }

    /**
     * Sets the credential cache.
     * @param credCache the credential cache as a byte array
     */
    public void setCredentialCache(byte[] credCache)
        {
        // The array is stored as given, without a copy.
        this.credCache = credCache;
        }

    /**
     * Retrieves the current credential cache from SsoServer.
     * @return the credential cache as a byte array
     */
    public byte[] getCredentialCache()
        {
        return credCache;
        }

    /**
     * Dispose the gssContext as a convenience.
     */
    public void completeSso()
        {
        if (gssCtx != null)
            try
                {
                gssCtx.dispose();
                } catch (GSSException e)
                { // ignore
                Logger.getLogger(SsoServer.class).debug("completeSso: Exception (IGNORED)", e);
                } finally
                {
                // Cleared in finally, so the context is never reused even when dispose fails.
                gssCtx = null;
                }
        }

    /**
     * Constructs an Internal Configuration from the default or given config directory.
     * Defines "com.ibm.security.auth.module.Krb5LoginModule" as main logon module,
     * use the keytab-file in the config directory, set [credsType] acceptor property ALWAYS.
     * Enable [debug] if Log4j's level is DEBUG or all, use [principal] if property set.
     */
    class InternalConfiguration extends Configuration
        {
        private final String cfgPath, principal;

        /**
         * Creates an AppConfiguration with the correct module-name configured via cfgPath.
         * @param cfgPath the configuration-path for all config files.
         * @param principal if !=null we set a specific user
         */
        InternalConfiguration(String cfgPath, String principal)
            {
            this.cfgPath = cfgPath;
            this.principal = principal;
            }

        @SuppressWarnings("unchecked")
        @Override
        public AppConfigurationEntry[] getAppConfigurationEntry(String key)
            {
            AppConfigurationEntry appConfigurationEntry[] = null;
            Map map;
            // Any other name gets null, meaning no entry exists for it.
            if (key.equals(login_config_name))
                {
                appConfigurationEntry = new AppConfigurationEntry[1];
                map = new HashMap();

                String moduleName = "com.ibm.security.auth.module.Krb5LoginModule";

                String krb5Path = cfgPath;
                String fs = System.getProperty("file.separator");
                if (krb5Path.endsWith(fs))
                    krb5Path = krb5Path + Krb5KeytabName;
                else
                    krb5Path = krb5Path + fs + Krb5KeytabName;
                String urlPath = String.format("%1$s%1$s%1$s", fs);
                map.put("useKeytab", "File:" + urlPath + krb5Path); // MUST be present in the config directory
                map.put("credsType", "acceptor");
                // The debug option follows the Log4j level at the moment the entry is looked up.
                if (Logger.getLogger(SsoServer.class).isDebugEnabled())
                    map.put("debug", "true");
                if (principal != null)
                    map.put("principal", principal);

                appConfigurationEntry[0] = new AppConfigurationEntry(moduleName,
                        AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
                        map);
                }
            return appConfigurationEntry;
            }

        /**
         * Entries are built anew on every lookup, so there is nothing to reload.
         */
        public void refresh()
            {
            }
        }
    }
