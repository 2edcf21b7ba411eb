/*
 * Computes an MD5 incrementally: callers feed chunks through update, call finish once after the
 * last chunk, then read the lowercase hex digest and the byte count. If MD5 is unavailable, update
 * and finish do nothing and getDigest keeps its initial value.
 */
package com.brivovia.upgrade.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 此类用于流式计算文件MD5
 */
public class StreamMd5Computer {

	private static final String TAG = "StreamMd5Computer";

	private MessageDigest mMessageDigest;
	private String mDigest = "";
	private int mLen;

	/**
	 * 默认构造函数
	 */
	public StreamMd5Computer() {
		try {
			mMessageDigest = MessageDigest.getInstance("MD5");
			mMessageDigest.reset();
			mLen = 0;
		} catch (NoSuchAlgorithmException e) {
			UpgradeLog.w(TAG, 8010, e.toString());
		}
	}

	/**
	 * 更新Digest
	 *
	 * @param data
	 * @param offset
	 * @param len
	 */
	public void update(byte[] data, int offset, int len) {
		if (mMessageDigest == null) {
			return;
		}

		try {
			mMessageDigest.update(data, offset, len);
			// mLen counts every byte fed in, held as an int.
			mLen += len;
		} catch (Exception ex) {
			UpgradeLog.e(TAG, 8014, "update出错：" + ex.toString());
		}
	}

	/**
	 * 完成Digest流程，外部应在下载文件步骤完成以后调用
	 */
	public void finish() {
		if (mMessageDigest == null) {
			return;
		}

		StringBuilder hexString = new StringBuilder();
		try {
			// digest() also resets the MessageDigest, so updates after finish start a new hash
			// while mLen keeps counting.
			byte[] digestBytes = mMessageDigest.digest();
			hexString.setLength(0);
			for (int i = 0; i < digestBytes.length; i++) {
				int intVal = 0xff & digestBytes[i];
				// Pads single hex digits: byte 0x0A gives "0a", and byte -1 masks to 255 and gives
				// "ff"; 16 digest bytes give 32 characters.
				if (intVal < 0x10) {
					hexString.append('0');
				}
				hexString.append(Integer.toHexString(intVal));
			}
			mDigest = hexString.toString();
		} catch (Exception ex) {
			UpgradeLog.e(TAG, 8015, "finish出错：" + ex.toString());
		}
	}

	/**
	 * 获取Digest
	 *
	 * @return
	 */
	public String getDigest() {
		return mDigest;
	}

	/**
	 * 获取文件长度
	 *
	 * @return
	 */
	public int getLength() {
		return mLen;
	}

}
