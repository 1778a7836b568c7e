/*
 * Stand-in for the Statistics client's utilities (see stubs/ in the README): the types of the Statistics files.
 */
package com.qualara.pes.util;

public class SPSSRepositoryFileType {

    /** the file types by PESWorker's type code (DetermineMimeType); null where a code has none */
    public static final RepositoryFileType[] TYPES = new RepositoryFileType[21];

    static {
        String[] extensions = {"sps", null, null, "sav", "csplan", "csaplan", "xml", "sgt", null, "spw", "py",
                "sbs", "wwd", "spd", "spj", "spe", "zip", "smz", "spv", "splan", "zsav"};
        for (int code = 0; code < extensions.length; code++) {
            if (extensions[code] != null) {
                TYPES[code] = new RepositoryFileType("." + extensions[code], "application/x-statistics-" + extensions[code]);
            }
        }
    }

    /**
     * Returns the type of that mime type, or null.
     */
    public static RepositoryFileType getRepositoryFileType(String mimeType) {
        for (RepositoryFileType type : TYPES) {
            if (type != null && type.getMimeType().equalsIgnoreCase(mimeType)) {
                return type;
            }
        }
        return null;
    }
}
