package com.elnoren.mobile.rklive;

/**
 * 4.6直播状态接口data节点：state 0未开始 1直播中 3已结束
 */
public class Rk46LiveStatus {
    private String state;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
