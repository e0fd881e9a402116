package com.elnoren.mobile.note.bean;

/**
 * 共享笔记接口的返回:{"result":1,"data":{"list":[...],"folderList":[...],...}}
 */
public class TShareNoteDataList {

    private int result;
    private String msg;
    private String errorMsg;
    private TShareNoteList data;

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

    public TShareNoteList getData() {
        return data;
    }

    public void setData(TShareNoteList data) {
        this.data = data;
    }
}
