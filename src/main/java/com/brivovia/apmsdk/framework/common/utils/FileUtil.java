package com.brivovia.apmsdk.framework.common.utils;

import com.brivovia.apmsdk.framework.common.security.StreamUtil;

import java.io.FileInputStream;

public class FileUtil {

    /**
     * The whole file as UTF-8 text, or "" when it cannot be read.
     */
    public static String readbyteFiletoString(String path) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            return StreamUtil.readText(in, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            StreamUtil.close(in);
        }
    }
}
