package com.elnoren.mobile.chat;

import com.elnoren.mobile.attachment.model.AttRedPacket;

/**
 * A red packet just created and waiting for payment: the packet itself (id, title) plus the
 * signed order parameters the pay page submits.
 */
public class RedPacketForPay extends AttRedPacket {
    private String params;
    private String params_sign;

    public String getParams() {
        return params;
    }

    public String getParams_sign() {
        return params_sign;
    }
}
