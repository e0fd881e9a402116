/*
 * Models a course chapter node with ordering, timing and job counts, a tree of child chapters, and
 * the cards and attachments it holds. appendUrlParms adds a field selector so a request also
 * returns card data, and parseJsonData then fills cardList and attachmentList from that JSON.
 * Nodes sort by indexorder alone, and sortCards orders the card list by Card's own ordering.
 */
package com.elnoren.fanya.common.model;

import app.core.common.data.json.JsonParser;


import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class Knowledge extends BaseGearBean implements Comparable<Knowledge> {
    public static final long serialVersionUID = 4040005071813716923L;

    public String name;
    public String description;
    public String parentnodeid;
    public int indexorder;
    public String status;
    public long lastmodifytime;
    public String label;
    public int layer;
    public long begintime;
    public long endtime;
    public long createtime;
    public int jobcount; // 作业数
    public int jobfinishcount; // 已完成作业数
    public int listPosition;
    /**
     * Starts as LOCK until setShowStatus changes it.
     */
    public KnowledgeShowStatus showStatus = KnowledgeShowStatus.LOCK;

    public ArrayList<Knowledge> childList = new ArrayList<Knowledge>();//章节

    /**
     * transient keeps this back-reference out of Java serialization, so a serialized child does
     * not pull its parent in with it; after deserializing, the field is null.
     */
    public transient Knowledge parentKnowledge;
    public boolean isExpanded;
    public List<Card> cardList;

    public int jobUnfinishedCount = 0; // 每个章节的未完成任务点数

    public KnowledgeShowStatus getShowStatus() {
        return showStatus;
    }

    public int clickcount = 0;
    public int openlock = 0;

    public void setShowStatus(KnowledgeShowStatus showStatus) {
        this.showStatus = showStatus;
    }

    public ArrayList<Attachment> attachmentList = new ArrayList<>();

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    @Override
    public String appendUrlParms() {
        StringBuilder builder = new StringBuilder();
        JsonParser<?> jsonParser1 = new JsonParser<Card>(Card.class);
        // Yields ",card.fields(" followed by the Card field list from JsonParser, then
        // ").contentcard(all)".
        builder.append(",card.fields(").append(jsonParser1.getFields()).append(").contentcard(all)");
        return builder.toString();
    }

    @Override
    public void parseJsonData() {
        JsonParser<Card> cJsonParser = new JsonParser<Card>(Card.class);
        JsonParser<Attachment> aJsonParser = new JsonParser<Attachment>(Attachment.class);
        JSONObject jsonObject = getJsonData();
        // With no JSON object, cardList stays null and attachmentList keeps its empty default
        // list.
        if (jsonObject != null) {
            cardList = cJsonParser.parseArrayField(jsonObject, "card");
            attachmentList = aJsonParser.parseArrayField(jsonObject, "attachment");
        }
    }

    public void sortCards() {
        // A null list is left alone, and a list of zero or one card is already ordered, so sorting
        // is skipped.
        if (this.cardList != null && this.cardList.size() >= 2) {
            Collections.sort(this.cardList);
        }
    }



    @Override
    public int compareTo(Knowledge o) {
        // Compares only indexorder: 3 against 5 gives -1, and two equal orders give 0 even if the
        // names differ. It uses comparisons rather than subtraction, so the result cannot
        // overflow.
        return indexorder == o.indexorder ? 0 : (indexorder > o.indexorder ? 1 : -1);
    }
}
