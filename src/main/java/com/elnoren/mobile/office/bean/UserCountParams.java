package com.elnoren.mobile.office.bean;

import java.util.List;

/**
 * The number of users a monthly statistic (attend days, overtime, going out) counts.
 */
public class UserCountParams {

    public int userCount;

    /**
     * The counted users, one row each (inferred: named after the "countList" rows of the monthly
     * late/early count answer, which carry the same username, uid, times, hours and minutes).
     */
    public List<LateEarlyEntity> countList;

    public List<LateEarlyEntity> getCountList() {
        return countList;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }
}
