package com.torbenix.fenvevio.browser.toolbar.config;

/**
 * Position of an item in its bar, or of a title beside its icon. Looked up with
 * valueOf(upper-case JSON value).
 */
public enum Align {
    LEFT,
    RIGHT,
    CENTER,
    TOP,
    BOTTOM
}
