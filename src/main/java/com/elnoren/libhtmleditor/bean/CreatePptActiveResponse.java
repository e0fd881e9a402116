package com.elnoren.libhtmleditor.bean;

import com.elnoren.mobile.attachment.Attachment;

import java.util.List;

/**
 * Answer to creating a PPT activity: result 1 on success with the page url and the created
 * attachments, else the error text in msg / errorMsg.
 */
public class CreatePptActiveResponse {
    private int result;
    private String msg;
    private String errorMsg;
    private PptData data;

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
        private String url;
        private List<Attachment> message;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public List<Attachment> getMessage() {
            return message;
        }

        public void setMessage(List<Attachment> message) {
            this.message = message;
        }
    }
}
