package com.dorbevik.linksoft.util;

import java.io.File;

public class FileUtils {

    public static boolean renameFile(String oldPath, String newPath) {
        return new File(oldPath).renameTo(new File(newPath));
    }
}
