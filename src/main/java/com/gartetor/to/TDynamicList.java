package com.gartetor.to;

import com.gartetor.loader.ListData;

import java.util.List;

/**
 * The data of a dynamic (activity feed) answer: one page of items with the index_updateTime and
 * index_Id cursor that the next page request sends back.
 */
public class TDynamicList<T> extends ListData<T> {

    /** 1 when the server asks to show msg as an attention tip above the feed. */
    private int judgeAttention;
    private String msg;
    /** The words the search keyword was split into, for highlighting. */
    private List<String> wordSegmentation;

    public int getJudgeAttention() {
        return judgeAttention;
    }

    public void setJudgeAttention(int judgeAttention) {
        this.judgeAttention = judgeAttention;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<String> getWordSegmentation() {
        return wordSegmentation;
    }

    public void setWordSegmentation(List<String> wordSegmentation) {
        this.wordSegmentation = wordSegmentation;
    }
}
