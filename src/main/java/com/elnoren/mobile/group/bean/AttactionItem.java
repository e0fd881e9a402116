package com.elnoren.mobile.group.bean;

/**
 * Follow relation between the current user and one message sender; state is the view state 1 to 4 computed from the two flags.
 */
public class AttactionItem {
    public String puid;
    public boolean myFollower;
    public boolean followedByMe;
    public int state;

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public boolean isMyFollower() {
        return myFollower;
    }

    public void setMyFollower(boolean myFollower) {
        this.myFollower = myFollower;
    }

    public boolean isFollowedByMe() {
        return followedByMe;
    }

    public void setFollowedByMe(boolean followedByMe) {
        this.followedByMe = followedByMe;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
