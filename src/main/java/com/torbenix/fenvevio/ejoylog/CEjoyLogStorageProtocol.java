/*
 * Bridges the logging interface to native methods and keeps the last status codes from native init
 * and open in two fields that gate later calls. Init must leave status -1020 before debug or open
 * reach native code, and open must leave -2010 before flush or write do. A write that returns
 * -4030 triggers a reopen and at most one retry. Each native status, or a substitute code when the
 * native method is not linked, goes to fenveVioLogStatusCode, whose body is empty.
 */
package com.torbenix.fenvevio.ejoylog;

/**
 * JNI协议
 */
class CEjoyLogStorageProtocol implements EjoyLogStorageInterface {

    private int mLogInitStatus;
    private int mLogOpenStatus;
    /**
     * Shared instance returned by newInstance, created lazily on the first call.
     */
    private static CEjoyLogStorageProtocol sCEjoyLogStorageProtocol = null;

    static CEjoyLogStorageProtocol newInstance() {
        if (sCEjoyLogStorageProtocol == null) {
            synchronized (CEjoyLogStorageProtocol.class) {
                if (sCEjoyLogStorageProtocol == null) {
                    sCEjoyLogStorageProtocol = new CEjoyLogStorageProtocol();
                }
            }
        }
        return sCEjoyLogStorageProtocol;
    }

    /**
     * Only a stored -1020 skips the native call, so an earlier failing result lets a later init
     * try again.
     */
    @Override
    public void ejoysdklog_init(String log_path, int max_size) {
        // -1020: native log already initialized
        if (mLogInitStatus == -1020) {
            return ;
        }
        try {
            mLogInitStatus = cejoysdklog_init(log_path, max_size);

            fenveVioLogStatusCode("cejoysdklog_init", mLogInitStatus);

        } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
            unsatisfiedLinkError.printStackTrace();

            // -1060 is reported when the native init is not linked; mLogInitStatus keeps its
            // previous value (0 on the first call), so debug and open stay blocked.
            fenveVioLogStatusCode("cejoysdklog_init", -1060);
        }
    }

    @Override
    public void ejoysdklog_debug(boolean debug) {
        if (mLogInitStatus != -1020) {
            return ;
        }
        try {
            cejoysdklog_debug(debug);
        } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
            unsatisfiedLinkError.printStackTrace();
        }
    }

    @Override
    public void ejoysdklog_open(String file_name) {
        if (mLogInitStatus != -1020) {
            return ;
        }
        try {
            mLogOpenStatus = cejoysdklog_open(file_name);
            fenveVioLogStatusCode("cejoysdklog_open", mLogOpenStatus);
        } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
            unsatisfiedLinkError.printStackTrace();
            // -2070 is reported when the native open is not linked; mLogOpenStatus keeps its
            // previous value, so flush and write stay blocked.
            fenveVioLogStatusCode("cejoysdklog_open", -2070);
        }
    }

    @Override
    public void ejoysdklog_flush() {
        // -2010: log file opened successfully
        if (mLogOpenStatus != -2010) {
            return;
        }
        try {
            // A missing native flush is swallowed without reporting any code, unlike init, open
            // and write.
            cejoysdklog_flush();
        } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
        }
    }

    @Override
    public void ejoysdklog_write(int level, String tag, long logic_time, String content, long iuin, boolean wait) {
        if (mLogOpenStatus != -2010) {
            return;
        }
        try {
            // The native side takes wait as an int, so true becomes 1 and false becomes 0.
            int code = cejoysdklog_write(level, tag, logic_time, content, iuin, wait?1:0);

            if (code == -4010) {
                // Returning here skips the status report, so -4010 is only reported while
                // EjoyLog.setDebug(true) is in effect.
                if (!EjoyLog.sDebug) return;
            } else if (code == -4030) {
                // the file has to be (re)opened before the write can be retried
                ejoysdklog_open(String.valueOf(logic_time));
                // logic_time also names the reopened file. The retry runs only once the reopen
                // succeeds, and its result is what gets reported.
                if (mLogOpenStatus == -2010) {
                    code = cejoysdklog_write(level, tag, logic_time, content, iuin, wait?1:0);
                }
            }
            fenveVioLogStatusCode("cejoysdklog_write", code);
        } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
            // -4060 is reported when the native write is not linked.
            fenveVioLogStatusCode("cejoysdklog_write", -4060);

        }
    }

    private void fenveVioLogStatusCode(String api, int code) {
    }

    private native int cejoysdklog_init(String log_path, int max_size);
    private native int cejoysdklog_open(String file_name);
    private native int cejoysdklog_write(int level, String tag, long logic_time, String content, long iuin, int wait);
    private native void cejoysdklog_flush();
    private native void cejoysdklog_debug(boolean debug);
}
