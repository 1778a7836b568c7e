/*
 * Stand-in for the Statistics client's utilities (see stubs/ in the README): local file helpers.
 */
package com.qualara.uitools.util;

import java.io.File;
import java.io.IOException;

public class PASWFileUtil {

    /**
     * Creates a new empty temporary file in the folder.
     */
    public static File createTempFile(String prefix, String suffix, File directory) throws IOException {
        return File.createTempFile(prefix, suffix, directory);
    }
}
