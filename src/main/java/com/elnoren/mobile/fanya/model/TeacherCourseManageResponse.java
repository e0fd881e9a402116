package com.elnoren.mobile.fanya.model;

import com.elnoren.mobile.fanya.CourseTeacher;

import java.util.List;

/**
 * Answer of teachingClassPhoneManage/phone/getTeacher:
 * {"result":1,"data":{"teamTeacherList":[...],"teamAssistantList":[...]}}.
 */
public class TeacherCourseManageResponse extends CourseBaseResponse {

    private TeamData data;

    public TeamData getData() {
        return data;
    }

    public void setData(TeamData data) {
        this.data = data;
    }

    public static class TeamData {

        private List<CourseTeacher> teamTeacherList;
        private List<CourseTeacher> teamAssistantList;

        public List<CourseTeacher> getTeamTeacherList() {
            return teamTeacherList;
        }

        public void setTeamTeacherList(List<CourseTeacher> teamTeacherList) {
            this.teamTeacherList = teamTeacherList;
        }

        public List<CourseTeacher> getTeamAssistantList() {
            return teamAssistantList;
        }

        public void setTeamAssistantList(List<CourseTeacher> teamAssistantList) {
            this.teamAssistantList = teamAssistantList;
        }
    }
}
