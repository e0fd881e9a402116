package com.elnoren.mobile.group;

import com.gartetor.loader.ListData;

/**
 * Paged topic-style list answer: {"result":1,"msg":"...","errorMsg":"...","data":{"list":[...],
 * "allCount":n,"lastPage":0|1,"lastValue":cursor,"lastGetMsgListTime":ms}}.
 */
public class TTopicDataList<T> {
    private int result;
    private String msg;
    private String errorMsg;
    private TopicListData<T> data;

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

    public TopicListData<T> getData() {
        return data;
    }

    public void setData(TopicListData<T> data) {
        this.data = data;
    }

    /**
     * The list page with its paging cursor: lastPage 1 means there is no further page.
     */
    public static class TopicListData<T> extends ListData<T> {
        private int lastPage;
        private long lastValue;
        private long lastGetMsgListTime;

        public int getLastPage() {
            return lastPage;
        }

        public void setLastPage(int lastPage) {
            this.lastPage = lastPage;
        }

        public long getLastValue() {
            return lastValue;
        }

        public void setLastValue(long lastValue) {
            this.lastValue = lastValue;
        }

        public long getLastGetMsgListTime() {
            return lastGetMsgListTime;
        }

        public void setLastGetMsgListTime(long lastGetMsgListTime) {
            this.lastGetMsgListTime = lastGetMsgListTime;
        }
    }
}
