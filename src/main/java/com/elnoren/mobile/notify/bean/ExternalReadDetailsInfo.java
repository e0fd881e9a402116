package com.elnoren.mobile.notify.bean;

/**
 * One outside read of a notice: the reader's ip address, where that address is and when the
 * notice was read.
 */
public class ExternalReadDetailsInfo {

    private String ip;
    private String ipLocation;
    private long insertTime;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIpLocation() {
        return ipLocation;
    }

    public void setIpLocation(String ipLocation) {
        this.ipLocation = ipLocation;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }
}
