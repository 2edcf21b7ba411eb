package com.torbenix.fenvevio.browser.toolbar.config;

import android.graphics.Color;
import android.text.TextUtils;

import com.torbenix.fenvevio.utils.parser.Config;

/**
 * One toolbar item: {"type", "align", "align_padding" (dp), "visible", "use_h5_title",
 * "title_config":{"text","is_bold","text_color","text_size","align"},
 * "icon_config":{"width","height" (dp),"icon_src" (drawable wv_toolbar_&lt;icon_src&gt;),"icon_color"}}.
 */
public class ItemConfig {
    @Config.Key("type")
    public String type;
    @Config.Key("align")
    public String align;
    @Config.Key("align_padding")
    public int alignPadding;
    @Config.Key("visible")
    public boolean visible = true;
    @Config.Key("use_h5_title")
    public boolean useH5Title;
    @Config.Key("title_config")
    public TitleConfig titleConfig;
    @Config.Key("icon_config")
    public IconConfig iconConfig;

    public static class TitleConfig {
        @Config.Key("text")
        public String text;
        @Config.Key("is_bold")
        public boolean isBold;
        @Config.Key("text_color")
        public String textColor;
        @Config.Key("text_size")
        public int textSize;
        @Config.Key("align")
        public String align = Align.BOTTOM.name();
    }

    public static class IconConfig {
        @Config.Key("width")
        public int width = 24;
        @Config.Key("height")
        public int height = 24;
        @Config.Key("icon_src")
        public String iconSrc;
        @Config.Key("icon_color")
        public String iconColor;

        /**
         * Black when no color or a color that does not parse is given.
         */
        public int getIconColor() {
            if (!TextUtils.isEmpty(iconColor)) {
                try {
                    return Color.parseColor(iconColor);
                } catch (IllegalArgumentException e) {
                    // falls back to black
                }
            }
            return Color.BLACK;
        }
    }
}
