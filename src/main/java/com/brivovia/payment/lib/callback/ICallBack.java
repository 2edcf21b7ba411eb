/*
 * Single-method callback that accepts any number of arguments of any type.
 */
package com.brivovia.payment.lib.callback;

/**
 * 回调接口
 */
public interface ICallBack {
    public void call(Object... obj);
}
