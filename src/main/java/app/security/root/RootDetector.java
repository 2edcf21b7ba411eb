package app.security.root;

import app.device3.DeviceId;

import app.security.FileUtils;

import app.util.Logger2;

import app.util.StringTable;

import app.net.ReportManager;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.gamesec.StringDecoder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;

public abstract class RootDetector {

	// 程序上下文环境
	public static Context appContext = null;

	public static boolean isDeviceRooted(Context c) {
		int nRootScore = 0;
		appContext = c;
		String buildTags = Build.TAGS;
		if (buildTags != null && buildTags.contains(StringDecoder.decode(""))) {
			nRootScore += 2;
			StringDecoder.decode("");
			StringDecoder.decode("");
		}
		try {
			if ((new File(StringDecoder.decode(""))).exists()) {
				nRootScore += 2;
				StringDecoder.decode("");
				StringDecoder.decode("");
			}
		} catch (Exception e) {
			Logger2.logError(StringDecoder.decode(""), Log.getStackTraceString(e));
		}
		String systemSoLib = DeviceId.lookupString(StringDecoder.decode(""), StringDecoder.decode(""));
		StringDecoder.decode("");
		StringDecoder.decode("");
		if (systemSoLib.equals(StringDecoder.decode(""))) {
			nRootScore++;
			StringDecoder.decode("");
			StringDecoder.decode("");
		}
		systemSoLib = DeviceId.lookupString(StringDecoder.decode(""), StringDecoder.decode(""));
		StringDecoder.decode("");
		StringDecoder.decode("");
		if (systemSoLib.equals(StringDecoder.decode(""))) {
			nRootScore++;
			StringDecoder.decode("");
			StringDecoder.decode("");
		}
		String[] basicInstallSoFiles = { StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("") };
		if (hasFileInSuPaths(basicInstallSoFiles[0]) || hasFileInSuPaths(basicInstallSoFiles[1]) || hasFileInSuPaths(basicInstallSoFiles[2])) {
			StringDecoder.decode("");
			StringDecoder.decode("");
			nRootScore += 2;
		}
		final HashSet<String> tableOneSet = new HashSet<String>();
		tableOneSet.addAll(Arrays.asList(StringTable.tableOne));
		appContext.getPackageManager();
		List rootSoLibList = DeviceId.getPackageList(appContext, ReportManager.readFlagA());
		synchronized (rootSoLibList) {
			for (Object line : rootSoLibList) {
				String[] spliter = String.valueOf(line).split(StringDecoder.decode(""));
				if (spliter != null && spliter.length > 0 && tableOneSet.contains(spliter[0])) {
					StringDecoder.decode("");
					StringDecoder.decode("");
					nRootScore += 2;
					break;
				}
			}
		}
		String stringBuilder = null;
		try {
			Process process = Runtime.getRuntime().exec(StringDecoder.decode(""));
			InputStream inputStream = process.getInputStream();
			if (inputStream != null) {
				stringBuilder = new Scanner(inputStream).useDelimiter(StringDecoder.decode("")).next();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (NoSuchElementException ex) {
			ex.printStackTrace();
		}
		if (stringBuilder != null) {
			boolean bStateMode = false;
			String[] linesToCheck = stringBuilder.split("\n");
			int length = linesToCheck.length;
			for (int i = 0; i < length; i++) {
				String targetStr = linesToCheck[i];
				String[] sliptReuslt = targetStr.split(" ");
				if (sliptReuslt.length >= 4) {
					String targetPermission = sliptReuslt[1];
					String targetNum = sliptReuslt[3];
					String[] keywords = StringTable.tableThree;
					for (String perm : keywords) {
						if (targetPermission.equalsIgnoreCase(perm)) {
							String[] numBlocks = targetNum.split(StringDecoder.decode(""));
							for (String num : numBlocks) {
								if (num.equalsIgnoreCase(StringDecoder.decode(""))) {
									Logger2.logError(StringDecoder.decode(""), perm + StringDecoder.decode("") + targetStr);
									bStateMode = true;
									break;
								}
							}
						}
					}
				} else {
					Logger2.logError(StringDecoder.decode(""), StringDecoder.decode("") + targetStr);
				}
			}
			if (bStateMode) {
				StringDecoder.decode("");
				StringDecoder.decode("");
				nRootScore += 2;
			}
		}
		if (hasSuBinary()) {
			nRootScore += 2;
			StringDecoder.decode("");
			StringDecoder.decode("");
		}
		return nRootScore >= 2;
	}

	public static boolean isSuResponding() {
		StringDecoder.decode("");
		StringDecoder.decode("");
		try {
			String resBeforeDecoder = FileUtils.runCommand(new String[] { StringDecoder.decode(""), StringDecoder.decode("") });
			if (resBeforeDecoder != null) {
				String[] stringBuilder = resBeforeDecoder.split(StringDecoder.decode(""));
				for (String line : stringBuilder) {
					if (true == line.contains(StringDecoder.decode(""))) {
						StringDecoder.decode("");
						StringDecoder.decode("");
						line = line.substring(line.indexOf(StringDecoder.decode("")));
						StringDecoder.decode("");
						StringDecoder.decode("");
						StringDecoder.decode("");
						StringDecoder.decode("");
						if (line.contains(StringDecoder.decode("")) || line.contains(StringDecoder.decode("")) || line.contains(StringDecoder.decode("")) || line.contains(" ") || 33 != line.length()) {
							continue;
						} else {
							StringDecoder.decode("");
							StringDecoder.decode("");
							return true;
						}
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean hasFileInSuPaths(String suFileName) {
		boolean isExists = false;
		for (String pathDir : StringTable.tableTwo) {
			if ((new File(pathDir, suFileName)).exists())
				isExists = true;
		}
		return isExists;
	}

	/**
	 * Check for a su
	 * 
	 * @return true if SU exists!
	 */
	public static boolean hasSuBinary() {
		for (String location : StringTable.tableFour) {
			File f = new File(location);
			if (f.exists()) {
				StringDecoder.decode("");
				StringDecoder.decode("");
				StringDecoder.decode("");
				StringDecoder.decode("");
				return true;
			}
			StringDecoder.decode("");
			StringDecoder.decode("");
		}

		StringDecoder.decode("");
		StringDecoder.decode("");
		ReportManager.readFlagA();
		final String flagEE = StringDecoder.decode("");
		try {
			List<String> vList = DeviceId.getActivityPackages(appContext);
			boolean bEqual = false;
			synchronized (vList) {
				for (String line : vList) {
					if (line.length() == flagEE.length()) {
						bEqual = true;
					}
				}
				if (bEqual == false) {
					return false;
				}
				if (isSuResponding()) {
					StringDecoder.decode("");
					StringDecoder.decode("");
					return true;
				} else {
					return false;
				}
			}
		} catch (Throwable e) {
			return false;
		}
	}
}
