package com.elnoren.mobile.dalnetia.bean;

import com.elnoren.mobile.dalnetia.CloudVideoObject;

/**
 * Answer of the cloud-disk media lookup: {"result":1,"msg":"...","data":{...video urls...}}.
 */
public class CloudMediaResponse {

    private int result;
    private String msg;
    private String errorMsg;
    private CloudVideoObject data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public CloudVideoObject getData() {
        return data;
    }

    public void setData(CloudVideoObject data) {
        this.data = data;
    }
}
