package com.ixnevio.android.utl;

import android.content.Context;

import com.ixnevio.notification.NotificationUtl;

public class Util {

	/** Whether the app is in the foreground. */
	public static boolean isTopActivity(Context context) {
		return NotificationUtl.IsTopActivity(context);
	}
}
