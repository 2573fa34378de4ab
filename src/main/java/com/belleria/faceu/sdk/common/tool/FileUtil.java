/*
 * Makes sure a directory exists, creating missing parents; true once it is present.
 */
package com.belleria.faceu.sdk.common.tool;

import java.io.File;

public class FileUtil {

    public static boolean makeDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
