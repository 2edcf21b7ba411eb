package com.torbenix.fenvevio.export;

/**
 * Base of the event handlers passed to FenveVio.init and initWithJS.
 */
public abstract class SDKEventHandler {
}
