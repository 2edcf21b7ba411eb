/*
 * Singleton front that forwards each logging call to a delegate set during init, which is the
 * native-backed CEjoyLogStorageProtocol. Before init the delegate is null, so flush, write, open
 * and debug are dropped. Init runs once, because mIsInit is set even when the native call reports
 * a failure status, so later init calls never retry.
 */
package com.torbenix.fenvevio.ejoylog;

/**
 * 日志协议
 */
class EjoyLogStorageProtocol implements EjoyLogStorageInterface {

    /**
     * Because the field is volatile, the double-checked creation in newInstance publishes a fully
     * built object to other threads.
     */
    private static volatile EjoyLogStorageProtocol sEjoyLogStorageProtocol = null; // instance 对象

    private EjoyLogStorageInterface mCurProtocol;
    private boolean mIsInit;

    /**
     * Private constructor, so newInstance is the only way to get the object.
     */
    private EjoyLogStorageProtocol() {

    }

    static EjoyLogStorageProtocol newInstance() {
        if (sEjoyLogStorageProtocol == null) {
            synchronized (EjoyLogStorageProtocol.class) {
                if (sEjoyLogStorageProtocol == null) {
                    sEjoyLogStorageProtocol = new EjoyLogStorageProtocol();
                }
            }
        }
        return sEjoyLogStorageProtocol;
    }

    @Override
    public void ejoysdklog_flush() {
        if (mCurProtocol!=null) mCurProtocol.ejoysdklog_flush();
    }

    @Override
    public void ejoysdklog_write(int level, String tag, long logic_time, String content, long iuin, boolean wait) {
        if (mCurProtocol!=null) mCurProtocol.ejoysdklog_write(level, tag, logic_time, content, iuin, wait);
    }

    @Override
    public void ejoysdklog_open(String file_name) {
        if (mCurProtocol!=null) mCurProtocol.ejoysdklog_open(file_name);
    }

    @Override
    public void ejoysdklog_init(String log_path, int max_size) {
        if (mIsInit) return;
        mCurProtocol = CEjoyLogStorageProtocol.newInstance();
        mCurProtocol.ejoysdklog_init(log_path, max_size);
        mIsInit = true;
    }

    @Override
    public void ejoysdklog_debug(boolean debug) {
        if (mCurProtocol!=null) mCurProtocol.ejoysdklog_debug(debug);
    }
}
