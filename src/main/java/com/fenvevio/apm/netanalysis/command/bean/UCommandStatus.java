package com.fenvevio.apm.netanalysis.command.bean;

/**
 * How a network command ended. The order is part of the protocol: callers send ordinal().
 */
public enum UCommandStatus {
    CMD_STATUS_SUCCESSFUL,
    CMD_STATUS_FAILED,
    CMD_STATUS_UNKNOWN_HOST,
    CMD_STATUS_NOT_REGISTERED
}
