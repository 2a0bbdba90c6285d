/*
 * RECPATH points at a jxpx folder on external storage, with a trailing slash; createSDDir creates
 * a directory and any missing parents, then returns it.
 */
package com.lanvaria.jxpx253778.util;

import android.os.Environment;

import java.io.File;

public class FileUtils {

    public static final String RECPATH = Environment.getExternalStorageDirectory() + "/jxpx/";

    /**
     * 在SD卡上创建目录
     */
    public static File createSDDir(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
