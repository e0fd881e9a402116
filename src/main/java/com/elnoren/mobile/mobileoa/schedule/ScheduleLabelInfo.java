package com.elnoren.mobile.mobileoa.schedule;

/**
 * A to-do label of an account; cid is the local row id, sid the server id.
 */
public class ScheduleLabelInfo {

    public int cid;
    public int sid;
    public String account;
    public String labelname;
    public int doType;

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getLabelname() {
        return labelname;
    }

    public void setLabelname(String labelname) {
        this.labelname = labelname;
    }

    public int getDoType() {
        return doType;
    }

    public void setDoType(int doType) {
        this.doType = doType;
    }
}
