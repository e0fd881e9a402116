/*
 * Models one discussion topic: its author, reply and modification metadata, lists of replies and
 * chapters, and praise data. Raw JSON comes from the BaseGearBean base through getJsonData, and
 * parseJsonData fills praisePersonList from that object's "data" array.
 */
package com.elnoren.fanya.common.model;

import app.core.common.data.json.JsonParser;

import java.util.ArrayList;

import org.json.JSONObject;

public class Discuss extends BaseGearBean {
    public static final long serialVersionUID = 3958422247339008316L;

    public String title;
    public String content;
    public String knowledgeid;
    public String creatorid;
    public String creatorname;//创建人
    public String creatorphoto;
    public int role;

    public int replycount;//回复数量
    public long lastreplytime;//最后回复时间
    public long lastmodifytime;//最后修改时间
    public String lastmodifierid;//最后修改人
    public String lastmodifiername;

    public ArrayList<DiscussReply> replyList = new ArrayList<DiscussReply>();//回复

    public boolean isdelicate;
    public boolean isnew;//是否新增的
    public String chaoxingid;
    public int ask;
    public String data;

    public String clazzid;
    public long createtime;
    public int top;
    public ArrayList<Knowledge> chapterList = new ArrayList<Knowledge>();//章节

    public ArrayList<DiscussPraisePerson> praisePersonList;//点赞列表
    public int praisecount;//点赞人数
    /**
     * Starts at -1 and keeps that value until setCurUserPraise is called.
     */
    public int curUserPraise = -1;

    public int getCurUserPraise() {
        return curUserPraise;
    }

    public void setCurUserPraise(int curUserPraise) {
        this.curUserPraise = curUserPraise;
    }

    @Override
    public void parseJsonData() {
        JsonParser<DiscussPraisePerson> personJsonParser =
                new JsonParser<DiscussPraisePerson>(DiscussPraisePerson.class);
        // If the JSON object is null or has no "data" array, the exception is caught and printed,
        // and praisePersonList keeps its previous value, which is null by default.
        JSONObject jsonObject = getJsonData();
        try {
            this.praisePersonList = personJsonParser.parseArray(jsonObject.getJSONArray("data"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
