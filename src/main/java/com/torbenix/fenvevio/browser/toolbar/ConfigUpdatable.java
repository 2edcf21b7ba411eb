package com.torbenix.fenvevio.browser.toolbar;

import com.torbenix.fenvevio.browser.toolbar.config.ToolbarConfig;

/**
 * A toolbar that takes a new configuration, as JSON text or as a parsed bean.
 */
public interface ConfigUpdatable {
    void updateConfig(String configString);

    void updateConfig(ToolbarConfig config);
}
