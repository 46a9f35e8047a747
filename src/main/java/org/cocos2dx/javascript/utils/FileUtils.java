/*
 * Deletes a file or a whole directory tree depth first: children go before their parent, because
 * File.delete fails on a non-empty directory.
 */
package org.cocos2dx.javascript.utils;

import java.io.File;

public class FileUtils {
    /**
     * Deletes the file, or the directory with all it holds, at the path.
     */
    public static boolean removeDir(String path) {
        return remove(new File(path));
    }

    private static boolean remove(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // A child's result is ignored here; a failure shows only as the parent's delete
                // returning false.
                remove(child);
            }
        }
        return file.delete();
    }
}
