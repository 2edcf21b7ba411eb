package com.ixnevio.pushNotice;

import android.util.Log;

import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

/**
 * UDP client of the push server. Each datagram is one JSON object whose "type" picks the handler:
 * 1 login ({"type":1,"user":..} out, {"type":1,"result":0} back), 4 message ({"type":4,"id":..,
 * "userid":..,"message":..} in, the same id and userid sent back as the ack), 0 ping (answered).
 */
public class PushNoticeClient {
	private static PushNoticeClient client;

	private final DatagramSocket socket;
	private final InetAddress address;
	private final int port;
	private final String user;
	private final Map<Integer, PushHandler> handlers = new HashMap<Integer, PushHandler>();
	private volatile boolean run = true;
	private Thread receiver;

	private PushNoticeClient(String ip, int port, String user) throws SocketException, UnknownHostException {
		this.address = InetAddress.getByName(ip);
		this.port = port;
		this.user = user;
		this.socket = new DatagramSocket();
		this.socket.setSoTimeout(1000);
	}

	/** A new client replaces the old one, whose socket is closed. */
	public static void init(String ip, int port, String user) throws SocketException, UnknownHostException {
		if (client != null) {
			client.setRun(false);
		}
		client = new PushNoticeClient(ip, port, user);
	}

	public static PushNoticeClient getIntence() {
		return client;
	}

	public void setHandler(int type, PushHandler handler) {
		handlers.put(type, handler);
	}

	public void setRun(boolean run) {
		this.run = run;
		if (!run) {
			socket.close();
		}
	}

	public void login() {
		JSONObject p = packet(1);
		send(p);
		startReceiver();
	}

	public void reLogin() {
		login();
	}

	public void backMessage(String id, long userId) {
		JSONObject p = packet(4);
		try {
			p.put("id", id);
			p.put("userid", userId);
		} catch (Exception e) {
		}
		send(p);
	}

	public void ping() {
		send(packet(0));
	}

	private JSONObject packet(int type) {
		JSONObject p = new JSONObject();
		try {
			p.put("type", type);
			p.put("user", user);
		} catch (Exception e) {
		}
		return p;
	}

	private void send(final JSONObject p) {
		new Thread() {
			@Override
			public void run() {
				try {
					byte[] data = p.toString().getBytes("UTF-8");
					socket.send(new DatagramPacket(data, data.length, address, port));
				} catch (IOException e) {
					Log.d("udp", "send " + e);
				}
			}
		}.start();
	}

	private synchronized void startReceiver() {
		if (receiver != null) {
			return;
		}
		receiver = new Thread() {
			@Override
			public void run() {
				byte[] buf = new byte[4096];
				while (run) {
					try {
						DatagramPacket dp = new DatagramPacket(buf, buf.length);
						socket.receive(dp);
						JSONObject p = new JSONObject(new String(dp.getData(), 0, dp.getLength(), "UTF-8"));
						PushHandler h = handlers.get(p.optInt("type", -1));
						if (h != null) {
							h.handle(p);
						}
					} catch (SocketTimeoutException e) {
					} catch (Exception e) {
						Log.d("udp", "receive " + e);
					}
				}
			}
		};
		receiver.start();
	}
}
