/*
 * Holds one reply on a topic as a plain Java-serializable record. It has public fields with
 * matching getters and setters and no logic, so every value is stored exactly as given, and it
 * nests a ScoreItem through the score field.
 */
package com.elnoren.mobile.group.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class structure. Adding,
 * removing or retyping a field makes earlier serialized instances fail to deserialize with
 * InvalidClassException.
 */
public class TopicReplyItem implements Serializable {
    /**
     * Numeric fields default to 0 and strings to null until set, so a fresh item cannot tell an
     * unset count or id from a real zero.
     */
    public int id;
    public int topic_creater_id;
    public int topic_id;
    public String bbsid;
    public String uuid;
    public int creater_id;
    public String content;
    public String content_imgs;
    public int root_id;
    public int last_level_id;
    public int floor;
    public long create_time;
    public int top;
    public int unitId;
    public String createrName;
    public int createrPuid;
    public int praise_count;
    public int reply_praise_count;
    /**
     * A separate field from last_level_id: setting one never updates the other, so the two can
     * hold different values.
     */
    public int lastLevelId;
    /**
     * Default serialization writes this nested object too. Serializing an item whose score is
     * non-null therefore needs ScoreItem to be Serializable, or writeObject throws
     * NotSerializableException.
     */
    public ScoreItem score;

    public int getId() {
        return id;
    }

    public int getTopic_creater_id() {
        return topic_creater_id;
    }

    public int getTopic_id() {
        return topic_id;
    }

    public String getBbsid() {
        return bbsid;
    }

    public String getUuid() {
        return uuid;
    }

    public int getCreater_id() {
        return creater_id;
    }

    public String getContent() {
        return content;
    }

    public String getContent_imgs() {
        return content_imgs;
    }

    public int getRoot_id() {
        return root_id;
    }

    public int getLast_level_id() {
        return last_level_id;
    }

    public int getFloor() {
        return floor;
    }

    public long getCreate_time() {
        return create_time;
    }

    public int getTop() {
        return top;
    }

    public int getUnitId() {
        return unitId;
    }

    public String getCreaterName() {
        return createrName;
    }

    public int getCreaterPuid() {
        return createrPuid;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public int getReply_praise_count() {
        return reply_praise_count;
    }

    public int getLastLevelId() {
        return lastLevelId;
    }

    public ScoreItem getScore() {
        return score;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTopic_creater_id(int topic_creater_id) {
        this.topic_creater_id = topic_creater_id;
    }

    public void setTopic_id(int topic_id) {
        this.topic_id = topic_id;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setCreater_id(int creater_id) {
        this.creater_id = creater_id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContent_imgs(String content_imgs) {
        this.content_imgs = content_imgs;
    }

    public void setRoot_id(int root_id) {
        this.root_id = root_id;
    }

    public void setLast_level_id(int last_level_id) {
        this.last_level_id = last_level_id;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public void setCreaterPuid(int createrPuid) {
        this.createrPuid = createrPuid;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public void setReply_praise_count(int reply_praise_count) {
        this.reply_praise_count = reply_praise_count;
    }

    public void setLastLevelId(int lastLevelId) {
        this.lastLevelId = lastLevelId;
    }

    public void setScore(ScoreItem score) {
        this.score = score;
    }
}
