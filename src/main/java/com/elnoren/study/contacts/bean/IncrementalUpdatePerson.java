/*
 * Describes one incremental change to contact data: a change type, the affected user as an object
 * and as uid or uids strings, and its organization and group location. It is a plain Serializable
 * holder with getters and setters and no checks, so any field may be null or zero.
 */
package com.elnoren.study.contacts.bean;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.io.Serializable;

/**
 * 使用增量更新时使用
 */
public class IncrementalUpdatePerson implements Serializable {

    /**
     * Held by reference: getUser returns this same instance, so changes made to it through the
     * getter affect this record.
     */
    public ContactPersonInfo user; // 用户实例
    /**
     * An int here, while Fid2DeptDescription keeps fid as a String, so moving a value between them
     * needs a conversion.
     */
    public int fid; // 机构Fid
    public String type; // 变更类型
    public String uid; // 用户Uid
    /**
     * A single String beside uid; this class does no splitting or parsing of it.
     */
    public String uids; // 用户Uids
    public int deptid; // 机构deptid
    public int rootDeptid; // 根机构deptid
    public String puid; // 组父id
    public String ppath; // 组父路径

    public int getDeptid() {
        return deptid;
    }

    public int getFid() {
        return fid;
    }

    public String getPpath() {
        return ppath;
    }

    public String getPuid() {
        return puid;
    }

    public int getRootDeptid() {
        return rootDeptid;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getUids() {
        return uids;
    }

    public ContactPersonInfo getUser() {
        return user;
    }

    public void setDeptid(int deptid) {
        this.deptid = deptid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setPpath(String ppath) {
        this.ppath = ppath;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setRootDeptid(int rootDeptid) {
        this.rootDeptid = rootDeptid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUids(String uids) {
        this.uids = uids;
    }

    public void setUser(ContactPersonInfo user) {
        this.user = user;
    }
}
