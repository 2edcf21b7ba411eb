package com.ixnevio.gamecenter.net;

/**
 * Receives a response body, or the error text in its place.
 */
public interface CallBack {
	void callBack(String body);
}
