package com.ixnevio.service;

import com.ixnevio.android.service.OnlineService;
import com.ixnevio.pushNotice.PushHandler;

import org.json.JSONObject;

/** The push server's login answer: result 0 is a successful login. */
public class LoginHandler implements PushHandler {
	@Override
	public void handle(JSONObject packet) {
		if (packet.optInt("result", -1) == 0) {
			OnlineService.islogin = true;
		}
	}
}
