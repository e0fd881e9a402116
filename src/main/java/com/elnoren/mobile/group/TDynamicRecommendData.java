package com.elnoren.mobile.group;

/**
 * Answer of the recommend request: {"result":1,"msg":"...","data":{"list":[...],...}}.
 */
public class TDynamicRecommendData<T> {

    private int result;
    private String msg;
    private String errorMsg;
    private TDynamicRecommendList<T> data;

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

    public TDynamicRecommendList<T> getData() {
        return data;
    }

    public void setData(TDynamicRecommendList<T> data) {
        this.data = data;
    }
}
