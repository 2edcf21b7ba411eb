package com.ixnevio.pushNotice;

import org.json.JSONObject;

/**
 * Handles one type of packet from the push server.
 */
public interface PushHandler {
	void handle(JSONObject packet);
}
