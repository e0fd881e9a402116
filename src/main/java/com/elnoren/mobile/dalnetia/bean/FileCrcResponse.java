package com.elnoren.mobile.dalnetia.bean;

import com.elnoren.mobile.dalnetia.CloudObject;

/**
 * The cloud disk's answer to a CRC check: whether a file with this CRC is stored already, and
 * then the stored object.
 */
public class FileCrcResponse extends CloudBaseResponse {

    public boolean exist;
    public CloudObject data;

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    public CloudObject getData() {
        return data;
    }

    public void setData(CloudObject data) {
        this.data = data;
    }
}
