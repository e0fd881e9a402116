package com.elnoren.mobile.dalnetia;

/**
 * The play addresses of a cloud video, one per definition: hd (high), sd (standard) and md
 * (medium).
 */
public class CloudVideoObject {

    private String hd;
    private String sd;
    private String md;

    public String getHd() {
        return hd;
    }

    public String getSd() {
        return sd;
    }

    public String getMd() {
        return md;
    }
}
