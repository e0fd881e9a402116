package com.elnoren.fanya.common.model;

import java.util.List;

/**
 * 班级的教师团队：教师和助教
 */
public class TeacherListData {

    private int result;
    private String msg;
    private List<StudentClassMember> teamTeacherData;
    private List<StudentClassMember> teamAssistantData;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<StudentClassMember> getTeamTeacherData() {
        return teamTeacherData;
    }

    public void setTeamTeacherData(List<StudentClassMember> teamTeacherData) {
        this.teamTeacherData = teamTeacherData;
    }

    public List<StudentClassMember> getTeamAssistantData() {
        return teamAssistantData;
    }

    public void setTeamAssistantData(List<StudentClassMember> teamAssistantData) {
        this.teamAssistantData = teamAssistantData;
    }
}
