package com.elnoren.mobile.office.bean;

/**
 * One attendance Wi-Fi chosen to be saved: its MAC and name, sent as JSON ("mac", "wifi").
 */
public class WiFiMacBean {
    private String mac;
    private String wifi;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getWifi() {
        return wifi;
    }

    public void setWifi(String wifi) {
        this.wifi = wifi;
    }

    /**
     * The MAC without separators, lower case, as WiFiBean compares it.
     */
    public String getWifiMacAddressString() {
        return mac == null ? "" : mac.replaceAll("[:-]", "").toLowerCase();
    }
}
