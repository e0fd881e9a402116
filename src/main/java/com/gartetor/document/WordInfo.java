package com.gartetor.document;

import java.util.ArrayList;
import java.util.List;

/**
 * One word position of a dictation result with its candidate words.
 */
public class WordInfo {

    private int begin;
    private List<ChineseWordInfo> chineseWordInfos = new ArrayList<>();

    public int getBegin() {
        return begin;
    }

    public void setBegin(int begin) {
        this.begin = begin;
    }

    public List<ChineseWordInfo> getChineseWordInfos() {
        return chineseWordInfos;
    }

    public void addChineseWordInfos(ChineseWordInfo chineseWordInfo) {
        chineseWordInfos.add(chineseWordInfo);
    }
}
