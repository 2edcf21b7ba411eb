package cn.melbenex.sdk.export;

import android.util.Pair;

import org.json.JSONObject;

/**
 * SDK settings. A Builder sets only what it is given; the rest stays unset (null) and keeps its
 * current value when the config is merged into the SDK's.
 */
public class AgaConfig {
    public String apiServer;
    public Pair<String, byte[]> caData;
    public boolean gpsEnable;
    public Boolean debuggable;
    /** Milliseconds between uploads. */
    public Integer uploadTime;
    public Integer heartTime;
    public Integer maxStoreSize;
    public Integer maxUpload;
    public Integer retryCount;
    /** Days an unsent event is kept. */
    public Integer expire;
    public Boolean uploadInternalEventsEnable;
    public String[] whitePrivacyFields;
    public String[] whiteEventPrefixArr;
    public JSONObject blackEventObj;

    /** Takes every value that other sets. */
    public void merge(AgaConfig other) {
        if (other == null) {
            return;
        }
        if (other.apiServer != null) apiServer = other.apiServer;
        if (other.caData != null) caData = other.caData;
        if (other.gpsEnable) gpsEnable = true;
        if (other.debuggable != null) debuggable = other.debuggable;
        if (other.uploadTime != null) uploadTime = other.uploadTime;
        if (other.heartTime != null) heartTime = other.heartTime;
        if (other.maxStoreSize != null) maxStoreSize = other.maxStoreSize;
        if (other.maxUpload != null) maxUpload = other.maxUpload;
        if (other.retryCount != null) retryCount = other.retryCount;
        if (other.expire != null) expire = other.expire;
        if (other.uploadInternalEventsEnable != null) uploadInternalEventsEnable = other.uploadInternalEventsEnable;
        if (other.whitePrivacyFields != null) whitePrivacyFields = other.whitePrivacyFields;
        if (other.whiteEventPrefixArr != null) whiteEventPrefixArr = other.whiteEventPrefixArr;
        if (other.blackEventObj != null) blackEventObj = other.blackEventObj;
    }

    public static class Builder {
        private final AgaConfig config = new AgaConfig();

        public Builder debuggable(boolean debuggable) {
            config.debuggable = debuggable;
            return this;
        }

        public Builder setAgaApiServer(String apiServer) {
            config.apiServer = apiServer;
            return this;
        }

        public Builder setCAData(String name, byte[] data) {
            config.caData = name == null || data == null ? null : new Pair<String, byte[]>(name, data);
            return this;
        }

        public Builder setHeartTime(int millis) {
            config.heartTime = millis;
            return this;
        }

        public Builder setMaxStoreSize(int size) {
            config.maxStoreSize = size;
            return this;
        }

        public Builder setMaxUpload(int count) {
            config.maxUpload = count;
            return this;
        }

        public Builder setRetryCount(int count) {
            config.retryCount = count;
            return this;
        }

        public Builder setUploadTime(int millis) {
            config.uploadTime = millis;
            return this;
        }

        public Builder setExpire(int days) {
            config.expire = days;
            return this;
        }

        public Builder setWhitePrivacyFields(String[] fields) {
            config.whitePrivacyFields = fields;
            return this;
        }

        public Builder setWhiteEventPrefixArr(String[] prefixes) {
            config.whiteEventPrefixArr = prefixes;
            return this;
        }

        public Builder setUploadInternalEventsEnable(boolean enable) {
            config.uploadInternalEventsEnable = enable;
            return this;
        }

        public Builder setBlackEventObj(JSONObject blackEvents) {
            config.blackEventObj = blackEvents;
            return this;
        }

        public AgaConfig build() {
            return config;
        }
    }
}
