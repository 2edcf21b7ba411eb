package com.torbenix.fenvevio.ejoylog;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Stand-in for the SDK log writer's native library, which is not in the tree: a Robolectric shadow
 * of CEjoyLogStorageProtocol's natives. Init makes the log folder, open appends to the named file
 * in it, write adds each record's content as a line of UTF-8 text, flush writes out what is
 * buffered. The codes are the ones the Java side reads: -1020 (initialised), -2010 (opened), -4010
 * (written) and -4030 (no open file); a failed open or write answers -2020 / -4020. max_size is
 * not enforced.
 */
@Implements(CEjoyLogStorageProtocol.class)
public class ShadowCEjoyLogStorageProtocol {
    private File mDir;
    private Writer mWriter;
    private boolean mDebug;

    @Implementation
    protected int cejoysdklog_init(String log_path, int max_size) {
        mDir = new File(log_path);
        mDir.mkdirs();
        return -1020;
    }

    @Implementation
    protected int cejoysdklog_open(String file_name) {
        try {
            cejoysdklog_flush();
            if (mWriter != null) {
                mWriter.close();
            }
            mWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(mDir, file_name), true), "UTF-8"));
            return -2010;
        } catch (IOException e) {
            mWriter = null;
            return -2020;
        }
    }

    @Implementation
    protected int cejoysdklog_write(int level, String tag, long logic_time, String content, long iuin, int wait) {
        if (mWriter == null) {
            return -4030;
        }
        try {
            mWriter.write(content);
            mWriter.write('\n');
            if (wait == 1) {
                mWriter.flush();
            }
        } catch (IOException e) {
            return -4020;
        }
        if (mDebug) {
            Log.d(tag, content);
        }
        return -4010;
    }

    @Implementation
    protected void cejoysdklog_flush() {
        try {
            if (mWriter != null) {
                mWriter.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Implementation
    protected void cejoysdklog_debug(boolean debug) {
        mDebug = debug;
    }
}
