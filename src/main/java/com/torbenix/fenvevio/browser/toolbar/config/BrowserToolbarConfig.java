package com.torbenix.fenvevio.browser.toolbar.config;

import com.torbenix.fenvevio.utils.parser.Config;

/**
 * The option "toolbar": {"portrait_config":{"top_bar_config":ToolbarConfig,
 * "bottom_bar_config":ToolbarConfig}, "landscape_config":{...}}.
 */
public class BrowserToolbarConfig {
    @Config.Key("portrait_config")
    public ToolbarViewConfig portraitConfig;
    @Config.Key("landscape_config")
    public ToolbarViewConfig landscapeConfig;

    public static class ToolbarViewConfig {
        @Config.Key("top_bar_config")
        public ToolbarConfig topBarConfig;
        @Config.Key("bottom_bar_config")
        public ToolbarConfig bottomBarConfig;
    }
}
