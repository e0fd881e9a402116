package com.elnoren.mobile.chat.bean;

/**
 * Default blessing texts of the red packet page: the usual one and the one for prize packets.
 */
public class RedPacketBless {
    private String bless;
    private String prizeBless;

    public String getBless() {
        return bless;
    }

    public void setBless(String bless) {
        this.bless = bless;
    }

    public String getPrizeBless() {
        return prizeBless;
    }

    public void setPrizeBless(String prizeBless) {
        this.prizeBless = prizeBless;
    }
}
