/*
 * Stand-in for the Statistics client's utilities (see stubs/ in the README): a type of repository file.
 */
package com.qualara.pes.util;

public class RepositoryFileType {

    private final String extension, mimeType;

    public RepositoryFileType(String extension, String mimeType) {
        this.extension = extension;
        this.mimeType = mimeType;
    }

    /** Returns the extension with its leading dot, or "" when the type has none. */
    public String getExtension() {
        return extension;
    }

    public String getMimeType() {
        return mimeType;
    }
}
