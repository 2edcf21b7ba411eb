package com.brivovia.payment.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import com.brivovia.payment.core.CoreDispatcher;
import com.brivovia.payment.face.Commands;
import com.brivovia.payment.face.IActivityControl;
import com.brivovia.payment.face.listener.CallbackListener;
import com.brivovia.payment.lib.constants.ActivityEvents;

/**
 * The pay SDK's screens (country pick, pay pages). It hands its "data" to the dispatcher and its
 * events, with the ActivityEvents codes, to the listener the page control sets.
 */
public class SDKActivity extends FragmentActivity implements IActivityControl {

	private CallbackListener<Boolean, Bundle> mListener;

	@Override
	public void setListener(CallbackListener<Boolean, Bundle> listener) {
		mListener = listener;
	}

	private boolean send(int code, Bundle data) {
		if (mListener == null) {
			return false;
		}
		Boolean handled = mListener.callback(code, data);
		return handled != null && handled;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getIntent().getBundleExtra("data");
		if (data == null) {
			data = new Bundle();
		}
		if (savedInstanceState != null) {
			data.putBundle("state", savedInstanceState);
		}
		CoreDispatcher.getInstance().invoke(Commands.ActivityCallback, data, this, null);
	}

	@Override
	protected void onStart() {
		super.onStart();
		send(ActivityEvents.ON_START, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		send(ActivityEvents.ON_RESUME, null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		send(ActivityEvents.ON_PAUSE, null);
	}

	@Override
	protected void onStop() {
		super.onStop();
		send(ActivityEvents.ON_STOP, null);
	}

	@Override
	protected void onDestroy() {
		send(ActivityEvents.ON_DESTORY, null);
		super.onDestroy();
	}

	/** The back key goes to the pages as a key event and is not handled again as a back press. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Bundle b = new Bundle();
		b.putInt("keyCode", keyCode);
		boolean handled = send(ActivityEvents.ON_KEY_DOWN, b);
		if (keyCode == KeyEvent.KEYCODE_BACK && mListener != null) {
			return true;
		}
		return handled || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		if (!send(ActivityEvents.ON_BACK_PRESSED, null)) {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		send(ActivityEvents.ON_CONFIGURATION_CHANGED, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle b = new Bundle();
		b.putInt("requestCode", requestCode);
		b.putInt("resultCode", resultCode);
		b.putParcelable("data", data);
		send(ActivityEvents.ON_ACTIVITY_RESULT, b);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Bundle b = new Bundle();
		b.putInt("requestCode", requestCode);
		b.putStringArray("permissions", permissions);
		b.putIntArray("grantResults", grantResults);
		send(ActivityEvents.ON_REQUEST_PERMISSION_RESULT, b);
	}
}
