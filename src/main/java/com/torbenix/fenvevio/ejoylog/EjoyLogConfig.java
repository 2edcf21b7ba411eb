package com.torbenix.fenvevio.ejoylog;

/**
 * Settings of the SDK log storage: the root path under which the log directory is made, and the
 * size limit handed to the native writer.
 */
public class EjoyLogConfig {
    static final int DEFAULT_MAX_SIZE = 10 * 1024 * 1024;

    String mPath;
    int mMaxSize = DEFAULT_MAX_SIZE;

    private EjoyLogConfig() {
    }

    public static class Builder {
        private String mPath;

        public Builder setPath(String path) {
            mPath = path;
            return this;
        }

        public EjoyLogConfig build() {
            EjoyLogConfig config = new EjoyLogConfig();
            config.mPath = mPath;
            return config;
        }
    }
}
