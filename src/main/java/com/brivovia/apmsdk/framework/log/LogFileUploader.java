package com.brivovia.apmsdk.framework.log;

public interface LogFileUploader {

    void upload(String path);
}
