package com.elnoren.mobile.group.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the follow-state request: result 1 with the relation of each sender, or an error message.
 */
public class AttactionBase {
    public int result;
    public String errorMsg;
    public List<AttactionItem> data = new ArrayList<>();

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public List<AttactionItem> getData() {
        return data;
    }

    public void setData(List<AttactionItem> data) {
        this.data = data;
    }
}
