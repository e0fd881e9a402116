package com.elnoren.mobile.dalnetia.upload;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of one cloud disk upload: request parameters sent with the file, upload configs
 * ("uploadUrl", "uploadCrcUrl", "checkCrc") that pick the endpoint, and the read and write
 * timeouts in milliseconds.
 */
public class CloudUploadConfig {

    private Map<String, String> params = new HashMap<>();
    private Map<String, String> uploadConfigs = new HashMap<>();
    private long readTimeOut = Integer.MAX_VALUE;
    private long writeTimeOut = Integer.MAX_VALUE;

    public CloudUploadConfig() {
    }

    public void putRequestParams(String key, String value) {
        params.put(key, value);
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, String> getUploadConfigs() {
        return uploadConfigs;
    }

    public void setUploadConfigs(Map<String, String> uploadConfigs) {
        this.uploadConfigs = uploadConfigs;
    }

    public long getReadTimeOut() {
        return readTimeOut;
    }

    public void setReadTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
    }

    public long getWriteTimeOut() {
        return writeTimeOut;
    }

    public void setWriteTimeOut(long writeTimeOut) {
        this.writeTimeOut = writeTimeOut;
    }
}
