package com.elnoren.mobile.dalnetia.bean;

/**
 * The classroom's answer to starting a cloud PPT class: result 1 with the page to open in data,
 * otherwise errorMsg says why.
 */
public class PPTClassResponseResult {

    public int result;
    public String msg;
    public String errorMsg;
    public PptData data;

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

    public PptData getData() {
        return data;
    }

    public void setData(PptData data) {
        this.data = data;
    }

    public static class PptData {
        public String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
