package com.elnoren.mobile.settings;

/**
 * One ping round's result for a host: the name and address it resolved to, the average delay and
 * the loss rate so far.
 */
public class Ping {

    private String host;
    private String realHost;
    private String ip;
    private String delay;
    private String lost;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getRealHost() {
        return realHost;
    }

    public void setRealHost(String realHost) {
        this.realHost = realHost;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getDelay() {
        return delay;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }

    public String getLost() {
        return lost;
    }

    public void setLost(String lost) {
        this.lost = lost;
    }
}
