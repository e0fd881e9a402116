package com.elnoren.mobile.fanya;

import com.elnoren.fanya.common.model.MissionGroup;
import com.elnoren.mobile.attachment.Attachment;

import java.util.List;

/**
 * One mission group of a course with the missions (as attachments) filed under it.
 */
public class MissionListData {

    private MissionGroup missionGroup;
    private List<Attachment> missionList;

    public MissionGroup getMissionGroup() {
        return missionGroup;
    }

    public void setMissionGroup(MissionGroup missionGroup) {
        this.missionGroup = missionGroup;
    }

    public List<Attachment> getMissionList() {
        return missionList;
    }

    public void setMissionList(List<Attachment> missionList) {
        this.missionList = missionList;
    }
}
