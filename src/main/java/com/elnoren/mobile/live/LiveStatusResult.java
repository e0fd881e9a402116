package com.elnoren.mobile.live;

import java.util.List;

/**
 * The reply of the live status list request: result 1 on success, with one status per live asked
 * for in data.
 */
public class LiveStatusResult {
    public int result;
    public String msg;
    public List<LiveStatus> data;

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

    public List<LiveStatus> getData() {
        return data;
    }

    public void setData(List<LiveStatus> data) {
        this.data = data;
    }
}
