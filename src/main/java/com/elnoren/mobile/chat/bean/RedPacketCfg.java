package com.elnoren.mobile.chat.bean;

/**
 * Limits of a red packet as the config API answers: the highest amount (fee, in fen) and its
 * display text, the most packets per send (size), the same for prize packets, whether the prize
 * option and the permission option are offered (1 shows them) and the payment type.
 */
public class RedPacketCfg {
    private int fee;
    private String formartFee;
    private int size;
    private int prizeFee;
    private String formartPrizeFee;
    private int showPrize;
    private int permission;
    private String payMent;

    public int getFee() {
        return fee;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }

    public String getFormartFee() {
        return formartFee;
    }

    public void setFormartFee(String formartFee) {
        this.formartFee = formartFee;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getPrizeFee() {
        return prizeFee;
    }

    public String getFormartPrizeFee() {
        return formartPrizeFee;
    }

    public void setFormartPrizeFee(String formartPrizeFee) {
        this.formartPrizeFee = formartPrizeFee;
    }

    public int getShowPrize() {
        return showPrize;
    }

    public int getPermission() {
        return permission;
    }

    public String getPayMent() {
        return payMent;
    }
}
