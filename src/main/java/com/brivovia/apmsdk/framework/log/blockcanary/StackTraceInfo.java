package com.brivovia.apmsdk.framework.log.blockcanary;

/**
 * One sample of the main thread's stack.
 */
public class StackTraceInfo {
    /** When the sample was taken (ms). */
    public long mTime;
    /** The frames, each prefixed "<br>at ". */
    public String mLog;
}
