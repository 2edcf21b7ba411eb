package com.ixnevio.gamecenter.utl;

import java.io.File;

/**
 * Recursive delete of a directory and all it holds.
 */
public class FileOperationUtil {

	public interface DeleteCallback {
		void finish(boolean is_succ);
	}

	/** Deletes on a worker thread and reports whether everything went. */
	public static void deleteDirectory(final String path, final DeleteCallback callback) {
		new Thread() {
			@Override
			public void run() {
				callback.finish(deleteDirectory(path));
			}
		}.start();
	}

	public static boolean deleteDirectory(String path) {
		return delete(new File(path));
	}

	private static boolean delete(File file) {
		boolean ok = true;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				ok &= delete(child);
			}
		}
		return (file.delete() || !file.exists()) && ok;
	}
}
