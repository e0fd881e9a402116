package com.elnoren.mobile.chat.bean;

import java.util.HashMap;
import java.util.List;

/**
 * One page of the user's course missions (activities) as the mission server answers it: status 1
 * on success, the counts of running and finished missions, and the missions of the page.
 */
public class MissionStatusBean {
    public int status;
    public int underWayCount;
    public int finishCount;
    public List<MissionItem> data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUnderWayCount() {
        return underWayCount;
    }

    public void setUnderWayCount(int underWayCount) {
        this.underWayCount = underWayCount;
    }

    public int getFinishCount() {
        return finishCount;
    }

    public void setFinishCount(int finishCount) {
        this.finishCount = finishCount;
    }

    public List<MissionItem> getData() {
        return data;
    }

    public void setData(List<MissionItem> data) {
        this.data = data;
    }

    /**
     * One mission: its titles (nameOne the mission, nameTwo where it comes from, nameThree its
     * tag), icon, kind (activeType: 5 topic, 17 live, 34 page), link and whether it was looked at.
     */
    public static class MissionItem {
        public int id;
        public int activeType;
        public String nameOne;
        public String nameTwo;
        public String nameThree;
        public String picUrl;
        public String url;
        public String extraInfo;
        public int isLook;
        public HashMap description;

        public int getId() {
            return id;
        }

        public int getActiveType() {
            return activeType;
        }

        public String getNameOne() {
            return nameOne;
        }

        public String getNameTwo() {
            return nameTwo;
        }

        public String getNameThree() {
            return nameThree;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public String getUrl() {
            return url;
        }

        public String getExtraInfo() {
            return extraInfo;
        }

        public int getIsLook() {
            return isLook;
        }

        public void setIsLook(int isLook) {
            this.isLook = isLook;
        }

        public HashMap getDescription() {
            return description;
        }
    }
}
