package com.elnoren.mobile.note.bean;

/**
 * 教案内容(widget/apis/ppt/getTeachplanContent返回的data)
 */
public class LessonPlan {

    private String id;
    private String title;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
