/*
 * Abstract base that redeclares ICallBack.call, so concrete subclasses must implement it.
 */
package com.brivovia.payment.imp;

import com.brivovia.payment.lib.callback.ICallBack;

public abstract class ABSCallBack implements ICallBack {
    @Override
    public abstract void call(Object... obj);
}
