package com.elnoren.fanya.common.model;

/**
 * 任务列表的一行：分组标题（type 24720，带 group）或一个任务（type 24721，带 mission）
 */
public class CourseMissionItem {

    private int type;
    private StudentMissionGroup group;
    private StudentMission mission;
    // 分组是否折叠
    private boolean fold;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public StudentMissionGroup getGroup() {
        return group;
    }

    public void setGroup(StudentMissionGroup group) {
        this.group = group;
    }

    public StudentMission getMission() {
        return mission;
    }

    public void setMission(StudentMission mission) {
        this.mission = mission;
    }

    public boolean isFold() {
        return fold;
    }

    public void setFold(boolean fold) {
        this.fold = fold;
    }
}
