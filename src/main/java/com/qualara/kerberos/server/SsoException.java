package com.qualara.kerberos.server;

/**
 * An exception thrown by SsoServer if expected GSS errors occur.
 * For unexpected errors, SecurityException is thrown directly.
 *
 */
public class SsoException extends Exception
    {
    private static final long serialVersionUID = 5752146085983585645L;

    /**
     * Creates an SsoException.
     * @param message the localized message
     */
    public SsoException(String message)
        {
        super(message);
        }
    }
