package com.elnoren.mobile.fanya;

import java.util.List;

/**
 * One course authority switch as the server lists it: its title, whether it may be changed
 * (allowChange 1), whether it is on (openState 1), the group it is shown in and the switches
 * under it.
 */
public class AuthoritySetting {

    private String title;
    private int allowChange;
    private int openState;
    private int groupid;
    private List<AuthoritySetting> subSet;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getAllowChange() {
        return allowChange;
    }

    public void setAllowChange(int allowChange) {
        this.allowChange = allowChange;
    }

    public int getOpenState() {
        return openState;
    }

    public void setOpenState(int openState) {
        this.openState = openState;
    }

    public int getGroupid() {
        return groupid;
    }

    public void setGroupid(int groupid) {
        this.groupid = groupid;
    }

    public List<AuthoritySetting> getSubSet() {
        return subSet;
    }

    public void setSubSet(List<AuthoritySetting> subSet) {
        this.subSet = subSet;
    }
}
