package com.elnoren.mobile.fanya;

/**
 * One row of a class task list: a group header (taskGroup), an activity (classTask), an activity
 * group or a PPT entry (classPPT), told apart by itemType. fold marks a collapsed group header.
 */
public class ClassTaskItem {

    public static final int ITEM_TYPE_TASK = 0;
    public static final int ITEM_TYPE_GROUP = 1;
    public static final int ITEM_TYPE_TASK_GROUP = 2;
    public static final int ITEM_TYPE_PPT = 3;

    private int itemType;
    private ClassTask classTask;
    private TaskGroup taskGroup;
    private ClassPPT classPPT;
    private boolean fold;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public ClassTask getClassTask() {
        return classTask;
    }

    public void setClassTask(ClassTask classTask) {
        this.classTask = classTask;
    }

    public TaskGroup getTaskGroup() {
        return taskGroup;
    }

    public void setTaskGroup(TaskGroup taskGroup) {
        this.taskGroup = taskGroup;
    }

    public ClassPPT getClassPPT() {
        return classPPT;
    }

    public void setClassPPT(ClassPPT classPPT) {
        this.classPPT = classPPT;
    }

    public boolean isFold() {
        return fold;
    }

    public void setFold(boolean fold) {
        this.fold = fold;
    }
}
