/*
 * Base class holding the ISDK handler that each service subclass calls through.
 */
package com.torbenix.fenvevio.export.services;

import com.torbenix.fenvevio.lua.export.ISDK;

public abstract class Service {
    protected ISDK handler;
    public Service(ISDK handler) {
        this.handler = handler;
    }
}
