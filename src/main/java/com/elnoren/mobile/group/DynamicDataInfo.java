package com.elnoren.mobile.group;

import com.elnoren.mobile.group.DynamicSubject;
import com.elnoren.mobile.group.Group4Newest;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.note.NoteInfo;

/**
 * One item of the dynamic feed: a note, topic or group entry by its type.
 */
public class DynamicDataInfo {

    private NoteInfo note;
    private Topic4Newest topic;
    private Group4Newest circle;
    private int type;
    private int isRecom;
    private DynamicSubject data;
    private String createId;
    private int recommend;
    private int isActivity;

    public NoteInfo getNote() {
        return note;
    }

    public Topic4Newest getTopic() {
        return topic;
    }

    public Group4Newest getCircle() {
        return circle;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsRecom() {
        return isRecom;
    }

    public DynamicSubject getData() {
        return data;
    }

    public String getCreateId() {
        return createId;
    }

    public int getRecommend() {
        return recommend;
    }

    public int getIsActivity() {
        return isActivity;
    }

}
