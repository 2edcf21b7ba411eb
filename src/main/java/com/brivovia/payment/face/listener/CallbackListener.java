package com.brivovia.payment.face.listener;

public interface CallbackListener<R, P> {
	R callback(int code, P data);
}
