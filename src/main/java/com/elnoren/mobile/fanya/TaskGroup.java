package com.elnoren.mobile.fanya;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of class activities in the task list; the fixed ids 30577, 30578 and 30579 are the
 * not-started, going and ended groups. Each list holds the rows shown under the group header.
 */
public class TaskGroup {

    private long id;
    private String name;
    private int type;
    private List<ClassTaskItem> unStartList = new ArrayList<>();
    private List<ClassTaskItem> startList = new ArrayList<>();
    private List<ClassTaskItem> endList = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<ClassTaskItem> getUnStartList() {
        return unStartList;
    }

    public void setUnStartList(List<ClassTaskItem> unStartList) {
        this.unStartList = unStartList;
    }

    public List<ClassTaskItem> getStartList() {
        return startList;
    }

    public void setStartList(List<ClassTaskItem> startList) {
        this.startList = startList;
    }

    public List<ClassTaskItem> getEndList() {
        return endList;
    }

    public void setEndList(List<ClassTaskItem> endList) {
        this.endList = endList;
    }
}
