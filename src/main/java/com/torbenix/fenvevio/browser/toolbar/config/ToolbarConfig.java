package com.torbenix.fenvevio.browser.toolbar.config;

import com.torbenix.fenvevio.utils.parser.Config;

import java.util.List;

/**
 * One bar: {"background_color":"#RRGGBB", "visible":true, "item_list":[ItemConfig...]}.
 */
public class ToolbarConfig {
    @Config.Key("background_color")
    public String backgroundColor = "#FFFFFF";
    @Config.Key("item_list")
    public List<ItemConfig> itemList;
    @Config.Key("visible")
    public boolean visible = true;
}
