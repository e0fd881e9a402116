package com.elnoren.study.account.model;

/**
 * Learning-space view of the current account: its unit ids, puid and nick name.
 */
public class MsAccount {
    public long wfwfid;
    public String fid;
    public String puid;
    public String nick;

    public long getWfwfid() {
        return wfwfid;
    }

    public void setWfwfid(long wfwfid) {
        this.wfwfid = wfwfid;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }
}
