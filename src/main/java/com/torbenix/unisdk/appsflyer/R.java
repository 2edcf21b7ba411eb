package com.torbenix.unisdk.appsflyer;

public final class  R {
	private R(){}
}
