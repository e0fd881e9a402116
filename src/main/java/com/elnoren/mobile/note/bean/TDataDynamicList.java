package com.elnoren.mobile.note.bean;

import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.TDynamicRecommendData;
import com.gartetor.to.TDynamicList;

/**
 * 动态列表接口的返回:{"result":1,"data":{"list":[...],"index_updateTime":...}};
 * page和request_tag由客户端填写,用来区分是哪一次请求的结果,tDynamicRecommendData为首页附带的推荐
 */
public class TDataDynamicList<T> {

    private int result;
    private String msg;
    private String errorMsg;
    private TDynamicList<T> data;
    private int page;
    private String request_tag;
    private TDynamicRecommendData<DynamicRecommend> tDynamicRecommendData;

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

    public TDynamicList<T> getData() {
        return data;
    }

    public void setData(TDynamicList<T> data) {
        this.data = data;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getRequest_tag() {
        return request_tag;
    }

    public void setRequest_tag(String request_tag) {
        this.request_tag = request_tag;
    }

    public TDynamicRecommendData<DynamicRecommend> gettDynamicRecommendData() {
        return tDynamicRecommendData;
    }

    public void settDynamicRecommendData(TDynamicRecommendData<DynamicRecommend> tDynamicRecommendData) {
        this.tDynamicRecommendData = tDynamicRecommendData;
    }
}
