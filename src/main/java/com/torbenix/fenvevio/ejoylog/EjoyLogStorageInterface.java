package com.torbenix.fenvevio.ejoylog;

/**
 * Calls of the log writer (native side).
 */
interface EjoyLogStorageInterface {
    void ejoysdklog_init(String log_path, int max_size);

    void ejoysdklog_debug(boolean debug);

    void ejoysdklog_open(String file_name);

    void ejoysdklog_flush();

    void ejoysdklog_write(int level, String tag, long logic_time, String content, long iuin, boolean wait);
}
