package com.torbenix.fenvevio.utils;

/**
 * Network type as NetworkUtil maps it: the code (-2 for wifi, else the telephony subtype)
 * and its name ("wifi", "2g", "3g", "4g", "unknown").
 */
public class NetworkType {
    private int code;
    private String name;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
