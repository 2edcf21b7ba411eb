package com.ixnevio.service;

import com.ixnevio.pushNotice.PushHandler;
import com.ixnevio.pushNotice.PushNoticeClient;

import org.json.JSONObject;

/** Answers the server's keep-alive ping. */
public class PingHandler implements PushHandler {
	@Override
	public void handle(JSONObject packet) {
		PushNoticeClient.getIntence().ping();
	}
}
