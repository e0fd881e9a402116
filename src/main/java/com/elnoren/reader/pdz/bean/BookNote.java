package com.elnoren.reader.pdz.bean;

import android.graphics.PointF;

import java.util.List;

import app.core.reader.book.note.data.NoteData;

/**
 * A note drawn on a page of a pdz book: the page by type and number, and the drawn shape as
 * NoteData, with the tool, colour, width and points it was drawn with to draw it again. id is also
 * the label of the shape on the page.
 */
public class BookNote {

    private String id;
    private String bookId;
    private int pageType;
    private int pageNo;
    private NoteData data;
    private int tool;
    private int color;
    private float width;
    private List<PointF> points;
    private long createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getPageType() {
        return pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public NoteData getData() {
        return data;
    }

    public void setData(NoteData data) {
        this.data = data;
    }

    public int getTool() {
        return tool;
    }

    public void setTool(int tool) {
        this.tool = tool;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public List<PointF> getPoints() {
        return points;
    }

    public void setPoints(List<PointF> points) {
        this.points = points;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
