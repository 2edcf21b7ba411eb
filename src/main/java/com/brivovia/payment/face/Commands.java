package com.brivovia.payment.face;

/**
 * Actions that the dispatcher hands to its ICall classes.
 */
public enum Commands {
	InitSdk, Pay, ExitSdk, GetProductList, StartService, StopService, GetBillingCountryCode, CheckAndDownload, SetInfo, ActivityCallback
}
