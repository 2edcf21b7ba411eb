package com.torbenix.shadow.lib;

/**
 * 插件异步结果回调。
 */
public interface AsyncCallback<ResultType> {
    /**
     * 成功回调。
     */
    void onSuccess(ResultType result);

    /**
     * 失败回调。
     */
    void onFail(int code, String msg);
}
