package com.elnoren.fanya.common.model;

import java.util.List;

/**
 * One section of a student's course result: its title, the score shown at the right and the
 * detail rows under it.
 */
public class StudentCourseDetail {

    private String title;
    private String right;
    private List<Content> subtitle;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRight() {
        return right;
    }

    public void setRight(String right) {
        this.right = right;
    }

    public List<Content> getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(List<Content> subtitle) {
        this.subtitle = subtitle;
    }
}
