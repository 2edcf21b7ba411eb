package com.torbenix.fenvevio.utils;

/**
 * Async result callback of the fenvevio helpers; same shape as the plugin layer's
 * {@link com.torbenix.shadow.lib.AsyncCallback}, so one object serves both.
 */
public interface AsyncCallback<T> extends com.torbenix.shadow.lib.AsyncCallback<T> {
}
