package com.elnoren.mobile.group.module;

/**
 * Answer of an offset-paged topic list: {"result":1,"msg":"...","data":{...}}.
 */
public class TopicOffsetListData<T> {

    private int result;
    private String msg;
    private String errorMsg;
    private TopicOffsetData<T> data;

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

    public TopicOffsetData<T> getData() {
        return data;
    }

    public void setData(TopicOffsetData<T> data) {
        this.data = data;
    }
}
