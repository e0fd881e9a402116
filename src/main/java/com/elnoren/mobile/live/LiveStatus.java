package com.elnoren.mobile.live;

/**
 * 直播状态
 * The state of one live as the server reports it: livestatus 0 not started, 1 living, 4 ended,
 * -1 unknown; whether it was deleted, may be replayed, forwarded or rewarded.
 */
public class LiveStatus {
    public String streamName;
    public String vdoid;
    public String liveId;
    public int livestatus;
    public int isDelete;
    public int ifreview;
    public int reviewCount;
    public int forward;
    public int reward;

    public String getStreamName() {
        return streamName;
    }

    public String getVdoid() {
        return vdoid;
    }

    public String getLiveId() {
        return liveId;
    }

    public int getLivestatus() {
        return livestatus;
    }

    public void setLivestatus(int livestatus) {
        this.livestatus = livestatus;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public int getIfreview() {
        return ifreview;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public int getForward() {
        return forward;
    }

    public int getReward() {
        return reward;
    }
}
