package com.elnoren.mobile.webapp.bean;

/**
 * One tab of a page's segment control: its title, the option (script) run when it is picked, and
 * its position.
 */
public class Segment {

    private String title;
    private String option;
    private int index;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
