package com.elnoren.mobile.office.bean;

/**
 * The number of users a monthly statistic (attend days, overtime, going out) counts.
 */
public class UserCountParams {

    public int userCount;

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }
}
