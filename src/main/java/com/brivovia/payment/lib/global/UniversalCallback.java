package com.brivovia.payment.lib.global;

public interface UniversalCallback<T> {
	void callback(int code, T data);
}
