package com.elnoren.mobile.chat;

import com.elnoren.mobile.live.LiveParams;

import java.util.List;

/**
 * The live streams going on in a chat, as the live server answers getAllLivingByChatId:
 * result 1 on success, the streams in data.
 */
public class ChatLiveList {
    public int result;
    public String msg;
    public List<LiveParams> data;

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

    public List<LiveParams> getData() {
        return data;
    }

    public void setData(List<LiveParams> data) {
        this.data = data;
    }
}
