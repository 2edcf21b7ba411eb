/*
 * Fetches a URL's body as one string and hands it to a CallBack. get and post each run on a new
 * background thread, while getNoThread blocks the calling thread. If a request fails, the
 * exception's toString text is passed to the callback instead of a body, so callers must tell the
 * two apart by content. get and post build the body in a local variable, while getNoThread appends
 * to the shared instance field.
 */
package com.ixnevio.gamecenter.net;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class HttpConnect {
	
	/**
	 * Body buffer for getNoThread. It is reset to "" after each callback so the next
	 * response does not append to the previous one.
	 */
	private String context = "";
	/**
	 * Both values are milliseconds, 10 seconds each. They are applied only in get and getNoThread;
	 * post keeps the URLConnection defaults.
	 */
	protected static final int TIMEOUT_CONNECT = 10000;
	protected static final int TIMEOUT_READ = 10000;
	
	/**
	 * GET请求网络
	 * @param url
	 * @param callBack
	 */
	public void get(final String url, final CallBack callBack) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				// This local shadows the field, so the worker thread shares no state with other
				// calls. The reset after the callback clears only this local.
				String context = "";
				BufferedReader d = null;
				try {
					URL readUrl = new URL(url);
					// 获取连接
					URLConnection urlCon = readUrl.openConnection();
					// 设置连接超时
					urlCon.setConnectTimeout(TIMEOUT_CONNECT);
					// 设置读取流的等待时间
					urlCon.setReadTimeout(TIMEOUT_READ);
					urlCon.setRequestProperty("User-Agent",
							"Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
					// The body is decoded as UTF-8 whatever the server declares. readLine strips
					// line terminators, so a body of "a\nb" reaches the callback as "ab".
					DataInputStream in = new DataInputStream(
							urlCon.getInputStream());
					d = new BufferedReader(
							new InputStreamReader(in, "UTF-8"));
					String s;

					while ((s = d.readLine()) != null) {
						context += s;
					}
				} catch (MalformedURLException e) {
					context = e.toString();
				} catch (IOException e) {
					context = e.toString();
				} finally {
					if (d != null) {
						try {
							d.close();
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}
				}
				// Invoked on the worker thread, not the caller's, after the reader is closed, with
				// either the body or the error text.
				callBack.callBack(context);
				context = "";
			}
		};

		thread.start();

	}
	
	/**
	 * GET请求网络
	 * @param url
	 * @param callBack
	 */
	public void getNoThread(final String url, final CallBack callBack) {
				// Runs on the caller's thread and can block for the connect timeout plus up to the
				// read timeout on each read.
				BufferedReader d = null;
				try {
					URL readUrl = new URL(url);
					// 获取连接
					URLConnection urlCon = readUrl.openConnection();
					// 设置连接超时
					urlCon.setConnectTimeout(TIMEOUT_CONNECT);
					// 设置读取流的等待时间
					urlCon.setReadTimeout(TIMEOUT_READ);
					urlCon.setRequestProperty("User-Agent",
							"Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
					DataInputStream in = new DataInputStream(
							urlCon.getInputStream());
					d = new BufferedReader(
							new InputStreamReader(in, "UTF-8"));
					String s;

					while ((s = d.readLine()) != null) {
						// Appends to the field, so a correct body depends on the reset at the end
						// of the previous call.
						context += s;
					}
				} catch (MalformedURLException e) {
					context = e.toString();
				} catch (IOException e) {
					context = e.toString();
				} finally {
					if (d != null) {
						try {
							d.close();
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}
				}
				callBack.callBack(context);
				context = "";
	}

	/*
	 * POST请求网络
	 */
	public void post(final String url, final String param, final CallBack callBack) {
		Thread thread = new Thread()
		{
			public void run()
			{
				
				PrintWriter out = null;
				BufferedReader in = null;
				// Replaced by the exception text on any failure, including one thrown while
				// connecting or writing param.
				String result = "";
				try {
					URL realUrl = new URL(url);
					URLConnection conn = realUrl.openConnection();
					conn.setRequestProperty("accept", "*/*");
					conn.setRequestProperty("connection", "Keep-Alive");
					conn.setRequestProperty("user-agent",
							"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
					// With doOutput set before getOutputStream, an HTTP request is sent as POST.
					// param is written exactly as given, so the caller must already encode it.
					conn.setDoOutput(true);
					conn.setDoInput(true);

					// 获取URLConnection对象对应的输出流
					out = new PrintWriter(conn.getOutputStream());

					// 发送请求参数

					out.print(param);
					// flush输出流的缓冲
					out.flush();
					// 定义BufferedReader输入流来读取URL的响应

					in = new BufferedReader(new InputStreamReader(
							conn.getInputStream()));

					String line;
					// The reader here uses the platform default charset, not the explicit UTF-8
					// used in get. Lines are joined without separators.
					while ((line = in.readLine()) != null) {
						result += line;
					}
				} catch (Exception e) {
					Log.d("ixnevio", "发送 POST 请求出现异常！"+e);
					result = e.toString();
					e.printStackTrace();
				}
				// 使用finally块来关闭输出流、输入流
				finally {
					try {
						if (out != null) {
							out.close();
						}
						if (in != null) {
							in.close();
						}
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
				// Reached after success and after a caught failure alike, with the stream closed
				// first.
				callBack.callBack(result);

			}
		};
		thread.start();
		
	}

	
	

}
