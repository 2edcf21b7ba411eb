/*
 * Keeps a push-notice client logged in to a server named by IP, port and user name, and turns
 * incoming messages into system notifications. onStartCommand takes these settings from the intent
 * or from the "udp" preferences, and startServer saves them, builds the client and logs in.
 * startServer then posts a delayed IS_LOGIN_SUCCESS check to the handler, which retries while the
 * static islogin flag is false and stops the service after too many attempts. Messages posted as
 * BACK_SERVER_MESSAGE are acknowledged, checked against a pipe-separated list of recent ids, and
 * shown while Util.isTopActivity reports false.
 */
package com.ixnevio.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ixnevio.android.utl.ResourceUtils;
import com.ixnevio.android.utl.Util;
import com.ixnevio.pushNotice.PushNoticeClient;
import com.ixnevio.service.LoginHandler;
import com.ixnevio.service.MessageHandler;
import com.ixnevio.service.PingHandler;

import java.net.SocketException;
import java.net.UnknownHostException;

public class OnlineService extends Service {
	/**
	 * Preference file and keys; the same stored values feed onStartCommand, the retry path and
	 * startServer, so a restart with no intent reuses the last settings.
	 */
	private static final String FILENAME = "udp";
	private static final String SERVERIP = "serverIp";
	private static final String SERVERPROT = "serverPort";
	private static final String USERNAME = "userName";
	private static final String MESSAGEID = "messageid";
	private static final String PATHACTIVITY = "path_activity";
	/**
	 * Set by startServer; stays null until the first start passes validation, which is why the
	 * stop paths check it before calling setRun.
	 */
	private PushNoticeClient client = null;

	/**
	 * Read by the delayed check; nothing in this class sets it to true, and onDestroy resets it to
	 * false.
	 */
	public static boolean islogin;

	/**
	 * Message codes understood by handler.
	 */
	public static final int BACK_SERVER_MESSAGE = 0;
	public static final int IS_LOGIN_SUCCESS = 1;
	public static final int SERVICE_OUTTIME = 2;

	String serverIp;
	String serverPort;
	String userName;
	String PATH_ACTIVITY;
	String cmd;

	/**
	 * Static, so it survives between service instances until onCreate or a successful check resets
	 * it.
	 */
	private static int startCount = 0;

	/**
	 * Five minutes in milliseconds; the delay before each login check.
	 */
	public static final int UDP_LOGIN_TIME_OUT = 1000*60*5;

	/**
	 * Static handle to the running instance; the notification builders use it to look up the app
	 * name string.
	 */
	public static OnlineService onlineService = null;

	@Override
	public void onCreate() {
		super.onCreate();
		onlineService = this;
		startCount = 0;
	}

	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try
			{
				switch (msg.what)
				{
					// Expects a Bundle with "message", "id" and "userid"; the id is acknowledged
					// to the server before the duplicate check, so duplicates are still
					// acknowledged.
					case BACK_SERVER_MESSAGE:
						Bundle bundle=msg.getData();
						String message = bundle.getString("message");
						String id = bundle.getString("id");
						long userId = bundle.getLong("userid");
						PushNoticeClient.getIntence().backMessage(id , userId);//返回服务器消息

						SharedPreferences sp = getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
						String messageids = sp.getString(MESSAGEID, "");

						// Stored ids look like "a|b|c"; an empty list skips the check and the new
						// id becomes the whole list.
						if(!"".equals(messageids.trim())){
							String[] ids = messageids.split("\\|");
							int count = 0;

							for(int i = 0 ; i < ids.length ; i++){
								if(id.equals(ids[i])){
									count = 1;
									break;
								}
							}

							if(count == 0){
								if(ids.length >= 10){
									SharedPreferences.Editor edit = sp.edit();
									edit.putString(MESSAGEID, ids[9]);
									edit.commit();
								}
							}else{
								// message already handled
								break;
							}
						}

						if(!Util.isTopActivity(getApplicationContext())){
							sendNotification(getApplicationContext(),message); 
						}

						messageids = sp.getString(MESSAGEID, "");
						if("".equals(messageids.trim())){
							messageids = id;
						}else{
							messageids = messageids + "|" + id;
						}
						SharedPreferences.Editor edit = sp.edit();
						edit.putString(MESSAGEID, messageids);
						edit.commit();
						break;
					case IS_LOGIN_SUCCESS:
						Log.d("udp", "IS_LOGIN_SUCCESS");
						// Removes any other queued checks so only one retry chain runs.
						handler.removeMessages(IS_LOGIN_SUCCESS);
						if(!islogin){
							// Retries with the saved settings and cmd START, so login is called,
							// not reLogin; startServer raises startCount and queues the next
							// check.
							SharedPreferences shp = getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
							serverIp = shp.getString(SERVERIP, "");
							serverPort = shp.getString(SERVERPROT, "");
							userName = shp.getString(USERNAME, "");
							cmd = "START";
							startServer(serverIp, serverPort, userName,  cmd);
						}else{
							Log.d("udp", "login success");
							// Ends the retry chain; no new check is queued on this path.
							startCount = 0;
						}
						break;
					case SERVICE_OUTTIME:
						Log.d("udp", "stopSelf  service");
						if(client!=null)
						{
							client.setRun(false);
						}
						OnlineService.this.stopSelf();
						break;
				}
			}catch(Exception e)
			{
				e.printStackTrace();
				Log.d("udp", e.toString());
			}
		};
	};


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences shp = getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		serverIp = shp.getString(SERVERIP, "");
		serverPort = shp.getString(SERVERPROT, "");
		userName = shp.getString(USERNAME, "");
		PATH_ACTIVITY = shp.getString(PATHACTIVITY, "");
		
		// A null intent arrives when the system restarts a sticky service; the saved settings are
		// then used with START.
		if(intent == null){
			Log.d("udp", "onStartCommand: null");
			cmd = "START";
		}else{
			// For any other CMD, including a missing one, the saved settings are kept and
			// startServer calls reLogin.
			cmd = intent.getStringExtra("CMD");
			if("START".equals(cmd)){
				serverIp = intent.getStringExtra("serverIp");
				serverPort = intent.getStringExtra("serverPort");
				userName = intent.getStringExtra("userName");
				PATH_ACTIVITY = intent.getStringExtra("path_activity");
			}
		}
		startServer(serverIp, serverPort, userName,  cmd);
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	protected void startServer(String serverIp, String serverPort, String userName, String cmd) {
		Log.d("udp", "serverIp:"+serverIp);
		Log.d("udp", "serverPort:"+serverPort);
		Log.d("udp", "userName:"+userName);
		Log.d("udp", "cmd:"+cmd);
		Log.d("udp", "i:"+startCount);
		startCount++;
		// The counter is static and counts every start attempt, including the timeout retries.
		// It is reset when the service is created and when login succeeds, so the 21st attempt
		// without a successful login stops the service.
		if(startCount > 20){
			handler.sendEmptyMessage(SERVICE_OUTTIME);
			return;
		}
		// Any missing or blank value returns before anything is saved or any check is queued, so
		// that attempt still counts but schedules no retry.
		if(serverIp == null || serverIp.trim().length() == 0 || "".equals(serverIp.trim()) 
				|| serverPort == null || serverPort.trim().length() == 0 || "".equals(serverPort.trim())
				|| userName == null || userName.trim().length() == 0 || "".equals(userName.trim())){
			Log.d("udp", "serverIp serverPort userName is null");
			return;
		}
		// Saved before connecting so that the retry and restart paths can read them back.
		SharedPreferences shp = getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shp.edit();
		edit.putString(SERVERIP, serverIp);
		edit.putString(SERVERPROT, serverPort);
		edit.putString(USERNAME, userName);
		edit.putString(PATHACTIVITY, PATH_ACTIVITY);
		edit.commit();
		try {
			// A non-numeric port throws NumberFormatException here, which the catch below
			// handles.
			int port = Integer.parseInt(serverPort);
			PushNoticeClient.init(serverIp, port, userName);
			client = PushNoticeClient.getIntence();//获取对象
			// message types: 1 login, 4 message, 0 ping
			client.setHandler(1, new LoginHandler());
			client.setHandler(4, new MessageHandler());
			client.setHandler(0, new PingHandler());
			if("START".equals(cmd)){
				Log.d("udp", "START");
				client.login();
			}else{
				Log.d("udp", "reLogin");
				client.reLogin();
			}
		} catch (SocketException e1) {
			e1.printStackTrace();
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		// This check is queued whether login succeeds or the client throws. It only acts while
		// islogin is false.
		handler.sendEmptyMessageDelayed(IS_LOGIN_SUCCESS, UDP_LOGIN_TIME_OUT);
	}

	@Override
	public void onDestroy() {
		// Cancels any queued login check so it cannot fire after the service is destroyed.
		handler.removeCallbacksAndMessages(null);
		if(client!=null)
		{
			client.setRun(false);
		}
		// The stopped client is logged out; a new start must log in again before the check passes.
		islogin = false;
		// Cleared only if no newer instance has replaced it.
		if(onlineService == this){
			onlineService = null;
		}
		super.onDestroy();
	}

	private void sendNotification(Context context,String  message) {

		Intent intent = new Intent();
		String packageName = context.getPackageName();
		// Targets the activity whose class name was saved as PATH_ACTIVITY within this package.
		intent.setComponent(new ComponentName(packageName, PATH_ACTIVITY));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


		// Request code 0 with FLAG_IMMUTABLE; all notifications share this pending intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			String CHANNEL_ONE_ID = "channel_1";
			NotificationChannel oreoNotificationChannel = new NotificationChannel(CHANNEL_ONE_ID,"123",NotificationManager.IMPORTANCE_LOW);

			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Called on every notification; creating a channel that already exists has no effect.
			manager.createNotificationChannel(oreoNotificationChannel);

			// setContentTitle is called twice; the later call with the app name is the title
			// shown.
			Notification notification = new Notification.Builder(context, CHANNEL_ONE_ID).setContentTitle("Title") .setSmallIcon(ResourceUtils.getDrawableId(context, "ic_launcher"))
					.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),ResourceUtils.getDrawableId(context, "ic_launcher")))
					.setContentTitle(context.getString(ResourceUtils.getStringId(OnlineService.onlineService, "app_name")))
					.setContentText(message)
					.setAutoCancel(true)
					.setContentIntent(pendingIntent)
					.build();
			 
			 // The current time cast to int gives each notification its own id, so new ones do not
			 // replace older ones.
			 manager.notify((int) System.currentTimeMillis(), notification);
		} else {
			sendNotification_24(context, message, pendingIntent);
		}
	}
	/**
	 * Used below Android O, where no channel is needed.
	 */
	private void sendNotification_24(Context context,String  message,PendingIntent pendingIntent){
		Notification notification = new NotificationCompat.Builder(this)
				.setSmallIcon(ResourceUtils.getDrawableId(context, "ic_launcher"))
				.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),ResourceUtils.getDrawableId(context, "ic_launcher")))
				.setContentTitle(context.getString(ResourceUtils.getStringId(OnlineService.onlineService, "app_name")))
				.setContentText(message)
				.setAutoCancel(true)		    /*设置这个标志当用户单击面板就可以让通知将自动取消*/
				.setVibrate(new long[]{100, 200, 300, 400})
				.setContentIntent(pendingIntent).build();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify((int) System.currentTimeMillis(), notification);
	}

}
