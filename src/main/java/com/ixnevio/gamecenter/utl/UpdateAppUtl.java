package com.ixnevio.gamecenter.utl;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL to a file, on the calling thread.
 */
public class UpdateAppUtl {

	public static boolean downfile(Activity activity, String url, String savePath) {
		File out = new File(savePath);
		File tmp = new File(savePath + ".tmp");
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.d("ixnevio", "downfile " + url + " " + con.getResponseCode());
				return false;
			}
			if (out.getParentFile() != null) {
				out.getParentFile().mkdirs();
			}
			InputStream in = con.getInputStream();
			FileOutputStream fos = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				fos.write(buf, 0, n);
			}
			fos.close();
			in.close();
			return tmp.renameTo(out);
		} catch (Exception e) {
			Log.d("ixnevio", "downfile " + url + " " + e);
			tmp.delete();
			return false;
		}
	}
}
