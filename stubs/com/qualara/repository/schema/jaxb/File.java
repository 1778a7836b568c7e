/*
 * Stand-in for the content repository's schema type (see stubs/ in the README):
 * a file resource with its title, mime type, version and expiration date.
 */
package com.qualara.repository.schema.jaxb;

public class File {

    private final Title title;
    private final MimeType mimeType;
    private final Version version;
    private ExpirationDate expirationDate;

    public File(Title title, MimeType mimeType, Version version, ExpirationDate expirationDate) {
        this.title = title;
        this.mimeType = mimeType;
        this.version = version;
        this.expirationDate = expirationDate;
    }

    public Title getTitle() {
        return title;
    }

    public MimeType getMimeType() {
        return mimeType;
    }

    public Version getVersion() {
        return version;
    }

    public ExpirationDate getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(ExpirationDate expirationDate) {
        this.expirationDate = expirationDate;
    }
}
