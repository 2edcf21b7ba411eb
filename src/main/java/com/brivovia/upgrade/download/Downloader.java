/*
 * Downloads a URL over HTTP into a local file while reporting progress and passing each chunk to
 * an optional filter, returning true only when the whole body was read and written without an
 * exception. A shared set of in-flight URLs stops two calls in this process from fetching the same
 * URL at once, and an exclusive lock on the target file stops two writers from sharing one file.
 * The listener's onStart comes first, and onEnd is called on every path that returns after it,
 * including failures.
 */
package com.brivovia.upgrade.download;

import com.brivovia.apmsdk.framework.common.security.StreamUtil;
import com.brivovia.upgrade.utils.UpgradeLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileLock;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 文件下载类
 */
public class Downloader {

    public static final String CLASS_NAME = "Downloader";

	/**
	 * URLs currently being downloaded; add returns false for a URL already present, which makes a
	 * second concurrent call return false, and the finally block removes the entry on every exit
	 * from the try.
	 */
	private static Set<String> downloadByHttpSets = Collections.synchronizedSet(new HashSet<String>());

    public static interface DataStreamFilter {
    	public void onStreamData(byte[] data, int offset, int len);
    	public void onStreamEnd();
    }

	public static interface Callback {

		/**
		 * 文件下载开始
		 */
		public void onStart();


		/**
		 * 文件下载过程中的回调
		 * @param size - 已下载文件的大小
		 */
		public void onProgress(int size);

		/**
		 * 下载完成的回调
		 */
		public void onEnd();

	}
	
	/**
	 * 根据URL地址下载文件
	 * @param url - 下载URL
	 * @param savePath - 保存文件的目录
	 * @param saveTo - 保存文件的路径
	 * @return 是否下载成功
	 */
	public static boolean downloadByHttp(String url, String savePath, String saveTo) {
		// No listener and no filter, so only the boolean result reports the outcome.
		return downloadByHttp(url, savePath, saveTo, null, null);
	}



	/**
	 * 根据URL地址下载文件。可以指定 下载进度监控；和DataStreamFilter，主要是处理下载文件完整性校验用的
	 * @param url - 下载URL
     * @param savePath - 保存文件的目录
	 * @param saveTo - 保存文件的路径
	 * @param listener - 下载进度监控
	 * @param filter - DataStreamFilter
	 * @return 是否下载成功
	 */
	public static boolean downloadByHttp(String url, String savePath, String saveTo, Callback listener, DataStreamFilter filter) {
		UpgradeLog.d(CLASS_NAME, String.format("HTTP后台下载：url=%s,saveTo: %s", url, saveTo));
		if(null != listener) {
			listener.onStart();
		}
		boolean bResult = true;

		//创建下载目录
		File dirF = new File(savePath);
		if(!dirF.exists()) {
			boolean b = dirF.mkdirs();
			if(!b) {
				//通知下载失败
				UpgradeLog.w(CLASS_NAME, 8001, "创建下载目录失败");
				if(null != listener) {
					listener.onEnd();
				}
				return false;
			}
		}
		// The URL is claimed only after the directory exists, so a failed mkdirs never leaves an
		// entry behind.
		if(downloadByHttpSets.add(url)) {
			//标记为下载中
		}else{//已经存在下载
			UpgradeLog.d(CLASS_NAME, "已经存在下载");
			if(null != listener) {
				listener.onEnd();
			}
			return false;
		}
		File f = new File(saveTo);

		FileOutputStream fos = null;
		HttpURLConnection connection = null;
		InputStream is = null;
		FileLock fl = null;
    	try {
    		// Opened in append mode so existing contents are not wiped before the lock is known to
    		// be held; truncation to zero happens only after tryLock succeeds.
    		fos  = new FileOutputStream(f, true);
    		
    		//尝试获取文件锁
        	fl = fos.getChannel().tryLock();
        	
    		if(null != fl && fl.isValid() ) {
    			UpgradeLog.d(CLASS_NAME,"获取下载文件锁成功");
    			fos.getChannel().truncate(0);
    		}else{
    			UpgradeLog.d(CLASS_NAME,"下载文件已经被其他线程/进程锁定");
    			if(null != listener) {
    				listener.onEnd();
    			}
    			// Returning here still runs the finally block, which frees the URL entry and
    			// closes the stream, but the file itself is left in place.
    			return false;
    		}

        	URL urlObj = new URL(url);
    		connection = (HttpURLConnection) urlObj.openConnection();
	        
    		//download
    		UpgradeLog.d(CLASS_NAME, "下载开始: " + saveTo);
        	is = connection.getInputStream();
        	byte[] buff = new byte[1024 * 4];//先4KB
        	int len = -1;
        	int totalLen = 0;
        	while((len = is.read(buff)) != -1) {
        		// totalLen is cumulative, so reads of 4096, 4096 and 100 bytes report 4096, 8192
        		// and 8292 to onProgress; the filter sees the same bytes in the same order they
        		// are written.
        		totalLen += len;
        		fos.write(buff, 0, len);
        		if(null != filter) {
        			filter.onStreamData(buff, 0, len);
        		}
        		if(null != listener) {
        			listener.onProgress(totalLen);
        		}
        	}
        	
            fos.flush();
            
            // onEnd runs before the filter's onStreamEnd, so anything the filter computes at
            // stream end is not yet available when onEnd fires.
            if(null != listener) {
    			listener.onEnd();
    		}
            if(null != filter) {
    			filter.onStreamEnd();
    		}
            
    		UpgradeLog.d(CLASS_NAME, "下载成功: " + saveTo);
    	}catch(Exception e){
    		bResult = false;
    		if(null != listener) {
    			listener.onEnd();
    		}
    		e.printStackTrace();
    		// On any exception the partly written target file is deleted and the result becomes
    		// false.
    		f.delete();
    		UpgradeLog.e(CLASS_NAME, 8012, e.getMessage());
    	}finally{
    		// Runs on success, on failure and on the lock-refused return alike, so the same URL
    		// can be downloaded again afterwards.
    		downloadByHttpSets.remove(url);
    		try {
    			if(null != fl) {
    				fl.release();
    			}
	    		StreamUtil.close(fos);
	    		StreamUtil.close(is);
	    		if(null != connection) {
	    			connection.disconnect();
	    		}
    		}catch(Throwable tt) {
        		UpgradeLog.e(CLASS_NAME, 8012, tt.getMessage());
        		tt.printStackTrace();
    		}
    	}
    	if(bResult) {//下载成功，移除标志
    		downloadByHttpSets.remove(url);
    	}
    	return bResult;
	}



}
