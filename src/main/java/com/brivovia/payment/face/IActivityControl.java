package com.brivovia.payment.face;

import android.os.Bundle;

import com.brivovia.payment.face.listener.CallbackListener;

/**
 * An activity that hands its events (codes in ActivityEvents) to a listener.
 */
public interface IActivityControl {
	void setListener(CallbackListener<Boolean, Bundle> listener);
}
