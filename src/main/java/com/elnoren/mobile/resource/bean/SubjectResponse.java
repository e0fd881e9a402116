package com.elnoren.mobile.resource.bean;

/**
 * Common answer of the subject/course edit requests: result 1 means success, errorMsg says why
 * not; infor carries the created resource as JSON and data the typed payload.
 */
public class SubjectResponse<T> {

    private int result;
    private String msg;
    private String errorMsg;
    private String infor;
    private String rawData;
    private T data;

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

    public String getInfor() {
        return infor;
    }

    public void setInfor(String infor) {
        this.infor = infor;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
