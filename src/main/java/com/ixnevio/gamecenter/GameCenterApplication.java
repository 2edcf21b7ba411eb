package com.ixnevio.gamecenter;

import android.app.Application;
import android.content.Context;

import com.torbenix.fenvevio.FenveVioApplicationHelper;

/**
 * The app's Application: hands attachBaseContext and onCreate on to the SDK's helper.
 */
public class GameCenterApplication extends Application {

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		FenveVioApplicationHelper.instance(this).attachBaseContext(base);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		FenveVioApplicationHelper.instance(this).onCreate();
	}
}
