package com.torbenix.fenvevio.lua.channel;

import com.torbenix.fenvevio.JSHandler;
import com.torbenix.fenvevio.lua.export.ISDK;

/**
 * A channel sends calls to Lua (ISDK) and takes the Lua adapter output back (JSHandler).
 */
public abstract class Channel implements ISDK, JSHandler {
}
