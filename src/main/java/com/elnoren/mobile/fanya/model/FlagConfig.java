package com.elnoren.mobile.fanya.model;

//权重的重置标记，提交时作为 isReset 传回
public class FlagConfig {

    private int flag;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
