/*
 * Extracts ZIP entries from a file or a stream into a target directory and skips any entry whose
 * path would land outside it. Directory entries become folders. File entries overwrite existing
 * files and are synced to disk, and the optional listener then receives each extracted file. Any
 * exception stops extraction and returns false, and files already written stay on disk.
 */
package com.brivovia.upgrade.utils;

import android.app.Activity;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * ZIP 解压工具。
 */
public class ZipUtil {

	public static final String CLASS_NAME = "FileUtil";

	public final static int BUFFER_SIZE = 1024 * 8;

	public static interface FileOperationListener<T> {

		public void callback(T data);
	}


	/**
	 * 解压缩zip文件
	 */
	public static boolean unzip(Activity activity, String zipfilePath, String strUnzipPath) {
		File file = new File(zipfilePath);
		// Returns false without reading when activity is null or the file is missing; the
		// FileInputStream opened below is closed by the stream overload.
		if (null == activity || !file.exists()) {
			return false;
		}
		try {
			return unzip(new FileInputStream(zipfilePath), strUnzipPath, null);
		} catch (Exception e) {
			UpgradeLog.e(CLASS_NAME, 8011, e.getMessage());
		}
		return false;
	}

	/**
	 * 解压缩zip文件
	 */
	public static boolean unzip(InputStream inputStream, String strUnzipPath, FileOperationListener<File> listener) {
		ZipInputStream inZip = null;
		try {
			File file = new File(strUnzipPath);
			if (!file.exists()) {
				file.mkdirs();
			}

			// Canonical base path for the containment check, with symlinks and "." segments
			// resolved.
			String basePath = new File(strUnzipPath + File.separator).getCanonicalPath();
			inZip = new ZipInputStream(inputStream);
			ZipEntry zipEntry = inZip.getNextEntry();
			while (zipEntry != null) {
				String szName = "";
				szName = zipEntry.getName();

				//防止文件名hack目录上级
				if (szName.contains("../")
						|| !isInside(basePath, new File(strUnzipPath + File.separator + szName))) {
					zipEntry = inZip.getNextEntry();
					continue;
				}
				if (zipEntry.isDirectory()) {
					//获取部件的文件夹名
					szName = szName.substring(0, szName.length() - 1);
					File folder = new File(strUnzipPath + File.separator + szName);
					folder.mkdirs();
				} else {
					File file1 = new File(strUnzipPath + File.separator + szName);
					if (file1.exists()) {
						file1.delete();
					}
					// Throws, ending the whole unzip with false, if this entry's folder does not
					// already exist and no earlier directory entry created it.
					FileOutputStream out = new FileOutputStream(file1);
					try {
						byte[] buffer = new byte[ZipUtil.BUFFER_SIZE];
						int readedBytes;
						while ((readedBytes = inZip.read(buffer)) > 0) {
							out.write(buffer, 0, readedBytes);
						}
						out.flush();
						out.getFD().sync();//确保数据写入磁盘
					} finally {
						out.close();
					}
					if (null != listener) {
						listener.callback(file1);
					}
				}
				zipEntry = inZip.getNextEntry();
			}
			inZip.close();
		} catch (Exception e) {
			UpgradeLog.e(CLASS_NAME, 8011, e.getMessage());
			return false;
		} finally {
			// Closing the ZipInputStream also closes the wrapped stream; when it was never
			// created, the raw stream is closed instead.
			closeQuietly(inZip != null ? inZip : inputStream);
		}
		return true;
	}

	private static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException ignored) {
		}
	}

	private static boolean isInside(String basePath, File target) throws IOException {
		String path = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return path.equals(basePath) || path.startsWith(prefix);
	}


}
