package com.elnoren.mobile.chat;

/**
 * The server's state of a red packet's payment: payStatus 1 paid, anything else not paid.
 */
public class RedPacketPayStatusInfo {

    private String orderId;
    private int payStatus;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }
}
