/*
 * Models one reply in a discussion, with its author and time, and fills a nested list of
 * second-level replies from the reply's own JSON.
 */
package com.elnoren.fanya.common.model;

import app.core.common.data.json.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;

public class DiscussReply extends BaseGearBean {
    public static final long serialVersionUID = -2474316784844668444L;

    public String content;
    public String creatorname;//创建人
    public long createtime;
    public String creatorid;
    public int role;
    public String chaoxingid;


    public String secondresults;
    public ArrayList<SecondDiscussReply> list_secondresults;//回复
    public int essence;

    @Override
    public void parseJsonData() {
        // optJSONArray yields null instead of throwing when "secondresults" is missing or is not
        // an array, and that null goes straight to parseArray.
        JSONArray array = getJsonData().optJSONArray("secondresults");
        JsonParser<SecondDiscussReply> jsonParser = new JsonParser<SecondDiscussReply>(SecondDiscussReply.class);
        list_secondresults = jsonParser.parseArray(array);
    }

}
