/*
 * Extracts a zip archive into a directory and packs a directory tree into a zip archive. unzip
 * streams entries one at a time, resolves each target to a canonical path and skips any that would
 * land outside the output directory. zipFolder opens the output stream and hands it to the
 * recursive zipFiles, which adds an entry per file and per empty directory. Both public entry
 * points turn any exception into a false return and close their streams through closeQuietly.
 */
package com.torbenix.fenvevio.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
    private static final String TAG = "ZipUtil";

    // 功能       ：解压缩
    // 压缩文件路径   ：zipFilePath
    // 解压原文件目录 ：outputDirectory
    public static boolean unzip(String zipFilePath, String outputDirectory) {
        ZipInputStream inZip = null;
        FileOutputStream out = null;
        try {
            inZip = new ZipInputStream(new FileInputStream(zipFilePath));
            String basePath = new File(outputDirectory + File.separator).getCanonicalPath();
            ZipEntry zipEntry;
            String fileName;
            while ((zipEntry = inZip.getNextEntry()) != null) {
                fileName = zipEntry.getName();
                // 防止zip slip
                if (!isInsideDirectory(basePath, new File(outputDirectory + File.separator + fileName))) {
                    LogUtil.w(TAG, "unzip skip, for unsafe operation detect");
                    continue;
                }
                if (zipEntry.isDirectory()) {
                    //获取部件的文件夹名
                    String folderName = fileName.substring(0, fileName.length() - 1);
                    File folder = new File(outputDirectory + File.separator + folderName);
                    folder.mkdirs();
                } else {
                    File file = new File(outputDirectory + File.separator + fileName);
                    if (!file.exists()) {
                        // Parent folders may have no entries of their own, so they are created
                        // before the file.
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    // 获取文件的输出流
                    out = new FileOutputStream(file);
                    int len;
                    byte[] buffer = new byte[1024];
                    // 读取（字节）字节到缓冲区
                    while ((len = inZip.read(buffer)) != -1) {
                        // 从缓冲区（0）位置写入（字节）字节
                        out.write(buffer, 0, len);
                        out.flush();
                    }
                    out.close();
                }
            }
            inZip.close();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            closeQuietly(out);
            closeQuietly(inZip);
        }
    }

    /**
     * Closes without letting an IOException escape, so cleanup cannot replace the method's return
     * value.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    private static boolean isInsideDirectory(String basePath, File target) throws IOException {
        String targetPath = target.getCanonicalPath();
        // The separator is appended so that a sibling such as "/data/out2" does not pass as inside
        // "/data/out"; the base itself also counts as inside.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    public static boolean zipFolder(String folderPath, String zipPath) {
        ZipOutputStream zipOutputStream = null;
        try {
            zipOutputStream = new ZipOutputStream(new FileOutputStream(zipPath));
            File folderFile = new File(folderPath);
            // The parent is passed as prefix and the folder name as the relative path, so entry
            // names start with the folder's own name; e.g. "/sdcard/logs" yields entries like
            // "logs/a.txt".
            zipFiles(folderFile.getParent() + File.separator, folderFile.getName(), zipOutputStream);
            zipOutputStream.finish();
            zipOutputStream.close();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            closeQuietly(zipOutputStream);
        }
    }

    /**
     * folderString is a fixed prefix ending in a separator and fileString is the path relative to
     * it; that relative path becomes the entry name.
     */
    public static void zipFiles(String folderString, String fileString, ZipOutputStream zipOutputSteam)
            throws IOException {
        if (zipOutputSteam == null)
            return;
        FileInputStream in = null;
        try {
            File file = new File(folderString + fileString);
            if (file.isFile()) {
                ZipEntry zipEntry = new ZipEntry(fileString);
                in = new FileInputStream(file);
                zipOutputSteam.putNextEntry(zipEntry);
                int len;
                byte[] buffer = new byte[4096];
                while ((len = in.read(buffer)) != -1) {
                    zipOutputSteam.write(buffer, 0, len);
                }
                zipOutputSteam.closeEntry();
            } else {
                String fileList[] = file.list();
                //如果没有子文件, 则添加进去即可
                if (fileList == null) return;
                if (fileList.length <= 0) {
                    // A trailing separator marks the entry as a directory, which keeps empty
                    // folders in the archive.
                    ZipEntry zipEntry = new ZipEntry(fileString + File.separator);
                    zipOutputSteam.putNextEntry(zipEntry);
                    zipOutputSteam.closeEntry();
                }
                //如果有子文件, 遍历子文件
                for (int i = 0; i < fileList.length; i++) {
                    zipFiles(folderString, fileString + File.separator + fileList[i], zipOutputSteam);
                }
            }
        } catch (Exception e) {
            // errors are passed to the caller; the stream is closed below
            throw e;
        } finally {
            // The input file is closed whether copying succeeded or threw; the shared zip stream
            // stays open for the caller.
            if (in != null) {
                in.close();
            }
        }
    }
}
