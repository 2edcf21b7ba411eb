package com.ixnevio.service;

import android.os.Bundle;
import android.os.Message;

import com.ixnevio.android.service.OnlineService;
import com.ixnevio.pushNotice.PushHandler;

import org.json.JSONObject;

/** A pushed message goes to the service, which acknowledges and shows it. */
public class MessageHandler implements PushHandler {
	@Override
	public void handle(JSONObject packet) {
		OnlineService service = OnlineService.onlineService;
		if (service == null) {
			return;
		}
		Message msg = service.handler.obtainMessage(OnlineService.BACK_SERVER_MESSAGE);
		Bundle bundle = new Bundle();
		bundle.putString("message", packet.optString("message"));
		bundle.putString("id", packet.optString("id"));
		bundle.putLong("userid", packet.optLong("userid"));
		msg.setData(bundle);
		service.handler.sendMessage(msg);
	}
}
