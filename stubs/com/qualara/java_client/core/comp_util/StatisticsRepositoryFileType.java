/*
 * Stand-in for the Statistics client's utilities (see stubs/ in the README): the Statistics file types, with a
 * generic type for what is not among them.
 */
package com.qualara.java_client.core.comp_util;

import com.qualara.pes.util.RepositoryFileType;
import com.qualara.pes.util.SPSSRepositoryFileType;

public class StatisticsRepositoryFileType {

    /** a file of no Statistics type: no extension, a generic binary mime type */
    private static final RepositoryFileType GENERIC = new RepositoryFileType("", "application/octet-stream");

    public static RepositoryFileType getRepositoryFileType(String mimeType) {
        RepositoryFileType type = SPSSRepositoryFileType.getRepositoryFileType(mimeType);
        return type != null ? type : GENERIC;
    }

    /**
     * Returns the type of PESWorker's type code.
     */
    public static RepositoryFileType matchRepositoryFileType(int code) {
        RepositoryFileType[] types = SPSSRepositoryFileType.TYPES;
        return code >= 0 && code < types.length && types[code] != null ? types[code] : GENERIC;
    }
}
