package app.nativeload;

import android.content.Context;

import com.gamesec.StringDecoder;

import java.io.File;

/**
 * 动态链接库加载器
 */
public abstract class NativeLibLoader {

	/**
	 * 加载动态链接库
	 */
	public static void loadLibrary(Context ctx, String soFullPath) {
		if (null == ctx) {
			throw new RuntimeException(StringDecoder.decode(""));
		}
		File fLibSo = new File(soFullPath);
		if (!fLibSo.exists()) {
			throw new RuntimeException(String.format(StringDecoder.decode(""), fLibSo.getAbsolutePath()));
		}
		StringDecoder.decode("");
		StringDecoder.decode("");
		System.load(soFullPath);
	}
}
