package com.torbenix.fenvevio.badge.bean;

import java.util.Map;

/**
 * Looks up the nodes below this one by id.
 */
public interface Indexable<T> {
    Map<String, T> getIndexMap();

    T getIndex(String id);
}
