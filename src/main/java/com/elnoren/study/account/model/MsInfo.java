package com.elnoren.study.account.model;

/**
 * Learning-space info kept per puid: the unit (fid) the learning space belongs to.
 */
public class MsInfo {
    public long wfwfid;

    public long getWfwfid() {
        return wfwfid;
    }

    public void setWfwfid(long wfwfid) {
        this.wfwfid = wfwfid;
    }
}
