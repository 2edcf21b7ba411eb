package com.gamesec;

import java.util.Map;

/**
 * Receives the events that the collector reports.
 */
public interface Uploader {
    void commitEvent(String eventName, Map<String, Object> params, boolean crucial);

    void commitEvent(String eventName, String content, boolean crucial);
}
