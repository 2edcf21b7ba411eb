/*
 * Listener code constants; the single code defined here has the value 0.
 */
package com.brivovia.payment.lib.constants;

/**
 * 用户中心监听代码
 */
public class UCListenerCode {
    public static final int LISTENER_CALLSDKACTIVITY = 0;// 用户中心SDK页面回调
}
