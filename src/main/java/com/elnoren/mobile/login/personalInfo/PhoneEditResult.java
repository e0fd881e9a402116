package com.elnoren.mobile.login.personalInfo;

/**
 * Answer to a phone number change: result 1 means accepted; type 1 means the number was changed
 * directly, any other type means the number belongs to another account, and changeUrl / mergeUrl
 * then confirm changing it or merging the two accounts.
 */
public class PhoneEditResult {

    private int result;
    private int type;
    private String msg;
    private String errorMsg;
    private String changeUrl;
    private String mergeUrl;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public String getChangeUrl() {
        return changeUrl;
    }

    public void setChangeUrl(String changeUrl) {
        this.changeUrl = changeUrl;
    }

    public String getMergeUrl() {
        return mergeUrl;
    }

    public void setMergeUrl(String mergeUrl) {
        this.mergeUrl = mergeUrl;
    }
}
