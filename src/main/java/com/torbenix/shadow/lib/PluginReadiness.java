/*
 * Keeps a process-wide set of plugin names marked ready: mark adds a name, isPluginReady checks
 * it, and the clear methods remove one name or all of them. The synchronized set makes each single
 * operation thread-safe, but a check followed by a mark is not atomic.
 */
package com.torbenix.shadow.lib;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 插件 ready 状态维护。
 */
public final class PluginReadiness {

    /**
     * 进程内缓存：已标记为可用的插件名集合。
     */
    private static final Set<String> sReadyPluginNames =
            Collections.synchronizedSet(new HashSet<String>());

    private PluginReadiness() {
    }

    /**
     * @param pluginName 插件名
     * @return true = 进程内缓存命中；false = 未命中（名称为 null/空或未标记）
     */
    public static boolean isPluginReady(String pluginName) {
        return pluginName != null
                && !pluginName.isEmpty()
                && sReadyPluginNames.contains(pluginName);
    }

    /**
     * 将插件标记为可用；名称为 null 或空时忽略。
     */
    public static void markPluginReady(String pluginName) {
        if (pluginName == null || pluginName.isEmpty()) {
            return;
        }
        sReadyPluginNames.add(pluginName);
    }

    /**
     * 清除单个插件的可用性缓存。
     *
     * @param pluginName 插件名；null 时不修改缓存
     */
    public static void clearPluginReady(String pluginName) {
        // An empty name passes this check but removes nothing, since markPluginReady never adds
        // one.
        if (pluginName != null) {
            sReadyPluginNames.remove(pluginName);
        }
    }

    public static void clearAll() {
        sReadyPluginNames.clear();
    }
}
