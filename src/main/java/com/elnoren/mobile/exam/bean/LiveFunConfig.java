package com.elnoren.mobile.exam.bean;

/**
 * What the page asks of the exam live session; closeLive 1 ends it.
 */
public class LiveFunConfig {
    public int closeLive;

    public int getCloseLive() {
        return closeLive;
    }
}
