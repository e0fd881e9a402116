package com.gartetor.to;

import android.content.Context;

import app.util2.CommonUtils2;

/**
 * Server answer of the paged person lists: {"result":1,"msg":{...},"errorMsg":"...",
 * "lastGetTime":..., "pagesOffset":{"lastValue":...,"lastAuxValue":...,"lastPage":1}}.
 * lastGetTime is the server time to start the next incremental update from.
 */
public class TMsg_New<T> {

    private int result;
    private T msg;
    private String errorMsg;
    private long lastGetTime;
    private PagesOffset pagesOffset;

    /**
     * An answer with result 0; the exception's message takes priority over errorMsg.
     */
    public static <T> TMsg_New<T> generateErrorResult(Context context, Exception e, String errorMsg) {
        TMsg_New<T> tMsg = new TMsg_New<>();
        tMsg.setResult(0);
        if (e != null) {
            tMsg.setErrorMsg(CommonUtils2.getLoadErrorMessage(context, e));
        } else {
            tMsg.setErrorMsg(errorMsg);
        }
        return tMsg;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public T getMsg() {
        return msg;
    }

    public void setMsg(T msg) {
        this.msg = msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public long getLastGetTime() {
        return lastGetTime;
    }

    public void setLastGetTime(long lastGetTime) {
        this.lastGetTime = lastGetTime;
    }

    public PagesOffset getPagesOffset() {
        return pagesOffset;
    }

    public void setPagesOffset(PagesOffset pagesOffset) {
        this.pagesOffset = pagesOffset;
    }
}
