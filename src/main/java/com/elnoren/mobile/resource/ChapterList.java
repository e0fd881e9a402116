package com.elnoren.mobile.resource;

import java.util.List;

/**
 * The "knowledge" object of a subject: its chapters, flat, in the data array.
 */
public class ChapterList {

    private List<Chapter> data;

    public List<Chapter> getData() {
        return data;
    }

    public void setData(List<Chapter> data) {
        this.data = data;
    }
}
